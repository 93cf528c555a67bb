/*
 * Lays out a checkout address form, keeps a GBCustomerAddress in step with what the user enters,
 * and pushes that address into a caller-supplied LiveData flagged toUpdateOnServer. initUI must
 * run after construction: it fetches the view model, styles every field, attaches the watchers and
 * dropdown listeners, then fills the fields through updateViewContent and autoFillFields. Text
 * edits and dropdown picks copy field values into mCurrentUserFormData and call
 * updateAddressServer. That method either debounces the push on a Handler for 3 seconds or posts
 * it at once. Picking a country asks GeoAPIManager for its regions; onRequestResponse sorts them
 * into mStatesLiveData, whose observer rebuilds the state dropdown from a pending state code or a
 * zipcode guess. The hosting context must be both a LifecycleOwner and a FragmentActivity, since
 * the init block and initUI cast it to each.
 */
package com.obvizo.v2.core.commerce.checkout.views.shared

import admobileapps.hillsongmax6.R

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.support.v4.app.FragmentActivity
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.RelativeLayout

import com.obvizo.v2.core.commerce.checkout.data.CommerceCheckoutSignupData
import com.obvizo.v2.core.commerce.checkout.data.CommerceCheckoutViewModel
import com.obvizo.v2.core.commerce.data.CommerceRepository
import com.obvizo.v2.core.commerce.data.database.models.GBGeoRegion
import com.obvizo.v2.core.commerce.data.requests.GeoAPIManager
import com.obvizo.v2.core.common.utils.AddressStateGuesser
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.languages.Languages
import com.obvizo.v2.core.forms.utils.LocalizedCountries
import com.obvizo.v2.core.users.data.GBApiUserManager
import com.obvizo.v2.core.users.data.GBAppUser
import com.obvizo.v2.core.users.data.GBCustomer
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.core.users.v2.profile.views.GBAbsField
import com.obvizo.v2.data.DesignSettings

import kotlinx.android.synthetic.main.commerce_checkout_userform_layout.view.*

import java.util.Collections
import java.util.Locale

class CommerceCheckoutUserFormView : RelativeLayout, GeoAPIManager.GeoAPIManagerListener {

    /**
     * Makes the email field visible and required when true; the email focus listener acts only
     * when this is true, and updateViewContent fills the email only then.
     */
    var mHasEmailField: Boolean = false

    /**
     * Assigned in initUI only when frontendID is non-null; the text watcher and
     * updateAddressServer both read it, so it has to be set before the user edits any field.
     */
    lateinit var mViewModel: CommerceCheckoutViewModel
    /**
     * Optional signup data supplied through setSignupLiveData; while it is null, email edits are
     * not mirrored into it and no email is pre-filled.
     */
    var mSignupData: MutableLiveData<CommerceCheckoutSignupData>? = null
    /**
     * Destination for each address push from updateAddressServer; assigned in initUI, so pushes
     * can only happen after initUI has run.
     */
    lateinit var mUserFormDataLiveData: MutableLiveData<GBCustomerAddress>
    /**
     * Raised while updateViewContent writes fields programmatically, so the text watcher and the
     * dropdown listeners do not treat those writes as user edits and schedule pushes.
     */
    var mIsUpdatingContent = false

    /**
     * Regions of the selected country, sorted by name; the state dropdown is built from this same
     * list in the same order, so a spinner position maps straight to an index here.
     */
    val mStatesLiveData: MutableLiveData<List<GBGeoRegion>> = MutableLiveData()

    /**
     * Shared by every text field: each change marks the form as being edited, then, unless content
     * is being loaded, snapshots every field into mCurrentUserFormData and schedules a debounced
     * push.
     */
    fun onTextWatch() : TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            mViewModel.changeEditingFormState(true)
            if (!mIsUpdatingContent) {
                mCurrentUserFormData.apply {
                    firstName = view_tv_firstname_field.fieldData
                    lastName = view_tv_lastname_field.fieldData
                    company = view_tv_company_field.fieldData
                    vatNumber = view_tv_vat_number_field.fieldData
                    phoneNumber = view_tv_phonenumber_field.fieldData
                    street = view_tv_address_field.fieldData
                    extra = view_tv_address2_field.fieldData
                    zipcode = view_tv_zipcode_field.fieldData
                    city = view_tv_city_field.fieldData
                    // Country and state are stored both as codes resolved from the dropdown
                    // selections and as the labels shown, so the address carries both forms.
                    country = getCountryCodeFromSelectedDropdown()
                    countryLabel = view_dropdown_country_field.fieldData
                    stateLabel = view_dropdown_state_field.fieldData
                    state = getStateCodeFromSelectedDropdown()
                    email = view_tv_email_field.fieldData
                }

                updateAddressServer(true)
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
    }

    /**
     * Attached only to the zipcode field: each change guesses a region from the zipcode and
     * selects it in the state dropdown; a failed guess of -1 leaves the current selection alone.
     */
    fun onTextWatchForAutocompletion() : TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            updateStateByIndex(getStateIndexByZipcode(view_tv_zipcode_field.editText.text.toString()))
        }

        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
    }

    /**
     * Shows the VAT field when the company text becomes non-empty and hides and clears it when
     * emptied; because getFieldViewWithError checks the VAT field only while visible, an empty
     * company also removes VAT from validation.
     */
    fun onCompanyTextWatch() : TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // The visibility check keeps the transition from restarting on every keystroke once
            // the field is already shown.
            if (s!!.isNotEmpty() && view_tv_vat_number_field.visibility != View.VISIBLE) {
                TransitionManager.beginDelayedTransition(view_form_container)
                view_tv_vat_number_field.visibility = View.VISIBLE
            } else if (s.isEmpty()) {
                TransitionManager.beginDelayedTransition(view_form_container)
                view_tv_vat_number_field.visibility = View.GONE
                view_tv_vat_number_field.cleanField()
            }
        }

        override fun afterTextChanged(s: Editable?) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }
    }

    /**
     * Rebuilds the state dropdown whenever a new region list arrives; an empty list hides the
     * dropdown and clears the address state without pushing it.
     */
    fun onStatesObserve() : Observer<List<GBGeoRegion>> = object : Observer<List<GBGeoRegion>> {
        override fun onChanged(t: List<GBGeoRegion>?) {
            val regionLabels = mutableListOf<String>()
            val regionCodes = mutableListOf<String?>()
            var pendingStateIndexSelection = -1

            if (t != null) {
                t.forEach {
                    regionLabels.add(it.regionName)
                    regionCodes.add(it.regionCode)
                }

                // The pending code is consumed only when the new list contains it; otherwise it
                // waits for a later list, for example after another country's regions load.
                if (Utils.isStringNonNull(mPendingStateSelection) && regionCodes.contains(mPendingStateSelection)) {
                    pendingStateIndexSelection = regionCodes.indexOf(mPendingStateSelection)
                    mPendingStateSelection = null
                }
            }

            // If zipcode exists, try to guess the state with it
            val zipcode = view_tv_zipcode_field?.editText?.text?.toString()
            // A zipcode guess overrides the pending selection: if the pending code maps to index 4
            // but the zipcode guesses index 7, the dropdown opens on 7.
            if (zipcode != null && !regionLabels.isEmpty()) {
                val guess = getStateIndexByZipcode(zipcode)
                if (guess != -1) {
                    pendingStateIndexSelection = guess
                }
            }

            view_dropdown_state_field.refreshSpinnerElements(regionLabels, pendingStateIndexSelection)
            view_dropdown_state_field.visibility = if (regionLabels.isEmpty()) View.GONE else View.VISIBLE

            if (regionLabels.isEmpty()) {
                mCurrentUserFormData.state = ""
            }
        }
    }

    /**
     * All three constructors inflate the same layout into this view, so the synthetic view_*
     * references resolve once construction finishes.
     */
    constructor(context: Context?) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_layout, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_layout, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.commerce_checkout_userform_layout, this, true)
    }

    /**
     * Kotlin runs init blocks and property initializers after the super call and before each
     * secondary constructor body, so the observer is registered before inflation; it cannot fire
     * yet because mStatesLiveData has no value.
     */
    init {
        mStatesLiveData.observe(context as LifecycleOwner, onStatesObserve())
    }

    /**
     * Each watcher is created once and attached to several EditTexts, so one instance reacts to
     * edits in all of them.
     */
    val mTextWatcher: TextWatcher = onTextWatch()
    val mAutoCompletionTextWatcher: TextWatcher = onTextWatchForAutocompletion()
    val mCompanyTextWatcher: TextWatcher = onCompanyTextWatch()

    /**
     * Order matters: listeners are attached before updateViewContent loads the address, and
     * autoFillFields runs last, after mIsUpdatingContent is reset, so its name writes go through
     * the text watcher and schedule a push.
     */
    fun initUI(frontendID: String?, userFormDataLiveData: MutableLiveData<GBCustomerAddress>) {
        // The frontendID is used as the ViewModelProvider key, so each frontend gets its own
        // CommerceCheckoutViewModel within the activity scope.
        frontendID?.let { mViewModel = ViewModelProviders.of(context as FragmentActivity).get(frontendID, CommerceCheckoutViewModel::class.java) }

        mUserFormDataLiveData = userFormDataLiveData

        //Translations & style
        val uiStyle = GBAbsField.UIParams().apply {
            // Field values use the checkout subtitle font, while labels and borders take only the
            // color of the checkout text font.
            val valueTextFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosSubtitlefont(frontendID, DesignSettings.DesignType.COMMERCE_BAG)
            val subLabelFont = DesignSettings.getGbsettingsSectionsDesignCheckoutInfosTextfont(frontendID, DesignSettings.DesignType.COMMERCE_BAG)

            mFieldBackgroundColor = Color.TRANSPARENT
            mFieldTextFont = valueTextFont
            mLabelColor = subLabelFont.color
            mFieldBorderColor = subLabelFont.color
        }

        view_tv_lastname_field.initField(uiStyle, true)
        view_tv_lastname_field.setLabel(Languages.getShopLastName())
        view_tv_lastname_field.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_lastname_field.editText.addTextChangedListener(mTextWatcher)

        view_tv_firstname_field.initField(uiStyle, true)
        view_tv_firstname_field.setLabel(Languages.getShopFirstName())
        view_tv_firstname_field.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_firstname_field.editText.addTextChangedListener(mTextWatcher)

        view_tv_company_field.initField(uiStyle, false)
        view_tv_company_field.setLabel(Languages.getShopCompany())
        view_tv_company_field.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_company_field.editText.addTextChangedListener(mTextWatcher)
        // The company field carries both the shared address watcher and the VAT visibility
        // watcher.
        view_tv_company_field.editText.addTextChangedListener(mCompanyTextWatcher)

        view_tv_vat_number_field.initField(uiStyle, false)
        view_tv_vat_number_field.setLabel(Languages.getShopVatNumber())
        // Caps VAT input at 50 characters.
        view_tv_vat_number_field.editText.filters = arrayOf(InputFilter.LengthFilter(50))
        view_tv_vat_number_field.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME or InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_vat_number_field.editText.addTextChangedListener(mTextWatcher)

        view_tv_email_field.initField(uiStyle, mHasEmailField)
        view_tv_email_field.setLabel(Languages.getEmail())
        // The pattern rejects an address that starts with a dot and requires a final label of 2 to
        // 10 letters.
        view_tv_email_field.setRegexPattern("^(?!\\.)[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,10}$")
        view_tv_email_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        view_tv_email_field.editText.addTextChangedListener(mTextWatcher)
        // On focus loss of a visible, enabled email field that has signup data, the email is
        // copied into the signup data and the address, a debounced push is scheduled, and an error
        // is animated only if the email fails validation.
        view_tv_email_field.editText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (!hasFocus
                        && view_tv_email_field.visibility == View.VISIBLE
                        && mHasEmailField) {
                    val signupData = mSignupData?.value
                    if (signupData != null) {
                        signupData.email = view_tv_email_field.fieldData
                        mSignupData?.postValue(signupData)
                        mCurrentUserFormData.email = signupData.email
                        updateAddressServer(true)
                        displayFieldError(R.id.view_tv_email_field)
                    }
                }
            }
        }

        // Only non-shipping forms keep a phone field; the shipping form hides the phone field and
        // detaches it from this layout.
        if (id != R.id.view_userform_shipping) {
            view_tv_phonenumber_field.initField(uiStyle, true)
            view_tv_phonenumber_field.setLabel(Languages.getShopPhoneNumber())
            view_tv_phonenumber_field.setInputType(InputType.TYPE_CLASS_PHONE)
            view_tv_phonenumber_field.editText.addTextChangedListener(mTextWatcher)
        }
        else {
            view_tv_phonenumber_field.visibility = View.GONE
            removeView(view_tv_phonenumber_field)
            view_tv_phonenumber_field.removeAllViews()
        }

        view_tv_address_field.initField(uiStyle, true)
        view_tv_address_field.setLabel(Languages.getAddress())
        view_tv_address_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_address_field.editText.addTextChangedListener(mTextWatcher)

        view_tv_address2_field.initField(uiStyle, false)
        view_tv_address2_field.setLabel(Languages.getAddressLine2())
        view_tv_address2_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_address2_field.editText.addTextChangedListener(mTextWatcher)

        view_tv_zipcode_field.initField(uiStyle, true)
        view_tv_zipcode_field.setLabel(Languages.getPostalOrZipCode())
        view_tv_zipcode_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS)
        view_tv_zipcode_field.editText.addTextChangedListener(mTextWatcher)
        view_tv_zipcode_field.editText.addTextChangedListener(mAutoCompletionTextWatcher)
        // The zipcode and city fields show a Done action on the keyboard.
        view_tv_zipcode_field.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        view_tv_city_field.initField(uiStyle, true)
        view_tv_city_field.setLabel(Languages.getCity())
        view_tv_city_field.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        view_tv_city_field.editText.addTextChangedListener(mTextWatcher)
        view_tv_city_field.editText.imeOptions = EditorInfo.IME_ACTION_DONE

        view_dropdown_country_field.initField(uiStyle, true)
        view_dropdown_country_field.setLabel(Languages.getCountry())
        generateCountriesElements()

        view_dropdown_country_field.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
            }

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // States are requested on every selection, including programmatic ones, so the
                // state list always follows the country; the address country changes only on user
                // picks that differ from it.
                requestStatesForSelectedDropdown()

                val selectedCountryID = getCountryCodeFromSelectedDropdown()
                if (!mIsUpdatingContent && selectedCountryID != mCurrentUserFormData.country) {
                    mCurrentUserFormData.country = getCountryCodeFromSelectedDropdown()
                    updateAddressServer(true)
                }
            }
        })

        view_dropdown_state_field.initField(uiStyle, true)
        view_dropdown_state_field.setLabel(Languages.getStateOrRegion())
        view_dropdown_state_field.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>) {
                // A cleared state selection blanks the address state and schedules a debounced
                // push.
                if (!mIsUpdatingContent && view_dropdown_state_field.fieldData != mCurrentUserFormData.state) {
                    mCurrentUserFormData.state = ""
                    updateAddressServer(true)
                }
            }

            // State picks push immediately without the debounce, including picks made by
            // updateStateByIndex from a zipcode guess.
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val selectedState = getStateCodeFromSelectedDropdown()
                if (!mIsUpdatingContent && selectedState != mCurrentUserFormData.state) {
                    mCurrentUserFormData.state = selectedState
                    updateAddressServer(false)
                }
            }
        })

        // Loads the caller's current address into the fields once every listener is in place.
        updateViewContent(userFormDataLiveData.value)
        autoFillFields()
    }

    /**
     * Working copy of the address; updateViewContent assigns the caller's object itself here, so
     * later edits mutate the very instance held by the LiveData.
     */
    var mCurrentUserFormData: GBCustomerAddress = GBCustomerAddress()

    /**
     * A null address skips field loading, yet the email is still filled from signup data when
     * enabled.
     */
    fun updateViewContent(userFormData: GBCustomerAddress?) {
        userFormData?.let {
            mIsUpdatingContent = true
            mCurrentUserFormData = it

            view_tv_firstname_field.setText(it.firstName)
            view_tv_lastname_field.setText(it.lastName)
            view_tv_company_field.setText(it.company)
            view_tv_vat_number_field.setText(it.vatNumber)
            view_tv_phonenumber_field.setText(it.phoneNumber)
            view_tv_address_field.setText(it.street)
            view_tv_address2_field.setText(it.extra)
            view_tv_zipcode_field.setText(it.zipcode)
            view_tv_city_field.setText(it.city)

            // The country is selected right away; the state is only recorded as pending, because
            // its region list arrives later through the states observer.
            if (Utils.isStringNonNull(it.country)) {
                selectCountry(it.country)
            }

            if (Utils.isStringNonNull(it.state)) {
                mPendingStateSelection = it.state
            }

            mIsUpdatingContent = false
        }

        if (mHasEmailField && mSignupData != null) {
            view_tv_email_field.setText(mSignupData?.value?.email)
        }
    }

    /**
     * Maps the code to its localized name and then to its index in the sorted list; a name that is
     * not in the list gives indexOf -1, which is passed on as the selection.
     */
    private fun selectCountry(countryCode: String) {
        val countryLabel = LocalizedCountries.getInstance().getCountryNameByCode(countryCode)
        val countries = LocalizedCountries.getInstance().countryNamesSorted
        val defaultCountryPosition = countries.indexOf(countryLabel)
        view_dropdown_country_field.refreshSpinnerElements(countries, defaultCountryPosition)
    }

    /**
     * State code waiting for its country's region list; onStatesObserve selects it and then clears
     * it.
     */
    var mPendingStateSelection : String? = null

    /**
     * For a logged-in user, valid profile first and last names overwrite whatever the saved
     * address loaded.
     */
    private fun autoFillFields() {
        if (GBApiUserManager.instance().isLoggedIn) {

            val customer: GBCustomer = GBAppUser.instance().customer
            if (Utils.isStringValid(customer.firstName)) {
                view_tv_firstname_field.setText(customer.firstName)
            }

            if (Utils.isStringValid(customer.lastName)) {
                view_tv_lastname_field.setText(customer.lastName)
            }
        }
    }

    /**
     * The default country is the device locale's country name in its own language, replaced by the
     * shop's commerce address country when commerce infos are loaded; a name missing from the list
     * leaves the default at -1.
     */
    private fun generateCountriesElements() {
        val allCountries = LocalizedCountries.getInstance().countryNamesSorted
        var defaultCountryPosition = allCountries.indexOf(Locale.getDefault().getDisplayCountry(Locale.getDefault()))

        CommerceRepository.getInstance().commerceInfos.value?.let {
            for (i in 0..(allCountries.size - 1)) {
                val countryCode = LocalizedCountries.getInstance().getCodeByCountryName(allCountries[i])
                // The comparison is case-sensitive, so the shop country must match the code form
                // returned by LocalizedCountries.
                if (it.commerce_address.country.contentEquals(countryCode)) {
                    defaultCountryPosition = i
                    break
                }
            }
        }

        view_dropdown_country_field.refreshSpinnerElements(allCountries, defaultCountryPosition)
    }

    /**
     * Must be called before initUI for updateViewContent to pre-fill the email.
     */
    fun setSignupLiveData(signupLiveData: MutableLiveData<CommerceCheckoutSignupData>) {
        mSignupData = signupLiveData
    }

    // Request states list
    private fun requestStatesForSelectedDropdown() {
        // The request is asynchronous; GeoAPIManager reports back to this view through
        // onRequestResponse.
        val countryCode : String = getCountryCodeFromSelectedDropdown()
        GeoAPIManager.instance().getStates(this, countryCode)
    }

    /**
     * Upper-cased, so comparisons with mCurrentUserFormData.country and AddressStateGuesser
     * lookups use upper-case codes.
     */
    private fun getCountryCodeFromSelectedDropdown() : String =
            LocalizedCountries.getInstance().getCodeByCountryName(view_dropdown_country_field.fieldData).toUpperCase()

    /**
     * Returns the region code at the spinner position, or an empty string when the dropdown is
     * empty, nothing is selected or the position is past the list.
     */
    private fun getStateCodeFromSelectedDropdown() : String {
        if (view_dropdown_state_field.spinner.count > 0) {
            val selectedState = view_dropdown_state_field.spinner.selectedItemPosition
            mStatesLiveData.value?.let {
                if (selectedState != -1 && selectedState < it.size) {
                    return it[selectedState].regionCode
                }
            }
        }

        return ""
    }

    /**
     * Copies and sorts the regions by name before publishing; a null response publishes an empty
     * list, which hides the state dropdown. postValue hands the value to the main thread, so this
     * callback may arrive on any thread.
     */
    override fun onRequestResponse(statesResponse: MutableList<GBGeoRegion>?) {
        statesResponse?.run {
            val states = ArrayList<GBGeoRegion>(statesResponse)
            Collections.sort(states, GBGeoRegion.RegionNameComparator())
            mStatesLiveData.postValue(states)
        } ?: mStatesLiveData.postValue(ArrayList())
    }

    //Fields error management
    fun getFieldViewWithError(resId: Int = -1) : View? = when {
        (resId == R.id.view_tv_firstname_field || resId == -1) && !view_tv_firstname_field.isFieldReadyToBeSent -> view_tv_firstname_field
        (resId == R.id.view_tv_lastname_field || resId == -1) && !view_tv_lastname_field.isFieldReadyToBeSent -> view_tv_lastname_field
        (resId == R.id.view_tv_email_field || resId == -1) && !view_tv_email_field.isFieldReadyToBeSent -> view_tv_email_field
        (resId == R.id.view_tv_company_field || resId == -1) && !view_tv_company_field.isFieldReadyToBeSent -> view_tv_company_field
        (resId == R.id.view_tv_vat_number_field || resId == -1) && !view_tv_vat_number_field.isFieldReadyToBeSent && view_tv_vat_number_field.visibility == View.VISIBLE -> view_tv_vat_number_field
        (resId == R.id.view_tv_phonenumber_field || resId == -1) && !view_tv_phonenumber_field.isFieldReadyToBeSent -> view_tv_phonenumber_field
        (resId == R.id.view_tv_address_field || resId == -1) && !view_tv_address_field.isFieldReadyToBeSent -> view_tv_address_field
        (resId == R.id.view_tv_address2_field || resId == -1) && !view_tv_address2_field.isFieldReadyToBeSent -> view_tv_address2_field
        (resId == R.id.view_tv_zipcode_field || resId == -1) && !view_tv_zipcode_field.isFieldReadyToBeSent -> view_tv_zipcode_field
        (resId == R.id.view_tv_city_field || resId == -1) && !view_tv_city_field.isFieldReadyToBeSent -> view_tv_city_field
        (resId == R.id.view_dropdown_country_field || resId == -1) && !Utils.isStringValid(getCountryCodeFromSelectedDropdown()) -> view_dropdown_country_field
        (resId == R.id.view_dropdown_state_field || resId == -1) && view_dropdown_state_field.spinner.count > 0 && !Utils.isStringValid(view_dropdown_state_field.fieldData) -> view_dropdown_state_field
        else -> null
    }

    /**
     * With -1, fields are checked in form order and only the first failing one animates its error;
     * a specific id checks that field alone.
     */
    fun displayFieldError(resId: Int = -1) {
        when {
            (resId == R.id.view_tv_firstname_field || resId == -1) && !view_tv_firstname_field.isFieldReadyToBeSent -> view_tv_firstname_field.animateFieldError(Languages.getShopErrorFirstnameRequired())
            (resId == R.id.view_tv_lastname_field || resId == -1) && !view_tv_lastname_field.isFieldReadyToBeSent -> view_tv_lastname_field.animateFieldError(Languages.getShopErrorLastnameRequired())
            (resId == R.id.view_tv_email_field || resId == -1) && !view_tv_email_field.isFieldReadyToBeSent -> view_tv_email_field.animateFieldError(Languages.getShopErrorEmailRequired())
            (resId == R.id.view_tv_company_field || resId == -1) && !view_tv_company_field.isFieldReadyToBeSent -> view_tv_company_field.animateFieldError(Languages.getShopErrorFieldRequired())
            (resId == R.id.view_tv_vat_number_field || resId == -1) && !view_tv_vat_number_field.isFieldReadyToBeSent && view_tv_vat_number_field.visibility == View.VISIBLE -> view_tv_vat_number_field.animateFieldError(Languages.getShopErrorFieldRequired())
            (resId == R.id.view_tv_phonenumber_field || resId == -1) && !view_tv_phonenumber_field.isFieldReadyToBeSent -> view_tv_phonenumber_field.animateFieldError(Languages.getShopErrorFieldRequired())
            (resId == R.id.view_tv_address_field || resId == -1) && !view_tv_address_field.isFieldReadyToBeSent -> view_tv_address_field.animateFieldError(Languages.getShopErrorFieldRequired())
            (resId == R.id.view_tv_address2_field || resId == -1) && !view_tv_address2_field.isFieldReadyToBeSent -> view_tv_address2_field.animateFieldError(Languages.getShopErrorFieldRequired())
            (resId == R.id.view_tv_zipcode_field || resId == -1) && !view_tv_zipcode_field.isFieldReadyToBeSent -> view_tv_zipcode_field.animateFieldError(Languages.getShopErrorFieldRequired())
            (resId == R.id.view_tv_city_field || resId == -1) && !view_tv_city_field.isFieldReadyToBeSent -> view_tv_city_field.animateFieldError(Languages.getShopErrorFieldRequired())
            (resId == R.id.view_dropdown_country_field || resId == -1) && !Utils.isStringValid(getCountryCodeFromSelectedDropdown()) -> view_dropdown_country_field.animateFieldError(Languages.getShopErrorFieldRequired())
            (resId == R.id.view_dropdown_state_field || resId == -1) && view_dropdown_state_field.spinner.count > 0 && !Utils.isStringValid(view_dropdown_state_field.fieldData) -> view_dropdown_state_field.animateFieldError(Languages.getShopErrorFieldRequired())
        }
    }

    /**
     * Toggles both the required flag and the visibility of the email field.
     */
    fun setHasEmailField(hasEmailField: Boolean) {
        mHasEmailField = hasEmailField

        view_tv_email_field.setIsRequired(mHasEmailField)
        view_tv_email_field.visibility = if (mHasEmailField) View.VISIBLE else View.GONE
    }

    //Auto update
    val mUpdateDelayHandler = Handler()
    /**
     * removeCallbacksAndMessages(null) cancels any pending debounced push first, so the latest
     * call always wins. Typing five letters 200 ms apart therefore produces one push, 3 seconds
     * after the last letter, while a state pick cancels the pending push and posts immediately.
     */
    fun updateAddressServer(isMultiStep: Boolean) {
        mUpdateDelayHandler.removeCallbacksAndMessages(null)

        mViewModel.changeEditingFormState(false)

        if (isMultiStep) {
            // Pending updates are dropped, only the last one is pushed after the delay
            mUpdateDelayHandler.postDelayed({
                // setValue runs inside the Handler callback on the looper the Handler was created
                // on; the immediate path uses postValue instead.
                mCurrentUserFormData.toUpdateOnServer = true
                mUserFormDataLiveData.value = mCurrentUserFormData
            }, TIME_TO_UPDATE_MULTIPLE)
        } else {
            mCurrentUserFormData.toUpdateOnServer = true
            mUserFormDataLiveData.postValue(mCurrentUserFormData)
        }
    }

    /**
     * Asks AddressStateGuesser for a region code from the selected country and the zipcode, then
     * returns that code's index in mStatesLiveData; it returns -1 when there is no guess, no list
     * or no matching code.
     */
    private fun getStateIndexByZipcode(zipcode: String) : Int {
        val region = AddressStateGuesser.getState(getCountryCodeFromSelectedDropdown(), zipcode)

        mStatesLiveData.value?.run {
            if (region != null && !isEmpty()) {
                for (i in 0..(size - 1)) {
                    if (get(i).regionCode.contentEquals(region)) {
                        return i
                    }
                }
            }
        }

        return -1
    }

    /**
     * Selecting only when the index differs avoids firing the state listener, and its immediate
     * push, for the same entry again.
     */
    private fun updateStateByIndex(stateId: Int) {
        if (stateId != -1 && view_dropdown_state_field.spinner.selectedItemPosition != stateId) {
            view_dropdown_state_field.spinner.setSelection(stateId)
        }
    }

    companion object {
        /**
         * Debounce delay in milliseconds for multi-step updates.
         */
        private const val TIME_TO_UPDATE_MULTIPLE = 3000L
    }
}
