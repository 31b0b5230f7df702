// Stand-in for Minecraft 1.21.1: what a component holds (literal text, translation...).
package net.minecraft.network.chat;

public interface ComponentContents {
    // Host-only: the plain text of these contents (translations resolved).
    String resolve();
}
