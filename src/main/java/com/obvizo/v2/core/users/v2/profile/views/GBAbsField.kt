/*
 * Builds a form field in code around an input view given by the subclass: a label, the input and a
 * hidden red error line, stacked vertically. Subclasses define fieldData, and isFieldReadyToBeSent
 * checks it against the required flag. animateFieldError shows a message, and subclasses call
 * hideFieldError when their value changes.
 */
package com.obvizo.v2.core.users.v2.profile.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.common.views.GBTextView
import com.obvizo.v2.data.DesignSettings

// A form field: its label, its input and the error message under it
abstract class GBAbsField(context: Context, attrs: AttributeSet?, val mInputView: View) : LinearLayout(context, attrs) {

    /**
     * Design values for initField; the defaults apply to any value the caller leaves unset.
     */
    class UIParams {
        var mFieldBackgroundColor = Color.TRANSPARENT
        var mFieldTextFont: DesignSettings.Font? = null
        var mLabelColor = Color.BLACK
        var mFieldBorderColor = Color.GRAY
    }

    val mLabelTextView = GBTextView(context)
    val mErrorTextView = TextView(context)
    var mIsRequired = false

    // what the field holds, empty when nothing
    abstract val fieldData: String

    /**
     * An optional field is always ready; a required one needs text that is not blank, so " "
     * fails.
     */
    open val isFieldReadyToBeSent: Boolean
        get() = !mIsRequired || Utils.isStringValid(fieldData)

    init {
        orientation = VERTICAL
        addView(mLabelTextView)
        addView(mInputView)
        addView(mErrorTextView)
        mErrorTextView.setTextColor(Color.RED)
        mErrorTextView.visibility = GONE
    }

    /**
     * Sets the required flag and styles the label and the input's box; fonts are left to
     * subclasses.
     */
    open fun initField(uiParams: UIParams, isRequired: Boolean) {
        mIsRequired = isRequired
        mLabelTextView.setTextColor(uiParams.mLabelColor)
        mInputView.background = GradientDrawable().apply {
            setColor(uiParams.mFieldBackgroundColor)
            // The border is one density unit wide, truncated: 1 px at density 1, 2 px at density
            // 2.75.
            setStroke((resources.displayMetrics.density).toInt(), uiParams.mFieldBorderColor)
        }
    }

    fun setLabel(label: String) {
        mLabelTextView.text = label
    }

    fun setIsRequired(isRequired: Boolean) {
        mIsRequired = isRequired
    }

    // Shows the message under the field with a short shake; it is hidden once the field's value changes
    fun animateFieldError(message: String) {
        mErrorTextView.text = message
        mErrorTextView.visibility = VISIBLE
        // Shakes the whole field 8dp to the right and back: 50 ms per leg, repeated 3 times in
        // reverse mode, so four legs and about 200 ms in all.
        startAnimation(TranslateAnimation(0f, 8 * resources.displayMetrics.density, 0f, 0f).apply {
            duration = 50
            repeatCount = 3
            repeatMode = Animation.REVERSE
        })
    }

    protected fun hideFieldError() {
        mErrorTextView.visibility = GONE
    }
}
