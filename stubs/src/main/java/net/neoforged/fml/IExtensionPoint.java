// Stand-in for NeoForge 21.1 (FML): an extension a mod registers with its container.
package net.neoforged.fml;

public interface IExtensionPoint {
}
