/*
 * Runs a decorative block's timed script trigger and its client-side particle effects, using the
 * JSON metadata entry of its block. The constructors copy the script counter and the flipbook
 * frame time out of that entry. Each tick counts the counter down and calls DecocraftBlock.script
 * when it reaches zero, then reloads it. spawnParticles places particles at named model locators,
 * rotated to the block's horizontal facing. Counter, frame and lit state persist through NBT, and
 * the same tag feeds the client update packet.
 */
package com.zaldevan.decocraft.common.tileentities;

import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.ModuleParticleTypes;
import com.zaldevan.decocraft.common.ModuleTileEntities;
import com.zaldevan.decocraft.common.blocks.DecocraftBlock;
import com.zaldevan.decocraft.models.bbmodel.BBModel;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts;
import com.badlogic.gdx.math.Vector3;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class DecocraftTileEntity extends BlockEntity {
    // --- 定数 ---
    private static final String NBT_COUNTER = "counter";
    private static final String NBT_FRAMETIME = "frametime";
    private static final String NBT_CURRENT_FRAME = "currentFrame";
    private static final String NBT_FRAME_TIMER = "frameTimer";
    private static final String NBT_LIT = "lit";

    // --- フィールド ---
    public final JsonContainer.Entry meta;
    private int counter;
    private int frametime;
    private boolean lit = true;
    private int currentFrame = 0;
    private int frameTimer = 0;

    // --- コンストラクタ ---

    /**
     * ブロックのメタデータから初期化するコンストラクタ
     */
    public DecocraftTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // A null type falls back to the registered DECOCRAFT type.
        super(type != null ? type : ModuleTileEntities.DECOCRAFT.get(), pos, state);

        if (state.getBlock() instanceof DecocraftBlock decocraftBlock) {
            this.meta = decocraftBlock.meta;
            // A value of -1 switches off the script countdown in tick; it is used whenever the
            // block has no metadata or no script section.
            this.counter = (meta != null && meta.script != null) ? meta.script.counter : -1;
            this.frametime = (meta != null && meta.flipbook != null) ? meta.flipbook.frametime : -1;
        } else {
            // Blocks that are not a DecocraftBlock get no metadata, so both tick steps do nothing
            // for them.
            this.meta = null;
            this.counter = -1;
            this.frametime = -1;
        }
    }

    /**
     * 明示的なメタデータを渡すパターン
     */
    public DecocraftTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, JsonContainer.Entry meta) {
        // Unlike the other constructors, this one leaves counter and frametime at -1 even when
        // meta has a script, so the countdown only starts if loaded NBT supplies a counter.
        super(type, pos, state);
        this.meta = meta;
        this.counter = -1;
        this.frametime = -1;
    }

    /**
     * メタデータのみから生成する（位置は原点、ブロック状態なし）
     */
    public DecocraftTileEntity(JsonContainer.Entry meta) {
        // Builds an entity not tied to a placed block, with origin position and no block state;
        // counter and frametime come from meta when it is present.
        super(ModuleTileEntities.DECOCRAFT.get(), BlockPos.ZERO, null);
        if (meta != null) {
            this.meta = meta;
            this.counter = meta.script != null ? meta.script.counter : -1;
            this.frametime = meta.flipbook != null ? meta.flipbook.frametime : -1;
        } else {
            this.meta = null;
            this.counter = -1;
            this.frametime = -1;
        }
    }

    // --- Tick & Logic ---

    public static void tick(Level world, BlockPos pos, BlockState state, DecocraftTileEntity blockEntity) {
        // Static adapter with the level, position, state and entity parameters of a block entity
        // ticker; only the entity argument is used, because the instance already holds the rest.
        blockEntity.tick();
    }

    private void tick() {
        // 1. スクリプトカウンターの処理
        if (counter >= 0) {
            // Counts down once per tick. With a script counter of 20, the trigger fires on every
            // 20th tick and the counter goes back to 20; a negative value skips this block
            // entirely.
            counter--;
            if (counter == 0) {
                counter = meta.script.counter;
                DecocraftBlock.script(getLevel(), getBlockPos(), getBlockState(), meta.script.trigger);
            }
        }
        
        // 2. パーティクル生成（クライアント側）
        spawnParticles();
    }
    

    /**
     * モデルのロケーターからパーティクルを生成する。
     * JSONメタデータのparticles設定に基づき、対応するロケーター位置にパーティクルを出す。
     * ロケーター名はJSONのキーから推測する（例: "bubble" → "particle_bubble"）。
     */
    private void spawnParticles() {
        // Particles are only visual, so this runs on the client level and returns on the server or
        // before the entity has a level.
        if (level == null || !level.isClientSide) return;
        if (meta == null || meta.script == null || meta.script.particles == null) return;

        BBModel model = null;
        if (getBlockState().getBlock() instanceof DecocraftBlock dc) {
            model = dc.model;
        }
        // Particle positions come from the locators of the block's BBModel; with no locators there
        // is nowhere to emit from.
        if (model == null || model.locators == null || model.locators.isEmpty()) return;

        BlockState state = getBlockState();
        // A block without a horizontal facing property is treated as facing north, which leaves
        // locator coordinates unrotated.
        Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;

        for (Map.Entry<String, JsonContainer.Particle> entry : meta.script.particles.entrySet()) {
            String locatorName = entry.getKey();
            JsonContainer.Particle particle = entry.getValue();

            // 1. ロケーター検索 (名前そのもの、または "particle_" 接頭辞付きで検索)
            BBModelParts.Locator locator = model.locators.get(locatorName);
            if (locator == null) {
                locator = model.locators.get("particle_" + locatorName);
            }

            if (locator != null && locator.position != null) {
                // 2. ディレイ処理 (delay ティックごとに1回だけ生成)
                if (particle.delay > 0 && level.getGameTime() % particle.delay != 0) continue;

                // 3. パーティクルタイプ取得
                ParticleOptions particleType = getParticleFromName(particle.name);
                // A name the lookup does not recognise yields null, and only that particle entry
                // is skipped for this tick.
                if (particleType == null) continue;

                // 4. 座標変換と生成
                Vector3 transformedPos = transformPosition(locator.position, facing);
                // Locator coordinates are in sixteenths of a block, centred on the block in x and
                // z but measured from its floor in y. For example, a locator at (4, 8, 2) facing
                // east becomes (-2, 8, 4), which gives x + 0.375, y + 0.5 and z + 0.75.
                double x = worldPosition.getX() + 0.5 + transformedPos.x / 16.0;
                double y = worldPosition.getY() + transformedPos.y / 16.0;
                double z = worldPosition.getZ() + 0.5 + transformedPos.z / 16.0;

                // 5. 速度設定
                double vx = particle.vx;
                double vy = particle.vy;
                double vz = particle.vz;
                
                // 落下する水のパーティクルで速度が0の場合に適用
                if (vx == 0 && vy == 0 && vz == 0 && particle.name != null && particle.name.contains("falling_water")) {
                    // The check matches any name containing falling_water, including
                    // decocraft:falling_water_random. It adds a slow downward drift only when the
                    // JSON left all three velocities at zero.
                    vy = -0.05;
                }

                level.addParticle(particleType, x, y, z, vx, vy, vz);
            }
        }
    }
    
    /**
     * Rotates a model-space offset about the vertical axis: south turns it half way round, east
     * and west turn it a quarter turn in opposite directions, and north or any other direction
     * leaves it unchanged. A null position maps to the origin.
     */
    private Vector3 transformPosition(Vector3 pos, Direction facing) {
        if (pos == null) return new Vector3(0, 0, 0);
        float x = pos.x, y = pos.y, z = pos.z;

        return switch (facing) {
            case SOUTH -> new Vector3(-x, y, -z);
            case EAST -> new Vector3(-z, y, x);
            case WEST -> new Vector3(z, y, -x);
            default -> new Vector3(x, y, z);
        };
    }

    /**
     * 文字列からパーティクルタイプを取得する
     * 自作パーティクル(decocraft:) をここで判定してModuleParticleTypesを返す
     */
    private ParticleOptions getParticleFromName(String name) {
        if (name == null) return null;
        
        // 1. カスタムパーティクルの判定
        if (name.startsWith("decocraft:") || name.startsWith("decocraft_nature:")) {
            // "decocraft:" または "decocraft_nature:" の後ろを取得
            String path = name.startsWith("decocraft_nature:")
                    ? name.substring("decocraft_nature:".length())
                    : name.substring("decocraft:".length());
            
            // decocraft_nature:smoke_small and decocraft:smoke_small both reduce to smoke_small,
            // so the two namespaces share one table of custom particle types.
            return switch (path) {
                case "falling_water_random" -> ModuleParticleTypes.FALLING_WATER.get();
                case "smoke_normal" -> ModuleParticleTypes.SMOKE_NORMAL.get();
                case "smoke_small" -> ModuleParticleTypes.SMOKE_SMALL.get();
                case "flame_normal" -> ModuleParticleTypes.FLAME_NORMAL.get();
                case "flame_small" -> ModuleParticleTypes.FLAME_SMALL.get();
                default -> null;
            };
        }

        // 2. バニラパーティクルの判定
        if (name.startsWith("minecraft:")) {
            String path = name.substring("minecraft:".length());
            // Only the four listed vanilla types are accepted; any other minecraft: name returns
            // null, as do names with no recognised prefix.
            return switch (path) {
                case "splash" -> ParticleTypes.SPLASH;
                case "bubble" -> ParticleTypes.BUBBLE;
                case "dripping_water" -> ParticleTypes.DRIPPING_WATER;
                case "falling_water" -> ParticleTypes.FALLING_WATER;
                default -> null;
            };
        }

        return null;
    }

    // --- NBT / Sync ---

    @Override
    protected void loadAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        super.loadAdditional(nbt, registryLookup);
        // Each field is overwritten only when its key is present, so a tag missing a key keeps the
        // constructor value, such as the counter taken from metadata.
        if (nbt.contains(NBT_COUNTER)) this.counter = nbt.getInt(NBT_COUNTER);
        if (nbt.contains(NBT_FRAMETIME)) this.frametime = nbt.getInt(NBT_FRAMETIME);
        if (nbt.contains(NBT_CURRENT_FRAME)) this.currentFrame = nbt.getInt(NBT_CURRENT_FRAME);
        if (nbt.contains(NBT_FRAME_TIMER)) this.frameTimer = nbt.getInt(NBT_FRAME_TIMER);
        if (nbt.contains(NBT_LIT)) this.lit = nbt.getBoolean(NBT_LIT);
    }

    @Override
    protected void saveAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        super.saveAdditional(nbt, registryLookup);
        // All five values are always written, including -1 for a switched-off counter, so a reload
        // restores that state instead of taking the counter from metadata again.
        nbt.putInt(NBT_COUNTER, counter);
        nbt.putInt(NBT_FRAMETIME, frametime);
        nbt.putInt(NBT_CURRENT_FRAME, currentFrame);
        nbt.putInt(NBT_FRAME_TIMER, frameTimer);
        nbt.putBoolean(NBT_LIT, lit);
    }

    // Getters / Setters

    public int getCurrentFrame() { return currentFrame; }
    public boolean isLit() { return lit; }
    /**
     * Only changes the field; nothing here marks the entity as changed or resends it to clients.
     */
    public void setLit(boolean lit) { this.lit = lit; }

    private void syncToClients() {
        if (getLevel() instanceof ServerLevel serverWorld) {
            // Marks this position in the server chunk source so the block is sent again to players
            // tracking the chunk; on a client level nothing happens.
            serverWorld.getChunkSource().blockChanged(getBlockPos());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registryLookup) {
        // The client update tag is the saved data without the id and position metadata, so clients
        // see counter, frame and lit exactly as they are saved.
        return this.saveWithoutMetadata(registryLookup);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
