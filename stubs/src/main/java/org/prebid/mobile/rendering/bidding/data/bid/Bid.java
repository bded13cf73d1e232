package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONObject;

/** Stand-in for Prebid's bid: one OpenRTB bid object of a response. */
public class Bid {
    private final JSONObject json;
    private final Prebid prebid;

    Bid(JSONObject json) {
        this.json = json;
        JSONObject ext = json.optJSONObject("ext");
        JSONObject prebidExt = ext == null ? null : ext.optJSONObject("prebid");
        prebid = new Prebid(prebidExt == null ? "" : prebidExt.optString("type"));
    }

    public String getImpId() {
        return json.optString("impid");
    }

    public double getPrice() {
        return json.optDouble("price", 0);
    }

    public String getAdm() {
        return json.optString("adm");
    }

    /** ext.prebid of the bid. */
    public Prebid getPrebid() {
        return prebid;
    }

    /** The bid object's own JSON text. */
    public String getJsonString() {
        return json.toString();
    }

    /**
     * Keeps only ext.prebid's type in this stub; Prebid's own class also reads targeting and
     * cache.
     */
    public static class Prebid {
        private final String type;

        Prebid(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
