/*
 * Declares the mod's blocks in one deferred register under the "redkey" namespace. Each block is
 * given as a supplier, so it is only built when the register runs. Two goal blocks share the
 * GoalBlock class and differ only in colour and a side flag. A third goal uses TrainingGoalBlock,
 * and a wild card block and a field configuration block complete the set. Each RegistryObject only
 * resolves after BLOCKS has been registered with Forge and its registry event has run.
 */
package com.zenrolio.bluelocksoccer.registry;

import com.zenrolio.bluelocksoccer.block.FieldConfigBlock;
import com.zenrolio.bluelocksoccer.block.GoalBlock;
import com.zenrolio.bluelocksoccer.block.TrainingGoalBlock;
import com.zenrolio.bluelocksoccer.block.WildCardBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Registro dos blocos do mod */
public class ModBlocks {

    /**
     * Every entry below uses this register, so the ids become redkey:red_goal, redkey:blue_goal
     * and so on.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "redkey");

    /**
     * RED_GOAL and BLUE_GOAL use identical property chains apart from the MapColor and the boolean
     * passed to GoalBlock.
     */
    public static final RegistryObject<Block> RED_GOAL = BLOCKS.register("red_goal",
            () -> new GoalBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283913_) // vermelho
                            .m_60918_(SoundType.f_56745_)
                            .m_60955_()
                            .m_60910_()
                            .m_60913_(-1.0F, 3600000.0F) // inquebrável
                            .m_60953_(state -> 0)
                            .m_60922_((state, level, pos, ent) -> false),
                    true // lado vermelho
            ));

    public static final RegistryObject<Block> BLUE_GOAL = BLOCKS.register("blue_goal",
            () -> new GoalBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283743_) // azul
                            .m_60918_(SoundType.f_56745_)
                            .m_60955_()
                            .m_60910_()
                            .m_60913_(-1.0F, 3600000.0F)
                            .m_60953_(state -> 0)
                            .m_60922_((state, level, pos, ent) -> false),
                    false // lado azul
            ));

    /**
     * Unlike the other two goals, this one sets no m_60953_ function and takes no side flag.
     */
    public static final RegistryObject<Block> WHITE_GOAL = BLOCKS.register("white_goal",
            () -> new TrainingGoalBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283811_) // branco
                            .m_60918_(SoundType.f_56745_)
                            .m_60955_()
                            .m_60910_()
                            .m_60913_(-1.0F, 3600000.0F)
                            .m_60922_((state, level, pos, ent) -> false)
            ));

    /**
     * Skips m_60955_ and m_60910_, so the wild card keeps those defaults, and it uses a different
     * sound from the goals.
     */
    public static final RegistryObject<Block> WILDCARD = BLOCKS.register("wildcard",
            () -> new WildCardBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283757_)
                            .m_60918_(SoundType.f_154654_)
                            .m_60913_(-1.0F, 3600000.0F)
                            .m_60953_(state -> 10) // luz 10
            ));

    /**
     * Bloco de configuração do campo.
     */
    public static final RegistryObject<Block> FIELD_CONFIG = BLOCKS.register("field_config",
            () -> new FieldConfigBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283779_)
                            .m_60918_(SoundType.f_56743_)
                            .m_60913_(3.0F, 6.0F)));
}
