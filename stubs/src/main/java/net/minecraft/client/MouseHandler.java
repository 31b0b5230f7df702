// Stand-in for Minecraft 1.21.1: MouseHandler, the cursor position in screen pixels (set by the host).
package net.minecraft.client;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    // Host-only: the cursor moves to (x, y).
    public void moveTo(double x, double y) {
        xpos = x;
        ypos = y;
    }
}
