package com.almevia.android.ads.interstitial;

import com.almevia.android.ads.internal.AdSession;
import com.almevia.android.ads.internal.FullScreenAdImpl;

/** Stand-in for the Nova ad SDK's interstitial ad. */
public class InterstitialAd extends FullScreenAdImpl<InterstitialAdListener> {
    public InterstitialAd(AdSession adSession) {
        super(adSession);
    }
}
