// Stand-in for Paper's API (org.bukkit.entity.EntityType).
package org.bukkit.entity;

public enum EntityType { ZOMBIE }
