/*
 * Block item for the mod's decorative blocks. The constructor precomputes a crafting colour and a
 * material cost from the block, and the getters expose them. For a DecoWaterBlock, use places the
 * block on top of water, and canPlace sends every placement check through canPlaceWaterBlock.
 * Every other block keeps the inherited BlockItem behaviour.
 */
package com.zaldevan.decocraft.common.items;

import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.blocks.DecoWaterBlock;
import com.zaldevan.decocraft.common.blocks.DecocraftBlock;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DecoBlockItem extends BlockItem {
    /**
     * Top of the colour scale: a crafting_color component of 100 becomes 32, and 50 becomes 16.
     */
    private static final float CRAFTING_SCALE = 32.0f;
    /**
     * These start at -1 until the constructor sets them. A colour channel can stay -1, but
     * material always ends between 1 and 10.
     */
    private int material = -1;
    private int red = -1;
    private int green = -1;
    private int blue = -1;

    public DecoBlockItem(Block block, Item.Properties settings) {
        super(block, settings);
        JsonContainer.Entry meta = null;

        // Look up the "meta" field reflectively along the block's class hierarchy
        try {
            Field metaField = null;
            // The walk starts at the block's runtime class and climbs superclasses, so a meta
            // field declared on any ancestor is found. It stops at the first class that declares
            // one, or when the chain runs out.
            Class<?> currentClass = block.getClass();

            while (currentClass != null && metaField == null) {
                try {
                    metaField = currentClass.getDeclaredField("meta");
                } catch (NoSuchFieldException e1) {
                    currentClass = currentClass.getSuperclass();
                }
            }

            if (metaField != null) {
                // Access checks are lifted so that a private field can be read. Any reflection
                // failure, or a value that is not a JsonContainer.Entry, leaves meta null and
                // gives the defaults below.
                metaField.setAccessible(true);
                Object metaObj = metaField.get(block);
                if (metaObj instanceof JsonContainer.Entry) {
                    meta = (JsonContainer.Entry) metaObj;
                }
            }
        } catch (Exception e) {
        }

        if (meta == null) {
            this.red = -1;
            this.green = -1;
            this.blue = -1;
            this.material = 1;
            return;
        }

        if (meta != null) {
            // All three components must be non-negative, otherwise all three channels stay -1.
            // Example: (100, 50, 0) gives red 32, green 16 and blue 0.
            if (meta.crafting_color[0] >= 0 && meta.crafting_color[1] >= 0 && meta.crafting_color[2] >= 0) {
                this.red = Math.round(meta.crafting_color[0] / 100.f * CRAFTING_SCALE);
                this.green = Math.round(meta.crafting_color[1] / 100.f * CRAFTING_SCALE);
                this.blue = Math.round(meta.crafting_color[2] / 100.f * CRAFTING_SCALE);
            }
        }

        if (block instanceof DecocraftBlock decoblock) {
            try {
                AABB bounds = decoblock.getShape()[0].bounds();
                // Material is the volume of the first shape's bounding box, rounded up and clamped
                // to 1..10. Example: a box of 2 by 1 by 1.5 gives 3.0, so material 3. A half slab
                // of 0.5 rounds up to 1, and a 3x3x3 box gives 27, which is capped to 10.
                this.material = Math.min(Math.max((int) Math.ceil((bounds.maxX - bounds.minX) * (bounds.maxY - bounds.minY) * (bounds.maxZ - bounds.minZ)), 1), 10);
            } catch (UnsupportedOperationException e) {
                this.material = 1;
            }
        } else {
            this.material = 1;
        }
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int getMaterial() {
        return material;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level world, Player player, InteractionHand hand) {
        if (!(getBlock() instanceof DecoWaterBlock)) {
            return super.use(world, player, hand);
        }

        ItemStack itemStack = player.getItemInHand(hand);
        // SOURCE_ONLY makes the ray stop on water source blocks instead of passing through to the
        // floor.
        HitResult hitResult = getPlayerPOVHitResult(world, player, ClipContext.Fluid.SOURCE_ONLY);

        if (hitResult.getType() == HitResult.Type.MISS) {
            return InteractionResultHolder.pass(itemStack);
        }

        if (hitResult.getType() == HitResult.Type.BLOCK) {
            BlockHitResult blockHitResult = (BlockHitResult) hitResult;
            BlockPos pos = blockHitResult.getBlockPos();

            if (world.getBlockState(pos).is(Blocks.WATER) || world.getFluidState(pos).is(Fluids.WATER)) {
                // Find the surface of the water
                BlockPos surfacePos = pos;
                // Climbs the water column, so clicking the bottom of three stacked water blocks
                // places at the fourth position.
                while (world.getBlockState(surfacePos.above()).is(Blocks.WATER)) {
                    surfacePos = surfacePos.above();
                }
                // Allow placement at surface level
                BlockPos placePos = surfacePos.above();

                if (world.getBlockState(placePos).isAir() || world.getBlockState(placePos).canBeReplaced()) {
                    // Create a custom placement context for the water surface
                    BlockPlaceContext placementContext = new BlockPlaceContext(
                            player, hand, itemStack,
                            new BlockHitResult(
                                    Vec3.atCenterOf(placePos),
                                    Direction.UP,
                                    placePos,
                                    false
                            )
                    );

                    // place checks canPlace with this context, and canPlaceWaterBlock accepts an
                    // air position whose block below is water.
                    InteractionResult result = this.place(placementContext);
                    if (result.consumesAction()) {
                        return InteractionResultHolder.success(itemStack);
                    }
                }
            }
        }

        // A non-water hit, an occupied spot above the surface or a failed placement all fall back
        // to the inherited use.
        return super.use(world, player, hand);
    }

    @Override
    protected boolean canPlace(BlockPlaceContext context, BlockState state) {
        if (getBlock() instanceof DecoWaterBlock) {
            return canPlaceWaterBlock(context, state);
        }
        return super.canPlace(context, state);
    }

    @Override
    public BlockPlaceContext updatePlacementContext(BlockPlaceContext context) {
        // Keep the original context unchanged
        return context;
    }

    /**
     * Checked in order: the target is water; or the target is air with water below; or the block
     * below renders as fully solid. With no water present, a non-solid block below such as glass
     * refuses placement.
     */
    private boolean canPlaceWaterBlock(BlockPlaceContext context, BlockState state) {
        BlockPos targetPos = context.getClickedPos();
        Level world = context.getLevel();
        BlockState targetBlockState = world.getBlockState(targetPos);

        // Always allow placement if targeting water
        if (targetBlockState.is(Blocks.WATER) || world.getFluidState(targetPos).is(Fluids.WATER)) {
            return true;
        }

        // Allow placement if on top of water
        if (targetBlockState.isAir()) {
            BlockPos belowPos = targetPos.below();
            if (world.getBlockState(belowPos).is(Blocks.WATER) || world.getFluidState(belowPos).is(Fluids.WATER)) {
                return true;
            }
        }

        // Otherwise allow only if the block below is solid
        BlockPos belowPos = targetPos.below();
        BlockState belowState = world.getBlockState(belowPos);
        if (belowState.isSolidRender(world, belowPos)) {
            return true;
        }

        return false;
    }
}
