// Stand-in for the host, not the host: something reloaded with the resources.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
