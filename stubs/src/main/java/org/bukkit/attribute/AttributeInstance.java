// Stand-in for Paper's API (org.bukkit.attribute.AttributeInstance).
package org.bukkit.attribute;

public interface AttributeInstance {
    void setBaseValue(double value);
    double getValue();
}
