package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Prebid's bid response: reads the OpenRTB response JSON, seatbid[].bid[], and picks
 * the winning bid.
 */
public class BidResponse {
    private Bid winningBid;

    public BidResponse(String json) throws JSONException {
        JSONArray seatBids = new JSONObject(json).optJSONArray("seatbid");
        for (int i = 0; seatBids != null && i < seatBids.length(); i++) {
            JSONArray bids = seatBids.getJSONObject(i).optJSONArray("bid");
            for (int j = 0; bids != null && j < bids.length(); j++) {
                Bid bid = new Bid(bids.getJSONObject(j));
                if (winningBid == null || bid.getPrice() > winningBid.getPrice()) {
                    winningBid = bid;
                }
            }
        }
    }

    /** The highest-priced bid, or null when the response holds none. */
    public Bid getWinningBid() {
        return winningBid;
    }
}
