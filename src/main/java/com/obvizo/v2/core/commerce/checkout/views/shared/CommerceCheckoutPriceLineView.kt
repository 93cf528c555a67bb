package com.obvizo.v2.core.commerce.checkout.views.shared

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.data.DesignSettings

// One cost line of the order recap: its label on the left, its price on the right
class CommerceCheckoutPriceLineView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    val tvLeftTextView = GBTextView(context)
    val tvRightTextView = GBTextView(context)

    init {
        // Zero width with weight 1 lets the label take all the room the price leaves, so the price
        // stays on the right.
        addView(tvLeftTextView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(tvRightTextView)
    }

    fun initUI(leftFont: DesignSettings.Font, rightFont: DesignSettings.Font) {
        tvLeftTextView.setGBSettingsFont(leftFont)
        tvRightTextView.setGBSettingsFont(rightFont)
    }
}
