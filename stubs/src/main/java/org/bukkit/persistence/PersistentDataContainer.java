// Stand-in for Paper's API (org.bukkit.persistence.PersistentDataContainer): tagged values by key.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    /** The container an item's meta holds. */
    final class Simple implements PersistentDataContainer {
        private final Map<NamespacedKey, Object> values = new HashMap<>();

        /**
         * Stores the value as given and ignores the type, where Paper first converts it to the
         * type's primitive form.
         */
        @Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key, value); }
        @Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return type.getComplexType().isInstance(values.get(key)); }

        public Simple copy() {
            Simple copy = new Simple();
            copy.values.putAll(values);
            return copy;
        }

        @Override public boolean equals(Object other) { return other instanceof Simple simple && simple.values.equals(values); }
        @Override public int hashCode() { return values.hashCode(); }
    }
}
