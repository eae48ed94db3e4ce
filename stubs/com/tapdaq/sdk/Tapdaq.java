// Stand-in for the Tapdaq ad SDK, which no registry here serves: every call succeeds at once and
// no ad is shown.
package com.tapdaq.sdk;

import android.app.Activity;
import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.listeners.TMInitListener;
import java.util.HashSet;
import java.util.Set;

public class Tapdaq {
    private static final Tapdaq instance = new Tapdaq();
    private final Set<String> readyVideos = new HashSet<>();

    public static Tapdaq getInstance() {
        return instance;
    }

    public Object config() {
        // Null here; the SDK returns a configuration object.
        return null;
    }

    public void initialize(Activity activity, String appId, String clientKey, Object config,
                           TMInitListener listener) {
        // The ids and keys are never checked here.
        listener.didInitialise();
    }

    public void loadVideo(Activity activity, String placement, TMAdListener listener) {
        readyVideos.add(placement);
        listener.didLoad();
    }

    public boolean isVideoReady(Activity activity, String placement) {
        return readyVideos.contains(placement);
    }

    public void showVideo(Activity activity, String placement, TMAdListener listener) {
        readyVideos.remove(placement);
        listener.didDisplay();
        listener.didClose();
    }
}
