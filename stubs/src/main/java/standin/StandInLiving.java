// Stand-in for a Paper server's living entity (the test NPC, and the base of players): health, attributes, equipment.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

class StandInLiving extends StandInEntity implements LivingEntity {
    private final Map<Attribute, Value> attributes = new EnumMap<>(Attribute.class);
    final StandInInventory equipment = new StandInInventory(41, null, "equipment");
    final List<PotionEffect> effects = new ArrayList<>();
    private double health = 20;
    private Player killer;

    StandInLiving(StandInServer server, String typeName, Location location) {
        super(server, typeName, location);
    }

    @Override public double getHealth() { return health; }
    @Override public void setHealth(double health) { this.health = health; }
    @Override public Player getKiller() { return killer; }
    @Override public StandInInventory getEquipment() { return equipment; }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects); }
    @Override public void removePotionEffect(PotionEffectType type) { effects.removeIf(effect -> effect.getType() == type); }

    /** Max health starts at 20, attack damage at 2 and knockback resistance at 0; there are no modifiers. */
    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, a -> new Value(a == Attribute.GENERIC_MAX_HEALTH ? 20 : a == Attribute.GENERIC_ATTACK_DAMAGE ? 2 : 0));
    }

    void die(Player killer) {
        this.killer = killer;
        health = 0;
        dead = true;
    }

    /** The console's show line for an entity. */
    void show() {
        server.print("[show] " + getName() + ": " + where() + ", health " + getHealth()
                + ", tags " + getScoreboardTags() + ", equipment: " + equipment.describe());
    }

    // The stand-in world has no AI, collisions, rendering, despawning or pick-ups, so these change nothing here.
    @Override public void setAI(boolean ai) {}
    @Override public void setCollidable(boolean collidable) {}
    @Override public void setInvisible(boolean invisible) {}
    @Override public void setRemoveWhenFarAway(boolean remove) {}
    @Override public void setCanPickupItems(boolean pickup) {}

    private static final class Value implements AttributeInstance {
        private double base;

        Value(double base) { this.base = base; }

        @Override public void setBaseValue(double value) { base = value; }
        @Override public double getValue() { return base; }
    }
}
