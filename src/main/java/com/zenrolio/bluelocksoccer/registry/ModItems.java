/*
 * Declares the mod's items as static RegistryObject fields, each registered through the single
 * DeferredRegister ITEMS under the "redkey" namespace. Each entry pairs a registry path with a
 * supplier that builds the item. Forge runs these suppliers later, when item registration fires,
 * so no Item object exists while this class initializes. Three private helpers build the
 * repetitive character-token, chestplate and leggings entries by appending a fixed suffix to a
 * key. A field's get() only yields an item after registration has run.
 */
package com.zenrolio.bluelocksoccer.registry;

import com.zenrolio.bluelocksoccer.item.CharacterTokenItem;
import com.zenrolio.bluelocksoccer.item.GlassesItem;
import com.zenrolio.bluelocksoccer.item.GoalkeeperGloveItem;
import com.zenrolio.bluelocksoccer.item.SoccerBallItem;
import com.zenrolio.bluelocksoccer.item.TeamJerseyArmorMaterial;
import com.zenrolio.bluelocksoccer.util.Lang;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The items fall into a few groups: the ball, glove, spawn egg and block items; tokens split into
 * CHARACTER, DRIBBLE and TRAIT categories; and pairs of team chestplates and leggings that share
 * an armor material.
 */
public class ModItems {
    /**
     * ITEMS must come before every other field, because static initializers run in text order and
     * any field above it would see null. Each path registered here is joined with the "redkey"
     * namespace to form the item id, for example redkey:soccer_ball. Registering the same path
     * twice makes register throw, so every name must stay unique, including the names the helpers
     * build.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "redkey");

    /**
     * The ball passes 16 to m_41487_, while the glove, glasses and every token below pass 1. The
     * jerseys, pants, spawn egg and block items leave their Properties untouched.
     */
    public static final RegistryObject<Item> SOCCER_BALL = ITEMS.register("soccer_ball",
        () -> new SoccerBallItem(new Item.Properties().m_41487_(16)));

    /**
     * The RegistryObject ModEntities.GOALKEEPER is passed itself, not its get() value, because
     * ForgeSpawnEggItem accepts a Supplier of the entity type and resolves it later. Calling get()
     * here could run before the entity type exists. The two hex integers are the egg's base and
     * spot colors, in the constructor's order.
     */
    public static final RegistryObject<Item> GOALKEEPER_SPAWN_EGG = ITEMS.register("goalkeeper_spawn_egg",
        () -> new ForgeSpawnEggItem(ModEntities.GOALKEEPER, 0xF2C230, 0x1A1A1A, new Item.Properties()));

    /**
     * The glove is one of the few non-token items that passes 1 to m_41487_.
     */
    public static final RegistryObject<Item> GOALKEEPER_GLOVE = ITEMS.register("goalkeeper_glove",
        () -> new GoalkeeperGloveItem(new Item.Properties().m_41487_(1)));

    /**
     * ModBlocks.RED_GOAL.get() is called inside the supplier on purpose. Forge registers blocks
     * before items, so the block exists by the time this lambda runs. Calling get() at field
     * initialization would fail because the block is not registered yet. The item path "red_goal"
     * drops the _ITEM suffix that the field name carries.
     */
    public static final RegistryObject<Item> RED_GOAL_ITEM = ITEMS.register("red_goal",
        () -> new net.minecraft.world.item.BlockItem(com.zenrolio.bluelocksoccer.registry.ModBlocks.RED_GOAL.get(), new Item.Properties()));
    public static final RegistryObject<Item> WILDCARD_ITEM = ITEMS.register("wildcard",
        () -> new net.minecraft.world.item.BlockItem(com.zenrolio.bluelocksoccer.registry.ModBlocks.WILDCARD.get(), new Item.Properties()));
    public static final RegistryObject<Item> WHITE_GOAL_ITEM = ITEMS.register("white_goal",
        () -> new net.minecraft.world.item.BlockItem(com.zenrolio.bluelocksoccer.registry.ModBlocks.WHITE_GOAL.get(), new Item.Properties()));
    public static final RegistryObject<Item> BLUE_GOAL_ITEM = ITEMS.register("blue_goal",
        () -> new net.minecraft.world.item.BlockItem(com.zenrolio.bluelocksoccer.registry.ModBlocks.BLUE_GOAL.get(), new Item.Properties()));
    /**
     * Same pattern as the goal block items. The block must be registered in ModBlocks under
     * FIELD_CONFIG, or get() fails when this supplier runs.
     */
    public static final RegistryObject<Item> FIELD_CONFIG_ITEM = ITEMS.register("field_config",
        () -> new net.minecraft.world.item.BlockItem(com.zenrolio.bluelocksoccer.registry.ModBlocks.FIELD_CONFIG.get(), new Item.Properties()));

    // CharacterItems
    public static final RegistryObject<Item> RIN_TOKEN = ITEMS.register("rin_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, "rin", "Rin"));
    /**
     * These spelled-out token entries have the same shape that characterToken produces. The third
     * argument is the key and the fourth is the display name. For BAROU the path is "barou_token",
     * the key "barou" and the name "Barou". The key always equals the path minus "_token", but
     * only the helper enforces this; here it is kept by hand.
     */
    public static final RegistryObject<Item> BAROU_TOKEN = ITEMS.register("barou_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, "barou", "Barou"));
    public static final RegistryObject<Item> ISAGI_TOKEN = ITEMS.register("isagi_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, "isagi", "Isagi"));
    public static final RegistryObject<Item> LORENZO_TOKEN = ITEMS.register("lorenzo_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, "lorenzo", "Don Lorenzo"));
    public static final RegistryObject<Item> SNUFFY_TOKEN = ITEMS.register("snuffy_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, "snuffy", "Snuffy"));

    /**
     * The display name does not depend on the key. "sae" becomes "Itoshi Sae", so editing one
     * never changes the other, and only the path and key affect the item id.
     */
    public static final RegistryObject<Item> SAE_TOKEN = ITEMS.register("sae_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, "sae", "Itoshi Sae"));
    public static final RegistryObject<Item> NAGI_TOKEN = ITEMS.register("nagi_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, "nagi", "Seishiro Nagi"));
    public static final RegistryObject<Item> AIKU_TOKEN = ITEMS.register("aiku_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, "aiku", "Oliver Aiku"));
    public static final RegistryObject<Item> BACHIRA_TOKEN = ITEMS.register("bachira_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, "bachira", "Bachira Meguru"));
    public static final RegistryObject<Item> KUNIGAMI_TOKEN = ITEMS.register("kunigami_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, "kunigami", "Kunigami"));
    public static final RegistryObject<Item> CHIGIRI_TOKEN = ITEMS.register("chigiri_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, "chigiri", "Chigiri"));
    public static final RegistryObject<Item> SHIDOU_TOKEN = ITEMS.register("shidou_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, "shidou", "Shidou"));
    public static final RegistryObject<Item> REO_TOKEN = ITEMS.register("reo_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, "reo", "Reo"));
    public static final RegistryObject<Item> KARASU_TOKEN = ITEMS.register("karasu_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, "karasu", "Karasu"));
    public static final RegistryObject<Item> NESS_TOKEN = ITEMS.register("ness_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, "ness", "Ness"));
    /**
     * From here on, character tokens go through characterToken. For example,
     * characterToken("kaiser", "Michael Kaiser") registers path "kaiser_token" with key "kaiser".
     * The helper is declared further down, but it is a static method, so field initializers can
     * call it wherever it sits. The only ordering need is that ITEMS is already set.
     */
    public static final RegistryObject<Item> KAISER_TOKEN = characterToken("kaiser", "Michael Kaiser");
    public static final RegistryObject<Item> OTOYA_TOKEN = characterToken("otoya", "Eita Otoya");
    public static final RegistryObject<Item> KIYORA_TOKEN = characterToken("kiyora", "Kiyora Jin");
    public static final RegistryObject<Item> HIORI_TOKEN = characterToken("hiori", "Yo Hiori");
    public static final RegistryObject<Item> KURONA_TOKEN = characterToken("kurona", "Kurona Ranze");
    public static final RegistryObject<Item> ZANTETSU_TOKEN = characterToken("zantetsu", "Zantetsu Tsurugi");
    public static final RegistryObject<Item> RAICHI_TOKEN = characterToken("raichi", "Raichi Jingo");
    public static final RegistryObject<Item> TOKIMITSU_TOKEN = characterToken("tokimitsu", "Tokimitsu Aoshi");
    public static final RegistryObject<Item> CHARLES_TOKEN = characterToken("charles", "Charles Chevalier");
    public static final RegistryObject<Item> GAGAMARU_TOKEN = characterToken("gagamaru", "Gin Gagamaru");
    public static final RegistryObject<Item> LOKI_TOKEN = characterToken("loki", "Julian Loki");
    public static final RegistryObject<Item> PRINCE_TOKEN = characterToken("prince", "Chris Prince");
    public static final RegistryObject<Item> NOEL_NOA_TOKEN = characterToken("noel_noa", "Noel Noa");
    public static final RegistryObject<Item> LAVINHO_TOKEN = characterToken("lavinho", "Lavinho");
    public static final RegistryObject<Item> YUKIMIYA_TOKEN = characterToken("yukimiya", "Kenyu Yukimiya");
    public static final RegistryObject<Item> HUGO_TOKEN = characterToken("hugo", "Hugo");
    public static final RegistryObject<Item> NIKO_TOKEN = characterToken("niko", "Ikki Niko");
    /**
     * Variant tokens get keys of their own. "nel_isagi" yields "nel_isagi_token", an item separate
     * from ISAGI_TOKEN whose key "nel_isagi" differs from "isagi".
     */
    public static final RegistryObject<Item> NEL_ISAGI_TOKEN = characterToken("nel_isagi", "Isagi NEL");
    public static final RegistryObject<Item> NEL_NAGI_TOKEN = characterToken("nel_nagi", "Nagi NEL");
    public static final RegistryObject<Item> KUNIGAMI_WILD_TOKEN = characterToken("kunigami_wild", "Kunigami Wild");
    public static final RegistryObject<Item> NEL_RIN_TOKEN = characterToken("nel_rin", "Rin NEL");
    public static final RegistryObject<Item> NEL_BACHIRA_TOKEN = characterToken("nel_bachira", "Bachira NEL");
    public static final RegistryObject<Item> NEL_REO_TOKEN = characterToken("nel_reo", "Reo NEL");
    public static final RegistryObject<Item> NEL_CHIGIRI_TOKEN = characterToken("nel_chigiri", "Chigiri NEL");
    public static final RegistryObject<Item> NEL_YUKIMIYA_TOKEN = characterToken("nel_yukimiya", "Yukimiya NEL");
    public static final RegistryObject<Item> NEL_BAROU_TOKEN = characterToken("nel_barou", "Barou NEL");
    public static final RegistryObject<Item> KURONA_U20_TOKEN = characterToken("kurona_u20", "Kurona U-20");
    public static final RegistryObject<Item> NEL_IGARASHI_TOKEN = characterToken("nel_igarashi", "Igarashi NEL");
    public static final RegistryObject<Item> NEL_HIORI_TOKEN = characterToken("nel_hiori", "Hiori NEL");
    public static final RegistryObject<Item> ARYU_TOKEN = characterToken("aryu", "Aryu Jyubei");
    /**
     * The lambda captures key and name, so every token built here has CHARACTER category, passes 1
     * to m_41487_, and uses the same key in its path and in its constructor. The DRIBBLE and TRAIT
     * tokens cannot use this helper because the category is fixed, so they spell out the
     * constructor.
     */
    private static RegistryObject<Item> characterToken(String key, String name) {
        // Suffix appending: key "aryu" becomes path "aryu_token". Passing a key that already ends
        // in "_token" would produce a doubled suffix.
        return ITEMS.register(key + "_token",
            () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.CHARACTER, key, name));
    }

    // Armaduras / Uniformes
    public static final RegistryObject<Item> TEAM_U_JERSEY = ITEMS.register("team_u_jersey",
        () -> new ArmorItem(TeamJerseyArmorMaterial.TEAM_U, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    /**
     * The TEAM_U to TEAM_X pieces are registered explicitly, but they match what the helpers
     * produce. For example, jersey("team_v", TeamJerseyArmorMaterial.TEAM_V) would also register
     * "team_v_jersey" as a CHESTPLATE. Moving them to the helpers would leave their ids unchanged.
     */
    public static final RegistryObject<Item> TEAM_V_JERSEY = ITEMS.register("team_v_jersey",
        () -> new ArmorItem(TeamJerseyArmorMaterial.TEAM_V, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final RegistryObject<Item> TEAM_Y_JERSEY = ITEMS.register("team_y_jersey",
        () -> new ArmorItem(TeamJerseyArmorMaterial.TEAM_Y, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final RegistryObject<Item> TEAM_Z_JERSEY = ITEMS.register("team_z_jersey",
        () -> new ArmorItem(TeamJerseyArmorMaterial.TEAM_Z, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final RegistryObject<Item> TEAM_W_JERSEY = ITEMS.register("team_w_jersey",
        () -> new ArmorItem(TeamJerseyArmorMaterial.TEAM_W, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final RegistryObject<Item> TEAM_X_JERSEY = ITEMS.register("team_x_jersey",
        () -> new ArmorItem(TeamJerseyArmorMaterial.TEAM_X, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    /**
     * Leggings use the "_pants" suffix. Each team material here appears in exactly one chestplate
     * and one leggings item; this class registers no helmets or boots.
     */
    public static final RegistryObject<Item> TEAM_U_PANTS = ITEMS.register("team_u_pants",
        () -> new ArmorItem(TeamJerseyArmorMaterial.TEAM_U, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final RegistryObject<Item> TEAM_V_PANTS = ITEMS.register("team_v_pants",
        () -> new ArmorItem(TeamJerseyArmorMaterial.TEAM_V, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final RegistryObject<Item> TEAM_Y_PANTS = ITEMS.register("team_y_pants",
        () -> new ArmorItem(TeamJerseyArmorMaterial.TEAM_Y, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final RegistryObject<Item> TEAM_Z_PANTS = ITEMS.register("team_z_pants",
        () -> new ArmorItem(TeamJerseyArmorMaterial.TEAM_Z, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final RegistryObject<Item> TEAM_W_PANTS = ITEMS.register("team_w_pants",
        () -> new ArmorItem(TeamJerseyArmorMaterial.TEAM_W, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final RegistryObject<Item> TEAM_X_PANTS = ITEMS.register("team_x_pants",
        () -> new ArmorItem(TeamJerseyArmorMaterial.TEAM_X, ArmorItem.Type.LEGGINGS, new Item.Properties()));

    // Jaquetas e calças por time
    public static final RegistryObject<Item> BASTARD_JERSEY = jersey("bastard", TeamJerseyArmorMaterial.BASTARD);
    /**
     * The jersey helper joins the key with "_jersey", so "re_al" becomes "re_al_jersey". The key
     * and the material constant are passed separately, so nothing checks that they name the same
     * team.
     */
    public static final RegistryObject<Item> RE_AL_JERSEY = jersey("re_al", TeamJerseyArmorMaterial.RE_AL);
    public static final RegistryObject<Item> BARCHA_JERSEY = jersey("barcha", TeamJerseyArmorMaterial.BARCHA);
    public static final RegistryObject<Item> BLUE_LOCK_JERSEY = jersey("blue_lock", TeamJerseyArmorMaterial.BLUE_LOCK);
    public static final RegistryObject<Item> FRANCE_JERSEY = jersey("france", TeamJerseyArmorMaterial.FRANCE);
    public static final RegistryObject<Item> JAPAN_JERSEY = jersey("japan", TeamJerseyArmorMaterial.JAPAN);
    public static final RegistryObject<Item> JAPAN_JACKET_JERSEY = jersey("japan_jacket", TeamJerseyArmorMaterial.JAPAN_JACKET);
    public static final RegistryObject<Item> JAPAN_WHITE_JERSEY = jersey("japan_white", TeamJerseyArmorMaterial.JAPAN_WHITE);
    public static final RegistryObject<Item> JAPAN_WHITE_2_JERSEY = jersey("japan_white_2", TeamJerseyArmorMaterial.JAPAN_WHITE_2);
    public static final RegistryObject<Item> PXG_JERSEY = jersey("pxg", TeamJerseyArmorMaterial.PXG);
    public static final RegistryObject<Item> UBERS_JERSEY = jersey("ubers", TeamJerseyArmorMaterial.UBERS);
    public static final RegistryObject<Item> MANSHINE_JERSEY = jersey("manshine", TeamJerseyArmorMaterial.MANSHINE);

    /**
     * Each PANTS field reuses the material of the JERSEY field with the same key. That is how the
     * two pieces of a set share the armor properties that TeamJerseyArmorMaterial defines.
     */
    public static final RegistryObject<Item> BASTARD_PANTS = pants("bastard", TeamJerseyArmorMaterial.BASTARD);
    public static final RegistryObject<Item> RE_AL_PANTS = pants("re_al", TeamJerseyArmorMaterial.RE_AL);
    public static final RegistryObject<Item> BARCHA_PANTS = pants("barcha", TeamJerseyArmorMaterial.BARCHA);
    public static final RegistryObject<Item> BLUE_LOCK_PANTS = pants("blue_lock", TeamJerseyArmorMaterial.BLUE_LOCK);
    public static final RegistryObject<Item> FRANCE_PANTS = pants("france", TeamJerseyArmorMaterial.FRANCE);
    public static final RegistryObject<Item> JAPAN_PANTS = pants("japan", TeamJerseyArmorMaterial.JAPAN);
    public static final RegistryObject<Item> JAPAN_JACKET_PANTS = pants("japan_jacket", TeamJerseyArmorMaterial.JAPAN_JACKET);
    public static final RegistryObject<Item> JAPAN_WHITE_PANTS = pants("japan_white", TeamJerseyArmorMaterial.JAPAN_WHITE);
    public static final RegistryObject<Item> JAPAN_WHITE_2_PANTS = pants("japan_white_2", TeamJerseyArmorMaterial.JAPAN_WHITE_2);
    public static final RegistryObject<Item> PXG_PANTS = pants("pxg", TeamJerseyArmorMaterial.PXG);
    public static final RegistryObject<Item> UBERS_PANTS = pants("ubers", TeamJerseyArmorMaterial.UBERS);
    public static final RegistryObject<Item> MANSHINE_PANTS = pants("manshine", TeamJerseyArmorMaterial.MANSHINE);

    /**
     * The material is captured by the lambda and read only when Forge runs the supplier. The slot
     * comes from ArmorItem.Type.CHESTPLATE, so the item equips in the chest slot.
     */
    private static RegistryObject<Item> jersey(String key, TeamJerseyArmorMaterial material) {
        return ITEMS.register(key + "_jersey",
            () -> new ArmorItem(material, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    }
    /**
     * Mirrors jersey, but with ArmorItem.Type.LEGGINGS and the "_pants" suffix, so the item equips
     * in the legs slot.
     */
    private static RegistryObject<Item> pants(String key, TeamJerseyArmorMaterial material) {
        return ITEMS.register(key + "_pants",
            () -> new ArmorItem(material, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    }

    // DRIBLES
    public static final RegistryObject<Item> CANETA_TOKEN = ITEMS.register("caneta_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.DRIBBLE, "caneta", Lang.pt("Caneta")));
    /**
     * Dribble tokens use the DRIBBLE category and build their display name with Lang.pt instead of
     * a plain literal. That call runs only when the supplier runs, during registration. The key
     * stays plain ASCII ("chapeu") while the name passed to Lang.pt keeps its accent, so only the
     * name carries non-ASCII text.
     */
    public static final RegistryObject<Item> CHAPEU_TOKEN = ITEMS.register("chapeu_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.DRIBBLE, "chapeu", Lang.pt("Chapéu")));
    public static final RegistryObject<Item> PEDALADA_TOKEN = ITEMS.register("pedalada_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.DRIBBLE, "pedalada", Lang.pt("Pedalada")));

    // TRAÇOS
    public static final RegistryObject<Item> RIPTIDER_TOKEN = ITEMS.register("riptider_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.TRAIT, "riptider", "Natural Riptider"));
    /**
     * Trait tokens use the TRAIT category with plain English display names. Path, key and name
     * follow the same pattern as the character tokens.
     */
    public static final RegistryObject<Item> SPEEDSTER_TOKEN = ITEMS.register("speedster_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.TRAIT, "speedster", "Speedster"));
    public static final RegistryObject<Item> METAVISION_TOKEN = ITEMS.register("metavision_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.TRAIT, "metavision", "Metavision"));
    public static final RegistryObject<Item> PREDATOR_EYE_TOKEN = ITEMS.register("predator_eye_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.TRAIT, "predator_eye", "Predator Eye"));
    public static final RegistryObject<Item> NATURAL_IMPACT_TOKEN = ITEMS.register("natural_impact_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.TRAIT, "natural_impact", "Natural Impact"));
    public static final RegistryObject<Item> CONTROL_TOKEN = ITEMS.register("control_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.TRAIT, "control", "Control"));
    public static final RegistryObject<Item> IRON_WALL_TOKEN = ITEMS.register("iron_wall_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.TRAIT, "iron_wall", "Iron Wall"));
    /**
     * The path and key keep the spelling "blindness_dribler" in both places. Changing the path
     * changes the item id that saved stacks refer to, so renames break existing items.
     */
    public static final RegistryObject<Item> BLINDNESS_DRIBLER_TOKEN = ITEMS.register("blindness_dribler_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.TRAIT, "blindness_dribler", "Blindness Dribler"));
    public static final RegistryObject<Item> PERFECTION_TOKEN = ITEMS.register("perfection_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.TRAIT, "perfection", "Perfection"));
    public static final RegistryObject<Item> LONG_STRIDES_TOKEN = ITEMS.register("long_strides_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.TRAIT, "long_strides", "Long Strides"));
    /**
     * This is the last token entry. The glasses and the trait-removal item that follow are
     * separate item classes, each passing 1 to m_41487_.
     */
    public static final RegistryObject<Item> BUNNY_TOKEN = ITEMS.register("bunny_token",
        () -> new CharacterTokenItem(new Item.Properties().m_41487_(1), CharacterTokenItem.Category.TRAIT, "bunny", "Bunny"));

    // Óculos
    public static final RegistryObject<Item> GLASSES = ITEMS.register("glasses",
        () -> new GlassesItem(new Item.Properties().m_41487_(1)));

    // Remover todos os traits
    public static final RegistryObject<Item> REMOVE_ALL_TRAITS = ITEMS.register("remove_all_traits",
        () -> new com.zenrolio.bluelocksoccer.item.RemoveAllTraitsItem(
            new Item.Properties().m_41487_(1)));
}
