/* Shop server stand-in: a small working replacement, on this machine, for the shop server that the checkout talks to.
 * It serves the shop's infos and the order computed from its data file, applies the file's coupons, serves each
 * country's regions and keeps the addresses sent to it. Its payment part is a billing stand-in: every payment is
 * answered unpaid, and the customer has no saved card for one-click unless a test's own call sets one.
 * Run: java stubs/server/shopserver/ShopServer.java stubs/server/shop.properties 8089 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class ShopServer {
    private final Properties mData;
    private final HttpServer mServer;
    private String mCouponCode;
    public volatile boolean mHasSavedCard;
    // the last address JSON sent for each type, billing or shipping
    public final Map<String, String> mAddresses = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        Properties data = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(args[0]))) {
            data.load(reader);
        }
        new ShopServer(data, Integer.parseInt(args[1]));
    }

    public ShopServer(Properties data, int port) throws IOException {
        mData = data;
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String parameter : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] pair = parameter.split("=", 2);
            query.put(pair[0], pair.length < 2 ? "" : URLDecoder.decode(pair[1], "UTF-8"));
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        switch (path) {
            case "/infos":
                answer = String.format("{\"currency\":%s,\"discounts_code_available\":%s,\"taxes_included\":%s,\"shipping_taxed\":%s,"
                        + "\"commerce_address\":{\"country\":%s}}", quote(mData.getProperty("currency")), flag("discounts_code_available"),
                        flag("taxes_included"), flag("shipping_taxed"), quote(mData.getProperty("country")));
                break;
            case "/coupon":
                String code = query.getOrDefault("code", "").trim();
                if (mData.getProperty("coupon." + code) == null) {
                    status = 400;
                    answer = error(code.isEmpty() ? "Please enter a promo code" : "This promo code is not valid");
                    break;
                }
                mCouponCode = code;
                answer = order();
                break;
            case "/address":
                mAddresses.put(query.get("type"), body);
                answer = order();
                break;
            case "/order":
                answer = order();
                break;
            case "/states":
                List<String> states = new ArrayList<>();
                for (String state : list("states." + query.get("country"))) {
                    String[] codeAndName = state.split(":");
                    states.add("{\"code\":" + quote(codeAndName[0]) + ",\"name\":" + quote(codeAndName[1]) + "}");
                }
                answer = "{\"states\":[" + String.join(",", states) + "]}";
                break;
            case "/oneclick":
                answer = "{\"available\":" + mHasSavedCard + "}";
                break;
            case "/payment":
                status = 402;
                answer = error("Payment refused: this server takes no payment");
                break;
            default:
                status = 404;
                answer = error("Not found");
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // The order from the cart lines, the applied coupon, shipping and taxes
    private String order() {
        double rate = number("tax_rate");
        boolean isTaxIncluded = flag("taxes_included");
        double subtotal = 0;
        for (String line : list("lines")) {
            String[] nameQuantityPrice = line.split(":");
            subtotal += Integer.parseInt(nameQuantityPrice[1]) * Double.parseDouble(nameQuantityPrice[2]);
        }
        double discount = mCouponCode == null ? 0 : Math.min(subtotal, number("coupon." + mCouponCode));
        double shippingCost = number("shipping_cost");
        double shippingTax = flag("shipping_taxed") ? tax(shippingCost, rate, isTaxIncluded) : 0;
        double taxAmount = tax(subtotal - discount, rate, isTaxIncluded) + shippingTax;
        double total = subtotal - discount + shippingCost + (isTaxIncluded ? 0 : taxAmount);
        List<String> methods = new ArrayList<>();
        for (String method : list("shipping_methods")) {
            methods.add(quote(method));
        }
        return String.format(Locale.ROOT, "{\"subtotal\":%.2f,\"shipping_cost\":%.2f,\"discount\":%.2f,\"total\":%.2f,"
                + "\"pricing_details\":{\"tax_amount\":%.2f,\"shipping\":{\"tax_amount\":%.2f}},\"shipping_methods\":[%s]}",
                subtotal, shippingCost, discount, total, taxAmount, shippingTax, String.join(",", methods));
    }

    // The tax within an amount that includes it, else the tax to add to it, rounded to the cent
    private static double tax(double amount, double rate, boolean isIncluded) {
        return Math.round((isIncluded ? amount * rate / (1 + rate) : amount * rate) * 100) / 100.0;
    }

    private double number(String key) {
        return Double.parseDouble(mData.getProperty(key));
    }

    private boolean flag(String key) {
        return Boolean.parseBoolean(mData.getProperty(key));
    }

    private List<String> list(String key) {
        List<String> values = new ArrayList<>();
        for (String value : mData.getProperty(key, "").split(",")) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }

    private static String error(String message) {
        return "{\"error\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
