// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraft.util;

public class RegistryKey<T> {
	public final String name;
	public RegistryKey(String name) { this.name = name; }
}
