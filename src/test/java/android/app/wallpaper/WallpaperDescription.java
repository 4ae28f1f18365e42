// Test-only gap of the host, not of the app: Robolectric 4.18.1's ShadowWallpaperManager names this
// SDK 36 class, which android-all 15 lacks, so WallpaperManager could not load without it.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {
    /**
     * Always returns a new, empty SparseArray, so a caller sees no crop hints at all.
     */
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
