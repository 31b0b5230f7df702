/*
 * Plain data holder for a parsed model. The non-transient fields mirror the source file's keys,
 * including snake_case names. The transient fields hold derived texture images and lookups by
 * UUID, outliner order, animation name and locator name, and serializers that honour the keyword
 * skip them.
 */
package com.zaldevan.decocraft.models.bbmodel;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BBModel {
    public BBModelParts.Meta meta;
    public String name;
    public String geometry_name;

    public BBModelParts.VisibleBounds visible_box;

    public BBModelParts.Resolution resolution;
    public List<BBModelParts.ElementBase> elements;
    public List<BBModelParts.OutlinerNode> outliner;
    public List<BBModelParts.OutlinerGroup> groups;
    public List<BBModelParts.Texture> textures;
    public List<BBModelParts.Animation> animations;

    public transient List<BufferedImage> textureImages;
    public transient Map<UUID, BBModelParts.ElementBase> uuidMap;
    public transient List<BBModelParts.ElementBase> outlinerFlatList;
    public transient Map<String, BBModelParts.Animation> animationPerName;
    public transient Map<String, BBModelParts.Locator> locators;

    @Override
    public String toString() {
        return "<BBModel: " + name + ">";
    }
}
