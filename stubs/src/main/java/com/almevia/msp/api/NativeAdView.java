package com.almevia.msp.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the mediation SDK's (MSP) native ad container: the publisher lays out its asset
 * views inside it and names each one through these setters.
 */
public class NativeAdView extends FrameLayout {
    private View adTitleView;
    private View adBodyView;
    private View advertiserView;
    private View adCallToActionView;
    private View adIconView;

    public NativeAdView(Context context) {
        super(context);
    }

    public View getAdTitleView() {
        return adTitleView;
    }

    public void setAdTitleView(View view) {
        adTitleView = view;
    }

    public View getAdBodyView() {
        return adBodyView;
    }

    public void setAdBodyView(View view) {
        adBodyView = view;
    }

    public View getAdvertiserView() {
        return advertiserView;
    }

    public void setAdvertiserView(View view) {
        advertiserView = view;
    }

    public View getAdCallToActionView() {
        return adCallToActionView;
    }

    public void setAdCallToActionView(View view) {
        adCallToActionView = view;
    }

    public View getAdIconView() {
        return adIconView;
    }

    public void setAdIconView(View view) {
        adIconView = view;
    }
}
