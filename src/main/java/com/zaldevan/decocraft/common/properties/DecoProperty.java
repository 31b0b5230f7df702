package com.zaldevan.decocraft.common.properties;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Block state properties of the Decocraft blocks.
 */
public class DecoProperty {
    // Offsets of a fake block from the decoration it belongs to; 2 is the centre
    public static final IntegerProperty OFFSET_X = IntegerProperty.create("offset_x", 0, 4);
    public static final IntegerProperty OFFSET_Y = IntegerProperty.create("offset_y", 0, 4);
    public static final IntegerProperty OFFSET_Z = IntegerProperty.create("offset_z", 0, 4);

    // Part of a DecoBed
    public static final IntegerProperty BED = IntegerProperty.create("bed", 0, 1);
}
