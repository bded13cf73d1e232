package com.almevia.android.ads.banner;

import android.content.Context;
import android.view.View;

import com.almevia.android.ads.internal.AdContentView;
import com.almevia.android.ads.internal.AdSession;
import com.almevia.android.ads.internal.BaseAdImpl;

/** Stand-in for the Nova ad SDK's banner ad: a view that the publisher places. */
public class BannerAd extends BaseAdImpl {
    private final View adView;

    public BannerAd(Context context, AdSession adSession) {
        super(adSession);
        adView = new AdContentView(context, this);
    }

    public View getAdView() {
        return adView;
    }

    public BannerAdListener getAdListener() {
        return (BannerAdListener) getListener();
    }

    public void setAdListener(BannerAdListener adListener) {
        setListener(adListener);
    }
}
