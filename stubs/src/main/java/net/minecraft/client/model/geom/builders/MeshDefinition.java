// Stand-in for the host, not the host: a mesh: named parts with their initial poses.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    public final Map<String, PartPose> parts = new LinkedHashMap<>();
}
