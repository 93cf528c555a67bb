/*
 * A state or region from the server, with a comparator that orders regions by name using the
 * device locale's collation rather than raw character codes.
 */
package com.obvizo.v2.core.commerce.data.database.models

import org.json.JSONObject
import java.text.Collator

class GBGeoRegion(json: JSONObject) {
    val regionCode: String = json.getString("code")
    val regionName: String = json.getString("name")

    class RegionNameComparator : Comparator<GBGeoRegion> {
        private val mCollator = Collator.getInstance()

        override fun compare(first: GBGeoRegion, second: GBGeoRegion) = mCollator.compare(first.regionName, second.regionName)
    }
}
