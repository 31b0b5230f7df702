package com.zaldevan.decocraft.common.tileentities;

import com.zaldevan.decocraft.common.JsonContainer;
import com.zaldevan.decocraft.common.ModuleParticleTypes;
import com.zaldevan.decocraft.common.ModuleTileEntities;
import com.zaldevan.decocraft.common.blocks.DecoAnimatedBlock;
import com.zaldevan.decocraft.models.bbmodel.BBModel;
import com.zaldevan.decocraft.models.bbmodel.BBModelParts;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class AnimatedTileEntity extends BlockEntity {

    private static final String NBT_ANIM_NAME = "animName";

    private JsonContainer.Entry meta;
    private BBModel model;
    private BBModelParts.Animation animation;
    private String animationName;

    private double timer = 0;
    private long lastUpdateTime = 0;

    // Reused result map for getKeyframes
    private final Map<UUID, Map<BBModelParts.Channel, float[]>> keyframeCache = new HashMap<>();

    // Scratch arrays for default channel values
    private final float[] tempRotation = new float[3];
    private final float[] tempPosition = new float[3];
    private final float[] tempScale = new float[3];

    // Pre-sorted keyframes for each animator for optimized lookup
    private final Map<UUID, Map<BBModelParts.Channel, List<BBModelParts.Keyframe>>> sortedKeyframeCache = new HashMap<>();

    // Flag to track if keyframe cache needs rebuilding when animation changes
    private boolean keyframeCacheValid = false;

    public AnimatedTileEntity(BlockPos pos, BlockState state)
    {
        this(ModuleTileEntities.ANIMATED_TE.get(), pos, state);
    }

    public AnimatedTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state)
    {
        super(type, pos, state);
        if (state.getBlock() instanceof DecoAnimatedBlock animatedBlock) {
            meta = animatedBlock.meta;
            model = animatedBlock.model;

            // Initialize with default animation from meta if available
            if (meta != null && meta.default_animation != null) {
                // The level is not yet assigned during construction, so any start transition
                // triggered here takes the non-server branch and sends no block update.
                setAnimationName(meta.default_animation);
            } else if (model != null && model.animationPerName != null && !model.animationPerName.isEmpty()) {
                // Fallback to first animation in model
                String firstAnimation = model.animationPerName.keySet().iterator().next();
                setAnimationName(firstAnimation);
            }
        } else {
            meta = null;
            model = null;
        }
    }

    @Override
    protected void loadAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup)
    {
        super.loadAdditional(nbt, registryLookup);

        if (nbt.contains(NBT_ANIM_NAME)) {
            // Going through setAnimationName resolves placeholders and looks up the animation. The
            // timer is kept when the loaded name matches the current one.
            setAnimationName(nbt.getString(NBT_ANIM_NAME));
        }
    }

    @Override
    public BlockEntityType<?> getType() {
        BlockEntityType<?> currentType = super.getType();
        // Falls back to the registered type when the stored one is null.
        return currentType != null ? currentType : ModuleTileEntities.ANIMATED_TE.get();
    }

    @Override
    protected void saveAdditional(CompoundTag nbt, HolderLookup.Provider registryLookup) {
        super.saveAdditional(nbt, registryLookup);
        if (animationName != null) {
            nbt.putString(NBT_ANIM_NAME, animationName);
        }
    }

    @Override
    public net.minecraft.nbt.CompoundTag getUpdateTag(net.minecraft.core.HolderLookup.Provider registries) {
        // Include the current animation in the update tag sent to clients
        net.minecraft.nbt.CompoundTag nbt = new net.minecraft.nbt.CompoundTag();
        // The update tag carries only what saveAdditional writes, which is the animation name.
        this.saveAdditional(nbt, registries);
        return nbt;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients get the animation name when the block
        // changes.
        return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.create(this);
    }

    public void tick()
    {
        updateTimer();
    }

    public String getAnimationName()
    {
        return animationName;
    }

    public void setAnimationName(String animName)
    {
        // if the animation name is null, then use the default one from the meta
        if (animName == null) {
            // The meta default can itself be null. "animation.default" is used only when there is
            // no meta.
            animName = meta != null ? meta.default_animation : "animation.default";
        }

        // resolve the "any" and "any_other" placeholders to a concrete animation
        if (model != null && model.animationPerName != null && !model.animationPerName.isEmpty()) {
            if (Objects.equals(animName, "any")) {
                // select any animation from the list
                String[] availableAnimations = model.animationPerName.keySet().toArray(new String[0]);
                // A fresh Random is made per call, and any key of the model can be chosen,
                // including the current one.
                animName = availableAnimations[new Random().nextInt(availableAnimations.length)];
            } else if (Objects.equals(animName, "any_other")) {
                // select any animation from the list (excluding ourselves and "any_other")
                String[] availableAnimations = model.animationPerName.keySet().toArray(new String[0]);
                // Draws until the pick differs from both the current animation and the literal
                // "any_other" key. With a single animation there is nothing to exclude, so that
                // one is used.
                if (availableAnimations.length > 1) {
                    String newAnimName = null;
                    do {
                        newAnimName = availableAnimations[new Random().nextInt(availableAnimations.length)];
                    } while (Objects.equals(newAnimName, animationName) || Objects.equals(newAnimName, "any_other"));

                    animName = newAnimName;
                } else {
                    // Apparently only one animation.
                    animName = availableAnimations[0];
                }
            }
        }

        // Compared after the placeholders are resolved, so "any" landing on the current animation
        // keeps its timer.
        boolean animationChanged = !Objects.equals(animName, animationName);
        if (animationChanged) {
            // reset the timer if the animation has changed!
            timer = 0;

            // invalidate the keyframe cache since animation changed
            keyframeCacheValid = false;
        }

        this.animationName = animName;
        // Marked changed even when the name did not change.
        this.setChanged(); // it has been changed

        if (model != null && model.animationPerName != null) {
            // A name missing from the model leaves animation null, and getKeyframes then returns
            // an empty map.
            this.animation = model.animationPerName.get(animName);
        }

        // Trigger animation start script if this is a new animation
        if (animationChanged && animName != null) {
            // Runs after animationName and animation are assigned, so the start script matches
            // against the new name. A transition it finds calls back into setAnimationName, and
            // that call starts the next animation in turn.
            onAnimationStart();
        }
    }
    
    /**
     * Builds the sorted keyframe cache for all animators.
     * Rebuilt lazily after the animation changes.
     */
    private void buildSortedKeyframeCache() {
        // The cache is only invalidated when the animation name changes, so it stays valid for all
        // later frames of the same clip.
        if (keyframeCacheValid || animation == null) {
            return;
        }
        
        sortedKeyframeCache.clear();
        
        for (Map.Entry<UUID, BBModelParts.Animator> animator : animation.animators.entrySet()) {
            UUID key = animator.getKey();
            List<BBModelParts.Keyframe> keyframes = animator.getValue().keyframes;
            
            Map<BBModelParts.Channel, List<BBModelParts.Keyframe>> channelMap = sortedKeyframeCache.computeIfAbsent(key, k -> new EnumMap<>(BBModelParts.Channel.class));
            
            // Group keyframes by channel
            for (BBModelParts.Channel channel : BBModelParts.Channel.values()) {
                List<BBModelParts.Keyframe> channelKeyframes = new ArrayList<>();
                for (BBModelParts.Keyframe kf : keyframes) {
                    if (kf.channel == channel) {
                        channelKeyframes.add(kf);
                    }
                }
                
                // Sort by time for efficient lookup
                channelKeyframes.sort(Comparator.comparing(k -> k.time));
                // Every channel gets a list, possibly empty, so getKeyframes can treat an empty
                // list as "no keyframes".
                channelMap.put(channel, channelKeyframes);
            }
        }
        
        keyframeCacheValid = true;
    }
    
    /**
     * Binary search to find keyframe near the given time for a specific channel.
     * Returns null if no suitable keyframe is found.
     */
    private BBModelParts.Keyframe findKeyframe(List<BBModelParts.Keyframe> sortedKeyframes, double time, boolean findLower) {
        if (sortedKeyframes.isEmpty()) {
            return null;
        }
        
        // Binary search for the best keyframe
        int left = 0;
        int right = sortedKeyframes.size() - 1;
        
        BBModelParts.Keyframe result = null;
        
        while (left <= right) {
            // Finds the last keyframe with time strictly below `time` (findLower) or the first
            // with time at or above it. For times [0, 1, 2] and time 1, the lower search gives the
            // keyframe at 0 and the upper one the keyframe at 1. Both results need the list sorted
            // by time.
            int mid = (left + right) / 2;
            BBModelParts.Keyframe kf = sortedKeyframes.get(mid);
            
            if (findLower) {
                // Finding keyframe before time
                if (kf.time < time) {
                    result = kf; // This could be our answer
                    left = mid + 1; // Keep searching for something closer
                } else {
                    right = mid - 1;
                }
            } else {
                // Finding keyframe after time
                if (kf.time >= time) {
                    result = kf; // This could be our answer
                    right = mid - 1; // Keep searching for something closer
                } else {
                    left = mid + 1;
                }
            }
        }
        
        return result;
    }

    public double getTimer()
    {
        return timer;
    }

    public void updateTimer()
    {
        // Time-based animation update to make it independent of framerate
        long currentTime = System.currentTimeMillis();

        // The first call only records the time, because there is no earlier timestamp to measure a
        // delta from.
        if (lastUpdateTime == 0) {
            // First frame
            lastUpdateTime = currentTime;
            return;
        }

        // Calculate delta time in seconds
        double deltaTime = (currentTime - lastUpdateTime) / 1000.0;
        lastUpdateTime = currentTime;

        // Keep track of the previous timer to detect animation end
        double previousTimer = timer;
        
        // Update the animation timer
        this.timer += deltaTime;
        
        // Check if animation has reached or exceeded its length
        if (animation != null && animation.length > 0 && previousTimer < animation.length && timer >= animation.length) {
            // Animation has just ended - trigger the animation_end script
            onAnimationEnd();
        }
        
        // Spawn particles if available
        spawnParticles();
    }
    
    private void spawnParticles()
    {
        // Only spawn on client side
        if (level == null || !level.isClientSide) {
            // Particles are visual only, so the server returns here.
            return;
        }

        // Check if we have particle configurations
        if (meta == null || meta.script == null || meta.script.particles == null) {
            return;
        }
        
        // Check if we have a model loaded
        if (model == null || model.locators == null) {
            return;
        }
        
        // Get block facing direction for particle transformation
        BlockState state = getBlockState();
        // Blocks without a horizontal facing use NORTH, which leaves positions unchanged.
        Direction facing = state.hasProperty(BlockStateProperties.HORIZONTAL_FACING) ?
            state.getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.NORTH;
        
        // Process each particle configuration
        for (Map.Entry<String, JsonContainer.Particle> particleEntry : meta.script.particles.entrySet()) {
            String locatorName = particleEntry.getKey();
            JsonContainer.Particle particleConfig = particleEntry.getValue();
            
            // Find the locator in the model
            BBModelParts.Locator locator = model.locators.get(locatorName);
            // A particle key can name the locator directly or without its "particle_" prefix. The
            // exact name is tried first.
            if (locator == null) {
                // Try with the "particle_" prefix
                locator = model.locators.get("particle_" + locatorName);
            }
            
            if (locator == null || locator.position == null) {
                continue;
            }
            
            // Check delay
            if (particleConfig.delay > 0) {
                // Delay is in ticks, we use this to slow down particle spawning
                // 20 ticks = 1 second
                if (level.getGameTime() % particleConfig.delay != 0) {
                    continue;
                }
            }
            
            // Get the particle type
            ParticleOptions particleType = getParticleFromName(particleConfig.name);
            if (particleType == null) {
                continue;
            }
            
            // Calculate particle position
            Vector3 transformedPos = transformPosition(locator.position, facing);
            
            // Convert from block aligned to world position
            double worldX = worldPosition.getX() + 0.5 + transformedPos.x / 16.0;
            double worldY = worldPosition.getY() + transformedPos.y / 16.0;
            double worldZ = worldPosition.getZ() + 0.5 + transformedPos.z / 16.0;
            
            // Spawn the particle
            level.addParticle(
                particleType,
                worldX,
                worldY,
                worldZ,
                particleConfig.vx,
                particleConfig.vy,
                particleConfig.vz
            );
        }
    }
    
    private Vector3 transformPosition(Vector3 pos, Direction facing) {
        if (pos == null) return new Vector3(0, 0, 0);
        
        float x = pos.x;
        float y = pos.y;
        float z = pos.z;
        
        Vector3 vector;
        
        // Transform based on block facing
        switch (facing) {
            case NORTH:
                vector = new Vector3(x, y, z);
                break;
            case SOUTH:
                vector = new Vector3(-x, y, -z);
                break;
            case EAST:
                vector = new Vector3(-z, y, x);
                break;
            case WEST:
                vector = new Vector3(z, y, -x);
                break;
            default:
                vector = new Vector3(x, y, z);
                break;
        }
        
        return vector;
    }
    
    private ParticleOptions getParticleFromName(String name) {
        if (name == null) {
            return null;
        }

        final var customPrefix = "decocraft_nature:";

        // Map the particle names from JSON to actual Minecraft particle types
        if (name.startsWith("decocraft:") || name.startsWith(customPrefix)) {
            String particleName = name.startsWith(customPrefix) ? name.substring(customPrefix.length()) : name.substring("decocraft:".length());
            Optional<ParticleOptions> lookupResult = switch (particleName) {
                case "smoke_normal" -> Optional.of(ModuleParticleTypes.SMOKE_NORMAL.get());
                case "smoke_small" -> Optional.of(ModuleParticleTypes.SMOKE_SMALL.get());
                case "flame_normal" -> Optional.of(ModuleParticleTypes.FLAME_NORMAL.get());
                case "flame_small" -> Optional.of(ModuleParticleTypes.FLAME_SMALL.get());
                case "falling_water_random" -> Optional.of(ModuleParticleTypes.FALLING_WATER.get());
                default -> Optional.empty();
            };

            return lookupResult.orElse(null);
        }
        
        // Map Minecraft vanilla particles
        if (name.startsWith("minecraft:")) {
            String particleName = name.substring("minecraft:".length());
            Optional<ParticleOptions> lookupResult = switch (particleName) {
                case "dripping_water" -> Optional.of(ParticleTypes.DRIPPING_WATER);
                case "falling_water" -> Optional.of(ParticleTypes.FALLING_WATER);
                case "splash" -> Optional.of(ParticleTypes.SPLASH);
                case "bubble" -> Optional.of(ParticleTypes.BUBBLE);
                default -> Optional.empty();
            };

            return lookupResult.orElse(null);
        }
        
        return null;
    }

    @Deprecated
    public void addTimer(float timer)
    {
        // Adds raw seconds without the end check that updateTimer makes.
        this.timer += timer;
    }

    public Map<UUID, Map<BBModelParts.Channel, float[]>> getKeyframes()
    {
        // The same map instance is cleared and refilled on every call, so callers must read it
        // before the next call instead of keeping it.
        keyframeCache.clear();
        if (animation == null) {
            return keyframeCache;
        }

        // Only return early if we have no animation data
        if (animation.length == 0) {
            // A zero-length clip with no animators has nothing to sample, so an empty map is
            // returned.
            if (animation.animators == null || animation.animators.isEmpty()) {
                return keyframeCache;
            }
            // Reset timer for zero-length animations to always use frame 0
            this.timer = 0;
        }
        
        // Make sure the keyframe cache is built
        buildSortedKeyframeCache();

        // we can make this smoother by giving the renderer the possibility of using the previous generated animation
        // but this is good enough.
        double timer = (animation.length > 0) ? this.timer % animation.length : 0;

        for (Map.Entry<UUID, Map<BBModelParts.Channel, List<BBModelParts.Keyframe>>> entry : sortedKeyframeCache.entrySet()) {
            UUID key = entry.getKey();
            Map<BBModelParts.Channel, List<BBModelParts.Keyframe>> channelKeyframes = entry.getValue();
            Map<BBModelParts.Channel, float[]> channelMap = keyframeCache.computeIfAbsent(key, k -> new EnumMap<>(BBModelParts.Channel.class));

            for (BBModelParts.Channel channel : BBModelParts.Channel.values()) {
                List<BBModelParts.Keyframe> sortedKeyframes = channelKeyframes.get(channel);
                if (sortedKeyframes == null || sortedKeyframes.isEmpty()) {
                    // If there are no keyframes for this channel, create default values
                    if (channel == BBModelParts.Channel.ROTATION) {
                        tempRotation[0] = 0;
                        tempRotation[1] = 0;
                        tempRotation[2] = 0;
                        // The scratch array is cloned so each channel entry owns its own array.
                        // Rotation and position default to 0 and scale to 1, which leaves the part
                        // untransformed.
                        channelMap.put(channel, tempRotation.clone());
                    } else if (channel == BBModelParts.Channel.POSITION) {
                        tempPosition[0] = 0;
                        tempPosition[1] = 0;
                        tempPosition[2] = 0;
                        channelMap.put(channel, tempPosition.clone());
                    } else if (channel == BBModelParts.Channel.SCALE) {
                        tempScale[0] = 1;
                        tempScale[1] = 1;
                        tempScale[2] = 1;
                        channelMap.put(channel, tempScale.clone());
                    }
                    continue;
                }
                
                // Binary search to find the lower keyframe (the one before current time)
                BBModelParts.Keyframe lowKeyframe = findKeyframe(sortedKeyframes, timer, true);
                
                // Binary search to find the higher keyframe (the one after current time)
                BBModelParts.Keyframe highKeyframe = findKeyframe(sortedKeyframes, timer, false);
                
                // Before the first keyframe only the upper search succeeds, and after the last
                // only the lower one does. The channel then holds that keyframe's value instead of
                // interpolating.
                if (lowKeyframe == null || highKeyframe == null) {
                    // If we couldn't find both keyframes, use whichever one we found
                    BBModelParts.Keyframe singleKeyframe = lowKeyframe != null ? lowKeyframe : highKeyframe;
                    if (singleKeyframe != null) {
                        // Just use the single keyframe's value (no interpolation)
                        BBModelParts.DataPoint data = singleKeyframe.data_points.get(0);
                        float[] values = channelMap.computeIfAbsent(channel, k -> new float[3]);
                        values[0] = data.x;
                        values[1] = data.y;
                        values[2] = data.z;
                    } else {
                        // If we couldn't find any keyframe, use default values
                        if (channel == BBModelParts.Channel.ROTATION) {
                            tempRotation[0] = 0;
                            tempRotation[1] = 0;
                            tempRotation[2] = 0;
                            channelMap.put(channel, tempRotation.clone());
                        } else if (channel == BBModelParts.Channel.POSITION) {
                            tempPosition[0] = 0;
                            tempPosition[1] = 0;
                            tempPosition[2] = 0;
                            channelMap.put(channel, tempPosition.clone());
                        } else if (channel == BBModelParts.Channel.SCALE) {
                            tempScale[0] = 1;
                            tempScale[1] = 1;
                            tempScale[2] = 1;
                            channelMap.put(channel, tempScale.clone());
                        }
                    }
                    continue;
                }
                
                // If both keyframes are the same, use it directly without interpolation
                if (lowKeyframe == highKeyframe) {
                    BBModelParts.DataPoint data = lowKeyframe.data_points.get(0);
                    float[] values = channelMap.computeIfAbsent(channel, k -> new float[3]);
                    values[0] = data.x;
                    values[1] = data.y;
                    values[2] = data.z;
                    continue;
                }
                
                // Get the data points from both keyframes
                BBModelParts.DataPoint low = lowKeyframe.data_points.get(0);
                BBModelParts.DataPoint high = highKeyframe.data_points.get(0);

                // Calculate interpolation factor
                float factor = ((float) timer - lowKeyframe.time) / (highKeyframe.time - lowKeyframe.time);

                // Interpolate between the two data points
                float[] values = channelMap.computeIfAbsent(channel, k -> new float[3]);
                values[0] = lerp(low.x, high.x, factor);
                values[1] = lerp(low.y, high.y, factor);
                values[2] = lerp(low.z, high.z, factor);
            }
        }

        return keyframeCache;
    }

    private float lerp(float start, float end, float factor)
    {
        return start + factor * (end - start);
    }

    // On use handler, cycle through the list of animations available in the json script
    public void cycleAnimation()
    {
        if (meta == null || meta.script == null || meta.script.on_use == null || meta.script.on_use.animations == null) {
            return;
        }

        // get our current animation
        String currentAnimation = getAnimationName();
        if (currentAnimation == null) {
            currentAnimation = meta.default_animation;
        }

        // find the animation in the on_use list
        final String fromAnimation = currentAnimation;
        Optional<JsonContainer.Animation> nextTransition = meta.script.on_use.animations.stream()
            .filter(anim -> Objects.equals(anim.from, fromAnimation))
            .findFirst();
            
        // If we didn't find an exact match, just use the first animation
        if (!nextTransition.isPresent()) {
            nextTransition = meta.script.on_use.animations.stream().findFirst();
        }
            
        if (nextTransition.isPresent()) {
            String nextAnimation = nextTransition.get().to;

            // Handle client-side setting and server synchronization
            if (level != null && !level.isClientSide) {
                setAnimationName(nextAnimation);
                
                // Force an update on the server side
                setChanged();
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
            } else {
                // Just set the animation name on the client
                setAnimationName(nextAnimation);
            }
        }
    }
    
    /**
     * Called when an animation ends. This checks the animation_end script and
     * transitions to the next animation if needed.
     */
    private void onAnimationEnd()
    {
        if (meta == null || meta.script == null || meta.script.animation_end == null) {
            return;
        }
        
        // Get current animation name
        String currentAnimation = getAnimationName();
        if (currentAnimation == null) {
            currentAnimation = meta.default_animation;
        }

        // Check if we have a transition from this animation in animation_end
        if (meta.script.animation_end.animations != null) {
            final String fromAnimation = currentAnimation;
            Optional<JsonContainer.Animation> nextTransition = meta.script.animation_end.animations.stream()
                .filter(anim -> Objects.equals(anim.from, fromAnimation) || Objects.equals(anim.from, "any"))
                .findFirst();
                
            if (nextTransition.isPresent()) {
                String nextAnimation = nextTransition.get().to;
                
                // Handle client-side setting and server synchronization
                if (level != null && !level.isClientSide) {
                    setAnimationName(nextAnimation);
                    
                    // Force an update on the server side
                    setChanged();
                    level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
                } else {
                    // Just set the animation name on the client
                    setAnimationName(nextAnimation);
                }
            }
        }
    }
    
    /**
     * Called when an animation starts. This checks the animation_start script and
     * transitions to the next animation if needed.
     */
    private void onAnimationStart()
    {
        if (meta == null || meta.script == null || meta.script.animation_start == null) {
            return;
        }
        
        // Get current animation name
        String currentAnimation = getAnimationName();
        if (currentAnimation == null) {
            currentAnimation = meta.default_animation;
        }

        // Check if we have a transition from this animation in animation_start
        if (meta.script.animation_start.animations != null) {
            final String fromAnimation = currentAnimation;
            Optional<JsonContainer.Animation> nextTransition = meta.script.animation_start.animations.stream()
                .filter(anim -> Objects.equals(anim.from, fromAnimation) || Objects.equals(anim.from, "any"))
                .findFirst();
                
            if (nextTransition.isPresent()) {
                String nextAnimation = nextTransition.get().to;
                
                // Handle client-side setting and server synchronization
                if (level != null && !level.isClientSide) {
                    setAnimationName(nextAnimation);
                    
                    // Force an update on the server side
                    setChanged();
                    level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), net.minecraft.world.level.block.Block.UPDATE_ALL);
                } else {
                    // Just set the animation name on the client
                    setAnimationName(nextAnimation);
                }
            }
        }
    }
}
