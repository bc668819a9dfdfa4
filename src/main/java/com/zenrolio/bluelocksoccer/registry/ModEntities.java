/*
 * Registers three entity types under the "redkey" namespace through a Forge DeferredRegister. Each
 * builder runs inside a supplier, so it runs only when the register creates its entries. Each
 * constructor reference becomes the factory for new entities of that type.
 */
package com.zenrolio.bluelocksoccer.registry;

import com.zenrolio.bluelocksoccer.entity.ZenroLioManEntity;
import com.zenrolio.bluelocksoccer.entity.GoalkeeperEntity;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "redkey");

    /**
     * Only the ball uses MobCategory.MISC, and its builder numbers are smaller than those of the
     * other two types.
     */
    public static final RegistryObject<EntityType<SoccerBallEntity>> SOCCER_BALL = ENTITY_TYPES.register("soccer_ball",
            () -> EntityType.Builder.<SoccerBallEntity>m_20704_(SoccerBallEntity::new, MobCategory.MISC)
                    .m_20699_(0.5F, 0.5F)
                    .m_20702_(4)
                    .m_20717_(1)
                    .m_20712_("soccer_ball"));

    /**
     * The registered id is blue_lock_man even though the class is ZenroLioManEntity. Renaming this
     * string changes the id that saved entities are stored under.
     */
    public static final RegistryObject<EntityType<ZenroLioManEntity>> BLUE_LOCK_MAN = ENTITY_TYPES.register("blue_lock_man",
            () -> EntityType.Builder.<ZenroLioManEntity>m_20704_(ZenroLioManEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20717_(3)
                    .m_20712_("blue_lock_man"));

    /**
     * Every builder argument here matches blue_lock_man, so only the class and the name differ.
     */
    public static final RegistryObject<EntityType<GoalkeeperEntity>> GOALKEEPER = ENTITY_TYPES.register("goalkeeper",
            () -> EntityType.Builder.<GoalkeeperEntity>m_20704_(GoalkeeperEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20717_(3)
                    .m_20712_("goalkeeper"));
}
