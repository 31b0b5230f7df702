package com.zaldevan.decocraft;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import standin.Host;

/**
 * Boots the mod once per JVM into the stand-in host, as the launcher does, and gives each test a fresh world.
 */
public abstract class BootedTest {
    @BeforeAll
    static void bootHost() {
        Host.boot();
    }

    @BeforeEach
    void freshWorld() {
        Host.newWorld();
    }
}
