/*
 * Registers a Forge world type named shchunkgen in the shanhe namespace whose factory builds an
 * SHChunkGenerator around an SHBiomeProvider for the world seed.
 */
package dalvavio.shanhe;

import java.io.FileOutputStream;
import java.io.OutputStream;

import net.minecraft.util.registry.Registry;
import net.minecraft.world.biome.Biome;
import net.minecraft.world.gen.ChunkGenerator;
import net.minecraft.world.gen.DimensionSettings;
import net.minecraftforge.common.world.ForgeWorldType;
import net.minecraftforge.fml.RegistryObject;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class SHWorldType {
	public static final DeferredRegister<ForgeWorldType> FWTS= DeferredRegister.create(ForgeRegistries.WORLD_TYPES, "shanhe");
	/**
	 * TestChunkFactory is an inner class, so a throwaway SHWorldType instance is created to
	 * construct it.
	 */
	public static final RegistryObject<ForgeWorldType>	FWT= FWTS.register("shchunkgen",()-> new ForgeWorldType(new SHWorldType().new TestChunkFactory()));
	public class TestChunkFactory implements ForgeWorldType.IBasicChunkGeneratorFactory{
		public TestChunkFactory() {
			try {
				// Creates or truncates an empty file in mod_dir; any error is printed and
				// construction still succeeds.
				OutputStream s=new FileOutputStream(DalvaVio.mod_dir+"\\thisisatest.test");
				s.close();
			}catch(Throwable e) {
				e.printStackTrace();
			}
		}
		@Override
		public ChunkGenerator createChunkGenerator(Registry<Biome> biomeRegistry,Registry<DimensionSettings> dimensionSettingsRegistry, long seed) {
			// Dimension settings are passed as a supplier, so the registry lookup runs only when
			// the generator asks for them.
			return new SHChunkGenerator(new SHBiomeProvider(seed,false,false, biomeRegistry), seed
					,() ->  dimensionSettingsRegistry.func_243576_d(DimensionSettings.field_242734_c));
		}
	}
}
