// Stand-in for the host, not the host: a shader program (nothing is compiled).
package net.minecraft.client.renderer;

public class ShaderInstance {
    public final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }
}
