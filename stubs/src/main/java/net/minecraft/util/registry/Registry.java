// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraft.util.registry;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.RegistryKey;

public class Registry<T> {
	private final Map<String, T> map = new HashMap<>();
	public void register(RegistryKey<T> key, T value) { map.put(key.name, value); }
	public T func_243576_d(RegistryKey<T> key) {
		T v = map.get(key.name);
		if (v == null) throw new IllegalStateException("Missing key in registry: " + key.name);
		return v;
	}
}
