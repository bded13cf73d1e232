package com.almevia.android.ads.internal;

import android.app.Activity;

/** Stand-in for the Nova ad SDK's full-screen ad: interstitial and rewarded ads, shown in a dialog. */
public abstract class FullScreenAdImpl<L extends AdEventListener> extends BaseAdImpl {
    protected FullScreenAdImpl(AdSession adSession) {
        super(adSession);
    }

    @SuppressWarnings("unchecked")
    public L getAdListener() {
        return (L) getListener();
    }

    public void setAdListener(L adListener) {
        setListener(adListener);
    }

    public void show(Activity activity) {
        showDialog(activity);
    }
}
