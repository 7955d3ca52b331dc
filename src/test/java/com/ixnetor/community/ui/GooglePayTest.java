/*
 * Runs the Google Play payment through PayActivity under Robolectric, with a local order server
 * and a billing service registered for binding. Each test signs its own purchase JSON with a
 * freshly generated RSA key pair whose public half goes into the pay intent, so the signature
 * check can be made to pass or fail. Tests drive the main looper by hand, moving its clock to
 * release scheduled steps. They then check toasts, the saved purchase_key preference and the
 * requests the server got.
 */
package com.ixnetor.community.ui;

import static com.ixnetor.community.ui.PayActivityTest.app;
import static com.ixnetor.community.ui.PayActivityTest.launch;
import static com.ixnetor.community.ui.PayActivityTest.payIntent;
import static com.ixnetor.community.ui.PayActivityTest.toastIs;
import static com.ixnetor.community.ui.PayActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.ixnetor.community.R;
import com.ixnetor.community.util.SpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

import server.OrderServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own key pair; generating
     * it can throw, hence the constructor's throws clause.
     */
    private final KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    private OrderServer server;
    private ActivityController<PayActivity> controller;

    public GooglePayTest() throws Exception {
    }

    @Before
    public void setUpHost() throws Exception {
        // Started before each test and stopped in tearDown.
        server = PayActivityTest.startOrderServer();
        // Installs a package with Play services' name, so GooglePlayHelper's package check finds
        // it.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(playServices);
        // Adds a Google account to the shadow AccountManager.
        shadowOf(AccountManager.get(app())).addAccount(new Account("user@gmail.com", "com.google"));
        // Makes binding to the store's billing component return the binder of the test
        // InAppBillingService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.setupService(InAppBillingService.class).onBind(null));
    }

    @After
    public void tearDown() {
        // Destroying the activity runs onDestroy, which disposes GooglePayManager; the server is
        // then stopped with no delay.
        controller.destroy();
        server.http.stop(0);
    }

    /** Pays, and waits until billing is set up and the purchase flow is due. */
    private PayActivity pay() throws Exception {
        // The public key goes in as standard base64, which android.util.Base64 decodes with its
        // DEFAULT flag.
        controller = launch(payIntent("googlepay", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()))
                .putExtra("product_id", "diamonds"));
        // Waits until the main looper has a scheduled task, the point at which the purchase flow
        // is queued.
        waitFor(0, () -> !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        return controller.get();
    }

    /** Starts the purchase flow and answers it as the purchase screen would. */
    private void buy(PayActivity activity, int purchaseState, String token, boolean signedRight) throws Exception {
        // Moving the paused clock two seconds lets the queued purchase flow start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // purchaseState 0 means purchased and 1 means another state; the second test expects the
        // server to reject 1.
        String json = "{\"orderId\":\"GPA." + token + "\",\"productId\":\"diamonds\",\"purchaseTime\":"
                + System.currentTimeMillis() + ",\"purchaseState\":" + purchaseState
                + ",\"developerPayload\":\"A1\",\"purchaseToken\":\"" + token + "\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // A wrong signature is made by signing the JSON plus one space, so the signed bytes differ
        // from the bytes sent.
        signer.update((signedRight ? json : json + " ").getBytes(StandardCharsets.UTF_8));
        // 10001 is the request code the flow used, as the first test checks; RESULT_OK with
        // RESPONSE_CODE 0 makes IabHelper verify the signature.
        shadowOf(activity).callOnActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.getEncoder().encodeToString(signer.sign())));
    }

    @Test
    public void purchaseIsSavedVerifiedAndRemoved() throws Exception {
        PayActivity activity = pay();
        // No purchase screen yet, because the flow waits for the clock to move.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // The started intent carries developerPayload A1, the same payload that buy puts in the
        // purchase JSON.
        assertEquals("A1", shadowOf(activity).getNextStartedActivity().getStringExtra("developerPayload"));

        buy(activity, 0, "token-1", true);
        waitFor(100, () -> toastIs(app().getString(R.string.recharge_suc)));
        // Once verified, the token is recorded by the server and removed from purchase_key, where
        // unverified purchases stay.
        assertTrue(server.verified.contains("token-1"));
        assertFalse(SpUtils.getString("purchase_key").contains("token-1"));
    }

    @Test
    public void rejectedPurchaseStaysSavedAndIsSentAgain() throws Exception {
        // purchaseState 1 is correctly signed but rejected, so the purchase stays saved.
        buy(pay(), 1, "token-2", true);
        waitFor(100, () -> toastIs("the purchase is not completed"));
        assertTrue(SpUtils.getString("purchase_key").contains("token-2"));
        // A fresh activity with cleared toasts sends the saved purchase again and gets the same
        // rejection.
        controller.destroy();
        ShadowToast.reset();
        pay();
        waitFor(100, () -> toastIs("the purchase is not completed"));
    }

    @Test
    public void badSignatureSendsNothing() throws Exception {
        // A purchase that fails verification never reaches the order code, so nothing is saved.
        buy(pay(), 0, "token-3", false);
        assertEquals("", SpUtils.getString("purchase_key"));
    }

    @Test
    public void networkFailureIsRetriedFiveTimes() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // A second server on a loopback port chosen by the system answers 500 to every request and
        // counts them.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        // Points OrderApi at the failing server through the order.server property.
        System.setProperty("order.server", "http://localhost:" + failing.getAddress().getPort() + "/");
        buy(pay(), 0, "token-4", true);
        // Six requests means the first try plus five retries.
        waitFor(100, () -> requests.get() == 6);
        // After no tasks remain scheduled and a short pause lets worker threads finish, ten more
        // seconds on the clock must bring no seventh request.
        waitFor(100, () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(6, requests.get());
        // Still unverified, the purchase stays saved for a later attempt.
        assertTrue(SpUtils.getString("purchase_key").contains("token-4"));
        failing.stop(0);
    }

    @Test
    public void failedBillingSetupIsShownAndClosesCleanly() {
        // Makes the billing bind fail, so startSetup reports code 3 at once.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(
                "com.android.vending.billing.InAppBillingService.BIND");
        // Any key string will do, since setup fails before a signature is checked.
        controller = launch(payIntent("googlepay", "k").putExtra("product_id", "diamonds"));
        // The failure is shown in an alert dialog whose message contains this text.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .contains("Problem setting up in-app billing"));
        // tearDown destroys the activity, which must not throw
    }
}
