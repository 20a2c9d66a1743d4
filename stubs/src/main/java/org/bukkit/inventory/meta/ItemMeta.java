// Stand-in for Paper's API (org.bukkit.inventory.meta.ItemMeta): display name, lore and tags.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta extends Cloneable {
    boolean hasDisplayName();
    String getDisplayName();
    void setDisplayName(String name);
    boolean hasLore();
    List<String> getLore();
    void setLore(List<String> lore);
    PersistentDataContainer getPersistentDataContainer();
    ItemMeta clone();

    /** The one kind of meta this stand-in has; ItemStack hands it out. */
    final class Simple implements ItemMeta {
        private String displayName;
        private List<String> lore;
        private PersistentDataContainer.Simple data = new PersistentDataContainer.Simple();

        @Override public boolean hasDisplayName() { return displayName != null; }
        @Override public String getDisplayName() { return displayName == null ? "" : displayName; }
        @Override public void setDisplayName(String name) { displayName = name; }
        @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
        @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore); }
        @Override public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
        @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

        @Override
        public Simple clone() {
            Simple copy = new Simple();
            copy.displayName = displayName;
            copy.setLore(lore);
            copy.data = data.copy();
            return copy;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Simple meta && Objects.equals(displayName, meta.displayName)
                    && Objects.equals(hasLore() ? lore : null, meta.hasLore() ? meta.lore : null) && data.equals(meta.data);
        }

        @Override
        public int hashCode() { return Objects.hash(displayName, lore); }
    }
}
