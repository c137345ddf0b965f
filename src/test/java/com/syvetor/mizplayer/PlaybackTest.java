/*
 * Runs playback paths end to end against a MediaBox test box. They cover starting a film from
 * Home's action button with subtitles and timeline reports, the credit check that pauses and
 * warns, live channels, a box that stops answering, and the no-card path that leads to the payment
 * screen. home() starts the main activity and reopens Home until its trending poster is not the
 * excluded title. play() builds PlayerActivity from a captured intent and presses play once the
 * stream has been requested. Every controller goes into controllers so @After can pause, stop and
 * destroy each one before TestSupport.finish(); states() and time() read the box's recorded
 * timeline reports.
 */
package com.syvetor.mizplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvetor.mizplayer.browse.BrowseFragment;
import com.syvetor.mizplayer.media.Subtitle;
import com.syvetor.mizplayer.player.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mediabox.MediaBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Card id registered on the box and written to preferences by boxWithCard(); setCredit later
     * targets the same id.
     */
    private static final String CARD = "4711";
    /**
     * Filled by home() and play(), then emptied of live screens by closeScreens().
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** A card bought on the box, stored as PaymentFragment stores it after a recharge. */
    private static MediaBox boxWithCard() throws Exception {
        MediaBox box = TestSupport.box();
        // The box and the stored preferences both hold credit 30, so the app's idea of the card
        // matches the box.
        box.addCard(CARD, 30);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SyvetorApplication.getCardUUI(), CARD).putInt(SyvetorApplication.getCardCredit(), 30)
                .putInt(SyvetorApplication.getCardType(), 0).commit();
        return box;
    }

    /** Home with a film as its trending poster (a show's poster opens its details instead). */
    private MainNavigationActivity home() {
        TestSupport.prepare();
        TestSupport.freshJobQueues();
        ActivityController<MainNavigationActivity> controller = Robolectric.buildActivity(MainNavigationActivity.class).setup();
        controllers.add(controller);
        MainNavigationActivity activity = controller.get();
        // One-element array so the lambda can read the fragment seen on the previous round; each
        // new Home must be a different instance.
        Fragment[] seen = new Fragment[1];
        // At most six tries. Each round waits up to 8000 ms for a BrowseFragment with a visible
        // action button and reselects Home when the poster is the excluded title. If all six
        // rounds show it, the test fails with an AssertionError.
        for (int i = 0; i < 6; i++) {
            assertTrue(TestSupport.waitFor(() -> {
                Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                return home instanceof BrowseFragment && home != seen[0] && home.getView() != null
                        && home.getView().findViewById(R.id.media_action_button).getVisibility() == View.VISIBLE;
            }, 8000));
            seen[0] = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (!((TextView) seen[0].getView().findViewById(R.id.trend_title)).getText().toString().startsWith("Desert Station")) {
                return activity;
            }
            ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu().performIdentifierAction(R.id.nav_bottom_home, 0);
        }
        throw new AssertionError("no film on Home");
    }

    /** Screens left open would go on answering the next test's events. */
    @After
    public void closeScreens() {
        // Pauses, stops and destroys each screen in the order it was opened.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        TestSupport.finish();
    }

    private static Intent started(MainNavigationActivity activity) {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent found when the wait ends, since
        // getNextStartedActivity removes the intent it returns from the queue.
        assertTrue(TestSupport.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, 8000));
        return next[0];
    }

    private PlayerActivity play(Intent intent) {
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        controllers.add(controller);
        PlayerActivity player = controller.get();
        View view = player.findViewById(R.id.player_view);
        // The box counts requests by path, so the path of the first URI is used for the check
        // below.
        String path = Uri.parse(intent.getStringArrayExtra("uri_list")[0]).getPath();
        // Play is pressed only after the play control is visible and the box has seen at least one
        // request for that path, meaning the player has started loading.
        assertTrue(TestSupport.waitFor(() -> view.findViewById(R.id.exo_play).getVisibility() == View.VISIBLE
                && MediaBox.get().requestCount(path) > 0, 5000));
        view.findViewById(R.id.exo_play).performClick();
        TestSupport.idle();
        return player;
    }

    /**
     * Collects the state of every timeline report whose path equals the given one, in recorded
     * order.
     */
    private static List<String> states(MediaBox box, String path) {
        List<String> states = new ArrayList<>();
        for (Map<String, String> report : box.timeline()) {
            if (report.get("path").equals(path)) {
                states.add(report.get("state"));
            }
        }
        return states;
    }

    /**
     * Time of the first report, on any path, whose state matches, parsed as a long. It returns -1
     * when there is none, so a check above 0 also proves such a report exists.
     */
    private static long time(MediaBox box, String state) {
        for (Map<String, String> report : box.timeline()) {
            if (state.equals(report.get("state"))) {
                return Long.parseLong(report.get("time"));
            }
        }
        return -1;
    }

    @Test
    public void playOnHomePlaysThePartWithSubtitlesAndReportsTheTimeline() throws Exception {
        MediaBox box = boxWithCard();
        MainNavigationActivity activity = home();
        activity.findViewById(R.id.media_action_button).performClick();
        Intent intent = started(activity);
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        String uri = intent.getStringArrayExtra("uri_list")[0];
        // The stream URI has the form /s/<digits>/file.mp4 with a non-empty access query.
        assertTrue(uri, uri.matches("http://127\\.0\\.0\\.1:3030/s/\\d+/file\\.mp4\\?access=.+"));
        HashMap<String, Subtitle> subtitles = (HashMap<String, Subtitle>) intent.getSerializableExtra("subtitle_list");
        // Two subtitle entries, keyed by strings such as "0".
        assertEquals(2, subtitles.size());
        assertTrue(subtitles.get("0").getURL().startsWith("http://127.0.0.1:3030/library/streams/"));

        PlayerActivity player = play(intent);
        // Once playback starts, both subtitle files are fetched from the box and the stream path
        // is requested exactly once.
        assertTrue(TestSupport.waitFor(() -> box.requestCount("/library/streams/") == 2, 3000));
        assertEquals(1, box.requestCount("/s/"));
        View pause = player.findViewById(R.id.player_view).findViewById(R.id.exo_pause);
        // The condition never holds, so this only lets about a second of playback pass before the
        // pause.
        TestSupport.waitFor(() -> false, 1000);
        pause.performClick();
        assertTrue(TestSupport.waitFor(() -> states(box, "/:/timeline").contains("paused"), 3000));
        player.findViewById(R.id.player_view).findViewById(R.id.exo_play).performClick();
        assertTrue(TestSupport.waitFor(() -> states(box, "/:/timeline").contains("playing"), 9000));
        // While playing, the box holds exactly one session.
        assertEquals(1, box.activeSessions());

        // The first back press leaves the player open; only the second one finishes it.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(TestSupport.waitFor(player::isFinishing, 5000));
        List<String> states = states(box, "/:/timeline");
        // The last report for the timeline path is stopped, playing comes after paused in time,
        // and the session is closed.
        assertEquals("stopped", states.get(states.size() - 1));
        assertTrue(time(box, "paused") > 0);
        assertTrue(time(box, "playing") > time(box, "paused"));
        assertEquals(0, box.activeSessions());
    }

    @Test
    public void noCreditFromTheBoxPausesAndTellsTheUser() throws Exception {
        MediaBox box = boxWithCard();
        MainNavigationActivity activity = home();
        activity.findViewById(R.id.media_action_button).performClick();
        PlayerActivity player = play(started(activity));
        // the player checks the credit once its first transfer is measured
        Field reporting = PlayerActivity.class.getDeclaredField("reportTimeLine");
        reporting.setAccessible(true);
        assertTrue(TestSupport.waitFor(() -> {
            try {
                return reporting.getBoolean(player);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 5000));
        // The box credit drops to 0, then one CheckCreditTask is run directly with a no-op
        // callback instead of waiting for the player's own check.
        box.setCredit(CARD, 0);
        player.new CheckCreditTask(output -> { }).execute(false);
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(player.getString(R.string.credit_expired), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        View view = player.findViewById(R.id.player_view);
        // The play control being visible again means the player is paused.
        assertEquals(View.VISIBLE, view.findViewById(R.id.exo_play).getVisibility());
        // The stored credit now matches the box's 0. The default of -1 would show up if the key
        // were missing.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(player).getInt(SyvetorApplication.getCardCredit(), -1));
        // Confirming the dialog finishes the player.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(player::isFinishing, 5000));
    }

    @Test
    public void aLiveChannelFromTheBoxPlays() throws Exception {
        MediaBox box = boxWithCard();
        MainNavigationActivity activity = home();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_live, 0);
        ListView[] list = new ListView[1];
        // The array holder lets the lambda keep the list it found; the box offers two channels.
        assertTrue(TestSupport.waitFor(() -> (list[0] = activity.findViewById(R.id.channel_list)) != null
                && list[0].getChildCount() == 2, 5000));
        // Picks the second channel, whose URI ends in /live/2.ts.
        list[0].getChildAt(1).performClick();
        Intent intent = started(activity);
        assertEquals("live", intent.getStringExtra("TYPE"));
        assertEquals("http://127.0.0.1:3030/live/2.ts", intent.getStringArrayExtra("uri_list")[0]);
        PlayerActivity player = play(intent);
        assertEquals(1, box.requestCount("/live/2.ts"));
        player.onBackPressed();
        player.onBackPressed();
        assertTrue(TestSupport.waitFor(player::isFinishing, 5000));
        // Leaving live playback reports stopped on the live session path.
        assertTrue(states(box, "/live_session").contains("stopped"));
    }

    @Test
    public void theChannelsWaitEndsWhenTheBoxIsGone() throws Exception {
        MediaBox box = TestSupport.box();
        MainNavigationActivity activity = home();
        // The box is stopped only after Home has loaded, so the channel request that follows
        // fails.
        box.stop();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_live, 0);
        // The status text must show, and the last dialog must no longer be showing.
        assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.channel_status_textview) != null
                && activity.findViewById(R.id.channel_status_textview).getVisibility() == View.VISIBLE, 8000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGateThatCannotReachTheBoxTellsTheError() throws Exception {
        MediaBox box = boxWithCard();
        MainNavigationActivity activity = home();
        // Stopping the box after Home has loaded makes the play request fail, which leads to the
        // text_prepare_playback_error dialog.
        box.stop();
        activity.findViewById(R.id.media_action_button).performClick();
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 8000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.text_prepare_playback_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void channelsThatArriveWhileTheScreenIsCoveredShowWhenItComesBack() throws Exception {
        TestSupport.box();
        MainNavigationActivity activity = home();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_live, 0);
        // Covers the main screen by pausing and stopping it for about two seconds while the
        // channels load, then brings it back. The list must then show both channels.
        controllers.get(0).pause().stop();
        TestSupport.waitFor(() -> false, 2000);
        controllers.get(0).start().resume();
        assertTrue(TestSupport.waitFor(() -> ((ListView) activity.findViewById(R.id.channel_list)).getChildCount() == 2, 5000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutACardPlayOffersTheRecharge() throws Exception {
        // The box runs, but no card is added to it and no card preferences are stored.
        TestSupport.box();
        MainNavigationActivity activity = home();
        activity.findViewById(R.id.media_action_button).performClick();
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.txt_no_card), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens MainNavigationActivity again with fragment=PAYMENT.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = started(activity);
        assertEquals(MainNavigationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("PAYMENT", intent.getStringExtra("fragment"));
    }
}
