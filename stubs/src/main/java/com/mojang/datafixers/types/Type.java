// Stand-in for DataFixerUpper (Minecraft 1.21.1): a data type of the fixers; only passed as null by BlockEntityType.Builder.build.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
