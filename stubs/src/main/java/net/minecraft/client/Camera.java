// Stand-in for the host, not the host: the camera, at the eyes of the client's player.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.f_82478_;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);

    /** Host: first-person camera on this entity (position at its eyes, its yaw and pitch). */
    public void hostSetup(Entity entity) {
        position = entity.m_146892_();
        float deg = (float) Math.PI / 180.0F;
        rotation.rotationYXZ(-entity.m_146908_() * deg, entity.m_146909_() * deg, 0.0F);
        left.set(1.0F, 0.0F, 0.0F).rotate(rotation);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
    }

    public Vec3 m_90583_() { return position; }
    public Quaternionf m_253121_() { return rotation; }
    public Vector3f m_252775_() { return left; }
    public Vector3f m_253028_() { return up; }
}
