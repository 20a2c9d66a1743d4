// Stand-in for Paper's API (org.bukkit.persistence.PersistentDataType): the BYTE type the plugin tags with.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;

    Class<C> getComplexType();
}
