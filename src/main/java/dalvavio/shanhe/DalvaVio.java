package dalvavio.shanhe;

import java.io.File;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("shanhe")
public class DalvaVio {
	// Folder in the game's working directory; tests point it elsewhere before loading.
	public static String mod_dir = "shanhe";

	public DalvaVio() {
		new File(mod_dir).mkdirs();
		SHTerrainGenerator.init();
		SHWorldType.FWTS.register(FMLJavaModLoadingContext.get().getModEventBus());
	}
}
