// Stand-in for Paper's API (org.bukkit.Material): only the constants the plugin and its config name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(false), STONE(true), WATER(false), GOLDEN_AXE(true), IRON_SWORD(true), DIAMOND_SWORD(true), GOLDEN_SWORD(true),
    NOTE_BLOCK(true), GRAY_DYE(true), RED_DYE(true), BLACK_STAINED_GLASS_PANE(true), GREEN_STAINED_GLASS_PANE(true),
    DIAMOND_HELMET(true), DIAMOND_CHESTPLATE(true), SHIELD(true), GOLDEN_APPLE(true), COBBLESTONE(true), BOW(true), ARROW(true);

    private final boolean item;

    Material(boolean item) { this.item = item; }

    /** Blocks such as water have no item form; air counts as an item slot, as in the game. */
    public boolean isItem() { return item || this == AIR; }

    public boolean isAir() { return this == AIR; }

    /** Accepts "diamond_sword", "minecraft:diamond_sword" or "Diamond Sword"; null when no constant matches. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) key = key.substring(10);
        key = key.replaceAll("\\s+", "_").replaceAll("\\W", "");
        try { return valueOf(key); } catch (IllegalArgumentException exception) { return null; }
    }
}
