// Stand-in for Minecraft 1.21.1: the equipment slots (the hands; armour is not worn in the stand-in).
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND
}
