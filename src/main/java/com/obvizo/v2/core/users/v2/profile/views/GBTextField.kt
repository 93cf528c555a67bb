/*
 * A field whose input is an EditText; any text change hides its error, and an optional
 * case-insensitive pattern is checked along with the required rule.
 */
package com.obvizo.v2.core.users.v2.profile.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

class GBTextField(context: Context, attrs: AttributeSet?) : GBAbsField(context, attrs, EditText(context)) {

    val editText = mInputView as EditText
    /**
     * null means any text passes.
     */
    var mRegexPattern: Regex? = null

    override val fieldData: String
        get() = editText.text.toString()

    // a value that is given must match the pattern, whatever its case
    override val isFieldReadyToBeSent: Boolean
        get() = super.isFieldReadyToBeSent && (fieldData.isEmpty() || mRegexPattern?.matches(fieldData) != false)

    init {
        editText.addTextChangedListener(object : TextWatcher {
            // Runs for every change, also for setText and cleanField.
            override fun afterTextChanged(s: Editable?) = hideFieldError()

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun initField(uiParams: UIParams, isRequired: Boolean) {
        super.initField(uiParams, isRequired)
        // Without a font the EditText keeps its platform size and colour.
        uiParams.mFieldTextFont?.let {
            editText.textSize = it.size
            editText.setTextColor(it.color)
        }
    }

    fun setInputType(inputType: Int) {
        editText.inputType = inputType
    }

    fun setText(text: String?) {
        editText.setText(text)
    }

    fun setRegexPattern(pattern: String) {
        // The whole text must match: with pattern \d{5}, "12345" passes and "12345a" does not.
        mRegexPattern = Regex(pattern, RegexOption.IGNORE_CASE)
    }

    fun cleanField() {
        // Empties the text, which also hides the error through the watcher.
        editText.setText("")
    }
}
