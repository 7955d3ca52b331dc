/*
 * Sends payment verification requests for Google Play and PayPal orders to the order server and
 * returns the parsed reply on the main thread. Both public methods funnel into post, which
 * form-encodes the fields and sends them from a new thread. A 200 reply is parsed into
 * BaseEntity.Result, and the callback is then posted to the main looper. mainThreadOnSuccess is
 * called even when the reply's code marks failure, so callers must check httpRequestSuccess
 * themselves.
 */
package com.ixnetor.community.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ixnetor.community.base.BaseEntity;
import com.ixnetor.community.util.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the app's server to verify payments. The server's address is the system property
 * order.server.
 */
public class OrderApi {

    public static void verifyGooglePayOrder(String orderId, String signature, String purchaseData,
                                            RequestCallback<BaseEntity.Result> callback) {
        post("order/verifyGooglePay", callback, "orderId", orderId, "signature", signature,
                "purchaseData", purchaseData);
    }

    public static void verifyPayPalOrder(String orderId, String appInfo, RequestCallback<BaseEntity.Result> callback) {
        post("order/verifyPayPal", callback, "orderId", orderId, "appInfo", appInfo);
    }

    /**
     * Posts the name/value pairs as a form off the main thread; an I/O error or a status other
     * than 200 calls mainThreadOnFail.
     */
    private static void post(final String path, final RequestCallback<BaseEntity.Result> callback,
                             final String... fields) {
        // The handler is bound to the main looper rather than the calling thread's, so callbacks
        // land on the main thread whichever thread calls post.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            BaseEntity.Result result = null;
            try {
                StringBuilder body = new StringBuilder();
                // Fields alternate name and value and are joined as name=value with & between
                // them, for example orderId=A1&appInfo=x; only values are URL-encoded, and
                // String.valueOf turns a null value into the text null.
                for (int i = 0; i < fields.length; i += 2) {
                    body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                            .append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
                }
                // The path is appended directly, so the base address must end with a slash;
                // without the property it is localhost port 8080.
                URL url = new URL(System.getProperty("order.server", "http://localhost:8080/") + path);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Closing the stream completes the body before getResponseCode sends the request
                // and reads the status.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                // Any other status leaves result null, which the main-thread step reports as a
                // failure.
                if (connection.getResponseCode() == 200) {
                    result = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"),
                            BaseEntity.Result.class);
                }
            } catch (IOException | RuntimeException e) {
                Logger.log("order request failed: " + e);
            }
            // Copied into a final local because the lambda can capture only effectively final
            // variables, and result is reassigned above.
            final BaseEntity.Result answer = result;
            handler.post(() -> {
                if (answer == null) {
                    callback.mainThreadOnFail();
                } else {
                    callback.mainThreadOnSuccess(answer);
                }
            });
        }).start();
    }
}
