// Stand-in for Paper's API (org.bukkit.potion.PotionEffectType).
package org.bukkit.potion;

public abstract class PotionEffectType {}
