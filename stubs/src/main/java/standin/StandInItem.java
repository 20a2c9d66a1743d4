// Stand-in for a Paper server's dropped item.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

final class StandInItem extends StandInEntity implements Item {
    private final ItemStack stack;

    StandInItem(StandInServer server, Location location, ItemStack stack) {
        super(server, "ITEM", location);
        this.stack = stack;
    }

    @Override public ItemStack getItemStack() { return stack; }
}
