/*
 * Robolectric tests for the toolbar search and the detail screen, run against the simulated box
 * that connect() sets up before each test. search() submits a query and returns the view of the
 * MediaItemFragment that replaces the content frame. rows() forces a layout so the RecyclerView
 * binds its rows and reads each as "title | subtitle". row() then picks one row to click.
 * details() builds MediaTimelineViewActivity from the intent the click produced and waits until
 * its loading indicator is gone, and children() reads the titles listed under it. The tests cover
 * a matching word, recreation of the screen, a word with no match, the path from show to season to
 * episode, and lookups by card id.
 */
package com.syvetor.mizplayer;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;
import com.syvetor.mizplayer.browse.MediaItemFragment;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchDetailsTest {

    @After
    public void finish() {
        TestSupport.finish();
    }

    private MainNavigationActivity activity;

    @Before
    public void connect() throws Exception {
        TestSupport.box();
        activity = TestSupport.startApp();
        // The search and detail loads need the connected device's host, so each test waits up to
        // 5000 for it.
        assertTrue(TestSupport.waitFor(() -> SyvetorApplication.CURRENT_DEVICE != null, 5000));
    }

    private View search(String query) {
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // The action view is expanded first so the SearchView exists and is shown. setQuery with
        // true submits as well as setting the text.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        assertTrue(TestSupport.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof MediaItemFragment, 5000));
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private static List<String> rows(ViewGroup list) {
        // A RecyclerView creates and binds child rows only during layout, so without this measure
        // and layout getChildCount could be 0. The exact 1000 by 5000 size is tall enough for the
        // eight results the tests expect.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row becomes "title | subtitle", for example "Desert Rose (2019) | (" plus the
            // movie type text and ")".
            rows.add(((TextView) row.findViewById(R.id.item_title)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.item_sub_title)).getText());
        }
        return rows;
    }

    private static MediaTimelineViewActivity details(Intent intent) {
        assertNotNull(intent);
        // The captured intent must target the detail activity; a null intent means the click
        // started nothing.
        assertEquals(MediaTimelineViewActivity.class.getName(), intent.getComponent().getClassName());
        MediaTimelineViewActivity details = Robolectric.buildActivity(MediaTimelineViewActivity.class, intent).setup().get();
        View progress = details.findViewById(R.id.timeline_progress);
        // The progress view turns GONE once loading ends, whether the detail content or the status
        // text is then shown.
        assertTrue(TestSupport.waitFor(() -> progress.getVisibility() == View.GONE, 5000));
        return details;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Matches by title prefix, so "Desert Rose (" picks the film row and not another row that also
     * starts with "Desert". It only sees rows that rows() has already laid out, and a missing
     * title fails with an AssertionError that names it.
     */
    private static View row(ViewGroup list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.item_title)).getText().toString().startsWith(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title);
    }

    private static List<String> children(android.app.Activity details) {
        LinearLayout children = (LinearLayout) details.findViewById(R.id.timeline_children);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < children.getChildCount(); i++) {
            titles.add(((TextView) children.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aWordTheCatalogHoldsListsFilmsAndEpisodesAndAResultOpensItsDetails() {
        View results = search("desert");
        assertEquals(activity.getString(R.string.text_search) + ": desert",
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(View.INVISIBLE, results.findViewById(R.id.search_status_textview).getVisibility());
        RecyclerView list = (RecyclerView) results.findViewById(R.id.list);
        // Subtitles come from the type string resources. An episode's subtitle also names its show
        // and season, for example "Desert Station - Season 1" followed by the episode type.
        String movie = "(" + activity.getString(R.string.type_movie) + ")";
        String episode = "Desert Station - Season 1 (" + activity.getString(R.string.type_episode) + ")";
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.contains("Desert Rose (2019) | " + movie));
        assertTrue(rows.contains("Desert Station (2020) | (" + activity.getString(R.string.type_show) + ")"));
        assertTrue(rows.contains("Arrival (2020) | " + episode));
        assertTrue(rows.contains("The Signal (2020) | " + episode));
        // Four of the eight rows are checked by text; the count pins the rest.
        assertEquals(8, rows.size());

        row(list, "Desert Rose (").performClick();
        MediaTimelineViewActivity details = details(shadowOf(activity).getNextStartedActivity());
        assertEquals("Desert Rose", text(details, R.id.timeline_title));
        assertEquals("2019", text(details, R.id.timeline_year));
        assertTrue(text(details, R.id.timeline_summary).startsWith("A botanist crosses the dunes"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.timeline_play_button).getVisibility());
        // A film shows a play button and lists no children.
        assertTrue(children(details).isEmpty());
    }

    @Test
    public void resultsStayWhenTheScreenIsRecreated() {
        // Builds its own controller instead of reusing the activity from connect(), because
        // recreate() is only reachable through a controller.
        ActivityController<MainNavigationActivity> controller = Robolectric.buildActivity(MainNavigationActivity.class).setup();
        activity = controller.get();
        search("desert");
        // Recreation replaces the activity; the eight rows must still be there without searching
        // again.
        activity = controller.recreate().get();
        TestSupport.idle();
        View results = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        assertEquals(8, rows((RecyclerView) results.findViewById(R.id.list)).size());
        // The controller is taken through to destroy so the activity does not outlive the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aWordTheCatalogLacksShowsTheNoResultText() {
        View results = search("zebra");
        TextView status = (TextView) results.findViewById(R.id.search_status_textview);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.text_no_results), status.getText().toString());
        // Besides showing the no-results text, the adapter holds no items at all.
        assertEquals(0, ((RecyclerView) results.findViewById(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void aShowListsItsSeasonWhoseEpisodesOpen() {
        RecyclerView list = (RecyclerView) search("desert").findViewById(R.id.list);
        // Laid out first so row() can find the show among the bound children.
        rows(list);
        row(list, "Desert Station (").performClick();
        MediaTimelineViewActivity show = details(shadowOf(activity).getNextStartedActivity());
        assertEquals("Desert Station", text(show, R.id.timeline_title));
        assertTrue(text(show, R.id.timeline_summary).startsWith("The crew of a remote weather station"));
        // A show has no play button of its own and lists exactly one child, its season.
        assertEquals(View.GONE, show.findViewById(R.id.timeline_play_button).getVisibility());
        assertEquals(Arrays.asList("Season 1"), children(show));

        ((LinearLayout) show.findViewById(R.id.timeline_children)).getChildAt(0).performClick();
        MediaTimelineViewActivity season = details(shadowOf(show).getNextStartedActivity());
        assertEquals("Season 1", text(season, R.id.timeline_title));
        // Episodes are listed in this order, so child index 1 below is "Sandstorm".
        assertEquals(Arrays.asList("Arrival", "Sandstorm", "The Signal"), children(season));

        ((LinearLayout) season.findViewById(R.id.timeline_children)).getChildAt(1).performClick();
        MediaTimelineViewActivity episode = details(shadowOf(season).getNextStartedActivity());
        assertEquals("Sandstorm", text(episode, R.id.timeline_title));
        assertTrue(text(episode, R.id.timeline_summary).startsWith("The storm cuts the radio"));
        assertEquals(View.VISIBLE, episode.findViewById(R.id.timeline_play_button).getVisibility());
    }

    // A library card carries its DLNA id: the box turns it into the item's key, or the status text shows.
    @Test
    public void aCardIdIsLookedUpAndAnUnknownOneShowsTheStatusText() {
        // The intent carries only the id and a placeholder title "card", so the title "Night
        // Market" proves the details came from the lookup.
        MediaTimelineViewActivity card = details(cardIntent("lib1/all/103"));
        assertEquals("Night Market", text(card, R.id.timeline_title));
        assertTrue(text(card, R.id.timeline_summary).startsWith("Two rival food stalls"));

        MediaTimelineViewActivity unknown = details(cardIntent("lib1/all/999"));
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.timeline_status).getVisibility());
        // For an unknown id the status text shows and nothing can be played.
        assertEquals(View.GONE, unknown.findViewById(R.id.timeline_play_button).getVisibility());
    }

    /**
     * Builds a MediaItem with only an id, a placeholder title, a video object class and an empty
     * long description, plus the connected device's host. Everything else the screen shows must
     * come from the lookup.
     */
    private Intent cardIntent(String id) {
        MediaItem item = new MediaItem();
        item.setStringid(id);
        item.setTitle("card");
        item.setObjectClass("object.item.videoItem");
        item.setLongDescription("");
        return new Intent(activity, MediaTimelineViewActivity.class).putExtra("media_item", item)
                .putExtra("host", SyvetorApplication.CURRENT_DEVICE.getHost());
    }
}
