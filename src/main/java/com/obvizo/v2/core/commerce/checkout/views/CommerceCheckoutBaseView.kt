/*
 * Base for checkout views that need the section's view model; subclasses call initUI before using
 * mViewModel, which stays null until then.
 */
package com.obvizo.v2.core.commerce.checkout.views

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.widget.FrameLayout
import com.obvizo.v2.core.commerce.checkout.data.CommerceCheckoutViewModel

open class CommerceCheckoutBaseView : FrameLayout {

    var mViewModel: CommerceCheckoutViewModel? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    open fun initUI(sectionId: String) {
        // The context must be a FragmentActivity or the cast throws; the same section id gives
        // back the instance the activity already holds.
        mViewModel = ViewModelProviders.of(context as FragmentActivity).get(sectionId, CommerceCheckoutViewModel::class.java)
    }
}
