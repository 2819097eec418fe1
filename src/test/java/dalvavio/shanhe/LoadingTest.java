package dalvavio.shanhe;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.util.registry.Registry;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraftforge.common.world.ForgeWorldType;
import net.minecraftforge.registries.ForgeRegistries;
import stubhost.StandInGame;

class LoadingTest {
	@Test
	void loadsModAndCreatesGenerator(@TempDir File tmp) throws Exception {
		DalvaVio.mod_dir = new File(tmp, "mod").getPath();
		ChunkGenerator g = StandInGame.start(11L, StandInGame.overworld());
		ForgeWorldType type = ForgeRegistries.WORLD_TYPES.getValue("shanhe:shchunkgen");
		assertNotNull(type);
		assertTrue(g instanceof SHChunkGenerator);
		assertTrue(g.getBiomeProvider() instanceof SHBiomeProvider);
		assertTrue(new File(DalvaVio.mod_dir + "\\thisisatest.test").exists());
		// Settings are looked up only when a chunk is filled.
		ChunkGenerator bare = type.createChunkGenerator(new Registry<>(), new Registry<>(), 11L);
		// Both registries are empty, so the stub registry's lookup of the overworld settings key
		// throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> StandInGame.fill(bare, 0, 0));
	}
}
