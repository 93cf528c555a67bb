/*
 * A TextView that takes its size and colour from a design Font; the size is in scaled pixels, as
 * textSize sets.
 */
package com.obvizo.v2.core.common.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.obvizo.v2.data.DesignSettings

open class GBTextView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    fun setGBSettingsFont(font: DesignSettings.Font) {
        textSize = font.size
        setTextColor(font.color)
    }
}
