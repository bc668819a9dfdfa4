// Stand-in for the host, not the host: the vanilla items the mod uses.
package net.minecraft.world.item;

public class Items {
    public static final Item f_41852_ = make("air");
    public static final Item f_42454_ = make("leather");

    private static Item make(String name) {
        return new Item(new Item.Properties()) {
            @Override
            public String toString() { return name; }
        };
    }
}
