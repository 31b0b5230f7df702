/*
 * Defines a decorative block whose behaviour comes from a JSON metadata entry and a BBModel. The
 * entry sets collision and light level, and it holds scripted actions for use, crouching use,
 * placement, removal and tool model switches. The script method sends each action to the link,
 * sound and animation handlers, and a link swaps in another registered block while carrying
 * storage items across. Hit boxes are parsed once for each model, scale and shape combination into
 * a static cache, and the facing then picks one of up to four shapes. A block entity and ticker
 * exist only when the script has a trigger, on_use or particles.
 */
package com.zaldevan.decocraft.common.blocks;

import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.ModuleBlocks;
import com.zaldevan.decocraft.common.ModuleSounds;
import com.zaldevan.decocraft.common.ModuleTileEntities;
import com.zaldevan.decocraft.common.tileentities.AnimatedTileEntity;
import com.zaldevan.decocraft.common.tileentities.DecoStorageTileEntity;
import com.zaldevan.decocraft.common.tileentities.DecocraftTileEntity;
import com.zaldevan.decocraft.models.bbmodel.BBHitBox;
import com.zaldevan.decocraft.models.bbmodel.BBModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

public class DecocraftBlock extends Block implements EntityBlock {

    /**
     * Shared by every instance, so blocks with the same model, scale and shape reuse one parsed
     * array; keys are built in parseHitBox.
     */
    private static final Map<String, VoxelShape[]> CACHE_HIT_BOXES = Collections.synchronizedMap(new HashMap<>());

    public final JsonContainer.Entry meta;
    public final BBModel model;

    /**
     * Null until first requested; entries are ordered north, south, east, west as read by
     * getShape.
     */
    private VoxelShape shape[];

    public DecocraftBlock(final JsonContainer.Entry meta, final BBModel model) {
        // Properties must be computed statically because they are needed before the instance
        // fields exist.
        super(getProperties(meta));
        this.meta = meta;
        this.model = model;

        this.registerDefaultState(this.stateDefinition.any().setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    /**
     * Passable entries lose collision, others keep it but stop occluding; a positive lighting
     * value gives every state that constant light level.
     */
    private static BlockBehaviour.Properties getProperties(final JsonContainer.Entry meta) {
        BlockBehaviour.Properties settings;
        if (meta.passable) {
            settings = BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE).noCollission();
        } else {
            settings = BlockBehaviour.Properties.of()
                            .mapColor(MapColor.STONE).noOcclusion();
        }

        if (meta.lighting > 0) {
            settings = settings.lightLevel((s) -> meta.lighting);
        }

        return settings;
    }

    /**
     * A null action does nothing. Steps run in a fixed order, so after a link swap the sound and
     * animation steps see the new block entity at the position while still receiving the old
     * state. Storage runs only for exactly two values.
     */
    public static void script(
            final Level level, final BlockPos blockPos, final BlockState blockState,
            final JsonContainer.Action action) {
        if (action != null) {
            if (action.link != null) scriptLink(level, blockPos, blockState, action.link);
            if (action.sound != null) scriptSound(level, blockPos, blockState, action.sound);
            if (action.animations != null) scriptAnimations(level, blockPos, blockState, action.animations);
            if (action.storage != null && action.storage.length == 2) scriptStorage(level, blockPos, blockState, action.storage);
        }
    }

    public static void scriptStorage(
            final Level level, final BlockPos blockPos, final BlockState blockState,
            final int[] storage) {}

    /**
     * Null or empty links are ignored, and a name missing from DECOBLOCKS is only logged.
     */
    public static void scriptLink(
            final Level level, final BlockPos blockPos, final BlockState blockState,
            final String link) {
        if (link != null && !link.isEmpty()) {
            final Block targetBlock = ModuleBlocks.DECOBLOCKS.get(link);
            if (targetBlock != null) {
                // Queue items with configuration
                record SavedContainer(NonNullList<ItemStack> items, int width, int height) {}
                SavedContainer savedCon = null;
                if (!level.isClientSide) {
                    // Search the inventory where the stuff is saved
                    int saveWidth = 3;
                    int saveHeight = 6;
                    NonNullList<ItemStack> saveItems = null;
                    if (level.getBlockEntity(blockPos) instanceof DecoStorageTileEntity oldStorage) {
                        saveItems = NonNullList.withSize(oldStorage.getContainerSize(), ItemStack.EMPTY);
                        for (int i = 0; i < oldStorage.getContainerSize(); i++) {
                            // Copies are taken so the stacks outlive the old entity, which
                            // setBlock discards.
                            saveItems.set(i, oldStorage.getItem(i).copy());
                        }
                        saveWidth = oldStorage.getWidth();
                        saveHeight = oldStorage.getHeight();
                    }
                    // Save the items if they exist
                    if (saveItems != null) {
                        savedCon = new SavedContainer(saveItems, saveWidth, saveHeight);
                    }
                }

                // The swapping mark covers only the setBlock call and is cleared right after it.
                DecoStorageTileEntity.markSwapping(blockPos);

                // Swap the block
                final Direction facing = blockState.getValue(BlockStateProperties.HORIZONTAL_FACING);
                final BlockState state = targetBlock.defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
                // Flag 10 combines UPDATE_CLIENTS (2) and UPDATE_IMMEDIATE (8), so clients are
                // told without notifying neighbours.
                level.setBlock(blockPos, state, 10);
                
                DecoStorageTileEntity.clearSwapping(blockPos);

                // Re-assign items and save data; drop those the new block has no slot for
                if (!level.isClientSide && savedCon != null) {
                    BlockEntity newEntity = level.getBlockEntity(blockPos);
                    // Manually create the entity if missing
                    if (!(newEntity instanceof DecoStorageTileEntity) && targetBlock instanceof DecoStorageBlock) {
                        final DecoStorageTileEntity storageEntity = new DecoStorageTileEntity(
                                blockPos, state, savedCon.width, savedCon.height);
                        level.setBlockEntity(storageEntity);
                        newEntity = storageEntity;
                    }

                    if (newEntity instanceof DecoStorageTileEntity newStorage) {
                        for (int i = 0; i < Math.min(savedCon.items.size(), newStorage.getContainerSize()); i++) {
                            // set returns the previous stack and leaves EMPTY behind, so moved
                            // slots are cleared from the saved list. With 18 saved stacks and 9
                            // new slots, slots 0 to 8 move and 9 to 17 stay for dropping.
                            newStorage.setItem(i, savedCon.items.set(i, ItemStack.EMPTY));
                        }
                        // Set changed to sync after the item transfer
                        newStorage.setChanged();
                        level.sendBlockUpdated(blockPos, state, state, Block.UPDATE_ALL);
                    }
                    // Drops whatever was not moved, which is every stack when the new entity is
                    // not a storage entity.
                    Containers.dropContents(level, blockPos, savedCon.items);
                }
            } else {
                System.err.println("Block not found for link: " + link);
            }
        }
    }

    public static void scriptSound(
            final Level level, final BlockPos blockPos, final BlockState blockState,
            final String sound) {
        if (sound != null && !sound.isEmpty()) {
            SoundEvent soundEvent = ModuleSounds.SOUNDS.get(sound);
            if (soundEvent != null) {
                // Plays at volume and pitch 1 in the block category; unknown names are logged with
                // the available keys.
                level.playSound(null, blockPos, soundEvent, SoundSource.BLOCKS, 1.0f, 1.0f);
            } else {
                System.err.println("Sound not found: " + sound + ". Available sounds: " + ModuleSounds.SOUNDS.keySet());
            }
        }
    }

    public static void scriptAnimations(
            final Level level,
            final BlockPos blockPos,
            final BlockState blockState,
            final List<JsonContainer.Animation> animations) {
        // Runs only on the server and only for animated entities. Objects.equals lets a null from
        // match a null current name. With current "closed" and transitions closed→open and
        // open→closed, the first match sets "open" and the update syncs clients.
        if (!level.isClientSide && level.getBlockEntity(blockPos) instanceof AnimatedTileEntity animated) {
            // Move along the first transition from the current animation
            animations.stream().filter(a -> Objects.equals(a.from, animated.getAnimationName())).findFirst()
                    .ifPresent(a -> {
                        animated.setAnimationName(a.to);
                        level.sendBlockUpdated(blockPos, blockState, blockState, Block.UPDATE_ALL);
                    });
        }
    }

    /**
     * Makes the block ignore things like lighting of the surroundings or occluders.
     * All DecoBlocks should handle these factors themselves if needed.
     */
    @Override
    @OnlyIn(Dist.CLIENT)
    public float getShadeBrightness(
            final BlockState state,
            final BlockGetter levelReader,
            final BlockPos blockPos) {
        return 1.0f;
    }

    /**
     * This prevents this block from casting shadows
     */
    @Override
    public boolean useShapeForLightOcclusion(
            final BlockState state) {
        return false;
    }

    /**
     * Prevents occlusion as the blocks are of a non full size.
     */
    @Override
    public VoxelShape getOcclusionShape(
            final BlockState state,
            final BlockGetter level, final BlockPos pos) {
        return Shapes.empty();
    }

    private VoxelShape[] parseHitBox(
            final JsonContainer.Entry meta,
            final BBModel model) {
        // Without meta or a model name the block uses one full cube, which getShape serves for
        // north and falls back to for the other facings.
        if (meta == null || meta.model == null) return new VoxelShape[] { Shapes.block() };

        //Generate cache key from meta data
        final String cacheKey = meta.model + "_"
                + (meta.scale != 0.0f ? meta.scale : 1.0f) + "_"
                + (meta.shape != null ? meta.shape : "default");

        if (!CACHE_HIT_BOXES.containsKey(cacheKey)) {
            BBModel hitboxModel = model;
            if (meta.shape != null) {
                // An unregistered shape name falls back to the block's own model, though the key
                // still carries that shape name.
                final BBModel customShape = ModuleBlocks.MAT_TO_BB_MODEL.get(meta.shape);
                if (customShape != null) {
                    hitboxModel = customShape;
                }
            }
            final float scale = meta.scale != 0.0f ? meta.scale : 1.0f;
            CACHE_HIT_BOXES.put(cacheKey, BBHitBox.parse(scale, hitboxModel));
        }

        return CACHE_HIT_BOXES.get(cacheKey);
    }

    @Override
    protected void createBlockStateDefinition(
            final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(
            final BlockPlaceContext blockPlaceContext) {
        // Facing is opposite the player's horizontal look direction, so the front faces the
        // player.
        return this.defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, blockPlaceContext.getHorizontalDirection().getOpposite());
    }

    @Override
    public long getSeed(
            final BlockState blockState,
            final BlockPos blockPos) {
        // The seed depends only on position, so identical states at different positions get
        // different seeds.
        return BlockPos.asLong(blockPos.getX(), blockPos.getY(), blockPos.getZ());
    }

    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape getShape(
            final BlockState blockState,
            final BlockGetter blockGetter,
            final BlockPos blockPos,
            final CollisionContext collisionContext) {

        // Lazily parse the hit boxes on first use
        if (shape == null) {
            // A null result leaves the field null, so parsing is retried on the next call.
            shape = parseHitBox(meta, model);
            if (shape == null) return Shapes.block();
        }

        final Direction direction = blockState.getValue(BlockStateProperties.HORIZONTAL_FACING);
        switch (direction) {
            // Arrays shorter than four fall back to a full cube for the missing facings; a
            // one-entry array gives the real shape only for north.
            case NORTH: return shape.length > 0 ? shape[0] : Shapes.block();
            case SOUTH: return shape.length > 1 ? shape[1] : Shapes.block();
            case EAST:  return shape.length > 2 ? shape[2] : Shapes.block();
            case WEST:  return shape.length > 3 ? shape[3] : Shapes.block();
            default:    return shape.length > 0 ? shape[0] : Shapes.block();
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState blockState, Level level, BlockPos blockPos, Player player,
            BlockHitResult blockHitResult) {
        // Crouching runs shift_on_use; otherwise on_use runs, and both report success on each
        // side. Without a matching action the interaction passes.
        if (player.isCrouching() && meta.script != null && meta.script.shift_on_use != null) {
            script(level, blockPos, blockState, meta.script.shift_on_use);
            return InteractionResult.sidedSuccess(level.isClientSide);
        } else if (!player.isCrouching() && meta.script != null && meta.script.on_use != null) {
            // A two-value storage action opens the block entity's menu on the server before the
            // script runs, so any link swap happens after opening.
            if (meta.script.on_use.storage != null && meta.script.on_use.storage.length == 2) {
                if (!level.isClientSide) {
                    final BlockEntity blockEntity = level.getBlockEntity(blockPos);
                    if (blockEntity instanceof Container) {
                        // Any Container block entity is cast to MenuProvider here.
                        player.openMenu((MenuProvider) blockEntity);
                    }
                }
            }
            script(level, blockPos, blockState, meta.script.on_use);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void onPlace(BlockState blockState, Level level, BlockPos blockPos, BlockState oldState, boolean notify) {
        // script tolerates a null added action.
        if (meta != null && meta.script != null) script(level, blockPos, blockState, meta.script.added);
    }

    @Override
    public void onRemove(BlockState blockstate, Level world, BlockPos blockPos, BlockState newState, boolean isPlacing) {
        // The parent removal runs first, then the removed action with the old state.
        super.onRemove(blockstate, world, blockPos, newState, isPlacing);

        if (meta != null && meta.script != null) script(world, blockPos, blockstate, meta.script.removed);
    }

    @Override
    public RenderShape getRenderShape(final BlockState blockState) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(final BlockPos blockPos, final BlockState blockState) {
        // The condition matches getTicker's, so a ticker is returned exactly when this creates a
        // DecocraftTileEntity.
        if (meta.script != null && (meta.script.trigger != null
                || meta.script.on_use != null
                || meta.script.particles != null)) {
            return new DecocraftTileEntity(ModuleTileEntities.DECOCRAFT.get(), blockPos, blockState);

        } else {
            return null;

        }
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(
            final Level level,
            final BlockState state,
            final BlockEntityType<T> type) {
        if (meta.script != null && (meta.script.trigger != null
                || meta.script.on_use != null
                || meta.script.particles != null)) {
            return checkType(type, ModuleTileEntities.DECOCRAFT.get(), DecocraftTileEntity::tick);

        } else {
            return null;
        }
    }

    @Nullable
    protected static <E extends BlockEntity, A extends BlockEntity> BlockEntityTicker<A> checkType(
            final BlockEntityType<A> givenType,
            final BlockEntityType<E> expectedType,
            final BlockEntityTicker<E> ticker) {
        // Types are compared by reference; the cast holds because both are the same type object.
        return expectedType == givenType ? (BlockEntityTicker<A>) ticker : null;
    }

    /**
     * Narrower than newBlockEntity: only a trigger counts here.
     */
    public boolean hasTileEntity(final BlockState state) {
        return (meta != null && meta.script != null && meta.script.trigger != null);
    }

    /**
     * Unlike the state-based getShape, this returns whatever parseHitBox produced with no
     * full-cube fallback.
     */
    public VoxelShape[] getShape() {
        if (shape == null) {
            shape = parseHitBox(meta, model);
        }
        return shape;
    }

    public void onToolModelSwitch(BlockState state, Level level, BlockPos pos) {
        if (meta != null && meta.script != null) {
            // script tolerates a null tool_modelswitch action.
            script(level, pos, state, meta.script.tool_modelswitch);
        }
    }
}
