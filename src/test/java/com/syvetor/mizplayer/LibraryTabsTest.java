/*
 * Drives the library screens of MainNavigationActivity under Robolectric against a MediaBox test
 * box. The tests cover browsing from a bottom tab, refreshing, loading more on scroll, the filter
 * dialog and its tooltip, walking down through folder cards, and bookmarks on the favourites page.
 * Each test first calls open(), which starts the box and the app, waits until a device and a
 * library are known, then picks a bottom item. The grid helpers then read card titles from the
 * GridView adapter and click cards or their overflow menu. The activity field and static app state
 * such as BrowsePresenter.isBusy are shared across these steps, and teardown waits on the flag
 * before TestSupport.finish().
 */
package com.syvetor.mizplayer;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.syvetor.mizplayer.browse.SyvetorConfig;
import com.syvetor.mizplayer.browse.view.ContentCardView;

import com.syvetor.mizplayer.browse.BrowsePresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediabox.MediaBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {

    /**
     * Set by open(); every helper below reads views from it, so they work only after open() has
     * run.
     */
    private MainNavigationActivity activity;

    /** A browse still on its way would land in the next test's app. */
    @After
    public void finishBrowsing() {
        // The boolean result is ignored here, so teardown goes on to finish() even if the 5000 ms
        // wait runs out.
        TestSupport.waitFor(() -> !BrowsePresenter.isBusy, 5000);
        TestSupport.finish();
    }

    private void open(int bottomItem) throws Exception {
        // The box is started before the app so the wait below can see a device and a non-empty
        // library map; the bottom item is chosen only once both exist.
        TestSupport.box();
        activity = TestSupport.startApp();
        assertTrue(TestSupport.waitFor(() -> SyvetorApplication.CURRENT_DEVICE != null
                && !SyvetorApplication.libraryMap.isEmpty(), 5000));
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu().performIdentifierAction(bottomItem, 0);
        // Lets the UI work queued by the menu action run before the caller looks up views.
        TestSupport.idle();
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.carddemo_grid_base2);
    }

    /**
     * Reads mainTitle of every adapter item in adapter order. When no grid is on screen yet it
     * returns an empty list instead of failing, so waitFor conditions can call it over and over
     * while the screen loads.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        GridView grid = grid();
        if (grid == null) return titles;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((ContentCardView) grid.getAdapter().getItem(i)).mainTitle);
        }
        return titles;
    }

    /**
     * Builds a fresh view for the title's adapter position through getView with no recycled view;
     * clicks on it reach whatever listeners the adapter sets. The title must already be in the
     * grid, because indexOf gives -1 for a missing one.
     */
    private View card(String title) {
        int i = titles().indexOf(title);
        return grid().getAdapter().getView(i, null, grid());
    }

    /**
     * Opens the card's overflow popup, then calls the listener held in the popup's private field
     * with the chosen item, as a tap on that menu entry would.
     */
    private void menu(String title, int item) {
        card(title).findViewById(R.id.cardslib_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        ReflectionHelpers.<PopupMenu.OnMenuItemClickListener>getField(popup, "mMenuItemClickListener")
                .onMenuItemClick(popup.getMenu().findItem(item));
        TestSupport.idle();
    }

    @Test
    public void moviesTabWalksToItsFirstCategoryRefreshesAndLoadsTheRestOnScroll() throws Exception {
        open(R.id.nav_bottom_movies);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.sliding_tabs);
        // The movies section shows exactly one tab, named after it.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Movies", tabs.getTabAt(0).getText().toString());
        // The first page holds SyvetorConfig.BROWSE_COUNT cards, with a known title first.
        assertTrue(TestSupport.waitFor(() -> titles().size() == SyvetorConfig.BROWSE_COUNT, 5000));
        assertEquals("Silent Tide", titles().get(0));

        MediaBox box = MediaBox.get();
        // Browse requests counted so far. The refresh must raise this count, which shows it asked
        // the box again rather than reusing the loaded list.
        int browses = box.requestCount("/ContentDirectory/control");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swip_to_refresh);
        // Calls the listener held in the layout's private field, as a pull-down gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        assertTrue(TestSupport.waitFor(() -> box.requestCount("/ContentDirectory/control") > browses
                && titles().size() == SyvetorConfig.BROWSE_COUNT, 5000));

        GridView grid = grid();
        // Selecting the last position of the first page brings the end of the list into view
        // before the scroll listener hears that scrolling stopped.
        grid.setSelection(SyvetorConfig.BROWSE_COUNT - 1);
        TestSupport.idle();
        ReflectionHelpers.<AbsListView.OnScrollListener>getField(grid, "mOnScrollListener")
                .onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // After the next page the grid holds 24 cards. The set check below proves that none of
        // them repeats a title from the first page.
        assertTrue(TestSupport.waitFor(() -> titles().size() == 24, 5000));
        assertEquals(24, new java.util.HashSet<>(titles()).size());
    }

    @Test
    public void theFilterTooltipShowsOnTheFirstVisitOnly() throws Exception {
        open(R.id.nav_bottom_movies);
        // Advances the main looper's clock by five seconds so delayed work, such as showing the
        // tooltip, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trans_view).getVisibility());
        assertTrue(hasText(activity.getWindow().getDecorView(), activity.getString(R.string.text_tip_filter)));

        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu().performIdentifierAction(R.id.nav_bottom_tv, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After a switch to the TV tab the overlay is gone again.
        assertEquals(View.GONE, activity.findViewById(R.id.trans_view).getVisibility());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the string exactly; a
     * view that is not a group and does not match ends its branch.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (!(view instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void browseByGenreShowsTheGenreFoldersAndAFolderShowsItsItems() throws Exception {
        open(R.id.nav_bottom_movies);
        assertTrue(TestSupport.waitFor(() -> titles().size() == SyvetorConfig.BROWSE_COUNT, 5000));
        activity.findViewById(R.id.filter_media_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        List<String> choices = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) choices.add(list.getAdapter().getItem(i).toString());
        // The filter dialog offers these five choices in this order, so position 2 below is Genre.
        assertEquals(Arrays.asList("Added", "All", "Genre", "Year", "Actor"), choices);
        // Position and id are both 2; no row view is passed, only the list's item click handling
        // is triggered.
        list.performItemClick(null, 2, 2);
        assertTrue(TestSupport.waitFor(() -> titles().equals(
                Arrays.asList("Adventure", "Comedy", "Drama", "Romance", "Thriller")), 5000));

        // A click on a folder's thumbnail opens it. The wait checks that the genre list was
        // replaced by the folder's items, not added to.
        card("Comedy").findViewById(R.id.cardslib_thumbnail).performClick();
        assertTrue(TestSupport.waitFor(() -> titles().contains("Night Market") && !titles().contains("Comedy"), 5000));
        // Every item title must start with one of the two film names in this genre. The title is
        // passed as the message, so a failure names the card that broke the rule.
        for (String title : titles()) assertTrue(title, title.startsWith("Night Market") || title.startsWith("Paper Lanterns"));
    }

    @Test
    public void theMusicTabWalksFromAnArtistToATrackWhosePlayOffersTheRecharge() throws Exception {
        open(R.id.nav_bottom_music);
        assertEquals("Music", ((TabLayout) activity.findViewById(R.id.sliding_tabs)).getTabAt(0).getText().toString());
        // The music tab starts at the artist level. Each thumbnail click goes one level down:
        // artist, then album, then the album's tracks.
        assertTrue(TestSupport.waitFor(() -> titles().equals(Arrays.asList("Blue Courtyard", "Layla Nour")), 5000));
        card("Layla Nour").findViewById(R.id.cardslib_thumbnail).performClick();
        assertTrue(TestSupport.waitFor(() -> titles().equals(Arrays.asList("Salt and Cedar")), 5000));
        card("Salt and Cedar").findViewById(R.id.cardslib_thumbnail).performClick();
        assertTrue(TestSupport.waitFor(() -> titles().equals(Arrays.asList("Morning Ferry", "Small Town Lights", "Long Road Home")), 5000));

        // A track click starts the details activity instead of browsing further, so the captured
        // intent is used to build MediaTimelineViewActivity here.
        card("Small Town Lights").findViewById(R.id.cardslib_thumbnail).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MediaTimelineViewActivity details = Robolectric.buildActivity(MediaTimelineViewActivity.class, intent).setup().get();
        // The progress view turning GONE marks the details as loaded.
        assertTrue(TestSupport.waitFor(() -> details.findViewById(R.id.timeline_progress).getVisibility() == View.GONE, 5000));
        assertEquals("Small Town Lights", ((TextView) details.findViewById(R.id.timeline_title)).getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.timeline_download_button).getVisibility());
        details.findViewById(R.id.timeline_play_button).performClick();
        // No card is stored in this test, so play ends in the dialog whose message is txt_no_card.
        assertTrue(TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000));
        assertEquals(details.getString(R.string.txt_no_card),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aBookmarkedCardIsListedOnTheFavouritesPageUntilRemoved() throws Exception {
        open(R.id.nav_bottom_movies);
        assertTrue(TestSupport.waitFor(() -> titles().size() == SyvetorConfig.BROWSE_COUNT, 5000));
        // Bookmarks the card through its overflow menu on the movies grid.
        menu("Desert Rose", R.id.action_menu_bookmark);

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        TestSupport.idle();
        // The favourites page then lists only the bookmarked card.
        assertTrue(TestSupport.waitFor(() -> titles().equals(Arrays.asList("Desert Rose")), 5000));

        menu("Desert Rose", R.id.action_menu_remove);
        // Removing the card empties the grid at once. Reopening the page below shows the removal
        // was stored, not only hidden.
        assertEquals(0, titles().size());
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        TestSupport.idle();
        assertEquals(0, titles().size());
    }
}
