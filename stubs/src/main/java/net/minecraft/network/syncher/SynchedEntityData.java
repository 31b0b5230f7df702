// Stand-in for Minecraft 1.21.1: an entity's synched data; the mod defines none, so it only holds its owner.
package net.minecraft.network.syncher;

public class SynchedEntityData {
    private final SyncedDataHolder entity;

    private SynchedEntityData(SyncedDataHolder entity) {
        this.entity = entity;
    }

    public static class Builder {
        private final SyncedDataHolder entity;

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(entity);
        }
    }
}
