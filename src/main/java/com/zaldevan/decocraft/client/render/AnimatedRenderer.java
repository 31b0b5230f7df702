/*
 * Draws an animated decoration block entity from its block's BBModel. On first use of a model,
 * AnimatedParts turns the model's outliner into a tree of AnimatedModelRenderer parts and keeps
 * the group parts by uuid. On each frame render puts those groups back in their rest pose, applies
 * the block entity's current keyframes, sets up the pose stack for facing, root node, centring and
 * scale, and then draws the tree with the material's atlas sprite. One cached tree is shared by
 * every block entity with the same model, so keyframes must be applied right before each draw.
 */
package com.zaldevan.decocraft.client.render;

import com.badlogic.gdx.math.Vector3;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.blocks.DecoAnimatedBlock;
import com.zaldevan.decocraft.common.tileentities.AnimatedTileEntity;
import com.zaldevan.decocraft.models.bbmodel.BBModel;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Renderer of the animated decorations (AnimatedTileEntity).
 * The block's BBModel becomes, once per model, a tree of AnimatedModelRenderer parts:
 * a part per outliner group and a cube part per element. Each frame the block entity's
 * keyframes move the group parts, and the model is placed as the baked models are.
 */
@OnlyIn(Dist.CLIENT)
public class AnimatedRenderer implements BlockEntityRenderer<AnimatedTileEntity> {
    // Part trees per model, built on first use
    private final Map<BBModel, AnimatedParts> partsPerModel = new HashMap<>();

    public AnimatedRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(AnimatedTileEntity tileEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState state = tileEntity.getBlockState();
        // Nothing is drawn when the state's block is not a DecoAnimatedBlock or has no model or
        // metadata.
        if (!(state.getBlock() instanceof DecoAnimatedBlock block) || block.model == null || block.meta == null) {
            return;
        }

        // Built on the first frame that needs this model, then reused by all block entities that
        // share the model.
        AnimatedParts parts = partsPerModel.computeIfAbsent(block.model, AnimatedParts::new);
        // This must come right before the draw, because the shared parts still hold the pose of
        // whichever block entity was drawn last.
        parts.applyKeyframes(tileEntity.getKeyframes());

        // Blocks without a horizontal facing are drawn as facing north.
        Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                ? state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
        // A scale of zero or less in the metadata falls back to 1.
        float scale = block.meta.scale > 0 ? block.meta.scale : 1.0f;

        poseStack.pushPose();

        // Turn with the block's facing around the block centre, as the blockstate's variant rotation does
        poseStack.translate(0.5, 0.5, 0.5);
        // The angle is negated because a variant's y rotation turns clockwise seen from above,
        // while a positive turn about +Y turns counter-clockwise; EAST gives -90 degrees.
        poseStack.mulPose(Axis.YP.rotationDegrees(-getModelRotation(facing)));
        poseStack.translate(-0.5, -0.5, -0.5);

        // The root node is where the model stands on the block
        if (parts.rootNode != null && parts.rootNode.position != null) {
            Vector3 root = parts.rootNode.position;
            // The root is in model pixels, so dividing by 16 gives blocks; a root at (8, 0, 8)
            // shifts the model by (-0.5, 0, -0.5).
            poseStack.translate(-root.x / 16.0f, -root.y / 16.0f, -root.z / 16.0f);
        }

        // Centre the model on x and z, standing at ground level zero, then scale it
        poseStack.translate(0.5, 0.0, 0.5);
        // Scaled last, so model coordinates are scaled about the model's own origin before the
        // translations above place it.
        poseStack.scale(scale, scale, scale);

        // Metadata with transparency uses the translucent render type, and all others use cutout.
        VertexConsumer consumer = bufferSource.getBuffer(block.meta.transparency ? DecoRender.translucent() : DecoRender.cutout());
        parts.render(poseStack, consumer, packedLight, packedOverlay, getSprite(block.meta));

        poseStack.popPose();
    }

    /**
     * The y rotation of the blockstate variant for this facing (the models face north).
     */
    private static float getModelRotation(Direction facing) {
        // A quarter turn clockwise for each step from north; NORTH and the vertical directions
        // give 0.
        switch (facing) {
            case EAST:  return 90.0f;
            case SOUTH: return 180.0f;
            case WEST:  return 270.0f;
            default:    return 0.0f;
        }
    }

    /**
     * The block atlas sprite of the decoration's material, as the baked models use it.
     */
    private static TextureAtlasSprite getSprite(JsonContainer.Entry meta) {
        // A missing material falls back to the name missingno.
        String material = meta.material != null ? meta.material : "missingno";
        // A name with a namespace, such as minecraft:oak_planks, is used as it is; a bare name
        // such as fern becomes decocraft_nature:fern.
        ResourceLocation id = material.contains(":")
                ? ResourceLocation.parse(material)
                : ResourceLocation.fromNamespaceAndPath("decocraft_nature", material);
        // The path gains a block/ prefix (decocraft_nature:block/fern); a texture that is not in
        // the block atlas gives the atlas's missing sprite.
        return Minecraft.getInstance().getModelManager().getAtlas(InventoryMenu.BLOCK_ATLAS)
                .getSprite(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
    }

    /**
     * A group part with its rest pose and its current keyframe scale.
     */
    private static class GroupPart {
        final AnimatedModelRenderer part;
        final float pivotX, pivotY, pivotZ;
        final float pitch, yaw, roll;
        /**
         * Kept here because the part holds no scale; renderPart applies it at the pivot.
         */
        final float[] scale = {1.0f, 1.0f, 1.0f};

        GroupPart(AnimatedModelRenderer part) {
            this.part = part;
            this.pivotX = part.pivotX;
            this.pivotY = part.pivotY;
            this.pivotZ = part.pivotZ;
            this.pitch = part.pitch;
            this.yaw = part.yaw;
            this.roll = part.roll;
        }

        /**
         * Called every frame before the keyframes, so keyframe offsets never add up across frames
         * or across block entities.
         */
        void reset() {
            part.setPivot(pivotX, pivotY, pivotZ);
            part.pitch = pitch;
            part.yaw = yaw;
            part.roll = roll;
            scale[0] = 1.0f;
            scale[1] = 1.0f;
            scale[2] = 1.0f;
        }
    }

    /**
     * The parts of one BBModel: top level parts, group parts by animator uuid, and the root node.
     */
    private static class AnimatedParts {
        private final List<AnimatedModelRenderer> roots = new ArrayList<>();
        /**
         * Only groups with a uuid, since keyframes reach groups by uuid.
         */
        private final Map<UUID, GroupPart> groups = new HashMap<>();
        /**
         * Holds every group part, with or without a uuid, and no cube parts, so renderPart tells
         * groups from cubes by looking them up. It is keyed by identity, so distinct parts never
         * share an entry.
         */
        private final Map<AnimatedModelRenderer, GroupPart> groupOfPart = new IdentityHashMap<>();
        /**
         * Null when the model has no locator named root_node.
         */
        private final BBModelParts.Locator rootNode;
        private final int textureWidth;
        private final int textureHeight;

        AnimatedParts(BBModel model) {
            // A missing or non-positive resolution falls back to 16.
            this.textureWidth = model.resolution != null && model.resolution.width > 0 ? model.resolution.width : 16;
            this.textureHeight = model.resolution != null && model.resolution.height > 0 ? model.resolution.height : 16;

            if (model.outliner != null) {
                for (BBModelParts.OutlinerNode node : model.outliner) {
                    AnimatedModelRenderer part = makePart(model, node, null);
                    if (part != null) {
                        // Nodes that make no part, such as locators or incomplete cubes, are left
                        // out.
                        roots.add(part);
                    }
                }
            }

            BBModelParts.Locator root = null;
            if (model.elements != null) {
                for (BBModelParts.ElementBase elementBase : model.elements) {
                    if (elementBase instanceof BBModelParts.Locator locator && locator.name != null
                            && locator.name.equalsIgnoreCase("root_node")) {
                        // If several locators match, the last one wins.
                        root = locator;
                    }
                }
            }
            this.rootNode = root;
        }

        /**
         * Makes the part of an outliner node; its pivot is relative to the parent group's origin.
         * Locators draw nothing and make no part.
         */
        private AnimatedModelRenderer makePart(BBModel model, BBModelParts.OutlinerNode node, BBModelParts.OutlinerGroup parentGroup) {
            if (node instanceof BBModelParts.OutlinerGroup outlinerGroup) {
                // The model's group entry holds the group's origin and rotation
                BBModelParts.OutlinerGroup group = model.uuidMap != null
                        && model.uuidMap.get(outlinerGroup.uuid) instanceof BBModelParts.OutlinerGroup known
                        ? known : outlinerGroup;

                AnimatedModelRenderer part = new AnimatedModelRenderer(textureWidth, textureHeight, null, group.name);
                placePart(part, group, parentGroup);

                List<BBModelParts.OutlinerNode> children = group.children != null ? group.children : outlinerGroup.children;
                if (children != null) {
                    for (BBModelParts.OutlinerNode child : children) {
                        // This group is passed as the parent, so each child's pivot is relative to
                        // this group's origin.
                        AnimatedModelRenderer childPart = makePart(model, child, group);
                        if (childPart != null) {
                            part.addChild(childPart);
                        }
                    }
                }

                // Made after placePart, so the rest pose it records is the placed pivot and
                // rotation.
                GroupPart groupPart = new GroupPart(part);
                // A group without a uuid gets no keyframes, but it stays in groupOfPart and
                // renders with scale 1.
                if (group.uuid != null) {
                    groups.put(group.uuid, groupPart);
                }
                groupOfPart.put(part, groupPart);
                return part;
            } else if (node instanceof BBModelParts.OutlinerCube cube) {
                // A cube makes a part only when its uuidMap entry is an Element that has from, to,
                // origin and faces.
                if (model.uuidMap != null && model.uuidMap.get(cube.uuid) instanceof BBModelParts.Element element
                        && element.from != null && element.to != null && element.origin != null && element.faces != null) {
                    AnimatedModelRenderer part = new AnimatedModelRenderer(textureWidth, textureHeight, element, element.name);
                    placePart(part, element, parentGroup);
                    // The size is to minus from, so from (0, 0, 0) to (16, 2, 16) gives a 16 by 2
                    // by 16 box.
                    part.addCuboid(element.from.x, element.from.y, element.from.z,
                            element.to.x - element.from.x, element.to.y - element.from.y, element.to.z - element.from.z);
                    return part;
                }
            }
            return null;
        }

        private static void placePart(AnimatedModelRenderer part, BBModelParts.ElementBase element, BBModelParts.OutlinerGroup parentGroup) {
            Vector3 origin = element.origin != null ? element.origin : new Vector3();
            Vector3 parentOrigin = parentGroup != null && parentGroup.origin != null ? parentGroup.origin : new Vector3();
            // A group origin of (8, 0, 8) and a child origin of (8, 4, 8) give a pivot of (0, 4,
            // 0).
            part.setPivot(origin.x - parentOrigin.x, origin.y - parentOrigin.y, origin.z - parentOrigin.z);
            if (element.rotation != null) {
                part.pitch = element.rotation.x;
                part.yaw = element.rotation.y;
                part.roll = element.rotation.z;
            }
        }

        /**
         * Puts every group back in its rest pose, then applies the keyframes of its animator.
         * Blockbench keyframes turn x and y the other way round and move x the other way round.
         */
        void applyKeyframes(Map<UUID, Map<BBModelParts.Channel, float[]>> keyframes) {
            for (Map.Entry<UUID, GroupPart> entry : groups.entrySet()) {
                GroupPart group = entry.getValue();
                // Reset first, so a group with no channels for this block entity shows its rest
                // pose.
                group.reset();

                Map<BBModelParts.Channel, float[]> channels = keyframes.get(entry.getKey());
                if (channels == null) {
                    continue;
                }

                AnimatedModelRenderer part = group.part;
                float[] rotation = channels.get(BBModelParts.Channel.ROTATION);
                if (rotation != null) {
                    // Added to the rest angles: a keyframe of (10, 20, 30) subtracts 10 from pitch
                    // and 20 from yaw and adds 30 to roll.
                    part.pitch -= rotation[0];
                    part.yaw -= rotation[1];
                    part.roll += rotation[2];
                }
                float[] position = channels.get(BBModelParts.Channel.POSITION);
                if (position != null) {
                    // A rest pivot of (0, 4, 0) with a position of (2, 1, 0) becomes (-2, 5, 0).
                    part.setPivot(part.pivotX - position[0], part.pivotY + position[1], part.pivotZ + position[2]);
                }
                float[] scale = channels.get(BBModelParts.Channel.SCALE);
                if (scale != null) {
                    // The keyframe replaces the scale rather than multiplying it.
                    group.scale[0] = scale[0];
                    group.scale[1] = scale[1];
                    group.scale[2] = scale[2];
                }
            }
        }

        void render(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, TextureAtlasSprite sprite) {
            // Only the top-level parts are listed; renderPart reaches their children.
            for (AnimatedModelRenderer part : roots) {
                renderPart(poseStack, part, consumer, light, overlay, sprite);
            }
        }

        /**
         * Renders a part; a group part is scaled at its pivot before its children are drawn.
         */
        private void renderPart(PoseStack poseStack, AnimatedModelRenderer part, VertexConsumer consumer,
                                int light, int overlay, TextureAtlasSprite sprite) {
            GroupPart group = groupOfPart.get(part);
            if (group == null) {
                // A cube part draws itself and any children it has.
                part.render(poseStack, consumer, light, overlay, sprite);
                return;
            }
            // A hidden group hides its whole subtree.
            if (!part.visible) {
                return;
            }

            poseStack.pushPose();
            part.translateAndRotate(poseStack);
            // Scaling after the move to the pivot and rotation scales about the pivot and applies
            // to all descendants, so nested group scales compound.
            poseStack.scale(group.scale[0], group.scale[1], group.scale[2]);
            for (AnimatedModelRenderer child : part.children) {
                renderPart(poseStack, child, consumer, light, overlay, sprite);
            }
            // Popping restores the pose for the next sibling.
            poseStack.popPose();
        }
    }
}
