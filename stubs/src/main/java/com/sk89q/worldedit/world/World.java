// Stand-in for WorldEdit's World: a server world as the region classes take it.
package com.sk89q.worldedit.world;

public record World(org.bukkit.World bukkit) {}
