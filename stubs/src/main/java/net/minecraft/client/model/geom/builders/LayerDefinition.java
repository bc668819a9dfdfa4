// Stand-in for the host, not the host: a mesh with its texture size, baked into model parts.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    private final MeshDefinition mesh;

    private LayerDefinition(MeshDefinition mesh) {
        this.mesh = mesh;
    }

    public static LayerDefinition m_171565_(MeshDefinition mesh, int textureWidth, int textureHeight) {
        return new LayerDefinition(mesh);
    }

    public ModelPart m_171564_() {
        Map<String, ModelPart> children = new LinkedHashMap<>();
        mesh.parts.forEach((name, pose) -> {
            ModelPart part = new ModelPart(Map.of());
            part.m_233560_(pose);
            part.m_171322_(pose);
            children.put(name, part);
        });
        return new ModelPart(children);
    }
}
