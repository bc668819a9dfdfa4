/*
 * Registers one creative-mode tab under the "redkey" namespace through a Forge DeferredRegister
 * and fills it with the mod's items. The tab is built inside a supplier, so the builder chain, and
 * every ModItems lookup in it, runs only when the register creates the entry, not when this class
 * loads. The builder receives three things: a Component made from the key "itemGroup.redkey", a
 * supplier that makes a new soccer-ball ItemStack, and a lambda that passes 105 items to the
 * output in a fixed sequence.
 */
package com.zenrolio.bluelocksoccer.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static registry fields and has no instance state.
 */
public class ModCreativeTabs {
    /**
     * Entries added through this register are keyed by the "redkey" namespace, so the tab below is
     * identified as redkey:redkey_tab. ModEntities uses the same namespace string.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "redkey");

    /**
     * The RegistryObject is only a handle and holds no tab until the register has created it, so
     * other code should read it through get() only after registration.
     */
    public static final RegistryObject<CreativeModeTab> BLUE_LOCK_TAB = CREATIVE_MODE_TABS.register("redkey_tab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.redkey"))
                    .m_257737_(() -> new ItemStack(ModItems.SOCCER_BALL.get()))
                    .m_257501_((parameters, output) -> {
                        // The parameters argument is never read, so the listed items are the same
                        // whatever it holds. Every ModItems lookup in this lambda runs only when
                        // the lambda itself is invoked.
                        output.m_246326_(ModItems.SOCCER_BALL.get());
                        output.m_246326_(ModItems.GOALKEEPER_SPAWN_EGG.get());
                        output.m_246326_(ModItems.GOALKEEPER_GLOVE.get());
                        output.m_246326_(ModItems.RED_GOAL_ITEM.get());
                        output.m_246326_(ModItems.BLUE_GOAL_ITEM.get());
                        output.m_246326_(ModItems.WHITE_GOAL_ITEM.get());
                        output.m_246326_(ModItems.FIELD_CONFIG_ITEM.get());
                        // The first eight entries are the equipment and setup items, listed before
                        // any token.
                        output.m_246326_(ModItems.WILDCARD_ITEM.get());
                        // Player tokens
                        output.m_246326_(ModItems.RIN_TOKEN.get());
                        // The player-token block runs from RIN_TOKEN to ARYU_TOKEN, 45 entries in
                        // all. The NEL_-prefixed entries and KURONA_U20_TOKEN come after the plain
                        // tokens, so they are not next to their same-named counterparts.
                        output.m_246326_(ModItems.BAROU_TOKEN.get());
                        output.m_246326_(ModItems.ISAGI_TOKEN.get());
                        output.m_246326_(ModItems.LORENZO_TOKEN.get());
                        output.m_246326_(ModItems.SNUFFY_TOKEN.get());
                        output.m_246326_(ModItems.SAE_TOKEN.get());
                        output.m_246326_(ModItems.NAGI_TOKEN.get());
                        output.m_246326_(ModItems.AIKU_TOKEN.get());
                        output.m_246326_(ModItems.BACHIRA_TOKEN.get());
                        output.m_246326_(ModItems.KUNIGAMI_TOKEN.get());
                        output.m_246326_(ModItems.CHIGIRI_TOKEN.get());
                        output.m_246326_(ModItems.SHIDOU_TOKEN.get());
                        output.m_246326_(ModItems.REO_TOKEN.get());
                        output.m_246326_(ModItems.KARASU_TOKEN.get());
                        output.m_246326_(ModItems.NESS_TOKEN.get());
                        output.m_246326_(ModItems.KAISER_TOKEN.get());
                        output.m_246326_(ModItems.OTOYA_TOKEN.get());
                        output.m_246326_(ModItems.KIYORA_TOKEN.get());
                        output.m_246326_(ModItems.HIORI_TOKEN.get());
                        output.m_246326_(ModItems.KURONA_TOKEN.get());
                        output.m_246326_(ModItems.ZANTETSU_TOKEN.get());
                        output.m_246326_(ModItems.RAICHI_TOKEN.get());
                        output.m_246326_(ModItems.TOKIMITSU_TOKEN.get());
                        output.m_246326_(ModItems.CHARLES_TOKEN.get());
                        output.m_246326_(ModItems.GAGAMARU_TOKEN.get());
                        output.m_246326_(ModItems.LOKI_TOKEN.get());
                        output.m_246326_(ModItems.PRINCE_TOKEN.get());
                        output.m_246326_(ModItems.NOEL_NOA_TOKEN.get());
                        output.m_246326_(ModItems.LAVINHO_TOKEN.get());
                        output.m_246326_(ModItems.YUKIMIYA_TOKEN.get());
                        output.m_246326_(ModItems.HUGO_TOKEN.get());
                        output.m_246326_(ModItems.NIKO_TOKEN.get());
                        output.m_246326_(ModItems.NEL_ISAGI_TOKEN.get());
                        output.m_246326_(ModItems.NEL_NAGI_TOKEN.get());
                        output.m_246326_(ModItems.KUNIGAMI_WILD_TOKEN.get());
                        output.m_246326_(ModItems.NEL_RIN_TOKEN.get());
                        output.m_246326_(ModItems.NEL_BACHIRA_TOKEN.get());
                        output.m_246326_(ModItems.NEL_REO_TOKEN.get());
                        output.m_246326_(ModItems.NEL_CHIGIRI_TOKEN.get());
                        output.m_246326_(ModItems.NEL_YUKIMIYA_TOKEN.get());
                        output.m_246326_(ModItems.NEL_BAROU_TOKEN.get());
                        output.m_246326_(ModItems.KURONA_U20_TOKEN.get());
                        output.m_246326_(ModItems.NEL_IGARASHI_TOKEN.get());
                        output.m_246326_(ModItems.NEL_HIORI_TOKEN.get());
                        output.m_246326_(ModItems.ARYU_TOKEN.get());
                        // Team uniforms
                        output.m_246326_(ModItems.TEAM_U_JERSEY.get());
                        // The six team jerseys come first in the order U, V, Y, Z, W, X, then the
                        // six pants in the same order. A team's jersey and pants are therefore six
                        // entries apart rather than side by side.
                        output.m_246326_(ModItems.TEAM_V_JERSEY.get());
                        output.m_246326_(ModItems.TEAM_Y_JERSEY.get());
                        output.m_246326_(ModItems.TEAM_Z_JERSEY.get());
                        output.m_246326_(ModItems.TEAM_W_JERSEY.get());
                        output.m_246326_(ModItems.TEAM_X_JERSEY.get());
                        output.m_246326_(ModItems.TEAM_U_PANTS.get());
                        output.m_246326_(ModItems.TEAM_V_PANTS.get());
                        output.m_246326_(ModItems.TEAM_Y_PANTS.get());
                        output.m_246326_(ModItems.TEAM_Z_PANTS.get());
                        output.m_246326_(ModItems.TEAM_W_PANTS.get());
                        output.m_246326_(ModItems.TEAM_X_PANTS.get());
                        // Club kits
                        output.m_246326_(ModItems.BASTARD_JERSEY.get());
                        // From here on, jerseys and pants alternate as pairs, with four club pairs
                        // in this block.
                        output.m_246326_(ModItems.BASTARD_PANTS.get());
                        output.m_246326_(ModItems.RE_AL_JERSEY.get());
                        output.m_246326_(ModItems.RE_AL_PANTS.get());
                        output.m_246326_(ModItems.BARCHA_JERSEY.get());
                        output.m_246326_(ModItems.BARCHA_PANTS.get());
                        output.m_246326_(ModItems.BLUE_LOCK_JERSEY.get());
                        output.m_246326_(ModItems.BLUE_LOCK_PANTS.get());
                        // National Team Kits
                        output.m_246326_(ModItems.FRANCE_JERSEY.get());
                        // The national block holds eight pairs in the same jersey-then-pants
                        // pattern, and the JAPAN entries fill four consecutive pairs.
                        output.m_246326_(ModItems.FRANCE_PANTS.get());
                        output.m_246326_(ModItems.JAPAN_JERSEY.get());
                        output.m_246326_(ModItems.JAPAN_PANTS.get());
                        output.m_246326_(ModItems.JAPAN_JACKET_JERSEY.get());
                        output.m_246326_(ModItems.JAPAN_JACKET_PANTS.get());
                        output.m_246326_(ModItems.JAPAN_WHITE_JERSEY.get());
                        output.m_246326_(ModItems.JAPAN_WHITE_PANTS.get());
                        output.m_246326_(ModItems.JAPAN_WHITE_2_JERSEY.get());
                        output.m_246326_(ModItems.JAPAN_WHITE_2_PANTS.get());
                        output.m_246326_(ModItems.PXG_JERSEY.get());
                        output.m_246326_(ModItems.PXG_PANTS.get());
                        output.m_246326_(ModItems.UBERS_JERSEY.get());
                        output.m_246326_(ModItems.UBERS_PANTS.get());
                        output.m_246326_(ModItems.MANSHINE_JERSEY.get());
                        output.m_246326_(ModItems.MANSHINE_PANTS.get());
                        // Traits
                        output.m_246326_(ModItems.CANETA_TOKEN.get());
                        // The trait block holds 16 entries: 14 items named with _TOKEN, then
                        // GLASSES and REMOVE_ALL_TRAITS, which don't follow that naming but are
                        // listed under this heading.
                        output.m_246326_(ModItems.CHAPEU_TOKEN.get());
                        output.m_246326_(ModItems.PEDALADA_TOKEN.get());
                        output.m_246326_(ModItems.RIPTIDER_TOKEN.get());
                        output.m_246326_(ModItems.SPEEDSTER_TOKEN.get());
                        output.m_246326_(ModItems.METAVISION_TOKEN.get());
                        output.m_246326_(ModItems.PREDATOR_EYE_TOKEN.get());
                        output.m_246326_(ModItems.NATURAL_IMPACT_TOKEN.get());
                        output.m_246326_(ModItems.CONTROL_TOKEN.get());
                        output.m_246326_(ModItems.IRON_WALL_TOKEN.get());
                        output.m_246326_(ModItems.BLINDNESS_DRIBLER_TOKEN.get());
                        output.m_246326_(ModItems.PERFECTION_TOKEN.get());
                        output.m_246326_(ModItems.LONG_STRIDES_TOKEN.get());
                        output.m_246326_(ModItems.BUNNY_TOKEN.get());
                        output.m_246326_(ModItems.GLASSES.get());
                        // This is the final call, so REMOVE_ALL_TRAITS is the last item passed to
                        // output. An item added to ModItems appears in this tab only if a line for
                        // it is added to this lambda.
                        output.m_246326_(ModItems.REMOVE_ALL_TRAITS.get());
                    })
                    .m_257652_());
}
