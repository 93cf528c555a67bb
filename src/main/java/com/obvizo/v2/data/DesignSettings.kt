/*
 * Loads settings.json from the classpath once, when the object is first used, and answers design
 * lookups from it. Each lookup walks sections, then the section id, then design, then the
 * DesignType name, then checkout_infos, and wraps colours, fonts and buttons on the way; every
 * call walks the JSON again. A missing key or a colour string that cannot be parsed throws where
 * the lookup is called.
 */
package com.obvizo.v2.data

import android.graphics.Color
import org.json.JSONObject

// Each section's design values, read from the settings file that ships with the app
object DesignSettings {
    enum class DesignType {
        COMMERCE_BAG
    }

    class Font(json: JSONObject) {
        /**
         * The size is read as a double and narrowed to float for TextView.textSize.
         */
        val size = json.getDouble("size").toFloat()
        /**
         * Colours are strings that Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB";
         * others throw IllegalArgumentException.
         */
        val color = Color.parseColor(json.getString("color"))
    }

    class ButtonSettings(json: JSONObject) {
        val backgroundColor = Color.parseColor(json.getString("backgroundcolor"))
        val font = Font(json.getJSONObject("font"))
    }

    /**
     * Read once; the !! fails with a NullPointerException when the file is not on the classpath.
     */
    val settings = JSONObject(javaClass.getResourceAsStream("/settings.json")!!.bufferedReader().use { it.readText() })

    // The shop server's address, ending with a slash
    @JvmStatic
    fun getShopServerUrl(): String = settings.getString("shop_server")

    /**
     * For section "checkout" and COMMERCE_BAG this reads
     * settings.sections.checkout.design.COMMERCE_BAG.
     */
    private fun design(sectionId: String?, type: DesignType) =
            settings.getJSONObject("sections").getJSONObject(sectionId).getJSONObject("design").getJSONObject(type.name)

    private fun checkoutInfos(sectionId: String?, type: DesignType) = design(sectionId, type).getJSONObject("checkout_infos")

    private fun checkoutInfosColor(sectionId: String?, type: DesignType, key: String) = Color.parseColor(checkoutInfos(sectionId, type).getString(key))

    private fun checkoutInfosFont(sectionId: String?, type: DesignType, key: String) = Font(checkoutInfos(sectionId, type).getJSONObject(key))

    private fun checkoutInfosButton(sectionId: String?, type: DesignType, key: String) = ButtonSettings(checkoutInfos(sectionId, type).getJSONObject(key))

    /**
     * The separator colour sits in design itself, not in checkout_infos.
     */
    fun getGbsettingsSectionsDesignSeparatorcolor(sectionId: String?, type: DesignType) = Color.parseColor(design(sectionId, type).getString("separatorcolor"))

    fun getGbsettingsSectionsDesignCheckoutInfosListbackgroundcolor(sectionId: String?, type: DesignType) = checkoutInfosColor(sectionId, type, "listbackgroundcolor")

    // from 0 (transparent) to 1 (opaque)
    fun getGbsettingsSectionsDesignCheckoutInfosListbackgroundopacity(sectionId: String?, type: DesignType) = checkoutInfos(sectionId, type).getDouble("listbackgroundopacity")

    fun getGbsettingsSectionsDesignCheckoutInfosTogglecolor(sectionId: String?, type: DesignType) = checkoutInfosColor(sectionId, type, "togglecolor")

    fun getGbsettingsSectionsDesignCheckoutInfosToggleselectedcolor(sectionId: String?, type: DesignType) = checkoutInfosColor(sectionId, type, "toggleselectedcolor")

    fun getGbsettingsSectionsDesignCheckoutInfosHintcolor(sectionId: String?, type: DesignType) = checkoutInfosColor(sectionId, type, "hintcolor")

    fun getGbsettingsSectionsDesignCheckoutInfosBlocktitlefont(sectionId: String?, type: DesignType) = checkoutInfosFont(sectionId, type, "blocktitlefont")

    fun getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(sectionId: String?, type: DesignType) = checkoutInfosFont(sectionId, type, "subtitlefont")

    fun getGbsettingsSectionsDesignCheckoutInfosSalepricefont(sectionId: String?, type: DesignType) = checkoutInfosFont(sectionId, type, "salepricefont")

    fun getGbsettingsSectionsDesignCheckoutInfosTextfont(sectionId: String?, type: DesignType) = checkoutInfosFont(sectionId, type, "textfont")

    /**
     * Button settings carry a background colour and a nested font object.
     */
    fun getGbsettingsSectionsDesignCheckoutInfosOneclickbutton(sectionId: String?, type: DesignType) = checkoutInfosButton(sectionId, type, "oneclickbutton")

    fun getGbsettingsSectionsDesignCheckoutInfosApplybutton(sectionId: String?, type: DesignType) = checkoutInfosButton(sectionId, type, "applybutton")
}
