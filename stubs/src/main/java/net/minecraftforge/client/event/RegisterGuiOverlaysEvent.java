// Stand-in for the host, not the host: mod-bus event keeping the ordered list of HUD overlays.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

public class RegisterGuiOverlaysEvent extends Event {
    /** Drawing order: first drawn first (lowest); starts with the vanilla overlays. */
    public final List<NamedGuiOverlay> overlays = new ArrayList<>();

    public RegisterGuiOverlaysEvent() {
        for (VanillaGuiOverlay v : VanillaGuiOverlay.values()) overlays.add(v.type());
    }

    /** Right above other: of several registered above the same one, the latest sits lowest. */
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        insert(indexOf(other) + 1, id, overlay);
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        insert(overlays.size(), id, overlay);
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < overlays.size(); i++) if (overlays.get(i).id().equals(id)) return i;
        throw new IllegalStateException("Overlay not registered: " + id);
    }

    private void insert(int index, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(ModLoadingContext.get().activeNamespace, id);
        for (NamedGuiOverlay o : overlays) if (o.id().equals(key)) throw new IllegalStateException("Overlay already registered: " + key);
        overlays.add(index, new NamedGuiOverlay(key, overlay));
    }
}
