package com.almevia.msp.api;

import java.util.Map;

/** Stand-in for the mediation SDK's (MSP) ad request: the format, size and custom parameters asked for. */
public class AdRequest {
    private final AdFormat adFormat;
    private final AdSize adSize;
    private final Map<String, Object> customParams;

    public AdRequest(AdFormat adFormat, AdSize adSize, Map<String, Object> customParams) {
        this.adFormat = adFormat;
        this.adSize = adSize;
        this.customParams = customParams;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public static class AdSize {
        private final int width;
        private final int height;

        public AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
