/*
 * Serves as the mod entry point that the Forge loader constructs. Its constructor attaches the
 * server config, the deferred registries, the client listeners, the attribute hook and networking.
 * The registries are only attached to the mod bus here and are filled later by Forge. For that
 * reason, RegistryObject lookups such as ModEntities.SOCCER_BALL.get() are made only inside event
 * handlers like registerAttributes.
 */
package com.zenrolio.bluelocksoccer;

import com.zenrolio.bluelocksoccer.client.ClientSetup;
import com.zenrolio.bluelocksoccer.entity.ZenroLioManEntity;
import com.zenrolio.bluelocksoccer.entity.GoalkeeperEntity;
import com.zenrolio.bluelocksoccer.entity.SoccerBallEntity;
import com.zenrolio.bluelocksoccer.network.ModNetworking;
import com.zenrolio.bluelocksoccer.registry.ModBlocks;
import com.zenrolio.bluelocksoccer.registry.ModCreativeTabs;
import com.zenrolio.bluelocksoccer.registry.ModEntities;
import com.zenrolio.bluelocksoccer.registry.ModItems;
import com.zenrolio.bluelocksoccer.registry.ModParticles;
import com.zenrolio.bluelocksoccer.registry.ModSounds;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import software.bernie.geckolib.GeckoLib;

@Mod(ZenroLioSoccerMod.MODID)
public class ZenroLioSoccerMod {
    public static final String MODID = "redkey";

    public ZenroLioSoccerMod() {
        GeckoLib.initialize();
        // The SERVER type ties GameplayConfig to each world's server config rather than to one
        // global file.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, GameplayConfig.SPEC);

        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.ITEMS.register(modEventBus);
        ModBlocks.BLOCKS.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);
        ModParticles.PARTICLE_TYPES.register(modEventBus);
        ModSounds.SOUND_EVENTS.register(modEventBus);

        // Client-only listeners, kept off the dedicated server.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            modEventBus.addListener(ClientSetup::init);
            modEventBus.addListener(ClientSetup::registerOverlays);
            modEventBus.addListener(ClientSetup::registerParticleFactories);
            modEventBus.addListener(ClientSetup::onAddLayers);
        });

        // This listener is registered outside the client-only block, so attributes are supplied on
        // dedicated servers as well as on clients.
        modEventBus.addListener(this::registerAttributes);

        ModNetworking.register();
    }

    /**
     * Pairs each of the three entity types with the attribute set built from its createAttributes
     * builder. All three types must already be registered through ModEntities when this event
     * fires.
     */
    private void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.SOCCER_BALL.get(), SoccerBallEntity.createAttributes().m_22265_());
        event.put(ModEntities.BLUE_LOCK_MAN.get(), ZenroLioManEntity.createAttributes().m_22265_());
        event.put(ModEntities.GOALKEEPER.get(), GoalkeeperEntity.createAttributes().m_22265_());
    }
}
