// Stand-in for the host, not the host: the player model (humanoid plus outer layers).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final ModelPart f_103374_;
    public final ModelPart f_103375_;
    public final ModelPart f_103376_;
    public final ModelPart f_103377_;
    public final ModelPart f_103378_;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
        this.f_103374_ = root.m_171324_("left_sleeve");
        this.f_103375_ = root.m_171324_("right_sleeve");
        this.f_103376_ = root.m_171324_("left_pants");
        this.f_103377_ = root.m_171324_("right_pants");
        this.f_103378_ = root.m_171324_("jacket");
    }

    public static MeshDefinition m_170825_(CubeDeformation deformation, boolean slim) {
        // The ear and cape parts of the game's player mesh are left out, and no cubes are added.
        MeshDefinition mesh = HumanoidModel.m_170681_(deformation, 0.0F);
        float armY = slim ? 2.5F : 2.0F;
        mesh.parts.put("right_arm", PartPose.m_171419_(-5.0F, armY, 0.0F));
        mesh.parts.put("left_arm", PartPose.m_171419_(5.0F, armY, 0.0F));
        mesh.parts.put("left_sleeve", mesh.parts.get("left_arm"));
        mesh.parts.put("right_sleeve", mesh.parts.get("right_arm"));
        mesh.parts.put("left_pants", mesh.parts.get("left_leg"));
        mesh.parts.put("right_pants", mesh.parts.get("right_leg"));
        mesh.parts.put("jacket", PartPose.f_171404_);
        return mesh;
    }

    @Override
    public void m_8009_(boolean visible) {
        super.m_8009_(visible);
        f_103374_.f_104207_ = f_103375_.f_104207_ = f_103376_.f_104207_ = f_103377_.f_104207_ = f_103378_.f_104207_ = visible;
    }
}
