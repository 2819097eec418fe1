// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.RegistryObject;

public class DeferredRegister<T> {
	private final ForgeRegistry<T> registry;
	private final String modid;
	private final Map<String, Supplier<? extends T>> entries = new LinkedHashMap<>();
	private DeferredRegister(ForgeRegistry<T> registry, String modid) { this.registry = registry; this.modid = modid; }
	public static <T> DeferredRegister<T> create(ForgeRegistry<T> registry, String modid) { return new DeferredRegister<>(registry, modid); }
	public RegistryObject<T> register(String name, Supplier<? extends T> sup) {
		String id = modid + ":" + name;
		entries.put(id, sup);
		return new RegistryObject<>(() -> registry.getValue(id));
	}
	// The registry event is the registry object itself, posted on the mod bus.
	public void register(IEventBus bus) {
		bus.addListener(e -> { if (e == registry) entries.forEach((id, sup) -> registry.register(id, sup.get())); });
	}
}
