/*
 * Builds the bid token that describes the distributor, user and device, and checks a bid response
 * against the loaded placements.
 */
package com.draratix.android.sdk.bidding

import android.util.Base64
import com.draratix.android.sdk.model.PlatformData
import com.draratix.android.sdk.placement.PlacementRepository
import org.json.JSONException
import org.json.JSONObject

internal interface BiddingController {
    fun getBidToken(): String
    fun validateBidResponse(placementName: String, bidResponseData: String): Boolean
}

internal class BiddingControllerImpl(
    private val distributorId: String,
    private val userId: String,
    private val platformData: PlatformData,
    private val placementRepository: PlacementRepository
) : BiddingController {

    override fun getBidToken(): String {
        // device is the PlatformData snapshot from its last refresh, an empty object if refresh
        // has not run.
        val token = JSONObject()
            .put("distributorId", distributorId)
            .put("userId", userId)
            .put("device", platformData.json)
        // The token is the JSON text's bytes in Base64; NO_WRAP leaves out line breaks, so the
        // token is a single line.
        return Base64.encodeToString(token.toString().toByteArray(), Base64.NO_WRAP)
    }

    /** A response is well formed when it is JSON naming the placement, and that is known. */
    override fun validateBidResponse(placementName: String, bidResponseData: String): Boolean = try {
        // Both tests must pass: a response naming another placement, or one not loaded in the
        // repository, gives false, and non-object text or a missing placement key throws
        // JSONException and gives false as well.
        JSONObject(bidResponseData).getString("placement") == placementName &&
            placementRepository.hasPlacement(placementName)
    } catch (e: JSONException) {
        false
    }
}
