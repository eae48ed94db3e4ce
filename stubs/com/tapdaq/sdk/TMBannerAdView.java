// Stand-in for the Tapdaq SDK's banner: a solid placeholder with the word "Ad" that loads at once.
package com.tapdaq.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import com.tapdaq.sdk.common.TMBannerAdSizes;
import com.tapdaq.sdk.listeners.TMAdListener;

public class TMBannerAdView extends TextView {
    public TMBannerAdView(Activity activity) {
        super(activity);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }

    public void load(Activity activity, String placement, TMBannerAdSizes size, TMAdListener listener) {
        listener.didLoad();
    }

    public void destroy(Activity activity) {
    }
}
