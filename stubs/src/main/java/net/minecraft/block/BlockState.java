// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraft.block;

public class BlockState {
	private final String name;
	public BlockState(String name) { this.name = name; }
	@Override
	public String toString() { return name; }
}
