package com.obvizo.v2.core.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import com.obvizo.v2.data.DesignSettings

class GBButton(context: Context, attrs: AttributeSet? = null) : GBTextView(context, attrs) {

    // level 1 is the main button of its block, the larger the level the lighter its padding
    fun styleButtonWithLevel(level: Int, buttonSettings: DesignSettings.ButtonSettings) {
        setGBSettingsFont(buttonSettings.font)
        setBackgroundColor(buttonSettings.backgroundColor)
        gravity = Gravity.CENTER
        // Integer division comes first: level 2 gives 8dp and level 3 gives 5dp; level must not be
        // 0.
        val padding = (16 / level * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }

    // a disabled button is shown faded
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) 1f else 0.5f
    }
}
