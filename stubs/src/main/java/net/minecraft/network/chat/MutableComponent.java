// Stand-in for Minecraft 1.21.1: a component with siblings that can be appended.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings;
    private Style style;

    MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings = siblings;
        this.style = style;
    }

    public static MutableComponent create(ComponentContents contents) {
        return new MutableComponent(contents, new ArrayList<>(), Style.EMPTY);
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && contents.equals(other.contents)
                && style.equals(other.style) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        // The hash leaves out the style, which the game's hashCode includes; components that are
        // equal still get the same hash.
        return contents.hashCode() * 31 + siblings.hashCode();
    }

    @Override
    public String toString() {
        return "Component{" + contents + (siblings.isEmpty() ? "" : ", siblings=" + siblings) + "}";
    }
}
