/*
 * Robolectric tests of the app's first screen against the test MediaBox server. They check that
 * connecting reads the box's description and fills the drawer and the home rows, and that
 * scrolling loads more rows. They check that rows loaded while the screen is stopped appear once
 * it resumes, and that without the box a status with a retry shows until the box runs again. The
 * helpers count the home rows and read their titles, and TestSupport.finish runs after each test.
 */
package com.syvetor.mizplayer;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetor.mizplayer.browse.ConnectFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import mediabox.MediaBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConnectHomeTest {

    @After
    public void finish() {
        TestSupport.finish();
    }

    /**
     * Titles the trending header may show. The assertion below also accepts a " Trailer N" suffix
     * and requires a four-digit year in brackets.
     */
    private static final String FILMS = "(Desert Rose|The Long Harbor|Night Market|Paper Lanterns|Iron Orchard|Silent Tide"
            + "|Desert Station|Harbor Timelapse|City Lights at Dusk)";

    private static RecyclerView rows(MainNavigationActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.vertical_list);
    }

    /**
     * Requires both the adapter's count and the laid-out children to equal rows, so the check
     * passes only once the rows are really on screen, not just loaded.
     */
    private static boolean home(MainNavigationActivity activity, int rows) {
        RecyclerView list = rows(activity);
        return list != null && list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
    }

    /**
     * Reads the text with the given id from each laid-out child, so it sees only the rows the list
     * has attached.
     */
    private static List<String> titles(RecyclerView list, int id) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return titles;
    }

    @Test
    public void connectReadsTheBoxAndHomeShowsItsLibrariesPostersAndMoreRowsOnScroll() throws Exception {
        MediaBox box = TestSupport.box();
        MainNavigationActivity activity = TestSupport.startApp();
        // Waits up to 10 s for three rows, a non-empty trending title and the expected server id,
        // so everything after this reads a settled screen.
        assertTrue(TestSupport.waitFor(() -> home(activity, 3)
                && ((TextView) activity.findViewById(R.id.trend_title)).getText().length() > 0
                && "mediabox".equals(SyvetorApplication.SERVER_INFO.getServerId()), 10000));
        TextView trend = (TextView) activity.findViewById(R.id.trend_title);
        // Glide's disk cache outlives a test, so a loaded poster is read from the view, not the box's log.
        RecyclerView recent = (RecyclerView) rows(activity).getChildAt(0).findViewById(R.id.home_row_list);
        ImageView poster = (ImageView) recent.getChildAt(0).findViewById(R.id.home_row_item_poster);
        ImageView trendPoster = (ImageView) activity.findViewById(R.id.media_poster);
        // A ColorDrawable counts as a placeholder, so the wait passes only once an image has
        // replaced it in both posters.
        assertTrue(TestSupport.waitFor(() -> poster.getDrawable() != null && !(poster.getDrawable() instanceof ColorDrawable)
                && trendPoster.getDrawable() instanceof BitmapDrawable, 5000));

        // The description must be fetched once, even though the waits above polled many times.
        assertEquals(1, box.requestCount("/DeviceDescription.xml"));
        assertTrue(SyvetorApplication.CURRENT_DEVICE.getFriendlyName().contains("MediaBox"));
        // Compares the stored UDN with the exact value this box is expected to yield.
        assertEquals("6d6564696162", SyvetorApplication.UDN);
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        assertTrue(drawer.findItem(R.id.nav_media_movies).isVisible());
        assertTrue(drawer.findItem(R.id.nav_media_tv).isVisible());
        assertTrue(drawer.findItem(R.id.nav_media_video).isVisible());
        assertTrue(drawer.findItem(R.id.nav_media_music).isVisible());

        List<String> rowTitles = titles(rows(activity), R.id.home_row_title);
        assertEquals("الأفلام المضافة حديثاً", rowTitles.get(0));
        // The second row's title without its suffix gives the library name. It may be any of the
        // three libraries, so the third row is checked against whichever name the second row
        // carries.
        String library = rowTitles.get(1).replace(" الأكثر مشاهدة", "");
        assertTrue(library, library.matches("Movies|TV Shows|Clips"));
        assertEquals(library + " الأعلى تقييماً", rowTitles.get(2));
        assertEquals("City Lights at Dusk", titles(recent, R.id.home_row_item_title).get(0));
        assertTrue(trend.getText().toString(), trend.getText().toString().matches(FILMS + "( Trailer \\d)? \\(\\d{4}\\)"));

        // Each scroll to the bottom loads the next three rows, the last page the one left: 1 + 4 per library.
        NestedScrollView scroll = (NestedScrollView) activity.findViewById(R.id.media_list_nested_scroll_view);
        // Each target count is awaited before the next scroll, so every page has finished loading
        // before another is asked for.
        for (int count : new int[]{6, 9, 12, 13}) {
            scroll.scrollTo(0, 100000);
            assertTrue(TestSupport.waitFor(() -> home(activity, count), 5000));
        }
        // Index 3 is the first row of the page loaded by the first scroll.
        assertEquals("أحدث " + library, titles(rows(activity), R.id.home_row_title).get(3));
    }

    @Test
    public void rowsThatArriveWhileHomeIsCoveredShowWhenItComesBack() throws Exception {
        TestSupport.box();
        TestSupport.prepare();
        TestSupport.freshJobQueues();
        // The controller is built here so the test can drive pause, stop, start and resume itself.
        ActivityController<MainNavigationActivity> controller = Robolectric.buildActivity(MainNavigationActivity.class).setup();
        MainNavigationActivity activity = controller.get();
        assertTrue(TestSupport.waitFor(() -> home(activity, 3), 10000));
        ((NestedScrollView) activity.findViewById(R.id.media_list_nested_scroll_view)).scrollTo(0, 100000);
        // Stopping right after the scroll lets the next page arrive while home is covered. The
        // wait with a never-true condition only lets 2 s pass.
        controller.pause().stop();
        TestSupport.waitFor(() -> false, 2000);
        controller.start().resume();
        // Six rows after resuming means the page that came in during the stop is shown, not
        // dropped.
        assertTrue(TestSupport.waitFor(() -> home(activity, 6), 5000));
        controller.pause().stop().destroy();
    }

    @Test
    public void withoutTheBoxTheStatusAndRetryShowAndRetryConnectsOnceItRuns() throws Exception {
        // The server is stopped before the app starts, so the first connect fails.
        TestSupport.box().stop();
        try {
            MainNavigationActivity activity = TestSupport.startApp();
            View status = activity.findViewById(R.id.status_layout);
            assertTrue(TestSupport.waitFor(() -> status.getVisibility() == View.VISIBLE, 5000));
            assertEquals(activity.getString(R.string.text_no_connection_status),
                    ((TextView) activity.findViewById(R.id.status1_textview)).getText().toString());
            View retry = activity.findViewById(R.id.research_textview);
            assertTrue(retry.isShown());
            // The library entries in the drawer stay hidden while there is no connection.
            assertFalse(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_media_movies).isVisible());

            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ConnectFragment);

            // The server runs again before the retry click, and the click must then reach home
            // within 10 s.
            MediaBox.start();
            retry.performClick();
            assertTrue(TestSupport.waitFor(() -> home(activity, 3), 10000));
        } finally {
            // Started again in finally, so a failed assertion does not leave the box down for
            // later tests.
            MediaBox.start();
        }
    }
}
