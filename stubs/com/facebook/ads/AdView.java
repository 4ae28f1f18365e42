// Stand-in for the ad network SDK's banner AdView, which no registry serves. It fetches no ads: a
// loaded banner is a plain grey strip of the size's height, and destroy() clears it again.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    /**
     * The placement ID is ignored in this stub, while the SDK uses it to request ads for that
     * placement.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setMinimumHeight((int) (adSize.height * context.getResources().getDisplayMetrics().density));
    }

    /**
     * Here loading only paints a grey background and makes no network request, unlike the SDK.
     */
    public void loadAd() {
        setBackgroundColor(Color.LTGRAY);
    }

    public void destroy() {
        setBackground(null);
    }
}
