// Stand-in for the host, not the host: the client singleton (Minecraft.getInstance()).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import software.bernie.geckolib.GeckoLib;
import standin.Host;

/** The one client of this JVM: it follows {@code Host.clientPlayer} through a LocalPlayer/ClientLevel mirror. */
public class Minecraft {
    public static final boolean f_91002_ = false;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    /** Partial tick of the frame being drawn; the console draws right after a tick, so 0. */
    public float frameTime;
    private final Window window = new Window(854, 480, 2);
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockColors blockColors = new BlockColors();
    private final LanguageManager languageManager = new LanguageManager();
    private final ClientPacketListener connection = new ClientPacketListener();

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) {
            Host.line("[screen] open " + screen.getClass().getSimpleName());
            screen.m_6575_(this, window.m_85445_(), window.m_85446_());
        } else if (old != null) {
            Host.line("[screen] close");
        }
    }

    /** Single player pauses while a pause screen is open. */
    public boolean m_91104_() {
        return f_91080_ != null && f_91080_.m_7043_();
    }

    public Window m_91268_() { return window; }
    public RenderBuffers m_91269_() { return renderBuffers; }
    public Entity m_91288_() { return f_91074_; }
    public float m_91296_() { return frameTime; }
    public BlockColors m_91298_() { return blockColors; }
    public SoundManager m_91106_() { return soundManager; }
    public LanguageManager m_91102_() { return languageManager; }
    public ClientPacketListener m_91403_() { return f_91074_ == null ? null : connection; }

    /** Host: make the client follow {@code Host.clientPlayer} (new mirrors when the player or its level changed). */
    public void hostFollow() {
        ServerPlayer sp = Host.clientPlayer;
        if (sp == null) {
            f_91074_ = null;
            f_91073_ = null;
            return;
        }
        if (f_91073_ == null || f_91073_.serverLevel != sp.m_284548_()) f_91073_ = new ClientLevel(sp.m_284548_());
        if (f_91074_ == null || f_91074_.server != sp || f_91074_.f_108545_ != f_91073_) f_91074_ = new LocalPlayer(f_91073_, sp);
        f_91074_.hostSync();
        f_91063_.m_109153_().hostSetup(f_91074_);
    }

    /** Host: the client's own tick work, run between ClientTickEvent START and END. */
    public void hostTick() {
        if (f_91080_ != null) f_91080_.m_86600_();
        f_91061_.m_107388_();
        if (f_91073_ != null) GeckoLib.hostTick(f_91073_.m_104735_());
    }
}
