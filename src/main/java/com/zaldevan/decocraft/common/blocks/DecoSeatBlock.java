/*
 * Turns a Blockbench model's groups whose names start with "sitting_node" into numbered seat
 * offsets when the block is built, then seats a player at the nearest free node when the block is
 * used. Offsets are stored in block units relative to the block's horizontal centre and floor.
 * They are turned to match the block's horizontal facing each time they are used. A node counts as
 * taken when a ridden seat entity near the block is horizontally closest to it. The player then
 * rides a newly spawned seat entity placed at the closest free node.
 */
package com.zaldevan.decocraft.common.blocks;

import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.entities.DecoSeatEntity;
import com.zaldevan.decocraft.models.bbmodel.BBModel;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DecoSeatBlock extends DecocraftBlock {
    /**
     * Node id to block-unit offset, filled only by the constructor; TreeMap iterates ids in
     * ascending order, so with the strict "<" comparisons below a distance tie goes to the lower
     * id.
     */
    private final Map<Integer, Vec3> sittingNodes = new TreeMap<>();
    private static final VoxelShape SEAT_OUTLINE_SHAPE = Shapes.block();
    /**
     * Full footprint but only half a block tall, while the outline shape stays a full cube.
     */
    private static final VoxelShape SEAT_COLLISION_SHAPE = Shapes.box(0, 0, 0, 1, 0.5, 1);

    public DecoSeatBlock(JsonContainer.Entry meta, BBModel model) {
        super(meta, model);
        // A scale of exactly 0 in the metadata is read as unset and becomes 1, so offsets are not
        // all collapsed onto the block origin.
        loadSittingNodes(model, meta.scale != 0.0f ? meta.scale : 1.0f);
    }

    private void loadSittingNodes(BBModel model, float scale) {
        if (model == null || model.outlinerFlatList == null) return;

        for (BBModelParts.ElementBase element : model.outlinerFlatList) {
            if (!(element instanceof BBModelParts.OutlinerGroup group)) continue;
            // The prefix match ignores case, so a group named "Sitting_Node_Back" also qualifies;
            // only that group's direct children are read.
            if (group.name == null || !group.name.toLowerCase().startsWith("sitting_node")) continue;

            for (BBModelParts.OutlinerNode child : group.children) {
                BBModelParts.ElementBase childElementBase;
                if (child instanceof BBModelParts.Locator locator) {
                    childElementBase = locator;
                } else if (child instanceof BBModelParts.OutlinerCube cube) {
                    // Cube children in the outliner only carry a uuid; the element holding the
                    // name and coordinates is looked up through the uuid map, and unresolved ones
                    // are skipped.
                    childElementBase = model.uuidMap.get(cube.uuid);
                    if (childElementBase == null) continue;
                } else {
                    continue;
                }

                Vec3 nodePos = getNodePosition(childElementBase, scale);
                String nodeName = childElementBase.name;
                if (nodeName == null) continue;
                try {
                    // The child's name is the node id, e.g. "2" gives id 2; non-numeric names are
                    // ignored and a repeated id overwrites the earlier position.
                    int nodeId = Integer.parseInt(nodeName);
                    sittingNodes.put(nodeId, nodePos);
                } catch (NumberFormatException ignored) {}
            }
        }
    }

    /**
     * The source point is picked in priority order: locator position, element position, element
     * "from" corner, else the origin. It is then turned by every ancestor group's rotation about
     * that group's origin, and divided by 16 and multiplied by scale. Example: position (8, 8, 0)
     * under one group rotated 90° in Y about (0, 0, 0) gives dx 0, dz -8, so the result is (0,
     * 0.5, -0.5) at scale 1.
     */
    private Vec3 getNodePosition(BBModelParts.ElementBase element, float scale) {
        // Get pivot/position from locator or element
        float px, py, pz;
        if (element instanceof BBModelParts.Locator locator && locator.position != null) {
            px = locator.position.x;
            py = locator.position.y;
            pz = locator.position.z;
        } else if (element instanceof BBModelParts.Element elem && elem.position != null) {
            px = elem.position.x;
            py = elem.position.y;
            pz = elem.position.z;
        } else if (element instanceof BBModelParts.Element elem && elem.from != null) {
            px = elem.from.x;
            py = elem.from.y;
            pz = elem.from.z;
        } else {
            return Vec3.ZERO;
        }

        // Apply all parent group rotations
        BBModelParts.OutlinerGroup parent = element.parent;
        while (parent != null) {
            // A group lacking rotation or origin, or with all angles zero, leaves the point as is,
            // but the walk still continues to its parent.
            if (parent.rotation != null && parent.origin != null) {
                float rx = parent.rotation.x;
                float ry = parent.rotation.y;
                float rz = parent.rotation.z;

                if (rx != 0 || ry != 0 || rz != 0) {
                    float dx = px - parent.origin.x;
                    float dy = py - parent.origin.y;
                    float dz = pz - parent.origin.z;

                    // X rotation (pitch): y' = y*cos - z*sin, z' = y*sin + z*cos
                    if (rx != 0) {
                        double rad = Math.toRadians(rx);
                        float cos = (float) Math.cos(rad);
                        float sin = (float) Math.sin(rad);
                        float newY = dy * cos - dz * sin;
                        float newZ = dy * sin + dz * cos;
                        dy = newY;
                        dz = newZ;
                    }

                    // Y rotation (yaw): x' = x*cos + z*sin, z' = -x*sin + z*cos
                    if (ry != 0) {
                        double rad = Math.toRadians(ry);
                        float cos = (float) Math.cos(rad);
                        float sin = (float) Math.sin(rad);
                        float newX = dx * cos + dz * sin;
                        float newZ = -dx * sin + dz * cos;
                        dx = newX;
                        dz = newZ;
                    }

                    // Z rotation (roll): x' = x*cos - y*sin, y' = x*sin + y*cos
                    if (rz != 0) {
                        double rad = Math.toRadians(rz);
                        float cos = (float) Math.cos(rad);
                        float sin = (float) Math.sin(rad);
                        float newX = dx * cos - dy * sin;
                        float newY = dx * sin + dy * cos;
                        dx = newX;
                        dy = newY;
                    }

                    px = dx + parent.origin.x;
                    py = dy + parent.origin.y;
                    pz = dz + parent.origin.z;
                }
            }
            // Rotations are applied from the innermost group outward, each one X then Y then Z.
            parent = parent.parent;
        }

        // Scale to Minecraft blocks (Blockbench pixels / 16)
        return new Vec3(px / 16f * scale, py / 16f * scale, pz / 16f * scale);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Facing is the only state property and is what rotatePosition is fed on use.
        builder.add(BlockStateProperties.HORIZONTAL_FACING);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // Full block outline
        return SEAT_OUTLINE_SHAPE;
    }

    public VoxelShape getCollisionShape(BlockState state, BlockGetter world, BlockPos pos, CollisionContext context) {
        // Half-height collision box
        return SEAT_COLLISION_SHAPE;
    }

    public VoxelShape getInteractionShape(BlockState state, BlockGetter world, BlockPos pos) {
        // Always interactable, even when seat is occupied
        return SEAT_OUTLINE_SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState blockState, Level level, BlockPos blockPos, Player player, BlockHitResult blockHitResult) {
        // Seat entities are only spawned on the server; the client just reports success.
        if (!level.isClientSide) {
            // A model without numbered nodes still consumes the click but seats nobody.
            if (sittingNodes.isEmpty()) return InteractionResult.SUCCESS;

            Direction direction = blockState.getValue(BlockStateProperties.HORIZONTAL_FACING);

            // Find all occupied nodes within 2 blocks of this seat
            List<DecoSeatEntity> seats = level.getEntitiesOfClass(DecoSeatEntity.class, new AABB(
                    blockPos.getX() - 2, blockPos.getY(), blockPos.getZ() - 2,
                    blockPos.getX() + 3, blockPos.getY() + 2, blockPos.getZ() + 3
            ), seat -> true);

            // The search box above reaches two blocks out on each horizontal side (x-2 to x+3) and
            // two blocks up from the block's base.
            Set<Integer> occupied = new HashSet<>();
            for (DecoSeatEntity seat : seats) {
                // Unridden seat entities do not mark any node as taken.
                if (seat.getPassengers().isEmpty()) continue;
                Vec3 seatPos = seat.position();
                double closestDist = Double.MAX_VALUE;
                int closestNode = -1;
                for (Map.Entry<Integer, Vec3> entry : sittingNodes.entrySet()) {
                    Vec3 rotated = rotatePosition(entry.getValue(), direction);
                    double wx = blockPos.getX() + 0.5 + rotated.x;
                    double wz = blockPos.getZ() + 0.5 + rotated.z;
                    // The seat's own y is substituted, so only horizontal distance decides which
                    // node a ridden seat claims.
                    double dist = seatPos.distanceToSqr(wx, seatPos.y, wz);
                    if (dist < closestDist) {
                        closestDist = dist;
                        closestNode = entry.getKey();
                    }
                }
                if (closestNode >= 0) {
                    occupied.add(closestNode);
                }
            }

            // Find closest free node to player's position
            Vec3 playerPos = player.position();
            int bestNode = -1;
            double bestDist = Double.MAX_VALUE;
            // Unlike the occupancy match, this distance is full 3D, with the node's height added
            // to the block's base y.
            for (Map.Entry<Integer, Vec3> entry : sittingNodes.entrySet()) {
                if (occupied.contains(entry.getKey())) continue;

                Vec3 rotated = rotatePosition(entry.getValue(), direction);
                double wx = blockPos.getX() + 0.5 + rotated.x;
                double wy = blockPos.getY() + rotated.y;
                double wz = blockPos.getZ() + 0.5 + rotated.z;

                double dist = playerPos.distanceToSqr(wx, wy, wz);
                if (dist < bestDist) {
                    bestDist = dist;
                    bestNode = entry.getKey();
                }
            }

            // Every node taken: the click is consumed without seating.
            if (bestNode < 0) return InteractionResult.SUCCESS;

            // Seat at the closest free node
            Vec3 offset = sittingNodes.get(bestNode);
            Vec3 rotatedOffset = rotatePosition(offset, direction);
            // Block-relative position for the seat entity: horizontal centre plus the rotated
            // offset, with y measured from the block floor. Example: node (0, 0.5, -0.25) facing
            // EAST rotates to (0.25, 0.5, 0), giving (0.75, 0.5, 0.5).
            Vec3 vect = new Vec3(0.5 + rotatedOffset.x, rotatedOffset.y, 0.5 + rotatedOffset.z);
            DecoSeatEntity seat = new DecoSeatEntity(level, blockPos, vect);
            level.addFreshEntity(seat);
            player.startRiding(seat, false);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * NORTH and non-horizontal directions return the offset unchanged; the others are half or
     * quarter turns about the vertical axis. Example: (1, 0, 0) becomes (-1, 0, 0) for SOUTH, (0,
     * 0, 1) for EAST and (0, 0, -1) for WEST.
     */
    private static Vec3 rotatePosition(Vec3 pos, Direction facing) {
        switch (facing) {
            case NORTH: return pos;
            case SOUTH: return new Vec3(-pos.x, pos.y, -pos.z);
            case EAST:  return new Vec3(-pos.z, pos.y, pos.x);
            case WEST:  return new Vec3(pos.z, pos.y, -pos.x);
            default:    return pos;
        }
    }
}
