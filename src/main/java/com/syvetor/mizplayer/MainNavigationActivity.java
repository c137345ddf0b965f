/*
 * Hosts every main screen in one content frame, swapping fragments with replace and no back stack,
 * so back navigation is handled by hand in onBackPressed. The bottom bar and the drawer share one
 * item listener that maps each entry to a fragment, or to MediaBrowser with type arguments. On a
 * first start the survey activity opens instead of any fragment, and onRestart fills the empty
 * frame once the survey closes. An intent with a "fragment" extra opens the payment or downloads
 * screen directly, at creation or later through onNewIntent. Fragments call back in to mark the
 * bottom item, show library entries and change how the frame lays out under the toolbar.
 */
package com.syvetor.mizplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;
import com.syvetor.mizplayer.browse.BrowseFragment;
import com.syvetor.mizplayer.browse.ConnectFragment;
import com.syvetor.mizplayer.browse.MediaBrowser;
import com.syvetor.mizplayer.browse.MediaItemFragment;
import com.syvetor.mizplayer.browse.PaymentFragment;
import com.syvetor.mizplayer.browse.SearchFragment;
import com.syvetor.mizplayer.component.UpdateChecker;
import com.syvetor.mizplayer.ui.ChannelsFragment;
import com.syvetor.mizplayer.ui.DownloadFragment;
import com.syvetor.mizplayer.ui.SettingsActivity;
import com.syvetor.mizplayer.ui.SurveyActivity;
import com.tomergoldst.tooltips.ToolTipsManager;

import java.net.URLEncoder;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher: a toolbar, the content frame the fragments replace each other in, a bottom
 * navigation and a drawer. It starts on the connect screen.
 */
public class MainNavigationActivity extends AppCompatActivity implements
        BrowseFragment.OnLoadListFragmentInteractionListener, MediaItemFragment.OnListFragmentInteractionListener,
        BottomNavigationView.OnNavigationItemSelectedListener, NavigationView.OnNavigationItemSelectedListener {

    public ToolTipsManager toolTipsManager;

    private DrawerLayout drawerLayout;
    private BottomNavigationView bottomNavigationView;
    private NavigationView navigationView;
    private FrameLayout contentFrame;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The language is applied before setContentView, so the layout inflates with that locale's
        // resources; with no saved choice "ar" is used.
        SyvetorApplication.updateLanguage(this, sharedPreferences.getString("language_list", "ar"));

        setContentView(R.layout.activity_main_navigation);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolTipsManager = new ToolTipsManager();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The survey flag defaults to true, so a fresh install opens the survey first.
        boolean survey = sharedPreferences.getBoolean("SHOW_STARTUP_WIZARD", true);
        // A fragment is added only on a fresh creation, since after recreation the fragment
        // manager restores the previous one. A recognised "fragment" extra wins over the connect
        // screen, and so does the survey, in which case the frame stays empty until onRestart.
        if (savedInstanceState == null && !showFragmentExtra(getIntent()) && !survey) {
            showFragment(new ConnectFragment());
        }

        if (survey) {
            startActivity(new Intent(this, SurveyActivity.class));
        }

        // The update dialog cannot be cancelled and has only one button, which opens the given URL
        // with ACTION_VIEW.
        UpdateChecker.with(this).onUpdateNeeded(new UpdateChecker.OnUpdateNeededListener() {
            @Override
            public void onUpdateNeeded(final String updateUrl) {
                new AlertDialog.Builder(MainNavigationActivity.this)
                        .setTitle(R.string.text_update_title)
                        .setMessage(R.string.text_update_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.text_update, (dialog, which) ->
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl))))
                        .show();
            }
        }).check();
    }

    /** The first start connects once the survey closes: covered by it, Home would miss the rows it asks for. */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an empty frame gets the connect screen, so returning from any other activity keeps
        // the current fragment.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            showFragment(new ConnectFragment());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for later reads before the new extra is acted on.
        setIntent(intent);
        showFragmentExtra(intent);
    }

    /**
     * Returns whether the "fragment" extra named a screen it opened; PAYMENT and DOWNLOADS are the
     * only values recognised, and a missing extra gives false.
     */
    private boolean showFragmentExtra(Intent intent) {
        String fragment = intent.getStringExtra("fragment");
        if ("PAYMENT".equals(fragment)) {
            showFragment(new PaymentFragment());
        } else if ("DOWNLOADS".equals(fragment)) {
            showFragment(new DownloadFragment());
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_toolbar, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        // On submit the action view collapses and the query goes to search; returning false on
        // text change leaves typing to the view's default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchItem.collapseActionView();
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }

    /** Asks the box's gateway and shows its reply in the search result list. */
    public void search(final String query) {
        // The gateway is the connected device's host, or the default server address when none is
        // connected.
        String host = SyvetorApplication.CURRENT_DEVICE != null ? SyvetorApplication.CURRENT_DEVICE.getHost()
                : SyvetorApplication.getDefaultServerAddress(this);
        String url;
        try {
            // The query is form-encoded, so "the office" becomes "the+office". Java requires every
            // platform to support UTF-8, so the silent return in the catch is not reached in
            // practice.
            url = "https://" + host + ":3035/api?cmd=search&query=" + URLEncoder.encode(query, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return;
        }
        SyvetorApplication.connectionManager.request(url, null, null, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The reply is dropped when the activity is finishing or no "response" key came
                // back, so a failed search leaves the current screen as it was.
                if (!isFinishing() && msg.getData().containsKey("response")) {
                    showFragment(new MediaItemFragment().setData(msg.getData().getString("response")).setQuery(query));
                }
                return true;
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Bottom bar and drawer both land here, so the drawer is closed whichever one was tapped.
        drawerLayout.closeDrawers();
        if (id == R.id.nav_bottom_home) {
            showFragment(new ConnectFragment());
        } else if (id == R.id.nav_bottom_movies || id == R.id.nav_media_movies) {
            // Movies and video pass a category as well; TV, music and favourites pass -1, which
            // leaves the category argument out.
            showMediaBrowser(MediaBrowser.MEDIA_TYPE, MediaBrowser.MOVIE_TYPE, MediaBrowser.CAT_MOVIE);
        } else if (id == R.id.nav_bottom_tv || id == R.id.nav_media_tv) {
            showMediaBrowser(MediaBrowser.MEDIA_TYPE, MediaBrowser.TV_TYPE, -1);
        } else if (id == R.id.nav_bottom_music || id == R.id.nav_media_music) {
            showMediaBrowser(MediaBrowser.MEDIA_TYPE, MediaBrowser.MUSIC_TYPE, -1);
        } else if (id == R.id.nav_media_video) {
            showMediaBrowser(MediaBrowser.MEDIA_TYPE, MediaBrowser.VIDEO_TYPE, MediaBrowser.CAT_VIDEO);
        } else if (id == R.id.nav_favorites) {
            showMediaBrowser(MediaBrowser.BOOKMARK_TYPE, MediaBrowser.ALL_TYPE, -1);
        } else if (id == R.id.nav_live) {
            showFragment(new ChannelsFragment());
        } else if (id == R.id.nav_payment) {
            showFragment(new PaymentFragment());
        } else if (id == R.id.nav_downloads) {
            showFragment(new DownloadFragment());
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (id == R.id.nav_bottom_more) {
            // More opens the drawer and returns false, so the bottom bar does not mark More as
            // selected; every other branch returns true and keeps its item marked.
            drawerLayout.openDrawer(GravityCompat.START);
            return false;
        }
        return true;
    }

    /**
     * Packs MediaBrowser's arguments; a catType of -1 means no category.
     */
    private void showMediaBrowser(int type, String subType, int catType) {
        Bundle args = new Bundle();
        args.putInt(MediaBrowser.ARG_TYPE, type);
        args.putString(MediaBrowser.ARG_SUB_TYPE, subType);
        if (catType != -1) {
            args.putInt(MediaBrowser.ARG_CAT_TYPE, catType);
        }
        // The current libraries are copied into an ArrayList so they can travel as a Serializable
        // argument.
        args.putSerializable("LIBS", new ArrayList<>(SyvetorApplication.libraryMap.values()));
        MediaBrowser mediaBrowser = new MediaBrowser();
        mediaBrowser.setArguments(args);
        showFragment(mediaBrowser);
    }

    private void showFragment(Fragment fragment) {
        // Every navigation resets the frame to sit below the toolbar, undoing a null behaviour
        // that the previous screen may have set.
        updateLayoutBehavior(new AppBarLayout.ScrollingViewBehavior());
        // replace without addToBackStack keeps a single fragment in the frame.
        // commitAllowingStateLoss lets this run from network callbacks even after state has been
        // saved, at the cost of losing that change if the activity is then recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitAllowingStateLoss();
    }

    /** Marks the item without navigating again: the fragments call this from onResume. */
    public void setBottomNavigationSelectedMenuItem(int menuItemId) {
        // setChecked does not invoke onNavigationItemSelected, so the fragment is not replaced
        // again; an id not in the bottom menu is ignored.
        MenuItem item = bottomNavigationView.getMenu().findItem(menuItemId);
        if (item != null) {
            item.setChecked(true);
        }
    }

    /** Reveals the drawer entry of a library kind the box has. */
    public void showSubMenuItems(int menuItemId) {
        // The id must belong to the drawer menu.
        navigationView.getMenu().findItem(menuItemId).setVisible(true);
    }

    /** Null lets the content lie under the toolbar, as Home's poster does. */
    public void updateLayoutBehavior(CoordinatorLayout.Behavior behavior) {
        ((CoordinatorLayout.LayoutParams) contentFrame.getLayoutParams()).setBehavior(behavior);
        // requestLayout makes the new behaviour take effect on the next layout pass.
        contentFrame.requestLayout();
    }

    /** The library entries come back through showSubMenuItems once the box's libraries load. */
    public void onConnectionSuccess() {
    }

    /** Without a box its library entries are hidden again. */
    public void onConnectionFailure() {
        // These four library entries are hidden together; showSubMenuItems brings them back one at
        // a time.
        Menu menu = navigationView.getMenu();
        for (int id : new int[]{R.id.nav_media_movies, R.id.nav_media_tv, R.id.nav_media_music, R.id.nav_media_video}) {
            menu.findItem(id).setVisible(false);
        }
    }

    /** The payment screen's own dialog carries on after a recharge. */
    public void onPaymentSuccess() {
    }

    @Override
    public void onListFragmentInteraction(MediaItem item) {
    }

    @Override
    public void onChildList(String key, int type, int category) {
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        boolean handled = false;
        // Next the fragment in the frame may consume back itself; only these four types are asked.
        if (fragment instanceof ConnectFragment) {
            handled = ((ConnectFragment) fragment).onBackPressed();
        } else if (fragment instanceof BrowseFragment) {
            handled = ((BrowseFragment) fragment).onBackPressed();
        } else if (fragment instanceof MediaBrowser) {
            handled = ((MediaBrowser) fragment).onBackPressed();
        } else if (fragment instanceof SearchFragment) {
            handled = ((SearchFragment) fragment).onBackPressed();
        }
        if (handled) {
            return;
        }
        // With no back stack, an unhandled back from any other screen returns to the connect
        // screen and marks Home; only from the connect screen or an empty frame does the default
        // handling close the activity.
        if (fragment != null && !(fragment instanceof ConnectFragment)) {
            showFragment(new ConnectFragment());
            setBottomNavigationSelectedMenuItem(R.id.nav_bottom_home);
            return;
        }
        super.onBackPressed();
    }
}
