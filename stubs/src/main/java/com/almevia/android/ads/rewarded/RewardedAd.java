package com.almevia.android.ads.rewarded;

import com.almevia.android.ads.internal.AdSession;
import com.almevia.android.ads.internal.FullScreenAdImpl;

/** Stand-in for the Nova ad SDK's rewarded ad. */
public class RewardedAd extends FullScreenAdImpl<RewardedAdListener> {
    public RewardedAd(AdSession adSession) {
        super(adSession);
    }
}
