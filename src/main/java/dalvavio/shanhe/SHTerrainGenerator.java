/*
 * Produces and caches per-area terrain rasters of 4096 by 4096 pixels kept as PNG files under a
 * per-seed directory. Each of the four getters hashes the seed and area coordinates into a key and
 * looks it up in a four-row table whose rows point into a matching four-slot byte cache; on a miss
 * it reads the PNG into the slot named by the last row. Only the height getter generates missing
 * files, through genAreaFile, which writes all four layers together; the river, uplift and slope
 * getters return null until that has happened. init must run before any getter, since it allocates
 * the caches and tables.
 */
package dalvavio.shanhe;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import dalvavio.eroutil.Eroutil;
import dalvavio.eroutil.MyUtil;
import dalvavio.noiseoperations.Stratify;
import dalvavio.pLGTerraGenTectonUpAndFluv.LGTerraGen2016;
import dalvavio.pLGTerraGenTectonUpAndFluv.LGTerraGen2016changedequation;
import dalvavio.wanggeqinshi.MAP;
import dalvavio.wanggeqinshi.Thermal2;

public class SHTerrainGenerator {
	private static Object lock = new Object();
	/**
	 * Guards only the height table and cache; the river, uplift and slope getters are synchronized
	 * methods that lock on the class object instead, so a height lookup can run alongside them.
	 */
	private static Object getareaHlock = new Object();
	private static final Logger LOGGER = LogManager.getLogger();
	private static byte[][] areaheightmapcache; // 地形
	private static byte[][] arearivercache; // 河流
	private static byte[][] areaupliftcache; // 构造抬升
	private static byte[][] areaslopecache; // 坡度
	/**
	 * Each row is {valid flag, area key, slot index}; rows are only swapped, so the slot indices
	 * stay a permutation of 0..3 and every cache slot belongs to exactly one row.
	 */
	private static int[][] table; // 索引表 地形
	private static int[][] tableriver;//索引表 河流
	private static int[][] tableuplift; // 构造抬升索引
	private static int[][] tableslope; // 坡度索引

	public static byte[] getAreaheightmap(long seed, int areax, int areaz) { // 读取对应编号的areamap，返回areamapcache[编号]
		synchronized (getareaHlock) {
			// The key is the combined hash truncated to int, and rows are matched on this value
			// alone.
			int result = (int) MyUtil.hash21(seed, MyUtil.hash21(areax, areaz));
			for (int i = 0; i < 4; i++) {
				if (table[i][0] == 1 && table[i][1] == result) {
					// A hit moves its row one place toward the front, so areas read repeatedly
					// drift away from row 3, the row reused on a miss.
					if (i > 0) {
						int[] tai = table[i];
						table[i] = table[i - 1];
						table[i - 1] = tai;
						return areaheightmapcache[table[i - 1][2]];
					}
					return areaheightmapcache[table[i][2]];
				}
			}
			// For seed 5 and area (2,-1) this is mod_dir\5\2_-1.height.png.
			String areaFileName = DalvaVio.mod_dir + "\\" + String.valueOf(seed) + "\\" + String.valueOf(areax) + "_"
					+ String.valueOf(areaz) + ".height.png";
			File areaFile = new File(areaFileName);
			if (!areaFile.exists()) {// 检测当前区域文件是否生成，若没有，则生成
				// Generates all four PNGs for the area, so once it succeeds the other getters stop
				// returning null for it.
				SHTerrainGenerator.genAreaFile(seed, areax, areaz, 0);
			}
			LOGGER.info("ReadAreaFile ( " + String.valueOf(areax) + "," + String.valueOf(areaz));
			int[] data = MyUtil.readImageFromArray(areaFileName);// 加载指定地形
			// A miss always evicts whatever area row 3 holds and reuses its slot; the new row then
			// moves to position 2, so a freshly loaded area is not the next one evicted.
			int index = table[3][2];
			for (int i = 0; i < data.length; i++) {
				// The cast keeps the low 8 bits, so a pixel value of 200 is stored as -56 and
				// readers need value & 0xFF to get 0..255 back; data longer than 16777216 would
				// overrun the slot.
				areaheightmapcache[index][i] = (byte) data[i];
			}
			// The slot is filled before its row is marked and moved to row 2, so a failed read
			// leaves no row claiming it.
			table[3][0] = 1;
			table[3][1] = result;
			int[] tai = table[3];
			table[3] = table[2];
			table[2] = tai;
			// The returned array is the cache slot itself; it is refilled in place when its row
			// later sits in row 3 and another area misses.
			return areaheightmapcache[table[2][2]];
		}
	}

	/**
	 * Same table scheme as the height getter, with its own table and cache, but a missing file
	 * yields null instead of triggering generation.
	 */
	public static synchronized byte[] getAreaRivermap(long seed, int areax, int areaz) { // 读取对应编号的area河流，返回arearivercache[编号]
		
		int result = (int) MyUtil.hash21(seed, MyUtil.hash21(areax, areaz));
			for (int i = 0; i < 4; i++) {
				if (tableriver[i][0] == 1 && tableriver[i][1] == result) {
					if (i > 0) {
						int[] tai = tableriver[i];
						tableriver[i] = tableriver[i - 1];
						tableriver[i - 1] = tai;
						return arearivercache[tableriver[i - 1][2]];
					}
					return arearivercache[tableriver[i][2]];
				}
			}
			String areaRiverName = DalvaVio.mod_dir + "\\" + String.valueOf(seed) + "\\" + String.valueOf(areax) + "_"
					+ String.valueOf(areaz) + ".river.png";
			File areaRiver = new File(areaRiverName);
			if (!areaRiver.exists()) {// 区域文件尚未生成，返回null
				return null;
			}
			int indexAriver=tableriver[3][2];
			LOGGER.info("ReadAreaRiver ( " + String.valueOf(areax) + "," + String.valueOf(areaz));
			int[] data = MyUtil.readImageFromArray(areaRiverName);// 加载指定河流
			for(int i=0;i<data.length;i++) {
				arearivercache[indexAriver][i]=(byte)data[i];
			}
			tableriver[3][0] = 1;
			tableriver[3][1] = result;
			int[] tai = tableriver[3];
			tableriver[3] = tableriver[2];
			tableriver[2] = tai;
			return arearivercache[tableriver[2][2]];
	}
	
	/**
	 * Mirrors getAreaRivermap for the .uplift.png layer, using tableuplift and areaupliftcache.
	 */
	public static synchronized byte[] getAreaUpliftmap(long seed, int areax, int areaz) { // 读取对应编号的area构造抬升，返回areaupliftcache[编号]
		
		int result = (int) MyUtil.hash21(seed, MyUtil.hash21(areax, areaz));
			for (int i = 0; i < 4; i++) {
				if (tableuplift[i][0] == 1 && tableuplift[i][1] == result) {
					if (i > 0) {
						int[] tai = tableuplift[i];
						tableuplift[i] = tableuplift[i - 1];
						tableuplift[i - 1] = tai;
						return areaupliftcache[tableuplift[i - 1][2]];
					}
					return areaupliftcache[tableuplift[i][2]];
				}
			}
			String areaUpliftName = DalvaVio.mod_dir + "\\" + String.valueOf(seed) + "\\" + String.valueOf(areax) + "_"
					+ String.valueOf(areaz) + ".uplift.png";
			File areaUP = new File(areaUpliftName);
			if (!areaUP.exists()) {// 区域文件尚未生成，返回null
				return null;
			}
			int indexAuplift=tableuplift[3][2];
			LOGGER.info("ReadAreaUplift ( " + String.valueOf(areax) + "," + String.valueOf(areaz));
			int[] data = MyUtil.readImageFromArray(areaUpliftName);// 加载指定构造抬升
			for(int i=0;i<data.length;i++) {
				areaupliftcache[indexAuplift][i]=(byte)data[i];
			}
			tableuplift[3][0] = 1;
			tableuplift[3][1] = result;
			int[] tai = tableuplift[3];
			tableuplift[3] = tableuplift[2];
			tableuplift[2] = tai;
			return areaupliftcache[tableuplift[2][2]];
	}
	
	/**
	 * Mirrors getAreaRivermap for the .slope.png layer, using tableslope and areaslopecache.
	 */
	public static synchronized byte[] getAreaSlopemap(long seed, int areax, int areaz) { // 读取对应编号的area坡度，返回areaslopecache[编号]
		
		int result = (int) MyUtil.hash21(seed, MyUtil.hash21(areax, areaz));
			for (int i = 0; i < 4; i++) {
				if (tableslope[i][0] == 1 && tableslope[i][1] == result) {
					if (i > 0) {
						int[] tai = tableslope[i];
						tableslope[i] = tableslope[i - 1];
						tableslope[i - 1] = tai;
						return areaslopecache[tableslope[i - 1][2]];
					}
					return areaslopecache[tableslope[i][2]];
				}
			}
			String areaSlopeName = DalvaVio.mod_dir + "\\" + String.valueOf(seed) + "\\" + String.valueOf(areax) + "_"
					+ String.valueOf(areaz) + ".slope.png";
			File areaS = new File(areaSlopeName);
			if (!areaS.exists()) {// 区域文件尚未生成，返回null
				return null;
			}
			int indexASlope=tableslope[3][2];
			LOGGER.info("ReadAreaSlope ( " + String.valueOf(areax) + "," + String.valueOf(areaz));
			int[] data = MyUtil.readImageFromArray(areaSlopeName);// 加载指定坡度
			for(int i=0;i<data.length;i++) {
				areaslopecache[indexASlope][i]=(byte)data[i];
			}
			tableslope[3][0] = 1;
			tableslope[3][1] = result;
			int[] tai = tableslope[3];
			tableslope[3] = tableslope[2];
			tableslope[2] = tai;
			return areaslopecache[tableslope[2][2]];
	}

	/**
	 * Builds the height, river, uplift and slope PNGs for one area. The height file is checked
	 * first and written last, because its existence means the area is generated.
	 */
	private static boolean genAreaFile(long seed, int areax, int areaz, int size) {
		synchronized (lock) {
		}
			System.out.println("Generating AreaFiles for " + areax + "," + areaz);
			String areaFileName = DalvaVio.mod_dir + "\\" + String.valueOf(seed) + "\\" + String.valueOf(areax) + "_"
					+ String.valueOf(areaz) + ".height.png";
			File areaFile = new File(areaFileName);
			if (areaFile.exists()) {// 已存在指定文件，无需生成
				return true;	
			}
			synchronized(lock){
			// Same hash the getters use as cache key, kept as long here; genMap receives it
			// truncated to int.
			long areaseed=MyUtil.hash21(seed, MyUtil.hash21(areax,areaz));
			LGTerraGen2016.LGTGMAP lgtgmap = LGTerraGen2016changedequation.genMap((int) areaseed);
			float[] map = new float[4096 * 4096];
			float[] rivermap = new float[4096 * 4096];
			int[] rivermask = new int[4096 * 4096]; // 0 255 1-254拔高 临时
			// Flattens the generator's 2D arrays so index i reads [i % 4096][i / 4096]; e.g. i =
			// 4097 reads [1][1]. The later loops keep this layout by reading mountain[j][i] for p
			// = i*4096 + j.
			for (int i = 0; i < 4096 * 4096; i++) {
				map[i] = lgtgmap.heightmap[i % 4096][i / 4096];
				rivermap[i] = lgtgmap.river[i % 4096][i / 4096];
				rivermask[i] = lgtgmap.rivermask[i % 4096][i / 4096];
			}

			float[] taf4 = MyUtil.genTerraPf(16, 256, 256, 8, 0, true, seed + 3);
			float[] taf5 = MyUtil.genTerraPf(32, 128, 128, 16, 16, true, seed + 3);
			float[] taf6 = MyUtil.genTerraPf(64, 64, 64, 32, 32, true, 2);
			float[] taf7 = MyUtil.genTerraPf(8, 512, 512, 32, 32, true, seed + 2);
			float[] taihang=MyUtil.genTerraPf(2048, 2, 2, 32, 32, true, areaseed + 1);// 针对太行
			float[] tafwarp = new float[4096 * 4096];
			for (int i = 0; i < 4096; i++) {
				for (int j = 0; j < 4096; j++) {
					int p = i * 4096 + j;
					// Where uplift exceeds 0.0001 the mixed noise is added scaled by 16 and the
					// mountain weight; elsewhere only its magnitude times 2 is added.
					tafwarp[p] = taf6[p] + 0.5f * (0.5f - Math.abs(taf5[p])) + 0.25f * Math.abs(taf4[p])
							+ 0.125f * taf7[p];
						//增加山脉区域
					if(lgtgmap.uplift[p]>0.0001f)
						map[p] += 16 * tafwarp[p]*lgtgmap.mountain[j][i] ;
					else map[p] += 2f * Math.abs(tafwarp[p]);
				}
			}

			// Each stratify pass gets its own copy so the unstratified heights remain in map for
			// the blends below.
			float[] mapstratify = map.clone();
			//再加层阶
			float[] mapstratifyTH = map.clone();
			Stratify.stratify(mapstratify, 4096, 4096, (int) areaseed);
			
			Stratify.stratifyTAIHANG(mapstratifyTH, 4096, 4096, (int) areaseed);

			for (int i = 0; i < 4096; i++) {
				for (int j = 0; j < 4096; j++) {
					// map is blended first, so the second line mixes mapstratifyTH with the
					// already stratified map, both weighted by mountain.
					int p=i * 4096 + j;
					//map = map*(1山脉-山脉) + mapstratify*山脉
					map[p] = map[p]*(1.0f-lgtgmap.mountain[j][i]) + mapstratify[p]*lgtgmap.mountain[j][i];
					//map = map*(1山脉-山脉) + mapstratifyTH*山脉
					mapstratifyTH[p] = map[p]*(1.0f-lgtgmap.mountain[j][i]) + mapstratifyTH[p]*lgtgmap.mountain[j][i];
					//map = map*(1taihang-taihang) + mapstratifyTH*taihang
					if(taihang[p]<0.0f) taihang[p]=0.0f;
					else if(taihang[p]<0.2f) taihang[p]*=5;
					else  taihang[p]=1.0f;
					// taihang has been clamped into a 0..1 weight: negative gives 0, values below
					// 0.2 are scaled by 5 (0.1 becomes 0.5, an even mix), 0.2 and above give 1.
					map[p] = map[p]*(1.0f-taihang[p]) + mapstratifyTH[p]*taihang[p];
				}
			}

			MAP mp = Thermal2.thermal2MT(map, rivermask, rivermap, 4096, 4096, 4);
			int size2 = 8;// 栅格块数
			float[] taf1 = MyUtil.genTerraPf(512, size2, size2, areax * 8, areaz * 8, true, 3);
			float[] taf2 = MyUtil.genTerraPf(256, size2 * 2, size2 * 2, areax * 16, areaz * 16, true, 3);
			float[] taf3 = MyUtil.genTerraPf(128, size2 * 4, size2 * 4, areax * 32, areaz * 32, true, 2);
			int[] upliftoutput=new int[4096 * 4096];
			for (int i = 0; i < taf1.length; i++) {
				// taf1 becomes 30 plus 30 times the summed noise; it is the target height where
				// continent is below 100.
				taf1[i] = 30 + 30 * (taf1[i] + 0.5f * taf2[i] + 0.25f * taf3[i]);
				// Height is the sum of the stone, soil and sediment layers from thermal2MT plus
				// 60.5.
				map[i] = mp.cells[i].stone_h + mp.cells[i].soil_h+mp.cells[i].sedi_h + 60.5f;
				// 250 - 100/(h-230) equals 240 at h = 240 and approaches 250 from below (280
				// becomes 248), so output stays under 250.
				if (map[i] > 240) {
					// 高于240的部分压缩到250以下
					map[i] = 250 - (100 / (map[i] - 230));
				}
				// 将城镇部分置为平地
				if (lgtgmap.continent[i] < 100) {
					// The blend weight is continent itself; river mask values under 100 there are
					// set to 50.
					map[i] = lgtgmap.continent[i] * taf1[i] + (1 - lgtgmap.continent[i]) * map[i];
					if (rivermask[i] < 100)
						rivermask[i] = 50;
				} else if(lgtgmap.uplift[i]>9e-05f){
					// upliftoutput is 100 only where continent is at least 100 and uplift exceeds
					// 9e-05, and 0 elsewhere.
					upliftoutput[i]=100;
				}
				
			}
			mp = null;
			int[] imap=new int[map.length];
			// Slope is computed from the truncated integer heights, the same values written to the
			// height PNG, so the two files agree.
			float[] fmapi=new float[map.length];
			for(int i=0;i<map.length;i++){
				imap[i]=(int)map[i];
				fmapi[i]=(float)imap[i];
			}
			float[] slope=Eroutil.calcslope(fmapi, 4096, 4096);
			int[] islope=new int[slope.length];
			for(int i=0;i<islope.length;i++){
				// Slope becomes a binary mask: 100 above 1.2, otherwise 0.
				if(slope[i]>1.2){
					islope[i]=100;
				}else{
					islope[i]=0;
				}
				
			}
			MyUtil.writeImageFromArray("slope.png", "png", islope,4096,4096);
			File seedDir=new File(DalvaVio.mod_dir + "\\" + String.valueOf(seed));
			// The seed directory must exist before any of the four writes below.
			if(!seedDir.exists()){
				seedDir.mkdirs();
			}
			String areaRiverName = DalvaVio.mod_dir + "\\" + String.valueOf(seed) + "\\" + String.valueOf(areax) + "_"
					+ String.valueOf(areaz) + ".river.png";
			String areaUpliftName = DalvaVio.mod_dir + "\\" + String.valueOf(seed) + "\\" + String.valueOf(areax) + "_"
					+ String.valueOf(areaz) + ".uplift.png";
			String areaSlopeName = DalvaVio.mod_dir + "\\" + String.valueOf(seed) + "\\" + String.valueOf(areax) + "_"
					+ String.valueOf(areaz) + ".slope.png";
			try {
				MyUtil.writeImageFromArray(areaRiverName, "png", rivermask,4096,4096);
				MyUtil.writeImageFromArray(areaUpliftName, "png", upliftoutput,4096,4096);
				MyUtil.writeImageFromArray(areaSlopeName, "png", islope,4096,4096);
				MyUtil.writeImageFromArray(areaFileName, "png", imap,4096,4096);
			} catch (Exception e) {
				e.printStackTrace();
				// A failure in an earlier write stops before the height file is written, so the
				// next call regenerates the whole area.
				return false;
			}
			lgtgmap = null;
			map=null;
		}
			// Runs after the lock is released, once the references to the large arrays have been
			// dropped.
			System.gc();
		return true;
		
	}

	public static void init() { // 初始化cache
		// 16777216 = 4096 * 4096, one byte per pixel of an area raster, with four slots per layer.
		areaheightmapcache = new byte[4][16777216];
		arearivercache = new byte[4][16777216];
		areaupliftcache = new byte[4][16777216];
		areaslopecache = new byte[4][16777216];
		table = new int[4][3];
		tableriver = new int[4][3];
		tableslope = new int[4][3];
		tableuplift = new int[4][3];
		// All rows start invalid and own slot i, matching the permutation rule on the tables.
		for (int i = 0; i < 4; i++) {
			table[i][0] = 0;
			table[i][2] = i;
			tableriver[i][0] = 0;
			tableriver[i][2] = i;
			tableuplift[i][0]=0;
			tableuplift[i][2]=i;
			tableslope[i][0]=0;
			tableslope[i][2]=i;
		}
	}
}
