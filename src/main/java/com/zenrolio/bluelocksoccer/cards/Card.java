/*
 * Defines the fixed catalogue of skill cards as enum constants, and converts between a card and a
 * lowercase string id. Each constant carries a category, a rarity, a display name, a cooldown and
 * a description, all set once by the constructor. The cooldown also marks the card's kind:
 * isActive is true only when it is above zero, so a passive card is any constant declared with 0.
 * id() lowercases the constant name, cooldownKey() prefixes that id, and byId() reverses id() by
 * uppercasing and looking the name up, returning null on null, empty or unknown input. Because all
 * ids come from constant names, renaming a constant changes its id and its cooldown key.
 */
package com.zenrolio.bluelocksoccer.cards;

import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Cartas: passivas e ativas.
 */
public enum Card {

    // ===== DEFENSE =====
    STRONG_ANKLES(CardType.DEFENSE, CardRarity.RARE, "Strong Ankles", 0, Lang.pt("Seus tornozelos são mais fortes: metade da chance de ter o tornozelo quebrado.")),
    /**
     * A passive card: cooldown 0 makes isActive false, so no cooldown key is needed for it even
     * though cooldownKey still returns one.
     */
    DISCIPLINE(CardType.DEFENSE, CardRarity.COMMON, "Discipline", 0, Lang.pt("50% de chance de não ficar atordoado ao levar um carrinho.")),
    RABBIT(CardType.DEFENSE, CardRarity.COMMON, "Rabbit", 0, Lang.pt("Sem atordoamento ao cair de um pulo.")),
    CLEARANCE_CHARGE(CardType.DEFENSE, CardRarity.COMMON, "Clearence Charge", 0, Lang.pt("Roubou a bola e chutou em até 1s: o chute carrega 2x mais rápido.")),
    /**
     * This is the first active card in the list. Its cooldown of 600 is what makes isActive return
     * true; the SKILL rarity does not decide that by itself.
     */
    UNYIELDING_WILL(CardType.DEFENSE, CardRarity.SKILL, "Unyielding Will", 600, Lang.pt("Ativa: por 10s ninguém quebra seu tornozelo.")),
    /**
     * The cooldown argument here is the card's own activation cooldown and stays 0. The tackle
     * cooldown named in the description is not stored in this field.
     */
    SLIDE_RECOVERY(CardType.DEFENSE, CardRarity.COMMON, "Slide Recovery", 0, Lang.pt("Cooldown do carrinho cai de 5s pra 3s.")),
    CLEARANCE_KICK(CardType.DEFENSE, CardRarity.COMMON, "Clearence Kick", 0, Lang.pt("Roubou a bola e chutou em até 1s: o chute sai mais forte.")),
    COUNTER_PLAY(CardType.DEFENSE, CardRarity.COMMON, "Counter Play", 0, Lang.pt("Chutes mais fortes e precisos no seu lado do campo.")),
    RUN_IT_BACK(CardType.DEFENSE, CardRarity.COMMON, "Run it back", 0, Lang.pt("Levar um carrinho te dá um impulso de velocidade.")),
    AIR_TACKLE(CardType.DEFENSE, CardRarity.RARE, "Air Tackle", 0, Lang.pt("Dá carrinho no ar e bloqueia chutes com ele.")),
    /**
     * An active card with cooldown 160. The value is stored as given, and nothing in this enum
     * converts it or ties it to a time unit.
     */
    CLEAR_SHOT(CardType.DEFENSE, CardRarity.SKILL, "Clear Shot", 160, Lang.pt("Ativa: afasta a bola com um chute de direita fortíssimo.")),
    DAZING_CLASH(CardType.DEFENSE, CardRarity.SKILL, "Dazing Clash", 240, Lang.pt("Ativa: avança com o corpo no adversário e tira a mira e o foco dele.")),
    THIEF(CardType.DEFENSE, CardRarity.COMMON, "Thief", 0, Lang.pt("Impulso de velocidade depois de roubar a bola.")),
    BACK_UP(CardType.DEFENSE, CardRarity.RARE, "Back Up", 0, Lang.pt("Mais velocidade no lado do seu time.")),
    TACKLE_TRAP(CardType.DEFENSE, CardRarity.SKILL, "Tackle Trap", 200, Lang.pt("Ativa: bote que já sai com a bola dominada se encostar nela.")),
    STANDING_TACKLE(CardType.DEFENSE, CardRarity.SKILL, "Standing Tackle", 140, Lang.pt("Ativa: em contato com quem tem a bola, tira ela do pé dele sem deslizar.")),
    ITS_MINE_NOW(CardType.DEFENSE, CardRarity.RARE, "Its Mine Now", 0, Lang.pt("1s de iframes depois de roubar a bola.")),
    GIVE_UP(CardType.DEFENSE, CardRarity.COMMON, "Give Up", 0, Lang.pt("Quem leva seu carrinho fica 2s sem conseguir correr.")),
    TACKLING_TECHNIQUE(CardType.DEFENSE, CardRarity.RARE, "Tackling Technique", 0, Lang.pt("Carrinho mais rápido.")),
    DEFENDER_INSTINCT(CardType.DEFENSE, CardRarity.SKILL, "Defender Instinct", 500, Lang.pt("Ativa: intimida os adversários em volta e zera os bônus de velocidade deles.")),

    // ===== DRIBBLING =====
    ANKLE_BREAKER(CardType.DRIBBLING, CardRarity.RARE, "Ankle Breaker", 0, Lang.pt("Mais chance de quebrar tornozelos.")),
    /**
     * Constants are grouped by type under section headers, but only the CardType argument sets the
     * category. values() and ordinal() follow declaration order, so inserting a constant in the
     * middle shifts the ordinals of every constant after it.
     */
    FAST_KICK(CardType.DRIBBLING, CardRarity.COMMON, "Fast Kick", 0, Lang.pt("Chute sai mais rápido e com menos tempo parado depois.")),
    FLUIDITY(CardType.DRIBBLING, CardRarity.COMMON, "Fluidity", 0, Lang.pt("Iframes de drible 1.2x no lado do seu time.")),
    BROKEN_SPRINGS(CardType.DRIBBLING, CardRarity.COMMON, "Broken Springs", 0, Lang.pt("Quem tem o tornozelo quebrado por você fica 2s sem pular.")),
    /**
     * LEFT_CHOP and RIGHT_CHOP are separate constants with the same cooldown of 70. Their
     * different names give distinct ids, card_left_chop and card_right_chop, so each gets its own
     * cooldown key.
     */
    LEFT_CHOP(CardType.DRIBBLING, CardRarity.SKILL, "Left Chop", 70, Lang.pt("Ativa: corta a bola pra esquerda e solta ela (vai buscar). Sem bola, corta o corpo pra esquerda. 1s sem tomar carrinho.")),
    RIGHT_CHOP(CardType.DRIBBLING, CardRarity.SKILL, "Right Chop", 70, Lang.pt("Ativa: corta a bola pra direita e solta ela (vai buscar). Sem bola, corta o corpo pra direita. 1s sem tomar carrinho.")),
    INJURED(CardType.DRIBBLING, CardRarity.COMMON, "Injured", 0, Lang.pt("Quem tem o tornozelo quebrado por você fica 2s sem correr.")),
    CONFIDENCE(CardType.DRIBBLING, CardRarity.COMMON, "Confidence", 0, Lang.pt("Impulso de velocidade ao quebrar um tornozelo.")),
    HEEL_FLICK(CardType.DRIBBLING, CardRarity.SKILL, "Heel Flick", 120, Lang.pt("Ativa: levanta a bola de calcanhar por cima da cabeça, fugindo dos carrinhos.")),
    SCISSORS(CardType.DRIBBLING, CardRarity.SKILL, "Scissors", 120, Lang.pt("Ativa: pedaladas rapidíssimas, ninguém te dá carrinho durante o movimento.")),
    BLACK_OUT(CardType.DRIBBLING, CardRarity.RARE, "Black out", 0, Lang.pt("Quem tem o tornozelo quebrado por você apaga (tela preta) por um instante.")),
    FEINT(CardType.DRIBBLING, CardRarity.RARE, "Feint", 0, Lang.pt("Botão direito enquanto carrega o chute = finta (cancela o chute e engana o marcador).")),
    DEXTERITY(CardType.DRIBBLING, CardRarity.COMMON, "Dexterity", 0, Lang.pt("Iframes de drible 1.2x no lado do time adversário.")),
    ROULETTE(CardType.DRIBBLING, CardRarity.SKILL, "Roulette", 110, Lang.pt("Ativa: giro rápido por dentro do marcador, com iframes.")),
    MONSTER_TRAP(CardType.DRIBBLING, CardRarity.SKILL, "Monster Trap", 140, Lang.pt("Ativa: domínio ou drible de calcanhar levantando a bola.")),
    EVASION(CardType.DRIBBLING, CardRarity.RARE, "Evasion", 0, Lang.pt("Impulso de velocidade depois de um drible.")),
    BALANCE(CardType.DRIBBLING, CardRarity.RARE, "Balance", 0, Lang.pt("Pequeno impulso de velocidade depois de chutar.")),
    QUICK_REFLEXES(CardType.DRIBBLING, CardRarity.RARE, "Quick Reflexes", 0, Lang.pt("Chance pequena de pular sozinho e escapar de um carrinho.")),
    NUTMEG(CardType.DRIBBLING, CardRarity.SKILL, "Nutmeg", 160, Lang.pt("Ativa: caneta, a bola passa entre as pernas do marcador.")),

    // ===== INTELLIGENCE =====
    CHEMICAL_REACTION(CardType.INTELLIGENCE, CardRarity.RARE, "Chemical Reaction", 0, Lang.pt("Velocidade e fluxo depois de passar ou receber um passe.")),
    /**
     * Every card in the INTELLIGENCE group follows the same rule as the other groups: a zero
     * cooldown here makes it passive, whatever its rarity.
     */
    PSYCHED_UP(CardType.INTELLIGENCE, CardRarity.COMMON, "Psyched up", 0, Lang.pt("1.2x mais fluxo.")),
    STRONG_MIND(CardType.INTELLIGENCE, CardRarity.COMMON, "Strong Mind", 0, Lang.pt("Imune a apagões (tela preta).")),
    DEVOUR(CardType.INTELLIGENCE, CardRarity.COMMON, "Devour", 0, Lang.pt("Pode tomar a bola de um aliado (dominar perto dele) e ganha velocidade com isso.")),
    BALL_LEAP(CardType.INTELLIGENCE, CardRarity.SKILL, "Ball Leap", 160, Lang.pt("Ativa: salta alto com a bola pra fugir dos marcadores.")),
    WINGS(CardType.INTELLIGENCE, CardRarity.COMMON, "Wings", 0, Lang.pt("Sem atordoamento depois de chutar no ar.")),
    POSITIONING(CardType.INTELLIGENCE, CardRarity.COMMON, "Positioning", 0, Lang.pt("Velocidade e fluxo ao recuperar a bola do outro time.")),
    ENHANCED_VISION(CardType.INTELLIGENCE, CardRarity.RARE, "Enhanced Vision", 0, Lang.pt("Visão ampliada (campo de visão maior).")),
    BACK_TRAP(CardType.INTELLIGENCE, CardRarity.SKILL, "Back Trap", 120, Lang.pt("Ativa: domina a bola com as costas e ela quica pra sua direita.")),
    ANTONY_SPIN(CardType.INTELLIGENCE, CardRarity.SKILL, "Antony Spin", 120, Lang.pt("Ativa: pega a bola girando, com iframes.")),
    MIDFIELDER(CardType.INTELLIGENCE, CardRarity.RARE, "Midfielder", 0, Lang.pt("Corre mais rápido no meio do campo.")),
    BALL_FETCHER(CardType.INTELLIGENCE, CardRarity.COMMON, "Ball Fetcher", 0, Lang.pt("Mais velocidade perto de uma bola solta.")),
    EXCITED(CardType.INTELLIGENCE, CardRarity.COMMON, "Excited", 0, Lang.pt("Stats ampliados no 1º e no último minuto da partida, e começa com 10% de fluxo.")),
    BODY_FEINT_LEFT(CardType.INTELLIGENCE, CardRarity.SKILL, "Body Feint Left", 80, Lang.pt("Ativa: joga a bola pra esquerda, vai pra direita e volta pegando a bola (o marcador vai junto pro lado errado).")),
    BODY_FEINT_RIGHT(CardType.INTELLIGENCE, CardRarity.SKILL, "Body Feint Right", 80, Lang.pt("Ativa: joga a bola pra direita, vai pra esquerda e volta pegando a bola (o marcador vai junto pro lado errado).")),
    HEARTBEAT(CardType.INTELLIGENCE, CardRarity.RARE, "Heartbeat", 0, Lang.pt("5s de velocidade depois de receber a bola.")),
    PRESSURE(CardType.INTELLIGENCE, CardRarity.COMMON, "Pressure", 0, Lang.pt("Quanto mais jogadores em volta, mais rápido você fica.")),
    /** Carta de missão (Visão 100 + Percepção Espacial + 60 gols com assistência). R (1º): vê a arma e o fluxo de todo mundo. */
    META_VISION(CardType.INTELLIGENCE, CardRarity.RARE, "Meta Vision", 0, Lang.pt("Missão (Visão 100 + Percepção Espacial + 60 gols com assistência). Talento (R): vê a arma e o fluxo de todo mundo; R de novo domina uma bola no ar.")),
    /** Carta final da Visão (Visão 100). */
    SPATIAL_PERCEPTION(CardType.INTELLIGENCE, CardRarity.RARE, Lang.pt("Percepção Espacial"), 0, Lang.pt("Carta final de Visão (Visão 100). Passiva: você vê onde a bola no ar vai cair. Não usa o R.")),
    /**
     * Active card with cooldown 300. Its description mixes a move with an effect on other players,
     * but the enum stores only the text and the number.
     */
    OFF_BALL_MOVEMENT(CardType.INTELLIGENCE, CardRarity.SKILL, "Off Ball Movement", 300, Lang.pt("Ativa: drible sem bola, um passo pra direita e outro pra esquerda. Quem vier correndo pra cima de você sem a bola cai com o tornozelo quebrado.")),

    // ===== OFFENSE =====
    FAST_CHARGE(CardType.OFFENSE, CardRarity.COMMON, "Fast Charge", 0, Lang.pt("Carrega o chute um pouco mais rápido.")),
    /**
     * Passive OFFENSE card. It shares the same five-field shape as every constant, so adding a
     * card means supplying all five constructor arguments in this order.
     */
    DIRECT_SHOOTER(CardType.OFFENSE, CardRarity.COMMON, "Direct Shooter", 0, Lang.pt("Chute mais forte e preciso até 2s depois de receber um passe.")),
    DECIDING_SHOT(CardType.OFFENSE, CardRarity.COMMON, "Deciding Shot", 0, Lang.pt("Quanto mais jogadores perto de você, mais forte o chute.")),
    CAREFREE_KICKS(CardType.OFFENSE, CardRarity.COMMON, "Carefree Kicks", 0, Lang.pt("Chute mais forte e preciso chutando a bola sem dominar.")),
    HEADER(CardType.OFFENSE, CardRarity.SKILL, "Header", 160, Lang.pt("Ativa: cabeceio potente numa bola no ar, capaz de um supergol.")),
    TERRITORY(CardType.OFFENSE, CardRarity.COMMON, "Territory", 0, Lang.pt("Chute mais forte e preciso dentro ou perto da área.")),
    PATH_TO_GLORY(CardType.OFFENSE, CardRarity.RARE, "Path to Glory", 0, Lang.pt("Chute mais forte e preciso no lado do time adversário.")),
    SNIPER(CardType.OFFENSE, CardRarity.RARE, "Sniper", 0, Lang.pt("Chute mais forte e preciso de fora da área.")),
    /**
     * RABONA is an active SKILL card with cooldown 220. Its id is "rabona" and its cooldown key is
     * "card_rabona".
     */
    RABONA(CardType.OFFENSE, CardRarity.SKILL, "Rabona", 220, Lang.pt("Ativa: rabona fraca que cava a bola por cima do adversário (força fixa, não escala com Força).")),
    BICYCLE_KICK(CardType.OFFENSE, CardRarity.SKILL, "Bicycle Kick", 260, Lang.pt("Ativa: bicicleta, chuta a bola pra trás de você com força esmagadora.")),
    SHOOTING_ACE(CardType.OFFENSE, CardRarity.COMMON, "Shooting Ace", 0, Lang.pt("Chute um pouco mais forte e preciso.")),
    PRECISION_AIM(CardType.OFFENSE, CardRarity.COMMON, "Precision Aim", 0, Lang.pt("Chute um pouco mais forte e preciso.")),
    AERIAL_ACE(CardType.OFFENSE, CardRarity.COMMON, "Aerial Ace", 0, Lang.pt("Chute mais forte e preciso no ar.")),
    STRONG_KICK(CardType.OFFENSE, CardRarity.SKILL, "Strong Kick", 260, Lang.pt("Ativa: chute que estoura o chão, com explosão e estrondo.")),
    GRASSCUTTER_SHOT(CardType.OFFENSE, CardRarity.SKILL, "Grasscutter Shot", 200, Lang.pt("Ativa: chute grudado no chão: a bola não sobe e sai rolando rápido cortando a grama.")),
    POWER_SHOT(CardType.OFFENSE, CardRarity.COMMON, "Power Shot", 0, Lang.pt("Chute um pouco mais forte e preciso.")),
    MID_RANGE_POWER_SHOT(CardType.OFFENSE, CardRarity.RARE, "Mid Range Power Shot", 0, Lang.pt("Chute mais forte de média distância.")),
    CHOP_SHOT(CardType.OFFENSE, CardRarity.SKILL, "Chop Shot", 240, Lang.pt("Ativa: corta a bola pro lado e já finaliza em velocidade absurda.")),

    // ===== SPEED =====
    QUICK_FEET(CardType.SPEED, CardRarity.RARE, "Quick Feet", 0, Lang.pt("Impulso de velocidade depois de um carrinho que rouba a bola.")),
    /**
     * First constant of the SPEED group. Its id, "warm_up", comes from the constant name, not from
     * the display name "Warm Up".
     */
    WARM_UP(CardType.SPEED, CardRarity.COMMON, "Warm Up", 0, Lang.pt("Anda mais rápido (sem correr).")),
    ACCELERATION_EXTENDER(CardType.SPEED, CardRarity.COMMON, "Acceleration Extender", 0, Lang.pt("Seus impulsos de velocidade duram 50% mais.")),
    MUSCLE_MEMORY(CardType.SPEED, CardRarity.COMMON, "Muscle Memory", 0, Lang.pt("Impulso de velocidade depois de usar uma habilidade de velocidade (ou o dash).")),
    JUGGLE(CardType.SPEED, CardRarity.SKILL, "Juggle", 120, Lang.pt("Ativa: lança a bola pra frente e dispara atrás dela, deixando os marcadores pra trás.")),
    DOUBLE_ACCELERATION(CardType.SPEED, CardRarity.COMMON, "Double Acceleration", 0, Lang.pt("Seus impulsos de velocidade ficam 30% mais fortes.")),
    WINGER(CardType.SPEED, CardRarity.RARE, "Winger", 0, Lang.pt("Corre mais rápido pelas pontas do campo.")),
    GOAL_HANGER(CardType.SPEED, CardRarity.COMMON, "Goal Hanger", 0, Lang.pt("Corre mais rápido dentro da área.")),
    LEFT_STEPOVER(CardType.SPEED, CardRarity.SKILL, "Left Stepover", 90, Lang.pt("Ativa: pedalada indo pra esquerda, subindo o campo com a bola.")),
    RIGHT_STEPOVER(CardType.SPEED, CardRarity.SKILL, "Right Stepover", 90, Lang.pt("Ativa: pedalada indo pra direita, subindo o campo com a bola.")),
    CHERRY_PICKER(CardType.SPEED, CardRarity.RARE, "Cherry Picker", 0, Lang.pt("Corre mais rápido no lado do time adversário.")),
    BREATHING_EXERCISE(CardType.SPEED, CardRarity.COMMON, "Breathing Exercise", 0, Lang.pt("Respira melhor: a barra de corrida enche mais rápido.")),
    SPRINTER(CardType.SPEED, CardRarity.COMMON, "Sprinter", 0, Lang.pt("Velocidade um pouco maior.")),
    /**
     * LEFT_MACH_CUT_IN and RIGHT_MACH_CUT_IN both use cooldown 160 but keep separate ids and
     * cooldown keys, for example card_left_mach_cut_in.
     */
    LEFT_MACH_CUT_IN(CardType.SPEED, CardRarity.SKILL, "Left Mach Cut-In", 160, Lang.pt("Ativa: corte em altíssima velocidade pra esquerda, passando por quem tentar parar.")),
    RIGHT_MACH_CUT_IN(CardType.SPEED, CardRarity.SKILL, "Right Mach Cut-In", 160, Lang.pt("Ativa: corte em altíssima velocidade pra direita, passando por quem tentar parar.")),
    TRACK_STAR(CardType.SPEED, CardRarity.COMMON, "Track Star", 0, Lang.pt("Velocidade um pouco maior.")),
    LIGHTWEIGHT(CardType.SPEED, CardRarity.COMMON, "LightWeight", 0, Lang.pt("Velocidade um pouco maior.")),
    GOD_SPEED(CardType.SPEED, CardRarity.COMMON, "God Speed", 0, Lang.pt("Velocidade um pouco maior.")),
    HIGH_SPEED_DASH(CardType.SPEED, CardRarity.SKILL, "High Speed Dash", 220, Lang.pt("Ativa: arrancada em hipervelocidade pra acelerar o jogo e ganhar o 1x1.")),

    // ===== SPECIAL =====
    CURVABLE(CardType.SPECIAL, CardRarity.LEGENDARY, "Curvable", 0, Lang.pt("Dourada (WildCard). Segurando A ou D no chute, a bola faz curva.")),
    /**
     * A SPECIAL card with RARE rarity and cooldown 0, so isActive returns false for it.
     */
    SLIPPERY_BALL(CardType.SPECIAL, CardRarity.RARE, "Slippery Ball", 0, Lang.pt("Missão (Força 50 + Visão 30). Chute seu bloqueado tem chance de ignorar o bloqueio e subir.")),
    /**
     * A LEGENDARY card with cooldown 200, so isActive returns true. This shows that active cards
     * are not limited to SKILL rarity: BACKHEEL_SHOT and DIRECT_SHOT are both active.
     */
    BACKHEEL_SHOT(CardType.SPECIAL, CardRarity.LEGENDARY, "Backheel Shot", 200, Lang.pt("Dourada (WildCard). Ativa: chute forte de calcanhar.")),
    DIRECT_SHOT(CardType.SPECIAL, CardRarity.LEGENDARY, "Direct Shot", 300, Lang.pt("Dourada (WildCard). Ativa: chute potente no ponto de impacto da bola.")),
    /**
     * The only constant declared with EPIC rarity. It is passive, since its cooldown is 0.
     */
    LONG_REACH(CardType.SPECIAL, CardRarity.EPIC, "Long Reach", 0, Lang.pt("Dourada (WildCard). Alcança a bola de mais longe que o adversário.")),
    /**
     * The semicolon after this constant ends the constant list. The fields, constructor and
     * methods follow it.
     */
    LUCK(CardType.SPECIAL, CardRarity.LEGENDARY, "Luck", 0, Lang.pt("Dourada (WildCard). Se alguém toma um carrinho a até 15 blocos de você, a bola pode vir na sua direção."));

    /**
     * The card's category. Every constant sets it explicitly, and it never changes after
     * construction.
     */
    public final CardType type;
    /**
     * The rarity is independent of the cooldown. For example, SKILL and LEGENDARY cards can both
     * be active.
     */
    public final CardRarity rarity;
    /**
     * The human-readable name, kept apart from id(). Changing this text leaves the id and cooldown
     * key unchanged, and byId cannot find a card by this name because it contains spaces and mixed
     * case.
     */
    public final String displayName;
    /** Cooldown da ativa; 0 significa carta passiva. */
    public final int cooldown;
    /**
     * Final like the other fields, so the description is fixed for the card once the enum is
     * initialised.
     */
    public final String description;

    /**
     * Enum constructors are implicitly private. This runs once per constant, in declaration order,
     * when the enum class is initialised, and no other instances can exist.
     */
    Card(CardType type, CardRarity rarity, String displayName, int cooldown, String description) {
        this.type = type;
        this.rarity = rarity;
        this.displayName = displayName;
        this.cooldown = cooldown;
        this.description = description;
    }

    /** Id estável derivado do nome do enum. */
    public String id() {
        // Locale.ROOT keeps the lowercase mapping the same whatever the JVM's default locale is.
        // Under a Turkish default, for example, RABBIT could otherwise lower to a dotless i.
        // Example: STRONG_ANKLES gives "strong_ankles".
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Derived from the cooldown alone, not from the rarity.
     */
    public boolean isActive() {
        // Worked example: CLEAR_SHOT has cooldown 160, so this returns true. STRONG_ANKLES has
        // cooldown 0, so it returns false.
        return cooldown > 0;
    }

    /**
     * The key is built on every call from id(), so it follows the constant name.
     */
    public String cooldownKey() {
        // Example: CLEAR_SHOT gives "card_clear_shot". Passive cards also get a key here, since
        // this method does not check isActive.
        return "card_" + id();
    }

    /**
     * Callers must handle null. An unknown, empty or null id never throws from here.
     */
    @Nullable
    public static Card byId(String id) {
        // This check runs before toUpperCase, which would throw on a null id. An empty id is also
        // rejected here, so valueOf is never reached with it.
        if (id == null || id.isEmpty()) return null;
        // The lookup runs inside a try block so that a failed name match turns into a null return
        // instead of an exception.
        try {
            // Uppercasing with Locale.ROOT undoes id(), so the lookup is case-insensitive:
            // "Clear_Shot" and "clear_shot" both find CLEAR_SHOT. Spaces are not turned into
            // underscores, so the display name "Clear Shot" becomes "CLEAR SHOT", matches no
            // constant, and ends in null.
            return valueOf(id.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            // Enum valueOf throws IllegalArgumentException for a name that matches no constant.
            // Catching it here turns any unknown id into null.
            return null;
        }
    }
}
