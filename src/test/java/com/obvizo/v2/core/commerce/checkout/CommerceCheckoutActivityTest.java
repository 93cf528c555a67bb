/*
 * Launches the checkout and checks its first screen: the title's text and color, the recap's
 * subtotal label and the field labels of the billing and shipping forms.
 */
package com.obvizo.v2.core.commerce.checkout;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;

import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.users.v2.profile.views.GBTextField;

import org.junit.Test;

import admobileapps.hillsongmax6.R;

public class CommerceCheckoutActivityTest extends CheckoutTestBase {

    @Test
    public void startsWithTheRecapAndBothFormsFromTheSettings() {
        CommerceCheckoutActivity activity = launch();

        GBTextView title = activity.findViewById(R.id.view_tv_title);
        assertEquals("Your order", text(title));
        // getCurrentTextColor returns an int color, so the expected hex string is parsed into the
        // same form.
        assertEquals(Color.parseColor("#212121"), title.getCurrentTextColor());
        assertEquals("Subtotal", text(priceLine(activity, R.id.view_recap_subtotal_container).getTvLeftTextView()));
        // Both forms use the same field ids, so each field is looked up inside its own form's
        // view.
        GBTextField billingEmail = activity.findViewById(R.id.view_userform_billing).findViewById(R.id.view_tv_email_field);
        GBTextField shippingCity = activity.findViewById(R.id.view_userform_shipping).findViewById(R.id.view_tv_city_field);
        assertEquals(View.VISIBLE, billingEmail.getVisibility());
        assertEquals("Email", text(billingEmail.getMLabelTextView()));
        assertEquals("City", text(shippingCity.getMLabelTextView()));
    }
}
