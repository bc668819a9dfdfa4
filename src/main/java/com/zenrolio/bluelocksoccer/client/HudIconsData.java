/*
 * Holds four string keys in static fields: a character, two traits and the active trait. All four
 * start empty; update replaces them together and the getters return the latest values.
 */
package com.zenrolio.bluelocksoccer.client;

public class HudIconsData
{
    private static String characterKey = "";
    private static String trait1Key = "";
    private static String trait2Key = "";
    private static String activeTraitKey = "";

    /**
     * All four fields are overwritten in one call, so a caller must pass every key each time.
     */
    public static void update(String characterKey, String trait1Key, String trait2Key, String activeTraitKey)
    {
        HudIconsData.characterKey = characterKey;
        HudIconsData.trait1Key = trait1Key;
        HudIconsData.trait2Key = trait2Key;
        HudIconsData.activeTraitKey = activeTraitKey;
    }

    public static String getCharacterKey()
    {
        return characterKey;
    }

    public static String getTrait1Key()
    {
        return trait1Key;
    }

    public static String getTrait2Key()
    {
        return trait2Key;
    }

    public static String getActiveTraitKey()
    {
        return activeTraitKey;
    }
}
