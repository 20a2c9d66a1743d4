// Stand-in for a Paper server's inventories: a chest-like menu, or a player's (storage 0-35, armour 36-39, off-hand 40, held slot 0).
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

final class StandInInventory implements PlayerInventory, EntityEquipment {
    private static final int STORAGE = 36, ARMOR = 36, OFF_HAND = 40;
    private final ItemStack[] items;
    private final InventoryHolder holder;
    final String title;

    StandInInventory(int size, InventoryHolder holder, String title) {
        items = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public ItemStack[] getContents() { return items.clone(); }
    @Override public void clear() { Arrays.fill(items, null); }

    /** Air counts as an empty slot; the slot keeps its own copy. */
    @Override
    public void setItem(int index, ItemStack item) { items[index] = item == null || item.getType().isAir() ? null : item.clone(); }

    @Override public void setContents(ItemStack[] contents) { setRange(0, items.length, contents); }

    /** Each item goes to the first empty storage slot; what does not fit is handed back by its argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            // Takes only an empty slot among the first 36 and places the whole stack there; Paper
            // first tops up similar stacks, splits by maximum stack size and fills a menu's whole
            // size.
            int slot = Arrays.asList(items).subList(0, Math.min(STORAGE, items.length)).indexOf(null);
            if (slot < 0) left.put(i, add[i]);
            else setItem(slot, add[i]);
        }
        return left;
    }

    @Override public ItemStack[] getStorageContents() { return Arrays.copyOfRange(items, 0, STORAGE); }
    @Override public void setStorageContents(ItemStack[] contents) { setRange(0, STORAGE, contents); }
    @Override public ItemStack[] getArmorContents() { return Arrays.copyOfRange(items, ARMOR, ARMOR + 4); }
    @Override public void setArmorContents(ItemStack[] contents) { setRange(ARMOR, 4, contents); }
    /**
     * Always slot 0, where Paper uses the player's selected hotbar slot.
     */
    @Override public ItemStack getItemInMainHand() { return orAir(items[0]); }
    @Override public void setItemInMainHand(ItemStack item) { setItem(0, item); }
    @Override public ItemStack getItemInOffHand() { return orAir(items[OFF_HAND]); }
    @Override public void setItemInOffHand(ItemStack item) { setItem(OFF_HAND, item); }

    private void setRange(int start, int size, ItemStack[] contents) {
        if (contents.length > size) throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + size + " or less");
        for (int i = 0; i < size; i++) setItem(start + i, i < contents.length ? contents[i] : null);
    }

    private static ItemStack orAir(ItemStack item) { return item == null ? new ItemStack(Material.AIR, 0) : item; }

    /** The filled slots' items, as a death drops them. */
    List<ItemStack> items() { return new ArrayList<>(Arrays.stream(items).filter(Objects::nonNull).toList()); }

    /** The filled slots as "slot=item", for the console's show line. */
    String describe() {
        List<String> filled = new ArrayList<>();
        for (int i = 0; i < items.length; i++) if (items[i] != null) filled.add(i + "=" + items[i]);
        return filled.isEmpty() ? "empty" : String.join(", ", filled);
    }

    /** An inventory a player has open. */
    record View(StandInInventory getTopInventory, HumanEntity getPlayer) implements InventoryView {
        @Override public String getTitle() { return getTopInventory.title; }
    }
}
