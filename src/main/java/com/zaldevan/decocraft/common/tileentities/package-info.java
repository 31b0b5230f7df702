/**
 * Marks every method parameter in this package as non-null by default.
 */
@ParametersAreNonnullByDefault
package com.zaldevan.decocraft.common.tileentities;

import javax.annotation.ParametersAreNonnullByDefault;
