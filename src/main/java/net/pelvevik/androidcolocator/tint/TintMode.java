package net.pelvevik.androidcolocator.tint;

import android.graphics.BlendMode;
import android.graphics.PorterDuff;

/**
 * A tint mode as a BlendMode (API 29+) and as the matching PorterDuff mode for older versions.
 */
public final class TintMode {
    private final BlendMode blendMode;
    private final PorterDuff.Mode porterDuffMode;

    public TintMode(BlendMode blendMode, PorterDuff.Mode porterDuffMode) {
        this.blendMode = blendMode;
        this.porterDuffMode = porterDuffMode;
    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    public PorterDuff.Mode getPorterDuffMode() {
        return porterDuffMode;
    }
}
