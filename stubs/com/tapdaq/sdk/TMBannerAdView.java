// Stand-in for the Tapdaq SDK's banner: a grey "Ad" placeholder that loads unless failLoads is set.
package com.tapdaq.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.common.TMBannerAdSizes;
import com.tapdaq.sdk.listeners.TMAdListener;

public class TMBannerAdView extends TextView {
    public static boolean failLoads;

    public TMBannerAdView(Activity activity) {
        super(activity);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    /**
     * This stub ignores the placement and size, which the SDK uses.
     */
    public void load(Activity activity, String placement, TMBannerAdSizes size, TMAdListener listener) {
        if (failLoads) listener.didFailToLoad(new TMAdError());
        else listener.didLoad();
    }

    /**
     * Empty here; the SDK frees the banner's resources.
     */
    public void destroy(Activity activity) {
    }
}
