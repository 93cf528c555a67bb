/*
 * Checks the checkout's billing and shipping address forms against ShopServer: delayed upload of
 * the address, the state list for each country, the state taken from the zip code and the VAT
 * field. It also covers email hand-off on focus loss, the first incomplete field, prefill and the
 * shipping form's phone field. Fields are looked up only inside mForm, because both forms use the
 * same field ids.
 */
package com.obvizo.v2.core.commerce.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.MutableLiveData;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.core.commerce.checkout.views.shared.CommerceCheckoutUserFormView;
import com.obvizo.v2.core.forms.utils.LocalizedCountries;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomer;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import com.obvizo.v2.core.users.v2.profile.views.GBDropdownField;
import com.obvizo.v2.core.users.v2.profile.views.GBTextField;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import admobileapps.hillsongmax6.R;

public class CommerceCheckoutUserFormViewTest extends CheckoutTestBase {
    private CommerceCheckoutUserFormView mForm;

    // The billing form, once the states of its country are loaded
    private void launchBillingForm() {
        mForm = launch().findViewById(R.id.view_userform_billing);
        // States arrive asynchronously from the server's /states answer, and tests that read or
        // set the state need them first.
        waitFor(() -> !dropdown(R.id.view_dropdown_state_field).getFieldData().isEmpty());
    }

    private GBTextField field(int id) {
        return mForm.findViewById(id);
    }

    private GBDropdownField dropdown(int id) {
        return mForm.findViewById(id);
    }

    @Test
    public void typingPushesTheWholeAddressToTheServer3sAfterTheLastChange() {
        launchBillingForm();
        field(R.id.view_tv_firstname_field).setText("Ada");
        field(R.id.view_tv_city_field).setText("Boston");
        // Main-looper time is advanced by hand: after 2 s the address has not been sent. One more
        // second makes 3 s since the last change, and the server stores the body from its own
        // thread, hence waitFor.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(String.valueOf(mServer.mAddresses.get("billing")).contains("Boston"));

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitFor(() -> String.valueOf(mServer.mAddresses.get("billing")).contains("\"city\":\"Boston\""));
        assertTrue(mServer.mAddresses.get("billing").contains("\"firstName\":\"Ada\""));
        // The country was never typed, yet the sent address carries the form's default US.
        assertTrue(mServer.mAddresses.get("billing").contains("\"country\":\"US\""));
    }

    @Test
    public void countryLoadsItsStatesSortedAndACountryWithoutStatesHidesThem() {
        launchBillingForm();
        assertEquals("Alabama", dropdown(R.id.view_dropdown_state_field).getSpinner().getItemAtPosition(0));

        // The spinner's positions are taken to follow getCountryNamesSorted. For France the server
        // answers with an empty list unless the shop data has states for it, and the dropdown is
        // then hidden.
        dropdown(R.id.view_dropdown_country_field).getSpinner().setSelection(LocalizedCountries.getInstance().getCountryNamesSorted().indexOf("France"));
        waitFor(() -> dropdown(R.id.view_dropdown_state_field).getVisibility() == View.GONE);
    }

    @Test
    public void zipCodeSelectsItsState() {
        launchBillingForm();
        field(R.id.view_tv_zipcode_field).setText("94103");
        assertEquals("California", dropdown(R.id.view_dropdown_state_field).getFieldData());
    }

    @Test
    public void companyShowsTheVatNumberAndClearingItHidesAndEmptiesIt() {
        launchBillingForm();
        GBTextField vatNumber = field(R.id.view_tv_vat_number_field);
        field(R.id.view_tv_company_field).setText("Acme");
        assertEquals(View.VISIBLE, vatNumber.getVisibility());

        vatNumber.setText("FR123");
        // The VAT number is filled first, so the assertions below show that clearing the company
        // empties it as well as hiding it.
        field(R.id.view_tv_company_field).setText("");
        assertEquals(View.GONE, vatNumber.getVisibility());
        assertEquals("", vatNumber.getFieldData());
    }

    @Test
    public void emailGoesToTheSignupDataAndTheAddressOnFocusLoss() {
        launchBillingForm();
        GBTextField email = field(R.id.view_tv_email_field);
        // Focus starts on the email so that focusing the city field below is a real focus loss.
        // Until then, the signup data still has no email.
        email.getEditText().requestFocus();
        email.setText("ada@example.com");
        assertEquals(null, mForm.getMSignupData().getValue().getEmail());

        field(R.id.view_tv_city_field).getEditText().requestFocus();
        assertEquals("ada@example.com", mForm.getMSignupData().getValue().getEmail());
        assertEquals("ada@example.com", mForm.getMCurrentUserFormData().email);
    }

    @Test
    public void theFirstFieldNotReadyIsNamedAndShown() {
        launchBillingForm();
        assertEquals(field(R.id.view_tv_firstname_field), mForm.getFieldViewWithError(-1));

        field(R.id.view_tv_firstname_field).setText("Ada");
        field(R.id.view_tv_lastname_field).setText("Lovelace");
        // ada@example is refused, so once both names are filled the email is the first field not
        // ready, and displayFieldError writes its message into the field's error text.
        field(R.id.view_tv_email_field).setText("ada@example");
        assertEquals(field(R.id.view_tv_email_field), mForm.getFieldViewWithError(-1));
        mForm.displayFieldError(-1);
        assertEquals("Please enter a valid email", text(field(R.id.view_tv_email_field).getMErrorTextView()));

        // Mixed case passes, so the phone number becomes the first field not ready.
        field(R.id.view_tv_email_field).setText("Ada@Example.COM");
        assertEquals(field(R.id.view_tv_phonenumber_field), mForm.getFieldViewWithError(-1));
    }

    @Test
    public void aSavedAddressAndALoggedInCustomerPrefillTheForm() {
        CommerceCheckoutActivity activity = launch();
        // The customer is set after launch and before the form below is built. The form takes its
        // names from the customer rather than the saved first name Grace, and takes city, country
        // and state from the address.
        GBAppUser.instance().customer = new GBCustomer("Ada", "Lovelace");
        GBCustomerAddress saved = new GBCustomerAddress();
        saved.firstName = "Grace";
        saved.city = "Montreal";
        saved.country = "CA";
        saved.state = "QC";
        // Built by hand and added beside the billing form so that initUI runs with this test's
        // saved address.
        mForm = new CommerceCheckoutUserFormView(activity);
        ((ViewGroup) activity.findViewById(R.id.view_userform_billing).getParent()).addView(mForm);
        MutableLiveData<GBCustomerAddress> userFormData = new MutableLiveData<>();
        userFormData.setValue(saved);
        mForm.initUI(CommerceCheckoutActivity.SECTION_ID, userFormData);

        assertEquals("Canada", dropdown(R.id.view_dropdown_country_field).getFieldData());
        assertEquals("Ada", field(R.id.view_tv_firstname_field).getFieldData());
        assertEquals("Lovelace", field(R.id.view_tv_lastname_field).getFieldData());
        assertEquals("Montreal", field(R.id.view_tv_city_field).getFieldData());
        // The state waits on Canada's states from the server, and its code QC then shows as
        // Quebec.
        waitFor(() -> dropdown(R.id.view_dropdown_state_field).getFieldData().equals("Quebec"));
    }

    @Test
    public void theShippingFormHasNoPhoneNumber() {
        CommerceCheckoutActivity activity = launch();
        // isShown is false if the view or any ancestor is not visible, so this holds however the
        // shipping form hides the field.
        assertTrue(activity.findViewById(R.id.view_userform_billing).findViewById(R.id.view_tv_phonenumber_field).isShown());
        assertFalse(activity.findViewById(R.id.view_userform_shipping).findViewById(R.id.view_tv_phonenumber_field).isShown());
    }
}
