// Stand-in for the ad network SDK's AdSize, which no registry serves: only the size the app uses.
package com.facebook.ads;

public class AdSize {
    /**
     * Only this size exists here, while the SDK's AdSize also offers other banner and rectangle
     * sizes.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
