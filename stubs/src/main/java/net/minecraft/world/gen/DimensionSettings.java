// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraft.world.gen;

import net.minecraft.block.BlockState;
import net.minecraft.util.RegistryKey;

public class DimensionSettings {
	public static final RegistryKey<DimensionSettings> field_242734_c = new RegistryKey<>("minecraft:overworld");
	private final BlockState block, fluid;
	public DimensionSettings(BlockState block, BlockState fluid) { this.block = block; this.fluid = fluid; }
	public BlockState getDefaultBlock() { return block; }
	public BlockState getDefaultFluid() { return fluid; }
}
