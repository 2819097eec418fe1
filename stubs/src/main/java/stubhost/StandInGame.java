// Stand-in host for the Minecraft/Forge game, written for this project's runs: loads the mod and fills chunks.
package stubhost;

import java.util.Arrays;

import net.minecraft.block.BlockState;
import net.minecraft.util.RegistryKey;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.util.registry.Registry;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.biome.Biomes;
import net.minecraft.world.chunk.ChunkPrimer;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.DimensionSettings;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

public class StandInGame {
	public static Registry<DimensionSettings> overworld() {
		Registry<DimensionSettings> r = new Registry<>();
		r.register(DimensionSettings.field_242734_c, new DimensionSettings(new BlockState("stone"), new BlockState("water")));
		return r;
	}

	public static ChunkGenerator start(long seed, Registry<DimensionSettings> settings) throws Exception {
		Class<?> c = Class.forName("dalvavio.shanhe.DalvaVio");
		if (!"shanhe".equals(c.getAnnotation(Mod.class).value())) throw new IllegalStateException("not the shanhe mod");
		c.newInstance();
		FMLJavaModLoadingContext.get().getModEventBus().post(ForgeRegistries.WORLD_TYPES);
		Registry<Biome> biomes = new Registry<>();
		for (RegistryKey<Biome> k : Arrays.asList(Biomes.PLAINS, Biomes.RIVER, Biomes.MOUNTAINS)) biomes.register(k, new Biome(k.name));
		return ForgeRegistries.WORLD_TYPES.getValue("shanhe:shchunkgen").createChunkGenerator(biomes, settings, seed);
	}

	public static ChunkPrimer fill(ChunkGenerator g, int cx, int cz) {
		ChunkPrimer c = new ChunkPrimer(new ChunkPos(cx, cz));
		// World and structure manager are passed as null here, unlike the game, which supplies
		// real ones.
		g.func_230352_b_(null, null, c);
		return c;
	}

	public static void main(String[] args) throws Exception {
		ChunkGenerator g = start(Long.parseLong(args[0]), overworld());
		for (int i = 1; i + 1 < args.length; i += 2) {
			ChunkPrimer c = fill(g, Integer.parseInt(args[i]), Integer.parseInt(args[i + 1]));
			int x0 = c.getPos().getXStart(), z0 = c.getPos().getZStart();
			for (int x = x0; x < x0 + 16; x++) for (int z = z0; z < z0 + 16; z++) {
				BlockState top = null;
				int h = 256;
				while (h > 0 && (top = c.getBlockState(new BlockPos(x, h - 1, z))) == null) h--;
				System.out.println(x + " " + z + " " + h + " " + (top == null ? "air" : top) + " " + g.getBiomeProvider().getNoiseBiome(x >> 2, 0, z >> 2));
			}
		}
	}
}
