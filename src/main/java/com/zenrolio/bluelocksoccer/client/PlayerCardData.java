/*
 * Holds the local player's card stats in static fields on the client: update replaces every value
 * at once, and the getters read them back. Level and overall are computed on demand from the seven
 * stats, and the character name is translated on every read.
 */
package com.zenrolio.bluelocksoccer.client;

import com.zenrolio.bluelocksoccer.util.Lang;

/**
 * Classe para armazenar dados do card do jogador
 */
public class PlayerCardData {
    /**
     * The default name is marked with Lang.pt and only translated in getCharacterName.
     */
    private static String characterName = Lang.pt("Nenhum");
    private static int power = 0;
    private static int kick = 0;
    private static int speed = 0;
    private static int physical = 0;
    private static int technic = 0;
    private static int dribbleStat = 0;
    private static int tackleStat = 0;
    private static int unspentPoints = 0;

    /**
     * Overwrites all nine fields together; there is no partial update.
     */
    public static void update(String characterName, int power, int kick, int speed,
                             int physical, int technic, int dribbleStat, int tackleStat,
                             int unspentPoints) {
        PlayerCardData.characterName = characterName;
        PlayerCardData.power = power;
        PlayerCardData.kick = kick;
        PlayerCardData.speed = speed;
        PlayerCardData.physical = physical;
        PlayerCardData.technic = technic;
        PlayerCardData.dribbleStat = dribbleStat;
        PlayerCardData.tackleStat = tackleStat;
        PlayerCardData.unspentPoints = unspentPoints;
    }

    /**
     * Translates at read time, so the stored value stays untranslated.
     */
    public static String getCharacterName() { return Lang.tr(characterName); }
    public static int getPower() { return power; }
    public static int getKick() { return kick; }
    public static int getSpeed() { return speed; }
    public static int getPhysical() { return physical; }
    public static int getTechnic() { return technic; }
    public static int getDribbleStat() { return dribbleStat; }
    public static int getTackleStat() { return tackleStat; }
    public static int getUnspentPoints() { return unspentPoints; }

    /**
     * Sum of the seven stats capped at 100; e.g. seven stats of 20 give 140, shown as level 100.
     */
    public static int getLevel() { int total = power + kick + speed + physical + technic + dribbleStat + tackleStat;
        return Math.min(total, 100); // Nivel = soma total de todos os atributos, maximo 100
    }

    public static int getOverall() { int total = power + kick + speed + physical + technic + dribbleStat + tackleStat;
        // Average of the seven stats, rounded; e.g. a total of 100 gives 14.29, which rounds to
        // 14.
        return Math.round(total / 7.0f);
    }
}
