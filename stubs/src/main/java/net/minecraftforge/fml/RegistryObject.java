// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraftforge.fml;

import java.util.function.Supplier;

public class RegistryObject<T> {
	private final Supplier<T> lookup;
	public RegistryObject(Supplier<T> lookup) { this.lookup = lookup; }
	// The registered object; null before the registry event.
	public T get() { return lookup.get(); }
}
