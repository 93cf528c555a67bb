package com.obvizo.v2.core.common.utils.ui

import android.graphics.Color

/**
 * addOpacity replaces the colour's alpha: 0.5 gives alpha 127 on any colour.
 */
object UiUtils {
    // opacity goes from 0 (transparent) to 1 (opaque)
    fun addOpacity(color: Int, opacity: Double) = Color.argb((opacity * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))
}
