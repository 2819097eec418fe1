package dalvavio.wanggeqinshi;

/** Layered grid: one cell per map entry, row-major. */
public class MAP {
	public Cell[] cells;

	public static class Cell {
		public float stone_h, soil_h, sedi_h;
	}
}
