// Stand-in for Paper's API (org.bukkit.entity.LivingEntity): the members the plugin calls.
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.Attribute;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public interface LivingEntity extends Entity {
    double getHealth();
    void setHealth(double health);
    AttributeInstance getAttribute(Attribute attribute);
    Player getKiller();
    EntityEquipment getEquipment();
    Collection<PotionEffect> getActivePotionEffects();
    void removePotionEffect(PotionEffectType type);
    void setAI(boolean ai);
    void setCollidable(boolean collidable);
    void setInvisible(boolean invisible);
    void setRemoveWhenFarAway(boolean remove);
    void setCanPickupItems(boolean pickup);
}
