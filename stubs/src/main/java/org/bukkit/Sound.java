// Stand-in for Paper's API (org.bukkit.Sound): the sounds the plugin and its config name.
package org.bukkit;

public enum Sound { BLOCK_NOTE_BLOCK_HAT, ITEM_GOAT_HORN_SOUND_0, ENTITY_PLAYER_LEVELUP }
