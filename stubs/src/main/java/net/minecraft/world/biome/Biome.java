// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraft.world.biome;

public class Biome {
	private final String name;
	public Biome(String name) { this.name = name; }
	@Override
	public String toString() { return name; }
}
