/*
 * Builds the promo code block in code: a text field, an Apply button and a hidden red error line
 * stacked vertically. initUI styles them from a UIParams bundle of design values and the
 * translated texts. setOnApplyClickListener hands the typed code to a callback on each click, and
 * displayErrorCodeMessage shows or hides the error line. The child views exist from construction,
 * so initUI and the listener can be set in either order.
 */
package com.obvizo.v2.core.commerce.checkout.views.shared

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.obvizo.v2.core.common.views.GBButton
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.data.DesignSettings

// The promo code field, its Apply button and the error message under them
class CommerceCheckoutPromoteCodeContainer(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Design values gathered by the caller; the two toggle colours tint the field's underline, and
     * applyButton styles the button.
     */
    class UIParams(val backgroundColor: Int, val toggleColor: Int, val toggleSelectedColor: Int, val textFont: DesignSettings.Font,
                   val textColor: Int, val hintColor: Int, val applyButton: DesignSettings.ButtonSettings)

    val mCodeEditText = EditText(context)
    val mApplyButton = GBButton(context)
    val mErrorTextView = GBTextView(context)

    init {
        orientation = VERTICAL
        addView(mCodeEditText)
        addView(mApplyButton)
        addView(mErrorTextView)
        /**
         * The error line takes no space until displayErrorCodeMessage gets a message.
         */
        mErrorTextView.visibility = GONE
    }

    fun initUI(uiParams: UIParams) {
        setBackgroundColor(uiParams.backgroundColor)
        mCodeEditText.hint = Languages.getCommerceCheckoutPromoCode()
        mCodeEditText.textSize = uiParams.textFont.size
        mCodeEditText.setTextColor(uiParams.textColor)
        mCodeEditText.setHintTextColor(uiParams.hintColor)
        // the field's line takes the selected colour while it has the focus
        mCodeEditText.backgroundTintList = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_focused), intArrayOf()),
                intArrayOf(uiParams.toggleSelectedColor, uiParams.toggleColor))
        // Level 2 gives half the padding of a main button: 16 / 2 = 8dp on each side.
        mApplyButton.styleButtonWithLevel(2, uiParams.applyButton)
        mApplyButton.text = Languages.getCommerceCheckoutApply()
        mErrorTextView.setGBSettingsFont(uiParams.textFont)
        mErrorTextView.setTextColor(Color.RED)
    }

    fun setOnApplyClickListener(onApplyClick: (String) -> Unit) {
        // The text is read at click time, untrimmed, so the callback may get an empty string.
        mApplyButton.setOnClickListener { onApplyClick(mCodeEditText.text.toString()) }
    }

    // null hides the message
    fun displayErrorCodeMessage(message: String?) {
        mErrorTextView.text = message
        mErrorTextView.visibility = if (message == null) GONE else VISIBLE
    }
}
