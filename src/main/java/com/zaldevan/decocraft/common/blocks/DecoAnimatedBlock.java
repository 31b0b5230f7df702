/*
 * A data-driven block whose settings come from a JSON entry and a BBModel. It faces one of four
 * horizontal directions and owns one AnimatedTileEntity at each position. A use click is resolved
 * in a fixed order: the crouching script, then the linked on_use script, then a pass when there is
 * no on_use, and otherwise the server cycles the animation on the clicked entity. Ticking is wired
 * only for the ANIMATED_TE type. The shape, shading and occlusion overrides keep the block from
 * darkening or hiding its neighbours.
 */
package com.zaldevan.decocraft.common.blocks;

import com.mojang.serialization.MapCodec;
import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.ModuleTileEntities;
import com.zaldevan.decocraft.common.tileentities.AnimatedTileEntity;
import com.zaldevan.decocraft.models.bbmodel.BBModel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;

/**
 * Animated block implementation with BlockEntity-based animation.
 * 
 * <p>Each block has its own {@link AnimatedTileEntity}, so multiple instances of the same
 * animated block can play different animations independently.</p>
 * 
 * <p><strong>Interaction Model</strong></p>
 * <ul>
 *   <li><strong>Regular use (no shift)</strong>: Cycles to the next animation, or runs the
 *   {@code script.on_use} trigger if it has a link</li>
 *   <li><strong>Shift + use</strong>: Executes {@code script.shift_on_use} trigger</li>
 * </ul>
 * 
 * <p><strong>Ticking</strong></p>
 * <p>{@link DecoAnimatedBlock#getTicker} provides the same ticker on both sides, where
 * {@link AnimatedTileEntity#tick()} advances the animation.</p>
 * 
 * @see AnimatedTileEntity
 */
public class DecoAnimatedBlock extends Block implements EntityBlock {
    /**
     * The unit codec throws whenever it is asked for an instance, so instances exist only through
     * the constructor, which needs a meta entry and a model.
     */
    public static final MapCodec<DecoAnimatedBlock> CODEC = MapCodec.unit(() -> {
        throw new UnsupportedOperationException("DecoAnimatedBlock cannot be created from codec");
    });

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /**
     * The JSON entry is read once for the properties (passable, lighting) and again on every use
     * or tool switch for its script.
     */
    public final JsonContainer.Entry meta;

    public final BBModel model;

    public DecoAnimatedBlock(JsonContainer.Entry meta, BBModel model) {
        super(getProperties(meta));
        this.meta = meta;
        this.model = model;
        // HORIZONTAL_FACING is already part of stateDefinition here, because the super constructor
        // calls createBlockStateDefinition below.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
    }

    /**
     * Passable entries get no collision, and all other entries get no occlusion. A lighting above
     * 0 gives every state that constant light level, while 0 or less keeps the default.
     */
    private static Properties getProperties(JsonContainer.Entry meta) {
        Properties settings;
        if (meta.passable) {
            settings = Properties.of().mapColor(MapColor.STONE)
                    .noCollission();
        } else {
            settings = Properties.of().mapColor(MapColor.STONE)
                    .noOcclusion();
        }
        if (meta.lighting > 0) {
            settings = settings.lightLevel(state -> meta.lighting);
        }
        return settings;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block faces back toward the placer; for example, a player looking north places it
        // facing south.
        return defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, context.getHorizontalDirection().getOpposite());
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The type is read from the deferred holder at call time, so this only works once
        // ANIMATED_TE has been registered.
        return new AnimatedTileEntity(ModuleTileEntities.ANIMATED_TE.get(), pos, state);
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public float getShadeBrightness(BlockState state, BlockGetter world, BlockPos pos) {
        // Returning full brightness keeps this block from shading its neighbours' faces.
        return 1.0f;
    }

    @Override
    public boolean useShapeForLightOcclusion(BlockState state) {
        return false;
    }

    @Override
    public VoxelShape getOcclusionShape(BlockState state, BlockGetter world, BlockPos pos) {
        // An empty occlusion shape keeps the faces of adjacent blocks from being culled behind
        // this model.
        return Shapes.empty();
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // With ENTITYBLOCK_ANIMATED the block draws no baked model, so what is shown comes from
        // the block entity's renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /**
     * A crouching player whose entry has no shift_on_use falls through to the checks below, so
     * such a player can still trigger the linked on_use script or cycle the animation.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Shift + use: execute script shift_on_use trigger
        if (player.isCrouching() && meta.script != null && meta.script.shift_on_use != null) {
            // The script runs on both the client and the server, and each side returns its own
            // sidedSuccess result.
            DecocraftBlock.script(level, pos, state, meta.script.shift_on_use);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        
        // Handle link-based script execution
        if (!player.isCrouching() && meta.script != null && meta.script.on_use != null && meta.script.on_use.link != null) {
            DecocraftBlock.script(level, pos, state, meta.script.on_use);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        
        // PASS leaves the click unhandled when there is no on_use script; this also covers a null
        // script.
        if (meta.script == null || meta.script.on_use == null) {
            return InteractionResult.PASS;
        }
        
        // Only the server advances the animation, and the client just reports SUCCESS.
        if (!level.isClientSide) {
            // Server: advance animation on clicked block
            net.minecraft.world.level.block.entity.BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof AnimatedTileEntity animatedTileEntity) {
                animatedTileEntity.cycleAnimation();
            }
        }
        
        return level.isClientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    @Nullable
    @Override
    public <T extends net.minecraft.world.level.block.entity.BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The ticker calls tick() for every AnimatedTileEntity on both sides; for any other type,
        // checkType returns null and nothing ticks.
        return checkType(type, ModuleTileEntities.ANIMATED_TE.get(), (lvl, pos, st, te) -> te.tick());
    }

    private static <E extends net.minecraft.world.level.block.entity.BlockEntity, A extends net.minecraft.world.level.block.entity.BlockEntity>
    BlockEntityTicker<A> checkType(BlockEntityType<A> givenType, BlockEntityType<E> expectedType, BlockEntityTicker<E> ticker) {
        // The cast holds because the identity check proves that A and E are the same registered
        // type.
        return expectedType == givenType ? (BlockEntityTicker<A>) ticker : null;
    }

    /**
     * Runs the tool_modelswitch script when one is present, and otherwise does nothing.
     */
    public void onToolModelSwitch(BlockState state, Level level, BlockPos pos) {
        if (meta != null && meta.script != null && meta.script.tool_modelswitch != null) {
            DecocraftBlock.script(level, pos, state, meta.script.tool_modelswitch);
        }
    }
}
