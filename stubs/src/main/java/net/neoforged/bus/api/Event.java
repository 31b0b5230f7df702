// Stand-in for NeoForge 21.1 (bus): the base of every event.
package net.neoforged.bus.api;

public abstract class Event {
    boolean isCanceled;

    protected Event() {
    }
}
