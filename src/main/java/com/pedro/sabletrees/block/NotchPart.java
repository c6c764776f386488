package com.pedro.sabletrees.block;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Cada entalhe de um tombador é composto por uma ou duas seções.
 */
public enum NotchPart implements StringRepresentable {
    SINGLE,
    DEEP_FRONT,
    DEEP_BACK;

    @Override
    public String getSerializedName() {
        // Locale.ROOT keeps names such as "deep_front" the same in any default locale.
        return this.name().toLowerCase(Locale.ROOT);
    }
}
