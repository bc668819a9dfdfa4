// Stand-in for the host, not the host: the humanoid model parts.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;

    public HumanoidModel(ModelPart root) {
        this.f_102808_ = root.m_171324_("head");
        this.f_102809_ = root.m_171324_("hat");
        this.f_102810_ = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
        this.f_102813_ = root.m_171324_("right_leg");
        this.f_102814_ = root.m_171324_("left_leg");
    }

    /** Part pivots of the humanoid mesh, in model pixels. */
    public static MeshDefinition m_170681_(CubeDeformation deformation, float yOffset) {
        // The deformation is ignored and no cubes are added, only the part pivots.
        MeshDefinition mesh = new MeshDefinition();
        mesh.parts.put("head", PartPose.m_171419_(0.0F, yOffset, 0.0F));
        mesh.parts.put("hat", PartPose.m_171419_(0.0F, yOffset, 0.0F));
        mesh.parts.put("body", PartPose.m_171419_(0.0F, yOffset, 0.0F));
        mesh.parts.put("right_arm", PartPose.m_171419_(-5.0F, 2.0F + yOffset, 0.0F));
        mesh.parts.put("left_arm", PartPose.m_171419_(5.0F, 2.0F + yOffset, 0.0F));
        mesh.parts.put("right_leg", PartPose.m_171419_(-1.9F, 12.0F + yOffset, 0.0F));
        mesh.parts.put("left_leg", PartPose.m_171419_(1.9F, 12.0F + yOffset, 0.0F));
        return mesh;
    }

    /** Head follows the look; the rest stays at rest (plain). */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Only the head turns; the game's model also swings arms and legs and poses crouching.
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180.0F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180.0F);
        f_102809_.m_104315_(f_102808_);
    }

    public void m_102872_(HumanoidModel<T> other) {
        other.f_102808_.m_104315_(f_102808_);
        other.f_102809_.m_104315_(f_102809_);
        other.f_102810_.m_104315_(f_102810_);
        other.f_102811_.m_104315_(f_102811_);
        other.f_102812_.m_104315_(f_102812_);
        other.f_102813_.m_104315_(f_102813_);
        other.f_102814_.m_104315_(f_102814_);
    }

    public void m_8009_(boolean visible) {
        f_102808_.f_104207_ = f_102809_.f_104207_ = f_102810_.f_104207_ = visible;
        f_102811_.f_104207_ = f_102812_.f_104207_ = f_102813_.f_104207_ = f_102814_.f_104207_ = visible;
    }

    /**
     * Draws nothing, where the game's model renders each of its parts.
     */
    @Override
    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {}
}
