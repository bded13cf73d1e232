package com.almevia.android.ads.nativead;

import com.almevia.android.ads.internal.AdSession;
import com.almevia.android.ads.internal.BaseAdImpl;
import com.almevia.android.ads.internal.Creative;

import java.util.Map;

/** Stand-in for the Nova ad SDK's native ad: its assets, for the publisher to lay out. */
public abstract class NativeAd extends BaseAdImpl {
    public enum CreativeType { IMAGE, VIDEO }

    public static class Image {
        private final String uri;

        Image(String uri) {
            this.uri = uri;
        }

        public String getUri() {
            return uri;
        }
    }

    private MediaListener mediaListener;

    protected NativeAd(AdSession adSession) {
        super(adSession);
    }

    private Creative creative() {
        return getAdSession().getAd().getCreative();
    }

    public String getHeadline() {
        return creative().getHeadline();
    }

    public String getBody() {
        return creative().getBody();
    }

    public String getAdvertiser() {
        return creative().getAdvertiser();
    }

    public Image getIcon() {
        return creative().getIcon() == null ? null : new Image(creative().getIcon());
    }

    public String getCallToAction() {
        return creative().getCallToAction();
    }

    public CreativeType getCreativeType() {
        return creative().getCreativeType();
    }

    public Map<String, String> getAbConfig() {
        return creative().getAbConfig();
    }

    public MediaListener getMediaListener() {
        return mediaListener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public NativeAdListener getAdListener() {
        return (NativeAdListener) getListener();
    }

    public void setAdListener(NativeAdListener adListener) {
        setListener(adListener);
    }
}
