// Stand-in for NeoForge 21.1 (FML): common setup, fired on the mod bus after registration.
package net.neoforged.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
