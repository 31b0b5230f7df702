/*
 * Pairs a creative tab's translation label with the block key used as its icon.
 */
package com.zaldevan.decocraft.common.groups;

public record DecocraftGroup(String label, String icon) {
}
