// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

public class ForgeRegistry<V> {
	private final Map<String, V> map = new HashMap<>();
	public void register(String name, V value) { map.put(name, value); }
	public V getValue(String name) { return map.get(name); }
}
