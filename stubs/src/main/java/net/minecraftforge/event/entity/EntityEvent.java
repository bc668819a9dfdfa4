// Stand-in for the host, not the host: events about an entity.
package net.minecraftforge.event.entity;

import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    /** Fired when an entity's size is recomputed; listeners may change the new size and eye height. */
    public static class Size extends EntityEvent {
        private EntityDimensions newSize;
        private float newEyeHeight;

        public Size(Entity entity, EntityDimensions newSize, float newEyeHeight) {
            super(entity);
            this.newSize = newSize;
            this.newEyeHeight = newEyeHeight;
        }

        public EntityDimensions getNewSize() {
            return newSize;
        }

        public float getNewEyeHeight() {
            return newEyeHeight;
        }

        /** With updateEyeHeight the entity's own eye height for its pose and the new size (Entity.m_6380_) is taken. */
        public void setNewSize(EntityDimensions size, boolean updateEyeHeight) {
            newSize = size;
            if (!updateEyeHeight) return;
            try {
                Method eyeHeight = Entity.class.getDeclaredMethod("m_6380_", Pose.class, EntityDimensions.class);
                eyeHeight.setAccessible(true);
                newEyeHeight = (float) eyeHeight.invoke(getEntity(), getEntity().m_20089_(), size);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
