package com.obvizo.v2.core.commerce.data

import android.arch.lifecycle.MutableLiveData
import android.os.Handler
import android.os.Looper
import com.obvizo.v2.core.commerce.data.database.models.GBCommerceInfos
import com.obvizo.v2.core.commerce.data.database.models.GBOrder
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.users.data.GBCustomerAddress
import com.obvizo.v2.data.DesignSettings
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

// The shop server's infos and the current order
class CommerceRepository {
    /**
     * Both are set only on the main thread, from request answers.
     */
    val commerceInfos = MutableLiveData<GBCommerceInfos>()
    val order = MutableLiveData<GBOrder>()

    /**
     * onLoaded runs only on success; a failure is just logged and onLoaded is never called.
     */
    fun loadCommerceInfos(onLoaded: () -> Unit) = request("infos") { answer, error ->
        answer?.let {
            commerceInfos.value = GBCommerceInfos(it)
            onLoaded()
        } ?: GBLog.d(TAG, "shop infos not loaded: $error")
    }

    /**
     * A GET; a good answer replaces the current order.
     */
    fun loadOrder() = request("order", null, ::onOrderAnswer)

    // onDone gets the server's error message, null when the coupon is applied
    fun applyCoupon(code: String, onDone: (String?) -> Unit) = request("coupon?code=" + URLEncoder.encode(code, "UTF-8"), "") { answer, error ->
        onOrderAnswer(answer, error)
        // Called after onOrderAnswer, so on success the new order is already published.
        onDone(error)
    }

    // type is "billing" or "shipping"
    fun sendAddress(type: String, address: GBCustomerAddress) = request("address?type=$type", address.toJSON().toString(), ::onOrderAnswer)

    // onDone gets the server's error message, null when the order is paid
    fun pay(serviceName: String?, paymentType: String, onDone: (String?) -> Unit) =
            request("payment?service=$serviceName&type=$paymentType", "") { _, error -> onDone(error) }

    /**
     * A failed request or a missing flag counts as unavailable.
     */
    fun loadOneClickAvailability(onLoaded: (Boolean) -> Unit) = request("oneclick") { answer, _ -> onLoaded(answer?.optBoolean("available") == true) }

    private fun onOrderAnswer(answer: JSONObject?, error: String?) {
        answer?.let { order.value = GBOrder(it) } ?: GBLog.d(TAG, "order not updated: $error")
    }

    companion object {
        private const val TAG = "CommerceRepository"
        /**
         * The one shared instance; its LiveData outlive every screen.
         */
        private val sInstance = CommerceRepository()

        @JvmStatic
        fun getInstance() = sInstance

        /**
         * Sends the request off the main thread, as a POST when it has a body, and answers on the main thread with
         * the server's JSON answer, or with null and the server's error message.
         */
        fun request(path: String, body: String? = null, onAnswer: (JSONObject?, String?) -> Unit) {
            // Bound to the main looper, so any thread may call this.
            val mainHandler = Handler(Looper.getMainLooper())
            thread {
                var answer: JSONObject? = null
                var error: String? = null
                try {
                    val connection = URL(DesignSettings.getShopServerUrl() + path).openConnection() as HttpURLConnection
                    body?.let {
                        connection.doOutput = true
                        // Kotlin's toByteArray sends the body as UTF-8.
                        connection.outputStream.use { output -> output.write(it.toByteArray()) }
                    }
                    // Any status under 400 reads the answer; 400 and up read the error body.
                    val isSuccess = connection.responseCode < 400
                    val json = JSONObject((if (isSuccess) connection.inputStream else connection.errorStream).bufferedReader().use { it.readText() })
                    // An error body with no "error" key throws, and the exception's text becomes
                    // the message.
                    if (isSuccess) answer = json else error = json.getString("error")
                } catch (e: Exception) {
                    // Network, parse and missing-key failures all end here, so onAnswer is called
                    // exactly once.
                    error = e.toString()
                }
                mainHandler.post { onAnswer(answer, error) }
            }
        }
    }
}
