// Stand-in for the host, not the host: Minecraft's vanilla sound events the mod plays. The stand-in has no
// vanilla sound table, so each id is its field's name (minecraft:f_...).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Events are only created here and go into no registry, unlike Minecraft, which registers each
     * vanilla sound event in its built-in sound event registry.
     */
    private static SoundEvent of(String field) { return SoundEvent.m_262824_(new ResourceLocation("minecraft", field)); }

    public static final Holder.Reference<SoundEvent> f_12210_ = new Holder.Reference<>(of("f_12210_")),
            f_12216_ = new Holder.Reference<>(of("f_12216_")), f_12490_ = new Holder.Reference<>(of("f_12490_"));
    public static final SoundEvent f_11668_ = of("f_11668_"), f_11669_ = of("f_11669_"), f_11677_ = of("f_11677_");
    public static final SoundEvent f_11678_ = of("f_11678_"), f_11679_ = of("f_11679_"), f_11699_ = of("f_11699_");
    public static final SoundEvent f_11705_ = of("f_11705_"), f_11713_ = of("f_11713_"), f_11736_ = of("f_11736_");
    public static final SoundEvent f_11737_ = of("f_11737_"), f_11738_ = of("f_11738_"), f_11739_ = of("f_11739_");
    public static final SoundEvent f_11745_ = of("f_11745_"), f_11789_ = of("f_11789_"), f_11841_ = of("f_11841_");
    public static final SoundEvent f_11852_ = of("f_11852_"), f_11857_ = of("f_11857_"), f_11871_ = of("f_11871_");
    public static final SoundEvent f_11874_ = of("f_11874_"), f_11880_ = of("f_11880_"), f_11886_ = of("f_11886_");
    public static final SoundEvent f_11892_ = of("f_11892_"), f_11893_ = of("f_11893_"), f_11894_ = of("f_11894_");
    public static final SoundEvent f_11913_ = of("f_11913_"), f_11928_ = of("f_11928_"), f_11930_ = of("f_11930_");
    public static final SoundEvent f_11932_ = of("f_11932_"), f_11983_ = of("f_11983_"), f_11985_ = of("f_11985_");
    public static final SoundEvent f_12018_ = of("f_12018_"), f_12049_ = of("f_12049_"), f_12052_ = of("f_12052_");
    public static final SoundEvent f_12054_ = of("f_12054_"), f_12230_ = of("f_12230_");
    public static final SoundEvent f_12232_ = of("f_12232_"), f_12275_ = of("f_12275_"), f_12278_ = of("f_12278_");
    public static final SoundEvent f_12314_ = of("f_12314_"), f_12315_ = of("f_12315_"), f_12316_ = of("f_12316_");
    public static final SoundEvent f_12317_ = of("f_12317_"), f_12318_ = of("f_12318_"), f_12323_ = of("f_12323_");
    public static final SoundEvent f_12346_ = of("f_12346_"), f_12354_ = of("f_12354_"), f_12363_ = of("f_12363_");
    public static final SoundEvent f_12473_ = of("f_12473_"), f_12491_ = of("f_12491_");
    public static final SoundEvent f_12492_ = of("f_12492_"), f_12496_ = of("f_12496_"), f_12513_ = of("f_12513_");
    public static final SoundEvent f_12517_ = of("f_12517_"), f_12520_ = of("f_12520_"), f_12521_ = of("f_12521_");
    public static final SoundEvent f_12559_ = of("f_12559_"), f_12639_ = of("f_12639_"), f_12641_ = of("f_12641_");
    public static final SoundEvent f_12642_ = of("f_12642_"), f_144050_ = of("f_144050_"), f_144243_ = of("f_144243_");
    public static final SoundEvent f_215769_ = of("f_215769_"), f_276532_ = of("f_276532_");
}
