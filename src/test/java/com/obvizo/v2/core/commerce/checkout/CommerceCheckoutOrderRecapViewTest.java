/*
 * Checks the checkout's order recap against the order that ShopServer computes: shown prices,
 * promo codes refused or applied, and the one-click button and its refused payment. It also covers
 * the shipping line for hand-built orders and how the shop's settings reshape the recap. Results
 * that arrive over the network are awaited with waitFor before asserting.
 */
package com.obvizo.v2.core.commerce.checkout;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.core.commerce.checkout.views.CommerceCheckoutOrderRecapView;
import com.obvizo.v2.core.commerce.checkout.views.shared.CommerceCheckoutPromoteCodeContainer;
import com.obvizo.v2.core.commerce.data.database.models.GBOrder;

import org.json.JSONObject;
import org.junit.Test;

import admobileapps.hillsongmax6.R;

public class CommerceCheckoutOrderRecapViewTest extends CheckoutTestBase {

    @Test
    public void showsTheServersOrder() {
        CommerceCheckoutActivity activity = launch();

        // With taxes not included, the server's order adds them to the total, so these lines give
        // 42.50 + 5.00 + 3.80 = 51.30. No coupon is applied yet, so the discount line stays
        // hidden.
        assertEquals("$42.50", price(activity, R.id.view_recap_subtotal_container));
        assertEquals("Shipping (tax incl.)", text(priceLine(activity, R.id.view_recap_shipping_container).getTvLeftTextView()));
        assertEquals("$5.00", price(activity, R.id.view_recap_shipping_container));
        assertEquals("Taxes", text(priceLine(activity, R.id.view_recap_taxes_incl_container).getTvLeftTextView()));
        assertEquals("$3.80", price(activity, R.id.view_recap_taxes_incl_container));
        assertEquals(View.GONE, priceLine(activity, R.id.view_recap_discount_container).getVisibility());
        assertEquals("$51.30", price(activity, R.id.view_recap_total_container));
    }

    @Test
    public void promoCodeIsRefusedOrAppliedByTheServer() {
        CommerceCheckoutActivity activity = launch();
        CommerceCheckoutPromoteCodeContainer promoCode = activity.findViewById(R.id.view_promotecode_container);

        // A code with no coupon entry in the shop data gets a 400 with this message, shown in the
        // container's error text.
        promoCode.getMCodeEditText().setText("NOPE");
        promoCode.getMApplyButton().performClick();
        waitFor(() -> promoCode.getMErrorTextView().getVisibility() == View.VISIBLE);
        assertEquals("This promo code is not valid", text(promoCode.getMErrorTextView()));

        // The server caps the discount at the subtotal and taxes the discounted amount: 42.50 -
        // 5.00 = 37.50, plus 5.00 shipping and 3.40 of taxes, gives 45.90. The earlier error is
        // hidden again.
        promoCode.getMCodeEditText().setText("WELCOME5");
        promoCode.getMApplyButton().performClick();
        waitFor(() -> price(activity, R.id.view_recap_total_container).equals("$45.90"));
        assertEquals("-$5.00", price(activity, R.id.view_recap_discount_container));
        assertEquals(View.VISIBLE, priceLine(activity, R.id.view_recap_discount_container).getVisibility());
        assertEquals(View.GONE, promoCode.getMErrorTextView().getVisibility());
    }

    @Test
    public void oneClickShowsOnlyWithASavedCardAndItsPaymentIsRefused() {
        View withoutCard = launch().findViewById(R.id.view_btn_oneclick_pay);
        mServer.mHasSavedCard = true;
        CommerceCheckoutActivity activity = launch();
        View oneClick = activity.findViewById(R.id.view_btn_oneclick_pay);
        waitFor(() -> oneClick.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, withoutCard.getVisibility());

        // The server answers every payment with a 402 and this message, which the checkout shows
        // in the promo code's error text.
        oneClick.performClick();
        CommerceCheckoutPromoteCodeContainer promoCode = activity.findViewById(R.id.view_promotecode_container);
        waitFor(() -> promoCode.getMErrorTextView().getVisibility() == View.VISIBLE);
        assertEquals("Payment refused: this server takes no payment", text(promoCode.getMErrorTextView()));
    }

    @Test
    public void shippingLineIsFreePricedOrHiddenAndANullOrderHidesTheRecap() throws Exception {
        CommerceCheckoutActivity activity = launch();
        CommerceCheckoutOrderRecapView recap = activity.findViewById(R.id.view_recap);
        // org.json accepts these unquoted keys and the bare Standard value. The placeholders fill
        // in the total, the shipping cost and the shipping methods.
        String order = "{subtotal:10,discount:0,total:%s,shipping_cost:%s,pricing_details:{tax_amount:0,shipping:{tax_amount:0}},shipping_methods:%s}";

        // A zero shipping cost shows as Free and a positive one as a price. With a shipping tax
        // amount of 0, the label is plain Shipping in both cases, unlike in the server's order.
        recap.updateContent(new GBOrder(new JSONObject(String.format(order, 10, 0, "[Standard]"))));
        assertEquals("Free", price(activity, R.id.view_recap_shipping_container));
        assertEquals("Shipping", text(priceLine(activity, R.id.view_recap_shipping_container).getTvLeftTextView()));
        recap.updateContent(new GBOrder(new JSONObject(String.format(order, 14, 4, "[Standard]"))));
        assertEquals("$4.00", price(activity, R.id.view_recap_shipping_container));
        assertEquals("Shipping", text(priceLine(activity, R.id.view_recap_shipping_container).getTvLeftTextView()));
        recap.updateContent(new GBOrder(new JSONObject(String.format(order, 10, 0, "[]"))));
        assertEquals(View.GONE, priceLine(activity, R.id.view_recap_shipping_container).getVisibility());

        recap.updateContent(null);
        assertEquals(View.GONE, recap.getVisibility());
    }

    @Test
    public void theShopsSettingsShapeTheRecap() {
        // Set before launch, these change the /infos answer and the server's order. With taxes
        // included nothing is added, so the total is 42.50 + 5.00 = 47.50, the shipping line comes
        // last among the costs and the promo-code box is hidden.
        mShopData.setProperty("taxes_included", "true");
        mShopData.setProperty("shipping_taxed", "false");
        mShopData.setProperty("discounts_code_available", "false");
        CommerceCheckoutActivity activity = launch();

        ViewGroup costs = activity.findViewById(R.id.view_list_costs_containers);
        assertEquals(R.id.view_recap_shipping_container, costs.getChildAt(costs.getChildCount() - 1).getId());
        assertEquals("Taxes included", text(priceLine(activity, R.id.view_recap_taxes_incl_container).getTvLeftTextView()));
        assertEquals("$47.50", price(activity, R.id.view_recap_total_container));
        assertEquals(View.GONE, activity.findViewById(R.id.view_promotecode_container).getVisibility());
    }
}
