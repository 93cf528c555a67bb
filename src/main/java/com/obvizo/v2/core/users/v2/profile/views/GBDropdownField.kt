/*
 * A field whose input is a Spinner; its data is the selected label's text, and choosing an item
 * clears any error shown.
 */
package com.obvizo.v2.core.users.v2.profile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner

class GBDropdownField(context: Context, attrs: AttributeSet?) : GBAbsField(context, attrs, Spinner(context)) {

    /**
     * Same object as mInputView, typed as Spinner.
     */
    val spinner = mInputView as Spinner

    // the selected label, empty when nothing is selected
    override val fieldData: String
        get() = spinner.selectedItem?.toString() ?: ""

    // selection -1 selects nothing
    fun refreshSpinnerElements(elements: List<String>, selection: Int) {
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, elements)
        spinner.setSelection(selection)
    }

    fun setOnItemSelectedListener(listener: AdapterView.OnItemSelectedListener) {
        // The wrapper passes every call on to the given listener and only adds hiding the error
        // before onItemSelected; onNothingSelected goes through unchanged.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener by listener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                hideFieldError()
                listener.onItemSelected(parent, view, position, id)
            }
        }
    }
}
