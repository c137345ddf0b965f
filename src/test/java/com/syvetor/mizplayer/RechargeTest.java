/*
 * Robolectric tests that drive card recharge and credit checks against the simulated box returned
 * by TestSupport.box(), then check default SharedPreferences, dialogs and the events that jobs
 * post. An Events collector on the default EventBus gathers PreparePlaybackEvent and
 * CheckCreditEvent. await() polls the collector until an event of the wanted type arrives. setUp
 * registers the collector and resets the job queues before each test, and tearDown undoes both.
 * Each test seeds cards on the box and connects. It then either taps through the payment screen or
 * enqueues a job directly, and asserts the stored card keys, the dialog text or the play gate
 * status.
 */
package com.syvetor.mizplayer;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.Params;
import com.syvetor.mizplayer.browse.PaymentFragment;
import com.syvetor.mizplayer.events.CheckCreditEvent;
import com.syvetor.mizplayer.events.PreparePlaybackEvent;
import com.syvetor.mizplayer.jobs.CheckCreditJob;
import com.syvetor.mizplayer.jobs.PostRequestJob;
import com.syvetor.mizplayer.jobs.PreparePlaybackJob;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mediabox.MediaBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    /** Collects the events the credit and gate jobs post. */
    public static class Events {
        final List<Object> got = new ArrayList<>();

        @Subscribe
        public void on(PreparePlaybackEvent e) {
            add(e);
        }

        @Subscribe
        public void on(CheckCreditEvent e) {
            add(e);
        }

        synchronized void add(Object e) {
            got.add(e);
        }

        /**
         * Removes and returns the oldest collected event of the given type, or null if there is
         * none. Events of other types stay in the list. Removing while iterating is safe here only
         * because the method returns straight after the remove.
         */
        synchronized <T> T take(Class<T> type) {
            for (Object e : got) {
                if (type.isInstance(e)) {
                    got.remove(e);
                    return type.cast(e);
                }
            }
            return null;
        }
    }

    /**
     * Each test instance gets its own collector, so events from an earlier test never reach a
     * later one.
     */
    private final Events events = new Events();
    private MediaBox box;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Each test uses this box handle to seed cards and to count requests, such as /charge,
        // before and after the app talks to it.
        box = TestSupport.box();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Registered before the queues are reset and before any job runs, so no event posted
        // during the test is lost.
        EventBus.getDefault().register(events);
        TestSupport.freshJobQueues();
    }

    @After
    public void tearDown() {
        // The bus is the shared default instance. Without unregistering, this collector would keep
        // receiving events posted in later tests.
        EventBus.getDefault().unregister(events);
        TestSupport.finish();
    }

    /** The app connected and read the box's /info, as the jobs need. */
    private MainNavigationActivity connected() {
        MainNavigationActivity activity = TestSupport.startApp();
        // waitFor returns false on timeout, so assertTrue fails the test if the device or default
        // account is still null after 8000.
        assertTrue(TestSupport.waitFor(() -> SyvetorApplication.CURRENT_DEVICE != null
                && SyvetorApplication.SERVER_INFO.getDefaultAccount() != null, 8000));
        return activity;
    }

    /**
     * Selects the payment menu item and idles the looper so the fragment transaction commits. It
     * then checks that the content frame really holds PaymentFragment.
     */
    private void openPayment(MainNavigationActivity activity) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_payment, 0);
        TestSupport.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PaymentFragment);
    }

    /** Types a number, taps Recharge and returns the message of the dialog that answers. */
    private String recharge(MainNavigationActivity activity, String number) {
        EditText field = (EditText) activity.findViewById(R.id.card_number_edit_text);
        field.setText(number);
        activity.findViewById(R.id.recharge_button).performClick();
        // A one-element array lets the polling lambda hand the found message view back, since a
        // lambda can only capture effectively final locals.
        final TextView[] message = new TextView[1];
        assertTrue(TestSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing AlertDialog counts, so the dismissed dialog from an earlier recharge
            // call is not read again.
            message[0] = d instanceof AlertDialog && d.isShowing() ? (TextView) d.findViewById(android.R.id.message) : null;
            return message[0] != null;
        }, 5000));
        String text = message[0].getText().toString();
        // Dismissed here so the next recharge call waits for a fresh dialog rather than reusing
        // this one.
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    private <T> T await(Class<T> type) {
        final Object[] e = new Object[1];
        // Each poll consumes at most one matching event; the assignment inside the lambda keeps it
        // for the cast below.
        assertTrue(TestSupport.waitFor(() -> (e[0] = events.take(type)) != null, 5000));
        return type.cast(e[0]);
    }

    /**
     * Enqueues a playback check with priority 100 and returns the status carried by the next
     * PreparePlaybackEvent. The test fails if none arrives within 5000.
     */
    private int gate() {
        SyvetorJobManager.getGeneralJobInstance(RuntimeEnvironment.getApplication())
                .addJobInBackground(new PreparePlaybackJob(new Params(100), PreparePlaybackEvent.PLAYBACK_ACTION));
        return await(PreparePlaybackEvent.class).getStatus();
    }

    @Test
    public void aRechargedCardIsStoredAndOpensThePlayGate() {
        box.addCard("4242", 30);
        MainNavigationActivity activity = connected();
        // With no card stored yet, the gate reports NO_CREDIT before the recharge.
        assertEquals(PreparePlaybackEvent.NO_CREDIT, gate());
        openPayment(activity);

        // A tap with the number field still empty must open no new dialog and send nothing to
        // /charge.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.recharge_button).performClick();
        TestSupport.idle();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(0, box.requestCount("/charge"));

        // The success text is text_charge_success1 with "XX" replaced by the box's credit; for
        // card "4242" seeded with 30 that gives the template with "30".
        assertEquals(activity.getString(R.string.text_charge_success1).replace("XX", "30"), recharge(activity, "4242"));
        assertEquals("4242", prefs.getString(SyvetorApplication.getCardUUI(), ""));
        assertEquals(30, prefs.getInt(SyvetorApplication.getCardCredit(), 0));
        // A recharged card is stored with type 0; the primary-account test below expects type 1
        // for an account card.
        assertEquals(0, prefs.getInt(SyvetorApplication.getCardType(), -1));
        assertEquals("", ((EditText) activity.findViewById(R.id.card_number_edit_text)).getText().toString());
        assertEquals(PreparePlaybackEvent.PLAYBACK_READY, gate());
    }

    @Test
    public void aRechargeAnsweredAfterTheScreenWasLeftStillStoresTheCard() {
        box.addCard("4242", 30);
        MainNavigationActivity activity = connected();
        openPayment(activity);
        ((EditText) activity.findViewById(R.id.card_number_edit_text)).setText("4242");
        activity.findViewById(R.id.recharge_button).performClick();
        TestSupport.idle();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        // Navigating to downloads and running pending transactions removes the payment screen
        // while the /charge answer may still be in flight.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(TestSupport.waitFor(() -> prefs.getInt(SyvetorApplication.getCardCredit(), 0) == 30, 5000));
        assertEquals("4242", prefs.getString(SyvetorApplication.getCardUUI(), ""));
    }

    /**
     * Checks that an unknown card, a blocked card and a card in use each get their own dialog and
     * store nothing.
     */
    @Test
    public void refusedCardsGiveTheirDialogsAndStoreNothing() {
        box.addCard("5000", 5);
        box.blockCard("5000");
        box.addCard("6000", 5);
        box.setCardInUse("6000", true);
        connected();
        // The "fragment" extra set to "PAYMENT" opens the payment screen directly, without the
        // menu.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainNavigationActivity.class).putExtra("fragment", "PAYMENT");
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class, intent).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PaymentFragment);

        assertEquals(activity.getString(R.string.text_invalid_card), recharge(activity, "1234"));
        assertEquals(activity.getString(R.string.text_block_charge), recharge(activity, "5000"));
        assertEquals(activity.getString(R.string.text_card_in_use), recharge(activity, "6000"));
        // After all three refusals neither the card id nor the credit key exists at all, not
        // merely empty.
        assertFalse(prefs.contains(SyvetorApplication.getCardUUI()));
        assertFalse(prefs.contains(SyvetorApplication.getCardCredit()));
    }

    @Test
    public void creditChecksFollowTheBoxsCardStore() {
        box.addCard("4242", 12);
        // The stored credit of 30 deliberately differs from the box's 12, so the wait below proves
        // the posted request replaced it with the box's value.
        prefs.edit().putString(SyvetorApplication.getCardUUI(), "4242").putInt(SyvetorApplication.getCardCredit(), 30).commit();
        connected();
        SyvetorJobManager.getGeneralJobInstance(RuntimeEnvironment.getApplication())
                .addJobInBackground(new PostRequestJob("https://" + SyvetorApplication.CURRENT_DEVICE.getHost() + ":3035/charge/?action=5", "CREDIT"));
        assertTrue(TestSupport.waitFor(() -> prefs.getInt(SyvetorApplication.getCardCredit(), 0) == 12, 5000));

        // Each row holds the expected CheckCreditEvent status and a substring its message must
        // contain, or null to skip the message check. The box changes below build on each other in
        // this order: the card goes in use for 423, then is freed with zero credit for 509, then
        // the stored id becomes "9999" for 401.
        Object[][] cases = {{200, "12"}, {423, null}, {509, null}, {401, null}};
        for (Object[] c : cases) {
            if ((int) c[0] == 423) box.setCardInUse("4242", true);
            if ((int) c[0] == 509) {
                box.setCardInUse("4242", false);
                box.setCredit("4242", 0);
            }
            if ((int) c[0] == 401) prefs.edit().putString(SyvetorApplication.getCardUUI(), "9999").commit();
            SyvetorJobManager.getGeneralJobInstance(RuntimeEnvironment.getApplication())
                    .addJobInBackground(new CheckCreditJob(new Params(100), "guid"));
            // await consumes one event per case, so every case reads the answer to its own job.
            CheckCreditEvent e = await(CheckCreditEvent.class);
            assertEquals(c[0], e.getStatus());
            if (c[1] != null) assertTrue(e.getMessage(), e.getMessage().contains((String) c[1]));
        }
        // The default of -1 makes a missing key fail; the stored credit has followed the box down
        // to 0.
        assertEquals(0, prefs.getInt(SyvetorApplication.getCardCredit(), -1));
    }

    /**
     * Checks that a primary account on the box replaces the stored card and that the earlier card
     * is kept in the cached keys.
     */
    @Test
    public void aPrimaryAccountBecomesTheActiveCardAndTheEarlierOneIsCached() {
        box.addCard("777", 50);
        box.setPrimaryAccount("777");
        prefs.edit().putString(SyvetorApplication.getCardUUI(), "4242").putInt(SyvetorApplication.getCardCredit(), 30)
                .putInt(SyvetorApplication.getCardType(), 0).commit();
        connected();
        // The switch happens on connect alone. The test waits for the account's 50 to replace the
        // stored 30, then checks each key: active id "777" with type 1, cached "4242" with 30 and
        // type 0.
        assertTrue(TestSupport.waitFor(() -> prefs.getInt(SyvetorApplication.getCardCredit(), 0) == 50, 8000));
        assertEquals("777", SyvetorApplication.SERVER_INFO.getDefaultAccount());
        assertEquals("777", prefs.getString(SyvetorApplication.getCardUUI(), ""));
        assertEquals(1, prefs.getInt(SyvetorApplication.getCardType(), -1));
        assertEquals("4242", prefs.getString(SyvetorApplication.getCachedCardUUI(), ""));
        assertEquals(30, prefs.getInt(SyvetorApplication.getCachedCardCredit(), 0));
        assertEquals(0, prefs.getInt(SyvetorApplication.getCachedCardType(), -1));
    }
}
