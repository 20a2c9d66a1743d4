// Stand-in for Paper's API (org.bukkit.attribute.Attribute): the attributes the plugin sets and reads.
package org.bukkit.attribute;

public enum Attribute { GENERIC_MAX_HEALTH, GENERIC_KNOCKBACK_RESISTANCE, GENERIC_ATTACK_DAMAGE }
