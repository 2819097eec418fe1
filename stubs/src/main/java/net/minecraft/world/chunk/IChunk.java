// Stand-in for the Minecraft/Forge class of this name, written for this project's runs.
package net.minecraft.world.chunk;

import net.minecraft.block.BlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.ChunkPos;

public interface IChunk {
	ChunkPos getPos();
	void setBlockState(BlockPos pos, BlockState state, boolean isMoving);
}
