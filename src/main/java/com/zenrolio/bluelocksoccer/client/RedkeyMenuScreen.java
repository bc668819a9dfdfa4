/*
 * Shows a tabbed client menu for picking a character, binding abilities to three keys, viewing
 * card stats on a radar, training for XP and managing collected cards. Setup builds a fixed row of
 * tab buttons and a close button, then rebuildContentButtons swaps in the current tab's widgets.
 * Those widgets are tracked in contentWidgets so the next switch removes them. Render draws the
 * panel, the inherited widgets and then tab-specific art, reading every number from ClientCards
 * each frame. Selections that change game state are sent to the server as packets over
 * ModNetworking.CHANNEL, and the Status and Card tabs request fresh data when shown.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.ability.AbilityLoadout;
import com.zenrolio.bluelocksoccer.ability.TrainingStats;
import com.zenrolio.bluelocksoccer.cards.Card;
import com.zenrolio.bluelocksoccer.cards.CardData;
import com.zenrolio.bluelocksoccer.cards.CardType;
import com.zenrolio.bluelocksoccer.network.CardActionPacket;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.network.RequestCardDataPacket;
import com.zenrolio.bluelocksoccer.network.RequestTrainingPacket;
import com.zenrolio.bluelocksoccer.network.SelectCharacterPacket;
import com.zenrolio.bluelocksoccer.network.SetAbilitySlotPacket;
import com.zenrolio.bluelocksoccer.util.Lang;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class RedkeyMenuScreen extends Screen {

    /**
     * Declaration order fixes the left-to-right button order, since setup walks values() and
     * places tab i at startX + i * 85.
     */
    private enum Tab {
        ARMAS(Lang.pt("Armas"), true),
        BUILD(Lang.pt("Buildar sua Arma"), true),
        STATUS("Status", false),
        TREINAMENTO(Lang.pt("Treinamento"), true),
        CARD("Card", false);

        /**
         * Stored after Lang.pt; Lang.tr is applied only when drawn, both on the tab button and as
         * the panel title in render.
         */
        final String label;
        /** Abas bloqueadas enquanto o menu está trancado (ClientMenuLock). */
        final boolean lockable;

        Tab(String label, boolean lockable) {
            this.label = label;
            this.lockable = lockable;
        }
    }

    /**
     * Keys sent in SelectCharacterPacket and shown through displayName, in this on-screen order.
     * The 45 entries fill exactly three pages of 15 in the Armas tab.
     */
    private static final List<String> CHARACTERS = List.of(
            "rin", "barou", "isagi", "lorenzo", "snuffy", "sae",
            "nagi", "aiku", "bachira", "kunigami", "chigiri", "shidou", "reo",
            "karasu", "ness", "kaiser", "otoya", "kiyora",
            "hiori", "kurona", "zantetsu", "raichi", "tokimitsu", "charles",
            "gagamaru", "loki", "prince",
            "noel_noa", "lavinho", "yukimiya", "hugo", "niko",
            "nel_isagi", "nel_nagi", "kunigami_wild", "nel_rin",
            "nel_bachira", "nel_reo", "nel_chigiri", "nel_yukimiya",
            "nel_barou", "kurona_u20", "nel_igarashi", "nel_hiori",
            "aryu"
    );
    /**
     * A new screen opens on Armas; setup moves it to Status when the menu is locked.
     */
    private Tab currentTab = Tab.ARMAS;
    /**
     * Zero-based page into CHARACTERS, kept in the field so paging survives tab switches and later
     * setups.
     */
    private int characterPage;

    public RedkeyMenuScreen() {
        super(Component.m_237113_("Redkey"));
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        // Five tabs of 85 px make a 425 px row, and startX centers it: a 500 px wide screen starts
        // the row at (500 - 425) / 2 = 37.
        int tabWidth = 85;
        int totalWidth = tabWidth * Tab.values().length;
        int startX = (this.f_96543_ - totalWidth) / 2;
        // The tab row sits 100 px above the vertical center, above the panel that render draws.
        int tabY = this.f_96544_ / 2 - 100;

        // Read once per setup, so the greyed labels and disabled buttons reflect the lock as it
        // was when setup ran.
        boolean menuLocked = ClientMenuLock.isLocked();
        // Se abriu (ou ficou) numa aba trancada, joga pra Status e sincroniza.
        if (menuLocked && currentTab.lockable) {
            currentTab = Tab.STATUS;
            // Status needs card data, so it is requested here just as a click on that tab would
            // request it.
            ModNetworking.CHANNEL.sendToServer(new RequestCardDataPacket());
        }

        int i = 0;
        for (Tab tab : Tab.values()) {
            // Tab i starts at startX + i * 85 and is drawn 2 px narrower than its slot, leaving a
            // gap between neighbours.
            int x = startX + i * tabWidth;

            // A tab is blocked only when the menu is locked and the tab is lockable; Status and
            // Card stay usable in every case.
            boolean blocked = menuLocked && tab.lockable;
            // The §8 prefix greys the label of a blocked tab; unblocked tabs show the plain
            // translated label.
            Button tabButton = Button.m_253074_(
                    Component.m_237113_(blocked ? "§8" + Lang.tr(tab.label) : Lang.tr(tab.label)),
                    (button) -> {
                        this.currentTab = tab;
                        this.rebuildContentButtons();
                        // A click only changes local state and rebuilds the content; Status also
                        // asks the server for card data so the radar and list are current.
                        if (tab == Tab.STATUS) {
                            ModNetworking.CHANNEL.sendToServer(new RequestCardDataPacket());
                        }
                    }
            ).m_252987_(x, tabY, tabWidth - 2, 20).m_253136_();
            // Blocked tabs get the inactive flag so their click handler cannot run.
            tabButton.f_93623_ = !blocked;
            this.m_142416_(tabButton);

            i++;
        }

        // The close button is created here and never added to contentWidgets, so tab switches
        // never remove it.
        this.m_142416_(Button.m_253074_(
                Component.m_237113_(Lang.tr("Fechar")),
                (button) -> this.m_7379_()
        ).m_252987_(this.f_96543_ / 2 - 50, this.f_96544_ / 2 + 105, 100, 20).m_253136_());

        // Content for the current tab is built last, after the fixed buttons.
        rebuildContentButtons();
    }

    /**
     * Widgets owned by the current tab. Everything added through addContentButton lands here and
     * is removed on the next rebuild; tab and close buttons never do.
     */
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();

    /**
     * Removes each widget of the previous tab and then builds the current tab's set. Called from
     * setup, from tab clicks and from in-tab controls that change the layout, such as paging and
     * the Cartas/Skills toggle.
     */
    private void rebuildContentButtons() {
        for (AbstractWidget widget : contentWidgets) {
            this.m_169411_(widget);
        }
        contentWidgets.clear();

        // Content is placed 150 px left of center and 45 px above it; the Build-tab labels in
        // render use the same offsets, so they line up with these buttons.
        int panelLeft = this.f_96543_ / 2 - 150;
        int panelTop = this.f_96544_ / 2 - 75;
        int contentTop = panelTop + 30;

        switch (this.currentTab) {
            case ARMAS -> buildArmasTab(panelLeft, contentTop);
            case BUILD -> buildTraitsTab(panelLeft, contentTop);
            case STATUS -> buildStatusTab(panelLeft, contentTop);
            case TREINAMENTO -> buildTreinamentoTab(panelLeft, contentTop);
            // The Card tab places its widgets from gridLeft and gridTop instead of the panel
            // values.
            case CARD -> buildCardTab();
        }
    }

    /** Adiciona um botão de conteúdo e o registra pra ser removido na próxima troca de aba. */
    private void addContentButton(Button button) {
        this.m_142416_(button);
        this.contentWidgets.add(button);
    }

    /**
     * Lays out one page of 15 character buttons in three columns, each 95x20 on a 100x22 pitch,
     * then adds two paging buttons below them.
     */
    private void buildArmasTab(int left, int top) {
        int col = 0;
        int row = 0;
        int pageSize = 15;
        // Ceiling division: 45 characters with pageSize 15 gives (45 + 14) / 15 = 3 pages.
        int pages = (CHARACTERS.size() + pageSize - 1) / pageSize;
        // Clamps a page index carried over from earlier so the subList below stays in range.
        this.characterPage = Math.min(this.characterPage, pages - 1);
        // Page 1 covers indices 15 to 29; the min keeps the last page from running past the end of
        // the list.
        for (String character : CHARACTERS.subList(characterPage * pageSize,
                Math.min(CHARACTERS.size(), (characterPage + 1) * pageSize))) {
            int x = left + col * 100;
            int y = top + row * 22;

            // The lambda captures this iteration's key, so each button sends its own character.
            addContentButton(Button.m_253074_(
                    Component.m_237113_(displayName(character)),
                    (button) -> ModNetworking.CHANNEL.sendToServer(new SelectCharacterPacket(character))
            ).m_252987_(x, y, 95, 20).m_253136_());

            col++;
            // Three per row: the 15 buttons on a page fill rows 0 to 4, and the last row ends at
            // top + 108, just above the paging buttons at top + 113.
            if (col >= 3) {
                col = 0;
                row++;
            }
        }

        // Paginação da lista de personagens (circular nos dois sentidos).
        addContentButton(Button.m_253074_(Component.m_237113_("<"), (button) -> {
            // floorMod wraps backward: from page 0 with 3 pages, -1 becomes 2.
            this.characterPage = Math.floorMod(this.characterPage - 1, pages);
            rebuildContentButtons();
        }).m_252987_(left, top + 113, 35, 20).m_253136_());
        // The label shows the 1-based page, for example 1 / 3 on the first page.
        addContentButton(Button.m_253074_(Component.m_237113_((this.characterPage + 1) + " / " + pages + "  >"),
                (button) -> {
                    // Forward paging wraps with %, so with 3 pages, page 2 goes back to 0.
                    this.characterPage = (this.characterPage + 1) % pages;
                    rebuildContentButtons();
                }).m_252987_(left + 200, top + 113, 95, 20).m_253136_());
    }

    // ============================================================================
    // Aba BUILD -- slots de habilidade da arma (Z/X/C da arma equipada)
    // ============================================================================

    private final int[] slotCycleIndex = {0, 0, 0};

    /**
     * The Build tab cycles through abilities in enum declaration order. slotCycleIndex holds one
     * position per key (Z, X, C) and starts at 0 for each new screen, whatever was chosen before.
     */
    private static final List<AbilityLoadout.AbilityId> ALL_ABILITIES = List.of(AbilityLoadout.AbilityId.values());

    /**
     * For each of the three keys, adds a name button that cycles abilities locally and a Confirmar
     * button that sends the shown choice; nothing is sent until Confirmar is clicked.
     */
    private void buildTraitsTab(int left, int top) {
        // Below the unlock level no buttons are added, and render shows drawLockedMessage instead.
        if (!isUnlocked()) return;

        String[] slotLabels = {Lang.tr("Tecla Z:"), Lang.tr("Tecla X:"), Lang.tr("Tecla C:")};

        for (int slot = 0; slot < 3; slot++) {
            // The lambdas below need an effectively final copy of the loop counter.
            int finalSlot = slot;
            // Rows are 30 px apart, starting 6 px below the content top: y = top + 6, top + 36,
            // top + 66.
            int y = top + 6 + slot * 30;

            AbilityLoadout.AbilityId current = ALL_ABILITIES.get(slotCycleIndex[finalSlot]);
            // The label is looked up through ABILITY_DISPLAY_NAMES for the ability at this slot's
            // cycle position.
            addContentButton(Button.m_253074_(
                    Component.m_237113_(Lang.tr(ABILITY_DISPLAY_NAMES.get(current))),
                    (button) -> {
                        // Advances and wraps: with N abilities, index N - 1 goes back to 0. The
                        // label is updated in place, with no rebuild.
                        slotCycleIndex[finalSlot] = (slotCycleIndex[finalSlot] + 1) % ALL_ABILITIES.size();
                        button.m_93666_(Component.m_237113_(Lang.tr(ABILITY_DISPLAY_NAMES.get(ALL_ABILITIES.get(slotCycleIndex[finalSlot])))));
                    }
            ).m_252987_(left + 55, y, 160, 20).m_253136_());

            addContentButton(Button.m_253074_(
                    Component.m_237113_(Lang.tr("Confirmar")),
                    (button) -> {
                        AbilityLoadout.AbilityId chosen = ALL_ABILITIES.get(slotCycleIndex[finalSlot]);
                        // Sends the slot index 0 to 2 together with the enum constant's name, so
                        // the packet carries a string rather than an ordinal.
                        ModNetworking.CHANNEL.sendToServer(new SetAbilitySlotPacket(finalSlot, chosen.name()));
                    }
            ).m_252987_(left + 220, y, 75, 20).m_253136_());
        }
    }

    // ============================================================================
    // Aba STATUS -- stats do JOGADOR (radar de 5 atributos)
    // ============================================================================

    /** Posição (em tela) do centro do radar, pros stats baterem com os cantos do losango da arte. */
    private int radarCenterX, radarCenterY, radarMaxRadius;

    /**
     * Only computes the radar geometry; the Status tab adds no widgets. renderStatusRadar reads
     * these fields, so this must run before the first Status frame, which rebuildContentButtons
     * ensures on every switch to Status.
     */
    private void buildStatusTab(int left, int top) {
        int cardWidth = 220;
        int cardHeight = 106;
        int cardX = f_96543_ / 2 - 175;
        int cardY = f_96544_ / 2 - cardHeight / 2;
        // The card is 220x106 with its left edge 175 px left of center; the factors put the radar
        // center 76 px right of and 51 px below that corner.
        radarCenterX = cardX + (int) (cardWidth * 0.346F);
        radarCenterY = cardY + (int) (cardHeight * 0.49F);
        // 30 px is full scale, which a stat of 100 reaches.
        radarMaxRadius = 30;
    }

    /**
     * A single button requests one training round for the DRIBBLE stat type; the XP amounts in its
     * label and in render are fixed text.
     */
    private void buildTreinamentoTab(int left, int top) {
        addContentButton(Button.m_253074_(
                Component.m_237113_(Lang.tr("Treinar (+") + "50 XP)"),
                (button) -> ModNetworking.CHANNEL.sendToServer(new RequestTrainingPacket(TrainingStats.StatType.DRIBBLE))
        ).m_252987_(f_96543_ / 2 - 75, top + 50, 150, 20).m_253136_());
    }

    // ============================================================================
    // Aba CARD -- cartas e skills dos personagens (4 slots de skill)
    // ============================================================================

    /** True = mostrando as SKILLS (cartas azuis); false = mostrando as cartas de stats. */
    private boolean skillView;

    /**
     * An 8 by 3 grid caps the visible collection at 24 thumbnails, and each cell steps thumb plus
     * gap: 29 px across and 39 px down.
     */
    private static final int GRID_COLS = 8;
    private static final int GRID_ROWS = 3;
    private static final int THUMB_W = 26;
    private static final int THUMB_H = 36;
    private static final int THUMB_GAP = 3;

    /**
     * The grid starts 55 px left of center, to the right of the player card that renderCard draws
     * at center - 182.
     */
    private int gridLeft() {
        return f_96543_ / 2 - 55;
    }

    /**
     * Filters the client card list to the current view: active cards (skills) when skillView is
     * true, all others when false. Order follows ClientCards.owned(), and the grid, hover test and
     * header all use this list.
     */
    private List<CardData.Owned> visibleOwned() {
        List<CardData.Owned> out = new ArrayList<>();
        for (CardData.Owned o : ClientCards.owned()) {
            if (o.card().isActive() == skillView) out.add(o);
        }
        return out;
    }

    /**
     * The grid top is 52 px above center; the view toggles and the header text are placed relative
     * to it.
     */
    private int gridTop() {
        return f_96544_ / 2 - 52;
    }

    /**
     * Adds the open-pack button and the Cartas/Skills toggles, then requests a SYNC. Since
     * toggling the view rebuilds the tab, each switch also requests fresh card data.
     */
    private void buildCardTab() {
        int pending = ClientCards.pending();
        // With packs waiting, the label is highlighted and shows the count, for example 3 pending
        // shows (3); clicking opens CardPackScreen with this screen passed in.
        Button open = Button.m_253074_(
                Component.m_237113_(pending > 0 ? Lang.tr("§eAbrir carta (") + pending + ")" : Lang.tr("Abrir carta")),
                b -> Minecraft.m_91087_().m_91152_(new CardPackScreen(this)))
                .m_252987_(f_96543_ / 2 - 182, f_96544_ / 2 + 72, 112, 20).m_253136_();
        // The button is inactive when no packs are pending.
        open.f_93623_ = pending > 0;
        addContentButton(open);

        // Alterna entre as cartas normais e as skills dos personagens.
        addContentButton(Button.m_253074_(
                Component.m_237113_(skillView ? Lang.tr("Cartas") : Lang.tr("§lCartas")),
                b -> { skillView = false; rebuildContentButtons(); })
                .m_252987_(gridLeft() + (THUMB_W + THUMB_GAP) * GRID_COLS - 114, gridTop() - 30, 56, 16).m_253136_());
        // The §l code marks the active view in bold, on Cartas when skillView is false and on
        // Skills when it is true. Both toggles hang off the grid's right edge at gridLeft + 232,
        // 30 px above the grid: Cartas spans +118 to +174 and Skills +176 to +232.
        addContentButton(Button.m_253074_(
                Component.m_237113_(skillView ? "§9§lSkills" : "§9Skills"),
                b -> { skillView = true; rebuildContentButtons(); })
                .m_252987_(gridLeft() + (THUMB_W + THUMB_GAP) * GRID_COLS - 56, gridTop() - 30, 56, 16).m_253136_());

        // The empty string and 0 fill the id and value fields, which SYNC does not use here.
        ModNetworking.CHANNEL.sendToServer(new CardActionPacket(CardActionPacket.Action.SYNC, "", 0));
    }

    /** Carta do grid sob o cursor (ou null). Respeita a view e o limite do grid (24). */
    @javax.annotation.Nullable
    private CardData.Owned hoveredCard(double mouseX, double mouseY) {
        List<CardData.Owned> owned = visibleOwned();
        int max = GRID_COLS * GRID_ROWS;
        // Stops at 24 even when more cards are owned, because only that many cells are drawn.
        for (int i = 0; i < owned.size() && i < max; i++) {
            // Cell index to position: i = 10 gives column 2, row 1, so x = gridLeft + 58 and y =
            // gridTop + 39.
            int x = gridLeft() + (i % GRID_COLS) * (THUMB_W + THUMB_GAP);
            int y = gridTop() + (i / GRID_COLS) * (THUMB_H + THUMB_GAP);
            // Right and bottom edges are exclusive, so the 3 px gaps between thumbnails hit no
            // card.
            if (mouseX >= x && mouseX < x + THUMB_W && mouseY >= y && mouseY < y + THUMB_H) {
                return owned.get(i);
            }
        }
        return null;
    }

    /**
     * A left click on a skill thumbnail in the Card tab sends EQUIP for that card id and consumes
     * the click. Passive cards, other mouse buttons and other tabs fall through to the inherited
     * handling, which is what lets the tab's widgets still be clicked.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (currentTab == Tab.CARD && button == 0) {
            CardData.Owned hovered = hoveredCard(mouseX, mouseY);
            // Only active cards are equippable, so clicking a stat card passes straight through.
            if (hovered != null && hovered.card().isActive()) {
                // The same EQUIP action serves both to equip and to remove, as the Skills hint
                // text says; the client keeps no toggle state of its own.
                ModNetworking.CHANNEL.sendToServer(new CardActionPacket(
                        CardActionPacket.Action.EQUIP, hovered.card().id(), 0));
                // som de clique ao equipar/tirar
                Minecraft.m_91087_().m_91106_().m_120367_(
                        net.minecraft.client.resources.sounds.SimpleSoundInstance.m_263171_(
                                net.minecraft.sounds.SoundEvents.f_12490_, 1.2F));
                // Returning true keeps the click from reaching anything else.
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Draws the header count, the 24-cell grid with gold frames on equipped skills, a hint line,
     * the bar naming the four skill keys and, for the hovered card, a large preview with a
     * tooltip.
     */
    private void renderCollection(GuiGraphics g, int mouseX, int mouseY) {
        List<CardData.Owned> owned = visibleOwned();
        // Limite das comuns é 21 COMUNS (extras não contam), então separa os extras dos 21.
        long extras = owned.stream().filter(o -> o.stat() == CardType.SPECIAL).count();
        // In stat view SPECIAL cards are counted apart from the limit: 23 visible cards of which 2
        // are SPECIAL shows 21/21 +2 extra.
        if (skillView) {
            g.m_280488_(f_96547_, Lang.tr("§9§lSuas skills §7(") + owned.size() + ")", gridLeft(), gridTop() - 12, 0xFFFFFF);
        } else {
            g.m_280488_(f_96547_, Lang.tr("§lSuas cartas §7(") + (owned.size() - extras) + "/21"
                            + (extras > 0 ? " §6+" + extras + " extra" : "") + "§7)",
                    gridLeft(), gridTop() - 12, 0xFFFFFF);
        }

        int max = GRID_COLS * GRID_ROWS;
        for (int i = 0; i < max; i++) {
            int x = gridLeft() + (i % GRID_COLS) * (THUMB_W + THUMB_GAP);
            int y = gridTop() + (i / GRID_COLS) * (THUMB_H + THUMB_GAP);
            // Cells past the owned count are drawn as empty placeholders, so all 24 cells always
            // appear.
            if (i < owned.size()) {
                Card card = owned.get(i).card();
                // A non-negative result is the equipped skill slot; a card that is not equipped
                // draws without a frame or number.
                int slot = ClientCards.slotOf(card);
                // The gold frame extends 2 px beyond the thumbnail and is drawn first, so only its
                // border stays visible around the texture.
                if (slot >= 0) {
                    // moldura dourada = equipada no slot de skill "slot" (mostrado como 1..4)
                    g.m_280509_(x - 2, y - 2, x + THUMB_W + 2, y + THUMB_H + 2, 0xFFFFD65A);
                }
                com.mojang.blaze3d.systems.RenderSystem.enableBlend();
                // Samples the whole 230x320 texture and scales it into the 26x36 cell.
                g.m_280411_(ClientCards.texture(card), x, y, THUMB_W, THUMB_H,
                        0, 0, 230, 320, 230, 320);
                com.mojang.blaze3d.systems.RenderSystem.disableBlend();
                if (slot >= 0) {
                    // The slot number is drawn 1-based in the same gold, at the lower left of the
                    // thumbnail.
                    g.m_280056_(f_96547_, String.valueOf(slot + 1), x + 2, y + THUMB_H - 9, 0xFFFFD65A, true);
                }
            } else {
                // slot vazio
                g.m_280509_(x, y, x + THUMB_W, y + THUMB_H, 0x55000000);
                // A faint border outlines each empty cell on top of its dark fill.
                g.m_280637_(x, y, THUMB_W, THUMB_H, 0x33FFFFFF);
            }
        }

        // The info line sits 4 px under the third row: gridTop + 3 * 39 + 4 = gridTop + 121.
        int infoY = gridTop() + GRID_ROWS * (THUMB_H + THUMB_GAP) + 4;
        g.m_280488_(f_96547_, skillView
                ? Lang.tr("§7Clique numa skill pra equipar/tirar (4 slots)")
                : Lang.tr("§7Skills azuis ficam na aba §9Skills§7 (não contam como carta)"),
                gridLeft(), infoY, 0xFFFFFF);

        // barra dos 4 slots de skill equipados
        StringBuilder slots = new StringBuilder();
        // Four skill slots, each labelled with the key currently bound in CARD_SKILL_KEYS, so
        // rebound keys show their new name; an empty slot shows a grey dash.
        for (int i = 0; i < 4; i++) {
            Card equipped = ClientCards.skill(i);
            slots.append("§7").append(ModKeyMappings.CARD_SKILL_KEYS[i].m_90863_().getString()).append(": ")
                    .append(equipped == null ? "§8-" : "§e" + Lang.tr(equipped.displayName)).append("  ");
        }
        // The trailing double space is trimmed before the bar is drawn 116 px right of gridLeft
        // with a width argument of 236.
        HudDraw.fitted(g, slots.toString().trim(), gridLeft() + 116, infoY + 15, 236F, 1F, -1);

        // tooltip da carta sob o cursor: preview grande + nome + raridade/tipo/bônus + descrição
        CardData.Owned hovered = hoveredCard(mouseX, mouseY);
        if (hovered != null) {
            Card card = hovered.card();
            // The preview keeps the card's 230:320 aspect: 96 * 320 / 230 = 133 in integer math.
            int pw = 96;
            int ph = pw * 320 / 230;
            // The preview starts 10 px right of the cursor but never past width - 100, which keeps
            // it 4 px from the right edge.
            int px = Math.min(mouseX + 10, f_96543_ - pw - 4);
            // Vertically centered on the cursor, at least 4 px from the top and leaving 50 px
            // below for the tooltip lines: a height of 300 caps py at 300 - 133 - 50 = 117.
            int py = Math.max(4, Math.min(mouseY - ph / 2, f_96544_ - ph - 50));
            // Push and pop bracket the z lift so only the preview and its border rise above the
            // grid. The border keeps the rarity's RGB but forces alpha 0xEE, whatever the stored
            // color's top byte holds.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0F, 0F, 300F); // acima do grid e do resto do HUD
            // borda da raridade faz parte do preview
            g.m_280509_(px - 3, py - 3, px + pw + 3, py + ph + 3, 0xEE000000 | (card.rarity.color & 0xFFFFFF));
            com.mojang.blaze3d.systems.RenderSystem.enableBlend();
            g.m_280411_(ClientCards.texture(card), px, py, pw, ph, 0, 0, 230, 320, 230, 320);
            com.mojang.blaze3d.systems.RenderSystem.disableBlend();
            g.m_280168_().m_85849_();

            List<Component> lines = new ArrayList<>();
            lines.add(Component.m_237113_("§l" + Lang.tr(card.displayName)));
            // The second line shows the rarity, Habilidade for active cards or Passiva otherwise,
            // and the stat gain of this owned copy.
            lines.add(Component.m_237113_("§7" + Lang.tr(card.rarity.label)
                    + (card.isActive() ? Lang.tr(" • Habilidade") : Lang.tr(" • Passiva"))
                    + " • +" + hovered.gain() + " " + Lang.tr(hovered.stat().statName)));
            lines.add(Component.m_237113_(Lang.tr(card.description)));
            // The tooltip sits 16 px under the preview, shifted 60 px left but never left of x =
            // 4.
            g.m_280666_(f_96547_, lines, Math.max(4, px - 60), py + ph + 16);
        }
    }

    /**
     * Label for each ability on the Build tab, passed through Lang.tr when shown; lookups are by
     * key, so the insertion order has no effect on the cycle.
     */
    private static final Map<AbilityLoadout.AbilityId, String> ABILITY_DISPLAY_NAMES = new LinkedHashMap<>();
    static {
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.RIGHT_SHOT, "Right Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.GIRO_MAGICO, Lang.pt("Giro Mágico"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.PREDATOR_BREAK, "Predator Break");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.DEVOUR, Lang.pt("Devorar"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.DRIBLE_CORTE, Lang.pt("Drible de Corte"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.KINGSHOT, "Kingshot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.OFF_BALL_MOVEMENT, "Off the Ball Movement");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.DIRECT_SHOT, "Direct Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.MOVE_IT, "Move It");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.ZOMBIE_DRIBBLE, "Zombie Dribble");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.ZOMBIE_STEAL, "Zombie Steal");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.YO_MICHAEL, "Yo Michael");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.PRESSING_TRAP, Lang.pt("Armadilha de Pressão"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.PERFECT_PIVOT, Lang.pt("Pivô Perfeito"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.CLINICAL_FINISH, Lang.pt("Acabamento Clínico"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.CALCULATED_PASS, "Calculated Pass");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.PERFECT_SHOT, "Perfect Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.NEVER_COME_PASS_ME, "Never Come Pass Me");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.TWO_STAGE, "Two Stage");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.AIR_CONTROL, "Air Control");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.AIR_SHOT, "Air Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.RADAR_DE_LADRAO, Lang.pt("Radar de Ladrão"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.DESVIO_DE_VENENO, Lang.pt("Desvio de Veneno"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.AGARRAO_DA_SERPENTE, Lang.pt("Agarrão da Serpente"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.SALTO_DO_MONSTRO, Lang.pt("Salto do Monstro"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.STEP_OVERS, "Step Overs");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.MONSTER_COUNTER, "Monster Counter");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.INSTINTO_DE_HEROI, Lang.pt("Instinto de Herói"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.TIRO_DE_CANHOTO, Lang.pt("Tiro de Canhoto"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.CONFRONTO_HEROICO, Lang.pt("Confronto Heroico"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.CORTE_MACH, Lang.pt("Corte Mach"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.DRIBLE_ININTERRUPTO, Lang.pt("Drible Ininterrupto"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.BLITZ, "Blitz");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.DRAGON_VOLLEY, "Dragon Volley");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.PREDATOR_RUSH, "Predator Rush");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.DEMON_FINISH, "Demon Finish");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.PERFECT_COPY, "Perfect Copy");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.ELEGANT_CONTROL, "Elegant Control");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.PRECISION_PASS, "Precision Pass");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.CROW_PRESS, "Crow Press");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.BALL_HUNTER, "Ball Hunter");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.SPATIAL_CONTROL, "Spatial Control");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.MAGIC_DRIBBLE, Lang.pt("Dribles Mágicos"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.MAGIC_PASS, Lang.pt("Passe Mágico"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.SHIELD_FLICK, "Shield Flick");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.KAISER_IMPACT, "Kaiser Impact");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.KAISER_VOLLEY, "Kaiser Volley");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.EMPERORS_PATH, "Emperor's Path");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.SHADOW_STEP, "Shadow Step");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.STEALTHY_STEPS, "Stealthy Steps");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.SHURIKEN_SHOT, "Shuriken Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.BALANCE_BREAK, "Balance Break");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.YIN_YANG_PASS, "Yin Yang Pass");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.BACKSPIN, "Backspin");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.CHILLING_PASS, "Chilling Pass");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.GAME_VISION, "Game Vision");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.PERSONALIZED_SHOT, "Personalized Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.ORBITAL_RUN, "Orbital Run");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.ONE_TWO_RELAY, "One Two Relay");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.MOON_PASS, "Moon Pass");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.EXPLOSIVE_START, "Explosive Start");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.STRAIGHT_LINE, "Straight Line");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.BURST_SHOT, "Burst Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.LOCKDOWN_MARK, "Lockdown Mark");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.BODY_CHECK, "Body Check");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.RELENTLESS_PRESS, "Relentless Press");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.MUSCLE_BURST, "Muscle Burst");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.PANIC_DRIVE, "Panic Drive");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.OVERWHELMING_PRESS, "Overwhelming Press");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.KILLER_PASS, "Killer Pass");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.THREADED_VISION, "Threaded Vision");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.LAZY_GENIUS, "Lazy Genius");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.RIN_CENTER_OF_GRAVITY, Lang.pt("Centro de Gravidade"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.RIN_CRASH_SHOT, "Crash Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.RIN_KILL, "Kill");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.NEL_NEO_DIRECT_SHOT, "Neo Direct Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.NEL_META_BURST, "Meta-Burst Point");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.NEL_TWO_GUN_VOLLEY, "Two-Gun Volley");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.NEL_DEMON_KING, "Demon King");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.NEL_EFFORTLESS_MIRACLE, "Effortless Miracle");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.KUNIGAMI_JOKER_SHOT, "Joker Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.KW_DARK_HORSE, "Dark Horse");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.KW_FALLEN_HERO, "Fallen Hero");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.KW_KNUCKLE_BALL, "Knuckle Ball");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.NR_ANNIHILATION, "Annihilation");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.NR_OCCLUSION_BREAK, "Occlusion Break");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.NR_DESTROYER_MODE, "Destroyer Mode");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.NEL_RIN_NO_FEAR, Lang.pt("No Fear of Death"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.BN_GINGA_MONSTER, "Ginga Monster");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.RN_CHAMELEON_DEFENSE, "Chameleon Defense");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.CN_RED_PANTHER, "Red Panther Sniper");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.YN_GYRO_DRIVE, "Gyro Drive");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.BRN_LION_SHOT, "Lion Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.IG_GENIUS_MALICIA, "Genius Killing Malicia");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.HN_HARD_FREEZE, "Hard Freeze Counter-Attack");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.BN_ROULETTE, "Roulette");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.BN_STINGER_SHOT, "Stinger Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.BN_HEEL_CENTER, "Heel Center");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.RN_COPY, "99% Copy");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.RN_CAMOUFLAGE, "Camouflage");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.RN_CROSS_ELASTICO, "Cross-Elastico");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.CN_SPEEDSTER, "High-Speed Speedster");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.CN_PARKOUR_SHOT, "Parkour Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.CN_PANTHER_ILLUSION, "Panther Illusion");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.YN_LABOBA, "LaBoba");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.YN_LAST_VISION, "Last Vision");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.YN_GOAL_IN_TIME, Lang.pt("Goal In Time"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.BRN_STEALTH_KILL, "Stealth Kill");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.BRN_TYRANT_PATH, "Tyrant Twisted Path");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.BRN_DOUBLE_NUTMEG, "Double Nutmeg");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.KU_SHARK_STEAL, "Shark Steal");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.KU_BAIT_DRIBBLE, "Bait Dribble");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.KU_PLANETARY_HOTLINE, "Planetary Hotline");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.IG_MALICIA, "Malicia");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.IG_MONK_PASS, "Monk Pass");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.IG_DHARMA_CHAINS, "Dharma Chains");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.HN_COLD_LOGIC, "Cold Logic Turn");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.HN_BELOW_ZERO, "Below Zero Pass");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.HN_NO_LOOK, Lang.pt("No Look Pass"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.AR_SILK_LEGS, "Silk Legs");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.AR_SKY_HEADER, "Sky Header");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.AR_FASHIONABLE_TURN, "Fashionable Turn");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.NEL_NAGI_TRAP, "Trap");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.NEL_FIVE_SHOT_REVOLVER, "Five-Shot Revolver");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.NEL_ROULETTE_VOLLEY, "Roulette Volley");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.BEAR_REFLEX, "Bear Reflex");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.ACROBAT_SAVE, "Acrobat Save");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.WILD_CLEARANCE, "Wild Clearance");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.GODSPEED, "Godspeed");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.LIGHTNING_CUT, "Lightning Cut");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.ACCELERATED_SHOT, "Accelerated Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.ROYAL_CHARGE, "Royal Charge");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.PERFECT_BODY, "Perfect Body");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.POWER_DRIVE, "Power Drive");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.PERFECT_PLAY, "Perfect Play");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.TWO_FOOT_FINISH, "Two Foot Finish");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.WORLD_CLASS_CONTROL, "World Class Control");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.SAMBA_DRIBBLE, "Samba Dribble");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.ELASTIC_PASS, "Elastic Pass");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.SAMBA_SHOT, "Samba Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.STREET_DRIBBLE, "Street Dribble");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.GYRO_SHOT, "Gyro Shot");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.ONE_ON_ONE_BURST, "One on One Burst");
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.GEAR_PASS, Lang.pt("Passe Engrenado"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.GEAR_LOCK, Lang.pt("Trava de Engrenagem"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.GEAR_DRIVE, Lang.pt("Chute Mecânico"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.NIKO_HEADER, Lang.pt("Cabeçada de Peixinho"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.NIKO_BODY_BLOCK, Lang.pt("Barreira de Corpo"));
        ABILITY_DISPLAY_NAMES.put(AbilityLoadout.AbilityId.WATCHTOWER, Lang.pt("Torre de Vigia"));
    }

    /**
     * Display names keyed by character key; the extra keys that are not in CHARACTERS can be
     * reached only through characterName.
     */
    private static final Map<String, String> DISPLAY_NAMES = new LinkedHashMap<>();
    static {
        DISPLAY_NAMES.put("rin", "Itoshi Rin"); DISPLAY_NAMES.put("barou", "Barou Shoei");
        DISPLAY_NAMES.put("isagi", "Isagi Yoichi"); DISPLAY_NAMES.put("lorenzo", "Don Lorenzo");
        DISPLAY_NAMES.put("snuffy", "Snuffy"); DISPLAY_NAMES.put("sae", "Itoshi Sae");
        DISPLAY_NAMES.put("nagi", "Seishiro Nagi"); DISPLAY_NAMES.put("aiku", "Oliver Aiku");
        DISPLAY_NAMES.put("bachira", "Bachira Meguru"); DISPLAY_NAMES.put("kunigami", "Kunigami");
        DISPLAY_NAMES.put("chigiri", "Chigiri Hyoma"); DISPLAY_NAMES.put("shidou", "Shidou Ryusei");
        DISPLAY_NAMES.put("reo", "Reo Mikage"); DISPLAY_NAMES.put("karasu", "Karasu Tabito");
        DISPLAY_NAMES.put("ness", "Alexis Ness"); DISPLAY_NAMES.put("kaiser", "Michael Kaiser");
        DISPLAY_NAMES.put("otoya", "Eita Otoya"); DISPLAY_NAMES.put("kiyora", "Kiyora Jin");
        DISPLAY_NAMES.put("hiori", "Yo Hiori"); DISPLAY_NAMES.put("kurona", "Kurona Ranze");
        DISPLAY_NAMES.put("zantetsu", "Zantetsu Tsurugi"); DISPLAY_NAMES.put("raichi", "Raichi Jingo");
        DISPLAY_NAMES.put("tokimitsu", "Tokimitsu Aoshi"); DISPLAY_NAMES.put("charles", "Charles Chevalier");
        DISPLAY_NAMES.put("gagamaru", "Gin Gagamaru"); DISPLAY_NAMES.put("loki", "Julian Loki");
        DISPLAY_NAMES.put("prince", "Chris Prince"); DISPLAY_NAMES.put("noel_noa", "Noel Noa");
        DISPLAY_NAMES.put("lavinho", "Lavinho"); DISPLAY_NAMES.put("yukimiya", "Kenyu Yukimiya");
        DISPLAY_NAMES.put("hugo", "Hugo"); DISPLAY_NAMES.put("niko", "Ikki Niko");
        DISPLAY_NAMES.put("nel_isagi", "Isagi NEL"); DISPLAY_NAMES.put("nel_nagi", "Nagi NEL");
        DISPLAY_NAMES.put("kunigami_wild", "Kunigami Wild"); DISPLAY_NAMES.put("nel_rin", "Rin NEL");
        DISPLAY_NAMES.put("nel_bachira", "Bachira NEL"); DISPLAY_NAMES.put("nel_reo", "Reo NEL");
        DISPLAY_NAMES.put("nel_chigiri", "Chigiri NEL"); DISPLAY_NAMES.put("nel_yukimiya", "Yukimiya NEL");
        DISPLAY_NAMES.put("nel_barou", "Barou NEL"); DISPLAY_NAMES.put("kurona_u20", "Kurona U-20");
        DISPLAY_NAMES.put("nel_igarashi", "Igarashi NEL"); DISPLAY_NAMES.put("nel_hiori", "Hiori NEL");
        DISPLAY_NAMES.put("aryu", "Aryu Jyubei");
        DISPLAY_NAMES.put("riptider", "Natural Riptider");
        DISPLAY_NAMES.put("speedster", "Speedster");
        DISPLAY_NAMES.put("metavision", "Metavision");
        DISPLAY_NAMES.put("predator_eye", "Predator Eye");
        DISPLAY_NAMES.put("natural_impact", "Natural Impact");
        DISPLAY_NAMES.put("control", "Control");
        DISPLAY_NAMES.put("iron_wall", "Iron Wall");
        DISPLAY_NAMES.put("blindness_dribler", "Blindness Dribler");
        DISPLAY_NAMES.put("perfection", "Perfection");
        DISPLAY_NAMES.put("long_strides", "Long Strides");
        DISPLAY_NAMES.put("bunny", "Bunny");
    }

    /**
     * An unknown key falls back to itself before Lang.tr, so a missing entry shows the raw key.
     */
    private static String displayName(String key) {
        return Lang.tr(DISPLAY_NAMES.getOrDefault(key, key));
    }

    /**
     * Public entry to the same lookup, for use outside this screen.
     */
    public static String characterName(String key) {
        return displayName(key);
    }

    // ============================================================================
    // Render principal
    // ============================================================================

    private static final ResourceLocation CARD_FULL_TEXTURE = new ResourceLocation("redkey", "textures/gui/player_card.png");
    /**
     * Both Status-tab images are 960x465 art stretched to 220x106; the radar frame is drawn over
     * the player bust.
     */
    private static final ResourceLocation CARD_BACKGROUND = new ResourceLocation("redkey", "textures/gui/card_background.png");
    private static final ResourceLocation CARD_RADAR_FRAME = new ResourceLocation("redkey", "textures/gui/card_radar.png");

    /**
     * Compares the raw level from ClientCards with 2; drawLockedMessage uses the same 2 and prints
     * it as unlock + 1 = 3.
     */
    private boolean isUnlocked() {
        return ClientCards.level() >= 2; // bloqueado até o nível 3
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);

        boolean isStatusTab = currentTab == Tab.STATUS;
        boolean isCardTab = currentTab == Tab.CARD;
        // Panel extents per tab: Status is 400 px wide and reaches 110 below center, Card is 384
        // px wide and symmetric at 85, and the rest are 320 px wide from 75 above to 95 below.
        int panelHalfWidth = isStatusTab ? 200 : (isCardTab ? 192 : 160);
        int panelHalfHeightTop = isStatusTab ? 85 : (isCardTab ? 85 : 75);
        int panelHalfHeightBottom = isStatusTab ? 110 : (isCardTab ? 85 : 95);

        int panelLeft = this.f_96543_ / 2 - panelHalfWidth;
        int panelTop = this.f_96544_ / 2 - panelHalfHeightTop;
        int panelRight = this.f_96543_ / 2 + panelHalfWidth;
        int panelBottom = this.f_96544_ / 2 + panelHalfHeightBottom;
        // The panel is filled before the widgets so the buttons draw on top of it.
        guiGraphics.m_280509_(panelLeft, panelTop, panelRight, panelBottom, 0xAA1A1A1A);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        // The title uses the same label as the tab button, centered 10 px into the panel.
        guiGraphics.m_280137_(this.f_96547_, "§l" + Lang.tr(currentTab.label), this.f_96543_ / 2, panelTop + 10, 0xFFFFFF);

        if (currentTab == Tab.CARD) {
            // The player card comes first and the collection second, so the hover preview and
            // tooltip are drawn over both.
            renderCard(guiGraphics);
            renderCollection(guiGraphics, mouseX, mouseY);
        }

        if (currentTab == Tab.TREINAMENTO) {
            // The text block starts 30 px above center; the XP bar goes 30 px below its first
            // line, matching the training button's width of 150.
            int cy = this.f_96544_ / 2 - 30;
            guiGraphics.m_280137_(this.f_96547_, Lang.tr("Treino completo = +") + "50"
                    + Lang.tr(" XP. Cada nível = 1 carta pra abrir (aba Card)."), this.f_96543_ / 2, cy, 0xAAAAAA);
            guiGraphics.m_280137_(this.f_96547_, Lang.tr("Gol +") + "25" + Lang.tr(" XP, assistência +") + "15"
                    + Lang.tr(", fim de partida +") + "40.", this.f_96543_ / 2, cy + 12, 0xAAAAAA);
            renderXpBar(guiGraphics, this.f_96543_ / 2 - 75, cy + 30, 150);
        }

        if (currentTab == Tab.STATUS) {
            renderStatusRadar(guiGraphics);
        }

        if (currentTab == Tab.BUILD) {
            if (!isUnlocked()) {
                drawLockedMessage(guiGraphics);
            } else {
                // Same left and top as rebuildContentButtons uses for content, so these labels
                // line up with the buttons from buildTraitsTab.
                int left = this.f_96543_ / 2 - 150;
                int top = this.f_96544_ / 2 - 45;

                guiGraphics.m_280488_(this.f_96547_, Lang.tr("Escolha a habilidade de cada tecla (clique no nome pra trocar,"), left, top - 24, 0xAAAAAA);
                guiGraphics.m_280488_(this.f_96547_, Lang.tr("Confirmar pra salvar, pode ser de qualquer personagem:"), left, top - 13, 0xAAAAAA);

                String[] slotLabels = {"Z:", "X:", "C:"};
                for (int i = 0; i < 3; i++) {
                    // Each label sits at the button row's y + 6, centering the text vertically in
                    // the 20 px button.
                    guiGraphics.m_280488_(this.f_96547_, slotLabels[i], left, top + 6 + i * 30 + 6, 0xFFFFFF);
                }
            }
        }

    }

    private void drawLockedMessage(GuiGraphics guiGraphics) {
        // Uses the threshold of isUnlocked and prints it 1-based, as level 3.
        int unlock = 2;
        guiGraphics.m_280137_(this.f_96547_, Lang.tr("§cBloqueado até o nível ") + (unlock + 1),
                this.f_96543_ / 2, this.f_96544_ / 2 - 10, 0xFFFFFF);
        guiGraphics.m_280137_(this.f_96547_, Lang.tr("Nível atual: ") + ClientCards.displayLevel() + "/" + (unlock + 1),
                this.f_96543_ / 2, this.f_96544_ / 2 + 5, 0xAAAAAA);
        guiGraphics.m_280137_(this.f_96547_, Lang.tr("(treine na aba Treinamento pra subir de nível)"),
                this.f_96543_ / 2, this.f_96544_ / 2 + 20, 0xAAAAAA);
    }

    /** Carta do jogador: arte, boneco, nível, OVR e barra de XP. */
    private void renderCard(GuiGraphics guiGraphics) {
        int cardSize = 112;
        int cardX = this.f_96543_ / 2 - 182;
        int cardY = this.f_96544_ / 2 - 66;

        // The 1080x1080 art is scaled down into a 112 px square.
        guiGraphics.m_280411_(CARD_FULL_TEXTURE, cardX, cardY, cardSize, cardSize, 0, 0, 1080, 1080, 1080, 1080);

        // Entidade renderizada na caixa escura da arte
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // The player is placed 38% across and 82% down the card, about (42, 91) inside it, at
            // scale 42 with both angles 0.
            int entityX = cardX + (int)(cardSize * 0.38f);
            int entityY = cardY + (int)(cardSize * 0.82f);
            // Escala compacta pra reduzir o tamanho do jogador
            int entityScale = (int)(cardSize * 0.38f);

            InventoryScreen.renderEntityInInventoryFollowsAngle(
                    guiGraphics, entityX, entityY, entityScale,
                    0F, 0F, player);
        }

        // Nível e OVR sobre a logo da arte
        int logoX = cardX + (int)(cardSize * 0.677f);
        // Level and OVR are centered on a point at about (75, 37) within the card.
        int logoY = cardY + (int)(cardSize * 0.331f);
        
        // Depth test is off so the text is not cut by depth written by the player model. OVR
        // scales a total of 190 to 99 and rounds: a total of 95 gives 49.5, shown as 50, and 190
        // gives 99.
        com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
        
        // Nível em cima
        guiGraphics.m_280137_(this.f_96547_, String.valueOf(ClientCards.displayLevel()), logoX, logoY - 4, 0xFFFFFF);
        
        // OVR em baixo (total dos stats, de 190, escalado pra 99)
        guiGraphics.m_280137_(this.f_96547_, "OVR " + Math.round((99f * ClientCards.totalStats()) / 190f), logoX, logoY + 7, 0xFFD65A);
        
        // Depth test is restored before the XP bar, which sits 4 px below the card at the card's
        // width.
        com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();

        // Barra de XP (logo abaixo da carta)
        renderXpBar(guiGraphics, cardX, cardY + cardSize + 4, cardSize);
    }

    /** Barra de XP do nível do jogador. Usada na aba Card e no Treinamento. */
    private void renderXpBar(GuiGraphics g, int x, int y, int w) {
        int level = ClientCards.level();
        boolean max = level >= 21;
        // A level of 21 or more counts as maxed and fills the bar; otherwise the fraction is xp
        // over xpNeeded, with Math.max guarding against an xpNeeded of 0.
        float fraction = max ? 1F : (float) ClientCards.xp() / Math.max(1, ClientCards.xpNeeded());
        // Level 19 gives extra 0, shown as slot extra 1/2, and level 20 shows 2/2; below 19 the
        // value is negative and no extra-slot text appears.
        int extra = level + 1 - 20; // >= 0 = slot extra
        g.m_280488_(this.f_96547_, Lang.tr("§fNível ") + ClientCards.displayLevel()
                        + (max ? Lang.tr(" §6(máx)")
                        : (extra >= 0 ? Lang.tr(" §bslot extra ") + (extra + 1) + "/2 " : " ") + "§7"
                        + ClientCards.xp() + "/" + ClientCards.xpNeeded() + " XP"), x, y, 0xFFFFFF);
        // A dark 4 px track, then the blue fill with width rounded from w * fraction: w = 150 at
        // half progress fills 75 px.
        g.m_280509_(x, y + 10, x + w, y + 14, 0xAA000000);
        g.m_280509_(x, y + 10, x + Math.round(w * fraction), y + 14, 0xFF55C8FF);
    }

    /** Boneco do jogador (até a cintura) dentro do espaço livre da arte. */
    private void renderStatusBust(GuiGraphics guiGraphics, int cardX, int cardY, int cardWidth, int cardHeight) {
        net.minecraft.client.player.LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        // espaço livre logo à DIREITA do losango (arte 960x465 esticada pra 220x106)
        int areaLeft = cardX + 99;
        // The free area runs from 99 px to 219 px across the 220 px card, so the model is centered
        // at cardX + 159.
        int areaRight = cardX + cardWidth - 1;
        // levanta o boneco bem mais alto
        float bodyPerScale = 1.8f;
        // (106 - 6) / (0.55 * 1.8) = 100 / 0.99 gives a scale of 101.
        int scale = (int) ((cardHeight - 6) / (0.55f * bodyPerScale));
        // pra cabeça até a cintura, depois centraliza no espaço livre
        int entityX = (areaLeft + areaRight) / 2;
        // The anchor lands far below the card, at cardY + 6 + 181 = cardY + 187, so inside the 106
        // px card only the upper body stays visible through the clip.
        int entityY = cardY + 6 + (int) (scale * bodyPerScale);
        // Clips drawing to the free area, inset 1 px top and bottom; the 0.85F angle turns the
        // model sideways while the vertical angle stays 0.
        guiGraphics.m_280588_(areaLeft, cardY + 1, areaRight, cardY + cardHeight - 1);
        // terceira pessoa olhando pro LADO
        InventoryScreen.renderEntityInInventoryFollowsAngle(
                guiGraphics, entityX, entityY, scale, 0.85F, 0F, player);
        // Lifts the clip before depth is cleared, so later drawing is not cut to the bust area.
        guiGraphics.m_280618_();
        // Limpa o depth depois do boneco: sem isso o depth gravado pelo modelo
        // corta as letras do texto desenhado depois na mesma região do painel.
        com.mojang.blaze3d.systems.RenderSystem.clear(256 /* GL_DEPTH_BUFFER_BIT */, Minecraft.f_91002_);
    }

    /** Aba Status: background da carta com o jogador em terceira pessoa + radar dos 5 stats. */
    private void renderStatusRadar(GuiGraphics guiGraphics) {
        // These numbers must stay equal to those in buildStatusTab, whose radar center fields are
        // computed from them.
        int cardWidth = 220;
        int cardHeight = 106;
        int cardX = f_96543_ / 2 - 175;
        int cardY = f_96544_ / 2 - cardHeight / 2;
        // Layer order: background, player bust, radar frame over the bust, then the radar shape.
        guiGraphics.m_280411_(CARD_BACKGROUND, cardX, cardY, cardWidth, cardHeight, 0, 0, 960, 465, 960, 465);
        renderStatusBust(guiGraphics, cardX, cardY, cardWidth, cardHeight);
        guiGraphics.m_280411_(CARD_RADAR_FRAME, cardX, cardY, cardWidth, cardHeight, 0, 0, 960, 465, 960, 465);
        renderRadarChart(guiGraphics, radarCenterX, radarCenterY, radarMaxRadius);

        // Nomes e valores dos stats à direita da carta.
        int listX = f_96543_ / 2 + 30;
        // The stat list starts 30 px right of center, with rows 18 px apart.
        int listY = f_96544_ / 2 - 55;
        guiGraphics.m_280488_(f_96547_, Lang.tr("§eStats das cartas"), listX, listY - 14, 0xFFFFFF);
        // Same five stats in the same order as renderRadarChart, so list row i matches radar
        // corner i.
        com.zenrolio.bluelocksoccer.cards.CardType[] order = {
                com.zenrolio.bluelocksoccer.cards.CardType.OFFENSE,
                com.zenrolio.bluelocksoccer.cards.CardType.DRIBBLING,
                com.zenrolio.bluelocksoccer.cards.CardType.SPEED,
                com.zenrolio.bluelocksoccer.cards.CardType.DEFENSE,
                com.zenrolio.bluelocksoccer.cards.CardType.INTELLIGENCE};
        for (int i = 0; i < order.length; i++) {
            int y = listY + i * 18;
            int value = ClientCards.stat(order[i]);
            guiGraphics.m_280488_(f_96547_, order[i].statName + ": " + value + "/100", listX, y + 3, 0xFFFFFF);
            // mini barra
            guiGraphics.m_280509_(listX + 100, y + 4, listX + 160, y + 9, 0xAA000000);
            // The bar is 60 px for 100 points, so a value of 50 fills 30 px; alpha is forced
            // opaque over the stat color.
            guiGraphics.m_280509_(listX + 100, y + 4, listX + 100 + Math.round(60 * value / 100f), y + 9, 0xFF000000 | order[i].color);
        }

        int infoY = listY + order.length * 18 + 4;
        guiGraphics.m_280488_(f_96547_, "§7Total: " + ClientCards.totalStats() + "/190", listX, infoY, 0xFFFFFF);
        // Counts owned cards that are neither SPECIAL nor skills, which matches the count against
        // 21 shown in the Card tab's header.
        guiGraphics.m_280488_(f_96547_, Lang.tr("§7Cartas: ") + ClientCards.owned().stream()
                        .filter(o -> o.stat() != com.zenrolio.bluelocksoccer.cards.CardType.SPECIAL && !o.card().isActive())
                        .count() + "/21"
                        + Lang.tr("  Nível ") + ClientCards.displayLevel(), listX, infoY + 11, 0xFFFFFF);
    }

    /**
     * Draws a five-axis radar: a faint outer pentagon at full radius, a filled shape for the
     * current values and a white outline around that shape.
     */
    private void renderRadarChart(GuiGraphics guiGraphics, int centerX, int centerY, int maxRadius) {
        int[] values = new int[]{
                ClientCards.stat(com.zenrolio.bluelocksoccer.cards.CardType.OFFENSE),
                ClientCards.stat(com.zenrolio.bluelocksoccer.cards.CardType.DRIBBLING),
                ClientCards.stat(com.zenrolio.bluelocksoccer.cards.CardType.SPEED),
                ClientCards.stat(com.zenrolio.bluelocksoccer.cards.CardType.DEFENSE),
                ClientCards.stat(com.zenrolio.bluelocksoccer.cards.CardType.INTELLIGENCE)
        };
        double[] angles = new double[5];
        for (int i = 0; i < 5; i++) {
            // Axes are 72 degrees apart, starting at -90 (straight up); screen y grows downward,
            // so increasing angles run clockwise: -90, -18, 54, 126, 198.
            angles[i] = Math.toRadians(-90 + i * 72);
        }
        float[][] outerPoints = new float[5][2];
        float[][] valuePoints = new float[5][2];
        for (int i = 0; i < 5; i++) {
            // The 5% floor keeps a zero stat 1.5 px from the center on a 30 px radius, so the
            // shape never collapses to a point; a value of 60 gives 18 px.
            double fraction = Math.max(0.05, values[i] / 100.0);
            outerPoints[i][0] = (float) (centerX + Math.cos(angles[i]) * maxRadius);
            outerPoints[i][1] = (float) (centerY + Math.sin(angles[i]) * maxRadius);
            valuePoints[i][0] = (float) (centerX + Math.cos(angles[i]) * maxRadius * fraction);
            valuePoints[i][1] = (float) (centerY + Math.sin(angles[i]) * maxRadius * fraction);
        }
        // Fill first, then the outlines, so the lines sit on top of the fill.
        fillPolygon(guiGraphics, centerX, centerY, valuePoints, 0x99770A14);
        drawPolygonOutline(guiGraphics, outerPoints, 0x66FFFFFF);
        drawPolygonOutline(guiGraphics, valuePoints, 0xFFFFFFFF);
    }

    private void fillPolygon(GuiGraphics guiGraphics, int centerX, int centerY, float[][] points, int argbColor) {
        // Unpacks ARGB into floats from 0 to 1; an alpha of 0x99 becomes 0.6.
        float a = ((argbColor >> 24) & 0xFF) / 255f;
        float r = ((argbColor >> 16) & 0xFF) / 255f;
        float g = ((argbColor >> 8) & 0xFF) / 255f;
        float b = (argbColor & 0xFF) / 255f;

        // Vertices go through the current pose matrix, so any translation on the stack applies to
        // them.
        com.mojang.blaze3d.vertex.PoseStack.Pose pose = guiGraphics.m_280168_().m_85850_();
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.client.renderer.GameRenderer::m_172811_);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();

        com.mojang.blaze3d.vertex.BufferBuilder buffer = com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85915_();
        // Triangle fan: the center vertex followed by the ring forms one triangle per edge.
        buffer.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.TRIANGLE_FAN, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_);

        // Vertex center
        buffer.m_252986_(pose.m_252922_(), centerX, centerY, 0).m_85950_(r, g, b, a).m_5752_();
        // Fan vertices, repeating the first one to close the shape
        for (int i = 0; i <= points.length; i++) {
            // i runs up to points.length inclusive and wraps, so the first corner repeats and the
            // last triangle closes the shape; 5 points give 7 vertices with the center.
            float[] p = points[i % points.length];
            buffer.m_252986_(pose.m_252922_(), p[0], p[1], 0).m_85950_(r, g, b, a).m_5752_();
        }

        // Finishes the buffer and draws it at once; blending is switched off after the draw.
        com.mojang.blaze3d.vertex.BufferUploader.m_231202_(buffer.m_231175_());
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    private void drawPolygonOutline(GuiGraphics guiGraphics, float[][] points, int argbColor) {
        for (int i = 0; i < points.length; i++) {
            float[] p1 = points[i];
            // The modulo joins the last point back to the first, closing the outline.
            float[] p2 = points[(i + 1) % points.length];
            drawLine(guiGraphics, p1[0], p1[1], p2[0], p2[1], argbColor);
        }
    }

    /**
     * Draws a line as a thin quad so its width can be fractional: 0.75 px on each side of the
     * segment, 1.5 px in total.
     */
    private void drawLine(GuiGraphics guiGraphics, float x1, float y1, float x2, float y2, int argbColor) {
        float lineWidth = 0.75f;
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // Skips near-zero segments, whose normal would divide by almost zero.
        if (length < 0.01f) return;

        // The unit perpendicular is scaled to the half width: a horizontal line with dx 10 and dy
        // 0 gives nx 0 and ny 0.75.
        float nx = -dy / length * lineWidth;
        float ny = dx / length * lineWidth;

        float a = ((argbColor >> 24) & 0xFF) / 255f;
        float r = ((argbColor >> 16) & 0xFF) / 255f;
        float g = ((argbColor >> 8) & 0xFF) / 255f;
        float b = (argbColor & 0xFF) / 255f;

        com.mojang.blaze3d.vertex.PoseStack.Pose pose = guiGraphics.m_280168_().m_85850_();
        com.mojang.blaze3d.systems.RenderSystem.setShader(net.minecraft.client.renderer.GameRenderer::m_172811_);
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        com.mojang.blaze3d.systems.RenderSystem.defaultBlendFunc();

        com.mojang.blaze3d.vertex.BufferBuilder buffer = com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.TRIANGLE_STRIP, com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85815_);

        // Strip order: the two offset corners at the start, then the two at the end, making two
        // triangles that cover the quad.
        buffer.m_252986_(pose.m_252922_(), x1 - nx, y1 - ny, 0).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(pose.m_252922_(), x1 + nx, y1 + ny, 0).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(pose.m_252922_(), x2 - nx, y2 - ny, 0).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(pose.m_252922_(), x2 + nx, y2 + ny, 0).m_85950_(r, g, b, a).m_5752_();

        com.mojang.blaze3d.vertex.BufferUploader.m_231202_(buffer.m_231175_());
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
