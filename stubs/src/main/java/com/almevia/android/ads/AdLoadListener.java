package com.almevia.android.ads;

import java.util.List;

/** Stand-in for the Nova ad SDK's load callback. */
public interface AdLoadListener<T> {
    void onAdLoaded(List<? extends T> ads);

    void onAdLoadFailed(AdError error);
}
