/*
 * Turns the placements JSON into objects the app uses through Placement. Each item forwards
 * prepare and show, by name, to the listener the repository was given when loading. The repository
 * turns preparing into a preload through PreloadSession.
 */
package com.draratix.android.sdk.placement

import com.draratix.android.sdk.core.PreloadSession
import org.json.JSONArray

/** A place in the app where an ad shows: prepare it, then show it. */
interface Placement {
    val name: String
    fun prepare()
    fun show()
}

internal class PlacementItem(
    val id: String,
    override val name: String,
    private val listener: Listener
) : Placement {
    interface Listener {
        fun preparePlacement(placementName: String)
        fun showPlacement(placementName: String)
    }

    /**
     * Forwards the name, not the id, so listeners look placements up by name.
     */
    override fun prepare() = listener.preparePlacement(name)

    override fun show() = listener.showPlacement(name)
}

internal class PlacementRepository(private val preloadSession: PreloadSession) {
    var placements = listOf<PlacementItem>()
        private set

    fun loadPlacements(placementsJson: String, listener: PlacementItem.Listener) {
        val array = JSONArray(placementsJson)
        // The whole list is replaced on each load, for example [{"id":"1","name":"main"}] gives
        // one item; an entry without id or name throws JSONException before the assignment, so the
        // earlier list stays.
        placements = List(array.length()) {
            val placement = array.getJSONObject(it)
            PlacementItem(placement.getString("id"), placement.getString("name"), listener)
        }
    }

    fun hasPlacement(placementName: String) = placements.any { it.name == placementName }

    /**
     * first throws NoSuchElementException when no name matches, so callers check hasPlacement
     * first; with duplicate names the first match wins.
     */
    fun getPlacement(placementName: String): Placement = placements.first { it.name == placementName }

    fun preparePlacement(placementName: String) = preloadSession.preload(placementName)
}
