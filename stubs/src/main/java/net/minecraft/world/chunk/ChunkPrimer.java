// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraft.world.chunk;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;

public class ChunkPrimer implements IChunk {
	private final ChunkPos pos;
	private final BlockState[] blocks = new BlockState[16 * 256 * 16]; // null is air
	public ChunkPrimer(ChunkPos pos) { this.pos = pos; }
	private static int index(BlockPos p) { return ((p.getX() & 15) * 16 + (p.getZ() & 15)) * 256 + p.getY(); }
	@Override
	public ChunkPos getPos() { return pos; }
	@Override
	public void setBlockState(BlockPos pos, BlockState state, boolean isMoving) { blocks[index(pos)] = state; }
	public BlockState getBlockState(BlockPos pos) { return blocks[index(pos)]; }
}
