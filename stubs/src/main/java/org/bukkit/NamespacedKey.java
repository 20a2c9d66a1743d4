// Stand-in for Paper's API (org.bukkit.NamespacedKey): a namespace and a key.
package org.bukkit;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    /**
     * Unchecked here; Bukkit throws for disallowed characters.
     */
    public NamespacedKey(String namespace, String key) { this.namespace = namespace; this.key = key; }

    @Override public boolean equals(Object other) { return other instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key); }
    @Override public int hashCode() { return toString().hashCode(); }
    @Override public String toString() { return namespace + ":" + key; }
}
