// Stand-in for Minecraft 1.21.1: the chunk a block is in (the stand-in keeps one per level, for its unsaved flag).
package net.minecraft.world.level.chunk;

public class LevelChunk {
    private boolean unsaved;

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }
}
