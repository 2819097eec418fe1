// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraftforge.registries;

import net.minecraftforge.common.world.ForgeWorldType;

public class ForgeRegistries {
	public static final ForgeRegistry<ForgeWorldType> WORLD_TYPES = new ForgeRegistry<>();
}
