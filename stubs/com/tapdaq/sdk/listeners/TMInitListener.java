// Stand-in for the Tapdaq SDK's start-up callbacks: each does nothing unless overridden.
package com.tapdaq.sdk.listeners;

import com.tapdaq.sdk.common.TMAdError;

public class TMInitListener {
    public void didInitialise() {
    }

    public void didFailToInitialise(TMAdError error) {
    }
}
