// Stand-in for NeoForge 21.1 (FML): client setup, fired on the mod bus on the client.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
