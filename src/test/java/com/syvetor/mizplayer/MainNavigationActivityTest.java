/*
 * Checks how MainNavigationActivity starts and routes. On a first start it hands over to the
 * survey before the main window; later starts skip it, and each bottom and drawer item puts the
 * expected fragment into content_frame or starts the settings activity. The SHOW_STARTUP_WIZARD
 * preference decides whether the survey intent is issued, so tests set it before building the
 * activity. start() takes the activity through Robolectric's setup() lifecycle (create, start,
 * resume, visible) and runs the main looper once, so posted work is done before the assertions.
 */
package com.syvetor.mizplayer;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import android.view.Menu;

import com.syvetor.mizplayer.browse.ConnectFragment;
import com.syvetor.mizplayer.browse.MediaBrowser;
import com.syvetor.mizplayer.browse.PaymentFragment;
import com.syvetor.mizplayer.ui.ChannelsFragment;
import com.syvetor.mizplayer.ui.DownloadFragment;
import com.syvetor.mizplayer.ui.SettingsActivity;
import com.syvetor.mizplayer.ui.SurveyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainNavigationActivityTest {

    @After
    public void finish() {
        TestSupport.finish();
    }

    private MainNavigationActivity start() {
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstStartOpensTheSurveyThenTheMainWindow() throws Exception {
        TestSupport.box();
        TestSupport.freshJobQueues();
        // A server address is stored up front so the main window has a box to reach once the
        // survey is closed.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(SyvetorApplication.PREF_SERVER_ADDRESS, "127.0.0.1").commit();
        ActivityController<MainNavigationActivity> main = Robolectric.buildActivity(MainNavigationActivity.class).setup();
        // With default preferences, setup alone issues the survey intent on a first start.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), intent.getComponent().getClassName());
        // as the host does: the survey covers the main window, which is paused and stopped until the survey closes
        main.pause();
        ActivityController<SurveyActivity> survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup();
        main.stop();
        // The condition never holds, so this call only serves as a 3000 ms pause while the survey
        // is shown.
        TestSupport.waitFor(() -> false, 3000);
        // Back closes the survey. The lifecycle calls that follow replay the host's order: survey
        // paused, main restarted and resumed, then survey stopped and destroyed.
        survey.get().onBackPressed();
        survey.pause();
        main.restart().resume();
        survey.stop().destroy();
        // Waits up to 10 s for the home list to show three rows, which shows the main window
        // finished loading after the survey.
        assertTrue(TestSupport.waitFor(() -> main.get().findViewById(R.id.vertical_list) != null
                && ((RecyclerView) main.get().findViewById(R.id.vertical_list)).getChildCount() == 3, 10000));

        // With the wizard flag off, the second start below must open no other activity.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("SHOW_STARTUP_WIZARD", false).commit();
        MainNavigationActivity activity = start();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
        BottomNavigationView bottom = (BottomNavigationView) activity.findViewById(R.id.bottom_navigation);
        assertEquals(5, bottom.getMenu().size());
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        // Drawer sub-items start hidden, and showSubMenuItems makes the given one visible.
        assertFalse(drawer.getMenu().findItem(R.id.nav_media_movies).isVisible());
        activity.showSubMenuItems(R.id.nav_media_movies);
        assertTrue(drawer.getMenu().findItem(R.id.nav_media_movies).isVisible());
        // Home content right after start is ConnectFragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ConnectFragment);
    }

    @Test
    public void navigationItemsOpenTheirScreens() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("SHOW_STARTUP_WIZARD", false).commit();
        MainNavigationActivity activity = start();
        BottomNavigationView bottom = (BottomNavigationView) activity.findViewById(R.id.bottom_navigation);
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        // Each row holds the menu owner, the item id and the fragment class expected in
        // content_frame after that item is picked. Home comes last, so the list also checks coming
        // back from another screen.
        Object[][] items = {
                {bottom, R.id.nav_bottom_movies, MediaBrowser.class},
                {bottom, R.id.nav_bottom_tv, MediaBrowser.class},
                {bottom, R.id.nav_bottom_music, MediaBrowser.class},
                {drawer, R.id.nav_favorites, MediaBrowser.class},
                {drawer, R.id.nav_live, ChannelsFragment.class},
                {drawer, R.id.nav_payment, PaymentFragment.class},
                {drawer, R.id.nav_downloads, DownloadFragment.class},
                {bottom, R.id.nav_bottom_home, ConnectFragment.class},
        };
        for (Object[] item : items) {
            // An identity comparison picks the menu that owns the id.
            Menu menu = item[0] == bottom ? bottom.getMenu() : drawer.getMenu();
            menu.performIdentifierAction((Integer) item[1], 0);
            // Idles the looper so the change made by the menu action is visible to
            // findFragmentById.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(item[2], activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        }
        // Settings opens as its own activity, not as a fragment, so it is checked through the next
        // started intent.
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A new intent with the extra fragment=DOWNLOADS, sent to the running activity, switches
        // the content to DownloadFragment.
        activity.onNewIntent(new Intent(activity, MainNavigationActivity.class).putExtra("fragment", "DOWNLOADS"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DownloadFragment);
    }
}
