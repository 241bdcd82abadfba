/*
 * Holds the server side of initialization. InitializationController posts to the initialize
 * endpoint; when the answer is a non-blank core, it builds and runs a new DraraTixController on
 * it. InitializationInteractor posts to the update endpoint and turns the answer into an
 * UpdateResult. When the answer has an om object, Open Measurement is activated on the main thread
 * first. A failed request gives a Failure result, as does a malformed answer in the interactor.
 */
package com.draratix.android.sdk.initialization

import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.ApplicationModule
import com.draratix.android.sdk.core.DraraTixController
import com.draratix.android.sdk.core.NetworkController
import com.draratix.android.sdk.model.VastDataRequest
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

internal interface Initializer {
    fun activateOpenMeasurement(omSdkUrl: String, omPartnerName: String, omApiVersion: String)
    fun hasPlacement(placementName: String): Boolean
    fun getPlacement(placementName: String): Placement
}

internal sealed class InitializationResult {
    class Upgrade(val draraTixController: DraraTixController) : InitializationResult()
    object Failure : InitializationResult()
}

internal sealed class UpdateResult {
    /**
     * One case per answer type of the update endpoint, and Failure for no answer, an unknown type
     * or malformed JSON.
     */
    class Upgrade(val distributorId: String, val timeout: Long) : UpdateResult()
    object Rollback : UpdateResult()
    class Update(val placementsJson: String) : UpdateResult()
    object Failure : UpdateResult()
}

/** Fetches a core from the server and initializes a new controller with it. */
internal class InitializationController(private val module: ApplicationModule) {

    suspend fun initialize(distributorId: String, coreInitializer: Initializer,
            consentStatus: ConsentStatus, timeout: Long): InitializationResult =
        initializeCore(distributorId, consentStatus, timeout, rollback = false)

    /**
     * Unlike initialize, this uses the module's own distributor id and the default timeout, and
     * asks for rollback.
     */
    suspend fun checkInitialization(coreInitializer: Initializer,
            consentStatus: ConsentStatus): InitializationResult =
        initializeCore(module.distributorId, consentStatus, NetworkController.TIMEOUT, rollback = true)

    private suspend fun initializeCore(distributorId: String, consentStatus: ConsentStatus,
            timeout: Long, rollback: Boolean): InitializationResult {
        // For example {"distributorId":"d1","consentStatus":"GIVEN","rollback":false} from
        // initialize.
        val request = JSONObject()
            .put("distributorId", distributorId)
            .put("consentStatus", consentStatus.name)
            .put("rollback", rollback)
        val core = module.networkController.request("initialize", request.toString(), timeout)
        // Both a failed request, which gives null, and a blank answer end here.
        if (core.isNullOrBlank()) {
            return InitializationResult.Failure
        }
        // The new controller takes the module's context and user id but the given distributor id
        // and consent status.
        val controller = DraraTixController(module.appContext, distributorId, module.userId, consentStatus)
        // Any result other than Failure, Upgraded included, counts as success.
        return if (controller.runInitialization(core) is DraraTixController.InitResult.Failure) {
            InitializationResult.Failure
        } else {
            InitializationResult.Upgrade(controller)
        }
    }
}

/** Asks the server whether the core is current; activates Open Measurement where it says so. */
internal class InitializationInteractor(private val networkController: NetworkController) {

    suspend fun checkForUpdate(initializer: Initializer, request: VastDataRequest): UpdateResult =
        update(request.toJson(), initializer)

    suspend fun handleUpgrade(message: String): UpdateResult =
        update(JSONObject().put("message", message), null)

    private suspend fun update(request: JSONObject, initializer: Initializer?): UpdateResult {
        // A failed request gives null and ends with Failure before any parsing.
        val answer = networkController.request("update", request.toString())
            ?: return UpdateResult.Failure
        return try {
            val json = JSONObject(answer)
            // The om object is handled before type is read, so an answer with om and a bad or
            // unknown type still activates Open Measurement; optString keeps a missing field from
            // throwing.
            json.optJSONObject("om")?.let { om ->
                withContext(Dispatchers.Main) {
                    initializer?.activateOpenMeasurement(
                        om.optString("url"), om.optString("partner"), om.optString("version"))
                }
            }
            // For example {"type":"upgrade","distributorId":"d2","timeout":5000} gives
            // Upgrade("d2", 5000); a missing type throws JSONException and gives Failure.
            when (json.getString("type")) {
                "update" -> UpdateResult.Update(json.getString("placements"))
                "upgrade" -> UpdateResult.Upgrade(json.getString("distributorId"), json.getLong("timeout"))
                "rollback" -> UpdateResult.Rollback
                else -> UpdateResult.Failure
            }
        } catch (e: JSONException) {
            DraraTixLog.e("Malformed update answer: ${e.localizedMessage}")
            UpdateResult.Failure
        }
    }
}
