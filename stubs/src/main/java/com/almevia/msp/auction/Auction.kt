/* Stand-in for the mediation SDK's (MSP) auction types: where a bidder's ad or error arrives. */
package com.almevia.msp.auction

interface AuctionBidListener {
    fun onBidLoaded(bidderPlacementId: String, ad: Any, price: Double)

    fun onBidFailed(bidderPlacementId: String, message: String)
}

class BidderInfo(val name: String)
