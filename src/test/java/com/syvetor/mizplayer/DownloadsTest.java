/*
 * Robolectric tests of downloads against the test MediaBox. They cover starting downloads from the
 * details screen, their statuses and progress in the downloads list, the cached file and the
 * playback reports sent to the box, offline play and deletion, refusal without a card or credit,
 * and a DASH download that cannot be prepared. Each test starts with a fresh database, media
 * cache, box and main activity, and waits until the server's version is known. The test's own
 * waitFor moves the clock one second per poll, delivers service work while serviceRuns is set, and
 * records each row's successive labels in shown for assertShown.
 */
package com.syvetor.mizplayer;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;
import com.google.android.exoplayer2.Player;
import com.syvetor.mizplayer.component.AppCache;
import com.syvetor.mizplayer.component.AppDatabase;
import com.syvetor.mizplayer.media.DownloadObject;
import com.syvetor.mizplayer.player.PlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import it.gmariotti.cardslib.library.view.CardListView;
import mediabox.MediaBox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Card number registered with the box and stored in the preferences by pay.
     */
    private static final String CARD = "4400123412341234";

    private MediaBox box;
    private ActivityController<MainNavigationActivity> main;
    private final TestSupport.Services services = new TestSupport.Services();
    /**
     * While false, waitFor stops delivering service work, so downloads queued in that time cannot
     * start.
     */
    private boolean serviceRuns = true;
    /** Per row title, the labels the list showed over time ("~": a progress between 0 and 100). */
    private final Map<String, List<String>> shown = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // The singletons are dropped first, so each test opens a new database and media cache
        // instead of reusing the previous test's.
        AppDatabase.destroyInstance();
        AppCache.destroyMediaCacheInstance();
        box = TestSupport.box();
        TestSupport.prepare();
        TestSupport.freshJobQueues();
        main = Robolectric.buildActivity(MainNavigationActivity.class).setup();
        assertTrue(waitFor(() -> SyvetorApplication.SERVER_INFO.getVersion() != null, 8000));
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        TestSupport.finish();
    }

    @Test
    public void downloadsRunFromTheDetailsScreenThroughTheListIntoTheCache() throws Exception {
        pay();
        openDownloads();
        TextView empty = (TextView) main.get().findViewById(R.id.download_status_textview);
        assertTrue(waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertEquals(text(R.string.text_no_downloads), empty.getText().toString());

        // A delay per part slows the transfer so that the list can show intermediate progress.
        box.setPartDelayMs(80);
        // With the main screen paused and service delivery off, both downloads are queued before
        // either runs, so the second one has to show as pending behind the first.
        main.pause();
        serviceRuns = false;
        startDownload("101");
        startDownload("102");
        serviceRuns = true;
        main.resume();
        // The "~" suffix matches what waitFor records for a progress strictly between 0 and 100.
        String complete = text(R.string.download_status_complete), inProgress = text(R.string.download_status_in_progress) + "~";
        assertTrue(waitFor(() -> rows() == 2 && status(0).equals(complete) && status(1).equals(complete), 15000));
        assertEquals(View.GONE, empty.getVisibility());
        // The second waits behind the first; each shows its progress on the way.
        assertShown("The Long Harbor (2017)", text(R.string.download_status_pending), inProgress, complete);
        assertShown("Desert Rose (2019)", inProgress, complete);
        assertEquals(100, progress(0));

        box.setPartDelayMs(0);
        String url = urlOf(0);
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // Reads the file as the box serves it, to compare it byte for byte with the copy in the
        // cache.
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) served.write(buffer, 0, n);
        }
        assertArrayEquals(served.toByteArray(), Files.readAllBytes(cacheFile(url).toPath()));
        List<Map<String, String>> reports = box.timeline();
        // Keeps only the reports for item 101. The download must have reported playing with a
        // positive time and stopped with a time equal to the duration.
        reports.removeIf(r -> !"/library/metadata/101".equals(r.get("key")));
        assertTrue(reports.stream().anyMatch(r -> "playing".equals(r.get("state")) && Long.parseLong(r.get("time")) > 0));
        assertTrue(reports.stream().anyMatch(r -> "stopped".equals(r.get("state")) && r.get("time").equals(r.get("duration"))));
    }

    @Test
    public void aFinishedRowPlaysOfflineWithTheBoxStoppedAndIsDeletedAfterConfirmation() throws Exception {
        pay();
        main.pause();
        startDownload("101");
        main.resume();
        assertTrue(waitFor(() -> completedNotification() != null, 8000));
        PendingIntent open = completedNotification().contentIntent;
        // Sending the content intent twice checks that it still opens the main screen on a second
        // tap.
        for (int tap = 0; tap < 2; tap++) {
            open.send();
            assertEquals(MainNavigationActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        }
        // Hands the notification's saved intent to the running activity, which must then show the
        // list with the finished row.
        main.newIntent(shadowOf(completedNotification().contentIntent).getSavedIntent());
        assertTrue(waitFor(() -> rows() == 1 && status(0).equals(text(R.string.download_status_complete)), 5000));
        String url = urlOf(0);

        // With the box stopped, offline play can only come from the cache.
        box.stop();
        ActivityController<PlayerActivity> player;
        try {
            tapRowMenu(R.string.download_menu_play);
            Intent play = shadowOf(main.get()).getNextStartedActivity();
            assertTrue(play.getBooleanExtra("OFFLINE", false));
            assertEquals(100, play.getIntExtra("PROGRESS", 0));
            assertEquals(AppCache.getDefaultStorageIndex(main.get()), play.getIntExtra("STORAGE_INDEX", -1));
            player = Robolectric.buildActivity(PlayerActivity.class, play).setup();
            // The player is a static field, read by reflection, hence get(null).
            java.lang.reflect.Field field = PlayerActivity.class.getDeclaredField("exoplayer");
            field.setAccessible(true);
            Player exo = (Player) field.get(null);
            assertTrue(waitFor(() -> exo.getPlaybackState() == Player.STATE_READY, 5000));
        } finally {
            // Restarted in finally, so a failed assertion does not leave the box stopped.
            MediaBox.start();
        }
        // Leaving as the user does (the stop report reaches the box again) releases the player for the next one.
        PlayerActivity screen = player.get();
        // Back is pressed at most twice, stopping as soon as the screen is finishing.
        for (int i = 0; i < 2 && !screen.isFinishing(); i++) {
            screen.onBackPressed();
        }
        assertTrue(waitFor(screen::isFinishing, 5000));
        player.pause().stop().destroy();

        tapRowMenu(R.string.download_menu_delete);
        // The dialog must show confirm_delete formatted with the item's title.
        assertTrue(waitFor(() -> message().equals(String.format(text(R.string.confirm_delete), "Desert Rose")), 3000));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View empty = main.get().findViewById(R.id.download_status_textview);
        assertTrue(waitFor(() -> rows() == 0 && empty.getVisibility() == View.VISIBLE, 8000));
        // Deleting must remove both the cached file and the database row.
        assertFalse(cacheFile(url).exists());
        assertFalse(AppDatabase.getAppDatabaseOnMainThread(main.get()).downloadObjectDao().getCursor().moveToFirst());
    }

    @Test
    public void noCardIsRefusedAndNoCreditMidDownloadStopsTheTransfer() throws Exception {
        // No card is saved yet, so the details screen's download must be refused with the no-card
        // message.
        main.pause();
        ActivityController<MediaTimelineViewActivity> refused = tapDownload("101");
        assertTrue(waitFor(() -> message().equals(text(R.string.txt_no_card)), 8000));
        refused.pause().stop().destroy();

        pay();
        box.setPartDelayMs(100);
        startDownload("101");
        main.resume();
        openDownloads();
        assertTrue(waitFor(() -> rows() == 1 && progress(0) > 0, 8000));
        // Dropping the card's credit to zero mid-transfer must bring up the expired-credit
        // message.
        box.setCredit(CARD, 0);
        assertTrue(waitFor(() -> message().equals(text(R.string.credit_expired)), 8000));
        String url = urlOf(0);
        // The cache size is sampled, then sampled again after 1.5 s. Equal sizes show that no more
        // bytes arrived once the credit ran out.
        long bytes = cachedBytes(url);
        waitFor(() -> false, 1500);
        assertEquals(bytes, cachedBytes(url));
        assertFalse(cacheFile(url).exists());
        // Stopped, the task is queued again until the service starts the downloads anew.
        assertEquals(text(R.string.download_status_pending), status(0));
        // Recharged, the row's Resume finishes it.
        pay();
        box.setPartDelayMs(0);
        tapRowMenu(R.string.download_menu_resume);
        assertTrue(waitFor(() -> status(0).equals(text(R.string.download_status_complete)), 8000));
    }

    @Test
    public void aDashDownloadThatCannotBePreparedIsToldOnce() throws Exception {
        box.stop();
        // With the box stopped the manifest cannot be fetched, and the error toast is expected.
        SyvetorApplication.getInstance().getDownloadTracker().prepareDownload(main.get(), new DownloadObject(),
                "http://127.0.0.1:3030/library/parts/101/file.mpd", "mpd", "101");
        assertTrue(waitFor(() -> text(R.string.text_prepare_download_error).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** The labels appear in this order among those the row showed, the last one last. */
    private void assertShown(String title, String... labels) {
        // Each label is searched only after the previous match, and the final check requires the
        // last label to be the last one recorded. Example: recorded [pending, in progress~,
        // complete] with labels (pending, complete) matches pending at 0, so at is 1. It then
        // finds complete at index 1 of the remaining two, so at is 3, equal to the size, and the
        // check passes.
        List<String> all = shown.get(title);
        int at = 0;
        for (String label : labels) {
            int i = all.subList(at, all.size()).indexOf(label);
            assertTrue(title + " showed " + all, i >= 0);
            at += i + 1;
        }
        assertEquals(all.size(), at);
    }

    private Notification completedNotification() {
        NotificationManager nm = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Matched by title text. The first matching notification is returned, or null if there
            // is none.
            if ("Download completed".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }

    private String text(int id) {
        return main.get().getString(id);
    }

    /** A card the box credits, saved as the app's card. */
    private void pay() {
        // Gives the card 100 credit on the box and stores the card and the same credit under the
        // app's preference keys. commit writes synchronously, so the app reads them at once.
        box.addCard(CARD, 100);
        PreferenceManager.getDefaultSharedPreferences(main.get()).edit()
                .putString(SyvetorApplication.getCardUUI(), CARD).putInt(SyvetorApplication.getCardCredit(), 100).commit();
    }

    private void openDownloads() {
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_downloads, 0);
        // Idling lets the drawer action's screen switch finish before the list is queried.
        TestSupport.idle();
    }

    /** The details screen's download button, then the confirmation with the size. */
    private void startDownload(String id) {
        ActivityController<MediaTimelineViewActivity> details = tapDownload(id);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 8000));
        // Confirms the latest alert, then tears down the details screen it came from.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        details.pause().stop().destroy();
    }

    private ActivityController<MediaTimelineViewActivity> tapDownload(String id) {
        String key = "/library/metadata/" + id;
        // Seeds the object cache under "object_" plus the key before the details screen opens.
        SyvetorApplication.objectCacheManager.put("object_" + key, key);
        MediaItem item = new MediaItem();
        item.setStringid(key);
        item.setKey(key);
        item.setTitle("");
        item.setObjectClass("stream");
        item.setLongDescription("");
        ActivityController<MediaTimelineViewActivity> details = Robolectric.buildActivity(MediaTimelineViewActivity.class,
                new Intent(main.get(), MediaTimelineViewActivity.class).putExtra("media_item", item)).setup();
        View button = details.get().findViewById(R.id.timeline_download_button);
        // The button shows only after the details have loaded, hence the wait.
        assertTrue(waitFor(() -> button.getVisibility() == View.VISIBLE, 5000));
        button.performClick();
        return details;
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives an empty text when no dialog is showing, so comparisons simply fail until the
        // dialog appears.
        return dialog == null || !dialog.isShowing() ? "" : label(dialog.getWindow().getDecorView(), android.R.id.message);
    }

    private void tapRowMenu(int title) {
        // Always acts on the first row. The popup's listener is invoked directly with the item
        // whose title matches, and the helper fails if no item matches.
        row(0).findViewById(R.id.download_popup_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(text(title))) {
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + text(title));
    }

    private CardListView list() {
        return (CardListView) main.get().findViewById(R.id.download_list);
    }

    private int rows() {
        // Zero while the list or its adapter is absent, so waits can poll before the downloads
        // screen exists.
        return list() == null || list().getAdapter() == null ? 0 : list().getAdapter().getCount();
    }

    private View row(int i) {
        // Builds a fresh view from the adapter on each call instead of reading an attached child.
        return list().getAdapter().getView(i, null, list());
    }

    private String status(int i) {
        return label(row(i), R.id.download_task_status);
    }

    private int progress(int i) {
        return ((ProgressBar) row(i).findViewById(R.id.download_task_progress)).getProgress();
    }

    private static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String urlOf(int i) {
        // Each adapter item is a cursor positioned on that row, and its url column gives the
        // download's source.
        Cursor c = (Cursor) list().getAdapter().getItem(i);
        return c.getString(c.getColumnIndex("url"));
    }

    private static File cacheFile(String url) {
        // The file is named by the URL's hashCode in the default storage's media cache.
        return AppCache.getMediaCacheInstance(RuntimeEnvironment.getApplication(), AppCache.DEFAULT_STORAGE_INDEX)
                .getCacheFile(String.valueOf(url.hashCode()));
    }

    private static long cachedBytes(String url) {
        long n = 0;
        // Sums every file in that directory, not only the one for this URL.
        for (File f : cacheFile(url).getParentFile().listFiles()) n += f.length();
        return n;
    }

    /** Waits with the service's 2 s progress ticks on the main looper's clock, noting what the list shows. */
    private boolean waitFor(TestSupport.Condition condition, long ms) {
        // Each poll delivers service work if allowed, records each row's label, advances the clock
        // by one second and then tests the condition.
        return TestSupport.waitFor(() -> {
            if (serviceRuns) services.deliver();
            for (int i = 0; i < rows(); i++) {
                View row = row(i);
                int p = ((ProgressBar) row.findViewById(R.id.download_task_progress)).getProgress();
                String status = label(row, R.id.download_task_status) + (p > 0 && p < 100 ? "~" : "");
                List<String> labels = shown.computeIfAbsent(label(row, R.id.download_task_title), t -> new ArrayList<>());
                // Only changes are appended, so a label that stays the same across polls is
                // recorded once.
                if (labels.isEmpty() || !labels.get(labels.size() - 1).equals(status)) labels.add(status);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
            return condition.holds();
        }, ms);
    }
}
