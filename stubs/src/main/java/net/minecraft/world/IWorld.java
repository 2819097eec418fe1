// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraft.world;

public interface IWorld {
}
