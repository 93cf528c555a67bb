/*
 * Fetches a country's states from the shop server through CommerceRepository.request and hands
 * them to a listener on the main thread, in the server's order.
 */
package com.obvizo.v2.core.commerce.data.requests

import com.obvizo.v2.core.commerce.data.CommerceRepository
import com.obvizo.v2.core.commerce.data.database.models.GBGeoRegion

class GeoAPIManager {
    interface GeoAPIManagerListener {
        // null when the states could not be loaded
        fun onRequestResponse(statesResponse: MutableList<GBGeoRegion>?)
    }

    /**
     * A failed request gives the listener null, whatever its error message.
     */
    fun getStates(listener: GeoAPIManagerListener, countryCode: String) = CommerceRepository.request("states?country=$countryCode") { answer, _ ->
        listener.onRequestResponse(answer?.getJSONArray("states")?.let { states -> MutableList(states.length()) { GBGeoRegion(states.getJSONObject(it)) } })
    }

    companion object {
        private val sInstance = GeoAPIManager()

        fun instance() = sInstance
    }
}
