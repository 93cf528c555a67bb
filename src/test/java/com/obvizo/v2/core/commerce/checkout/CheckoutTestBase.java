/*
 * Gives each checkout test a fresh local ShopServer fed from a properties file, launches the
 * checkout against it and polls for asynchronous results. Before each test the server starts and
 * the shared order is cleared. After each test the server stops and the logged-in customer is
 * cleared.
 */
package com.obvizo.v2.core.commerce.checkout;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.obvizo.v2.core.commerce.checkout.views.shared.CommerceCheckoutPriceLineView;
import com.obvizo.v2.core.commerce.data.CommerceRepository;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.data.DesignSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Reader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

// Starts the shop server stand-in on the port that the app's settings name, with data that a test may change
@RunWith(RobolectricTestRunner.class)
public abstract class CheckoutTestBase {
    /**
     * The server keeps this same object and reads it on each request, so properties a test sets
     * change the server's next answers.
     */
    protected final Properties mShopData = new Properties();
    protected ShopServer mServer;

    @Before
    public void startServer() throws Exception {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/shop.properties"))) {
            mShopData.load(reader);
        }
        // The port comes from the app's shop-server URL, which must name one, since URI.getPort
        // gives -1 otherwise.
        mServer = new ShopServer(mShopData, URI.create(DesignSettings.getShopServerUrl()).getPort());
        // Cleared so that launch waits for this test's own fetch, not for an order left by an
        // earlier test.
        CommerceRepository.getInstance().getOrder().setValue(null);
    }

    @After
    public void stopServer() {
        mServer.stop();
        GBAppUser.instance().customer = null;
    }

    // The checkout, once it shows the server's order
    protected CommerceCheckoutActivity launch() {
        CommerceCheckoutActivity activity = Robolectric.buildActivity(CommerceCheckoutActivity.class).setup().get();
        // The order stays set after a first launch, so a second launch in the same test returns at
        // once.
        waitFor(() -> CommerceRepository.getInstance().getOrder().getValue() != null);
        return activity;
    }

    /**
     * Checks the condition, then sleeps 10 ms and idles the main looper so that work posted to the
     * main thread runs. It repeats this for up to 5 s before failing with "timed out".
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static CommerceCheckoutPriceLineView priceLine(CommerceCheckoutActivity activity, int id) {
        return activity.findViewById(id);
    }

    protected static String price(CommerceCheckoutActivity activity, int id) {
        return priceLine(activity, id).getTvRightTextView().getText().toString();
    }

    protected static String text(TextView textView) {
        return textView.getText().toString();
    }
}
