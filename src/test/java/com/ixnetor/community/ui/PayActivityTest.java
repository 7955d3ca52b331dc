/*
 * Robolectric tests launch PayActivity with a pay type and an order JSON in its intent, then check
 * where each payment path ends: a toast, a started activity or a dialog. Alipay answers come from
 * the PayTask stub or, where the Config names it, from ShadowPayTask, whose static status each pay
 * call reads. waitFor sleeps and advances the main looper in turns, so work that finishes on
 * another thread can post its result before the toast is checked. The PayPal test starts a local
 * OrderServer, sets the order.server property to its address, and feeds checkout results back into
 * the activity.
 */
package com.ixnetor.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ixnetor.community.R;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The order nests a payInfo object inside itself: its inner payInfo is the Alipay order text,
     * and appid through sign are the WeChat fields that weChatGetsTheOrderFieldsUnchanged expects
     * back. The key is pasted into the JSON unescaped, so it must not hold a quote or backslash.
     */
    static Intent payIntent(String payType, String key) {
        return new Intent(app(), PayActivity.class).putExtra("pay_type", payType).putExtra("order",
                "{\"orderId\":\"A1\",\"payInfo\":{\"payInfo\":\"partner=1\",\"key\":\"" + key + "\",\"appid\":\"wx1\","
                        + "\"partnerid\":\"p1\",\"prepayid\":\"pre1\",\"noncestr\":\"n1\",\"timestamp\":\"123\","
                        + "\"packinfo\":\"Sign=WXPay\",\"sign\":\"s1\"}}");
    }

    /**
     * setup() takes the activity through create, start and resume, so whatever PayActivity does on
     * the way has already run when this returns.
     */
    static ActivityController<PayActivity> launch(Intent intent) {
        return Robolectric.buildActivity(PayActivity.class, intent).setup();
    }

    /** Lets worker threads answer and the main looper run, moving its clock on by stepMillis a turn. */
    static void waitFor(long stepMillis, BooleanSupplier done) throws InterruptedException {
        // There are at most 300 turns of 10 ms sleep, so about 3 s of real time; with a step of
        // 100 ms the looper clock can move up to 30 s.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean toastIs(String text) {
        // The expected text goes on the left, so no toast yet (a null latest text) gives false
        // instead of throwing.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    static OrderServer startOrderServer() throws Exception {
        // Port 0 lets the system pick a free port; the bound port is then read back for the
        // property.
        OrderServer server = new OrderServer(0);
        System.setProperty("order.server", "http://localhost:" + server.http.getAddress().getPort() + "/");
        return server;
    }

    @Test
    public void alipayUnpaidAnswerReachesOnPayFail() throws Exception {
        // With no shadow, the PayTask stub answers 6001 with memo "cancelled by the user", and
        // that memo must follow the alipay_pay_fail text in the toast.
        launch(payIntent("alipay", "k"));
        waitFor(100, () -> toastIs(app().getString(R.string.alipay_pay_fail) + "cancelled by the user"));
    }

    @Implements(PayTask.class)
    public static class ShadowPayTask {
        /**
         * Static so that the test can change the answer between launches; pay reads it at each
         * call.
         */
        static String status;

        @Implementation
        protected String pay(String orderInfo, boolean isShowPayLoading) {
            // orderInfo is ignored; only the status changes the answer.
            return "resultStatus={" + status + "};result={partner=1};memo={}";
        }
    }

    /**
     * Robolectric applies shadows only to classes in instrumented packages, so com.alipay has to
     * be listed for ShadowPayTask to replace the stub's pay.
     */
    @Test
    @Config(shadows = ShadowPayTask.class, instrumentedPackages = "com.alipay")
    public void alipayPaidAndPendingAnswers() throws Exception {
        // Status 9000 must end in recharge_suc and 8000 in request_pay_dispose; each waitFor
        // checks the latest toast, so the second launch is judged on its own toast.
        ShadowPayTask.status = "9000";
        launch(payIntent("alipay", "k"));
        waitFor(100, () -> toastIs(app().getString(R.string.recharge_suc)));
        ShadowPayTask.status = "8000";
        launch(payIntent("alipay", "k"));
        waitFor(100, () -> toastIs(app().getString(R.string.request_pay_dispose)));
    }

    @Test
    public void weChatGetsTheOrderFieldsUnchanged() {
        // The WeChat stub starts an activity only when the registered app id equals appId and all
        // seven fields are non-empty, so getting an intent at all shows both held.
        Intent sent = shadowOf(launch(payIntent("wechat", "k")).get()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // The names are the stub's extra keys, paired by index with the values written into
        // payIntent's order.
        String[] names = {"appId", "partnerId", "prepayId", "nonceStr", "timeStamp", "packageValue", "sign"};
        String[] values = {"wx1", "p1", "pre1", "n1", "123", "Sign=WXPay", "s1"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(values[i], sent.getStringExtra(names[i]));
        }
    }

    @Test
    public void payPalChecksOutAndTheServerVerifiesTheApprovedPayment() throws Exception {
        OrderServer server = startOrderServer();
        // Amount 9.99 and country 886 must give a payment of 9.99 TWD whose custom field is the
        // order id A1.
        PayActivity activity = launch(payIntent("paypal", "client-1").putExtra("amount", "9.99")
                .putExtra("country", 886)).get();
        // Moves the looper clock on 500 ms so that anything PayActivity posts or delays before
        // starting checkout has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent checkout = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), checkout.getComponent().getClassName());
        PayPalPayment payment = (PayPalPayment) checkout.getSerializableExtra("com.paypal.android.sdk.payment");
        JSONObject json = payment.toJSONObject();
        assertEquals("9.99 TWD A1", json.get("amount") + " " + json.get("currency_code") + " " + json.get("custom"));

        // The stub checkout finishes during create with RESULT_CANCELED when the intent carries
        // the configuration and the payment, so passing its result back exercises the cancelled
        // path.
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, checkout).create().get();
        shadowOf(activity).receiveResult(checkout, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(toastIs(app().getString(R.string.cancle_pay)));

        // An approved confirmation must show recharge_suc at once and later reach the server,
        // whose verifyPayPal handler records PAY-1 in verified; waitFor is needed because that
        // request can finish afterwards.
        shadowOf(activity).receiveResult(checkout, Activity.RESULT_OK, new Intent().putExtra(
                "com.paypal.android.sdk.paymentConfirmation", new PaymentConfirmation(payment, "PAY-1", "approved")));
        assertTrue(toastIs(app().getString(R.string.recharge_suc)));
        waitFor(100, () -> server.verified.contains("PAY-1"));
        server.http.stop(0);
    }

    @Test
    public void googlePayNeedsPlayServicesAndAGoogleAccount() {
        PayActivity activity = launch(payIntent("googlepay", "k")).get();
        // With no Play Services package installed, the activity must toast not_support_google_pay
        // and open its market page.
        assertTrue(toastIs(app().getString(R.string.not_support_google_pay)));
        assertEquals("market://details?id=com.google.android.gms",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Installing a bare package under the Play Services name gets the next launch past that
        // check to the account check; the test device has no Google account, so the dialog appears
        // and its button must dismiss it.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(playServices);
        launch(payIntent("googlepay", "k"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.not_login_google_account),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        dialog.findViewById(R.id.button).performClick();
        assertFalse(dialog.isShowing());
    }
}
