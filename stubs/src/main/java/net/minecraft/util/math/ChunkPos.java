// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraft.util.math;

public class ChunkPos {
	public final int x, z;
	public ChunkPos(int x, int z) { this.x = x; this.z = z; }
	public int getXStart() { return x << 4; }
	public int getZStart() { return z << 4; }
}
