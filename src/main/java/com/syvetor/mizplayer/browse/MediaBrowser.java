/*
 * Shows the media libraries of one kind as swipeable tabs, one per matching Directory, plus a
 * dialog for choosing how to browse the current tab. onCreateView gathers matching directories
 * from the serialized "LIBS" argument, filling the shared SyvetorApplication.libraryMap on the
 * way, or from that map once it is filled, and builds four parallel tab arrays for the pager
 * adapter. When nothing matches it shows a status text and returns early, leaving pager, tabs,
 * dialog builder and overlay unset. A dialog choice reaches the listener as a string from
 * catValuesMap, and onViewCreated schedules a one-time tooltip. Several fields are static and
 * shared by every instance.
 */
package com.syvetor.mizplayer.browse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.syvetor.mizplayer.MainNavigationActivity;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.api.plex.Directory;
import com.syvetor.mizplayer.base.adapter.MediaFragmentPagerAdapter;
import com.syvetor.mizplayer.ui.CalligraphyDefaultTabLayout;
import com.tomergoldst.tooltips.ToolTip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class MediaBrowser extends Fragment {

    /**
     * Receives the chosen browse-by value and back presses; null until setOnIndexLoadedListener is
     * called.
     */
    private MediaFragmentListener listener;

    /**
     * Argument keys: ARG_TYPE holds MEDIA_TYPE or BOOKMARK_TYPE, ARG_SUB_TYPE a directory type
     * string to match, and ARG_CAT_TYPE an optional CAT_MOVIE or CAT_VIDEO that narrows movie
     * directories by language.
     */
    public static final String ARG_TYPE = "ARG_TYPE";
    public static final String ARG_SUB_TYPE = "ARG_SUB_TYPE";
    public static final String ARG_CAT_TYPE = "ARG_CAT_TYPE";

    /**
     * Sub-type strings compared with Directory.type, where ALL_TYPE matches every directory.
     * VIDEO_TYPE holds the same string as MOVIE_TYPE, so a test against either one matches the
     * same directories.
     */
    public static String ALL_TYPE = "all";
    public static String TV_TYPE = "show";
    public static String MOVIE_TYPE = "movie";
    public static String MUSIC_TYPE = "artist";
    public static String VIDEO_TYPE = "movie";

    /**
     * With ARG_CAT_TYPE set, CAT_MOVIE keeps directories whose language is "ar" or "en" and
     * CAT_VIDEO keeps those whose language is "xn".
     */
    public static int CAT_MOVIE = 1;
    public static int CAT_VIDEO = 0;

    public static int BOOKMARK_TYPE = 1;
    public static int MEDIA_TYPE = 0;

    private View rootView;
    public CalligraphyDefaultTabLayout tabLayout;
    public RtlViewPager viewPager;

    /**
     * Parallel arrays of equal length: entry i of each describes tab i, with the Directory title,
     * key, and its createdAt and updatedAt rendered as strings.
     */
    String[] tabTitles;
    String[] tabKeys;
    String[] tabCreatedAt;
    String[] tabUpdatedAt;

    LinearLayout rootLayout;

    public int type;

    /**
     * Static, so the last selected tab position, browse-by choice, adapter and per-tab values
     * outlive this instance and are seen by every other one.
     */
    public static int position = 0;
    public static String browseBy;
    /**
     * Maps a tab position to the browse-by values behind that tab's dialog items; replaced by an
     * empty map on each onCreateView.
     */
    public static HashMap<Integer, String[]> catValuesMap;
    public static MediaFragmentPagerAdapter pagerAdapter;
    public static boolean isFirstLoad;

    ImageButton filterButton;

    /**
     * One dialog builder reused for every tab; setupFilterList swaps its item list when the
     * selected tab changes.
     */
    AlertDialog.Builder builder;

    String lang;

    SharedPreferences sharedPrefs;

    ToolTip.Builder tooltipBuilder;

    View transView;

    /**
     * Seconds since the epoch when the tooltip was last shown; 0 until then.
     */
    long tipShowTime = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Falls back to "ar" when no language has been saved; the value is kept for onResume and
        // for the tooltip alignment.
        lang = sharedPrefs.getString("language_list", "ar");

        SyvetorApplication.updateLanguage(getContext(), lang);

        // The instance survives configuration changes, so lang and tipShowTime keep their values
        // and onCreate does not run again for it.
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_media_browser, container, false);

        catValuesMap = new HashMap<>();

        rootLayout = (LinearLayout)rootView.findViewById(R.id.media_browser_root_layout);

        filterButton = (ImageButton)rootView.findViewById(R.id.filter_media_button);
        // The click shows the dialog built later in this method; on the empty paths builder stays
        // null, but those paths also hide this button.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.show();
            }
        });


        // Used in the toolbar and in the empty-status text; the generic library title stays when
        // the sub-type matches none of the known ones, as with "all".
        String itemTitle = getString(R.string.action_media_library);

        if(getArguments().getInt(ARG_TYPE) == MEDIA_TYPE){
            if(getArguments().getString(ARG_SUB_TYPE).equals(MOVIE_TYPE)){
                itemTitle = getString(R.string.lib_movies);
            }else if(getArguments().getString(ARG_SUB_TYPE).equals(TV_TYPE)){
                itemTitle = getString(R.string.lib_tv);
            }else if(getArguments().getString(ARG_SUB_TYPE).equals(MUSIC_TYPE)){
                itemTitle = getString(R.string.lib_music);
            }else if(getArguments().getString(ARG_SUB_TYPE).equals(VIDEO_TYPE)){
                itemTitle = getString(R.string.lib_video);
            }
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            toolbar.setTitle(itemTitle);
        }

        if(getArguments().getInt(ARG_TYPE) == BOOKMARK_TYPE){
            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.action_favorites));
        }

        // An empty shared map means the libraries have not been stored yet, so they come from the
        // arguments; otherwise they come from the map.
        if(SyvetorApplication.libraryMap.size() == 0) {

            if(getArguments().getInt(ARG_TYPE) == MEDIA_TYPE) {

                ArrayList<Directory> directories = null;

                // "LIBS" is expected to hold a serialized ArrayList of Directory.
                if(getArguments().getSerializable("LIBS") != null) {
                    directories = (ArrayList<Directory>) getArguments().getSerializable("LIBS");
                }

                int index = 0;

                // First pass: this only counts matching directories so the tab arrays can be
                // sized. The second pass below fills them.
                for(Directory directory : directories){

                    Log.d("Syvetor Browser1", "TITLE: " + directory.title + " - " + directory.type);

                    // A directory matches when the sub-type is ALL_TYPE or equals the directory's
                    // type, so "show" matches only show directories.
                    if (getArguments().getString(ARG_SUB_TYPE).equals(ALL_TYPE) || getArguments().getString(ARG_SUB_TYPE).equals(directory.type)) {
                        if(getArguments().getString(ARG_SUB_TYPE).equals(MOVIE_TYPE) || getArguments().getString(ARG_SUB_TYPE).equals(VIDEO_TYPE)){
                            if(getArguments().containsKey(ARG_CAT_TYPE)) {
                                // For movie sub-types a directory counts only when ARG_CAT_TYPE is
                                // present and its language fits the category; for example
                                // CAT_MOVIE over languages ar, xn, en counts 2, and without
                                // ARG_CAT_TYPE none count.
                                if (getArguments().getInt(ARG_CAT_TYPE) == CAT_MOVIE && (directory.language.equals("ar") || directory.language.equals("en"))) {
                                    index++;
                                    continue;
                                }

                                if (getArguments().getInt(ARG_CAT_TYPE) == CAT_VIDEO && directory.language.equals("xn")) {
                                    index++;
                                    continue;
                                }
                            }
                        }else{
                            index = index + 1;
                        }
                    }
                }

                // Nothing matched, so show the status text and stop before the pager is built.
                if(index == 0){

                    if(filterButton != null){
                        filterButton.setVisibility(View.GONE);
                    }


                    TextView textView = (TextView)rootView.findViewById(R.id.media_status_textview);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getString(R.string.text_no_media_status) + " " + itemTitle);

                    return rootView;
                }

                // Sized from the count so the filling pass below has one slot per kept directory.
                tabTitles = new String[index];
                tabKeys = new String[index];
                tabCreatedAt = new String[index];
                tabUpdatedAt = new String[index];

                // Read again from the arguments for the filling pass.
                directories = (ArrayList<Directory>) (getArguments().getSerializable("LIBS") != null? getArguments().getSerializable("LIBS"):null);

                index = 0;

                for(Directory directory : directories){

                    // Every directory goes into the shared map, filtered or not, so later
                    // instances can take the branch that reads the filled map. Titles that differ only in case
                    // share one key, and the last one wins.
                    SyvetorApplication.libraryMap.put(directory.title.toLowerCase(), directory);

                    if (getArguments().getString(ARG_SUB_TYPE).equals(ALL_TYPE) || getArguments().getString(ARG_SUB_TYPE).equals(directory.type)) {

                        boolean isAllowed = false;

                        Log.d("Syvetor Browser2", "TITLE: " + directory.title + " - " + directory.type);

                        // Must select the same directories as the counting pass, or the arrays
                        // would keep empty slots or the index would run past their end.
                        if(getArguments().getString(ARG_SUB_TYPE).equals(MOVIE_TYPE) || getArguments().getString(ARG_SUB_TYPE).equals(VIDEO_TYPE)){

                            // Starts true but is always overwritten by the category check below.
                            isAllowed = true;

                            if(getArguments().containsKey(ARG_CAT_TYPE)) {

                                if ((getArguments().getInt(ARG_CAT_TYPE) == CAT_MOVIE && (directory.language.equals("ar") || directory.language.equals("en")))
                                 || (getArguments().getInt(ARG_CAT_TYPE) == CAT_VIDEO && directory.language.equals("xn"))) {

                                    isAllowed = true;

                                } else {

                                    isAllowed = false;

                                }

                            }else{

                                isAllowed = false;
                            }

                        }else{

                            // Other sub-types, including "all", keep every directory whose type
                            // matched above.
                            isAllowed = true;
                        }

                        if (isAllowed) {
                            // Filled in list order, so the tab order follows the order of the
                            // "LIBS" list.
                            tabTitles[index] = directory.title;
                            tabKeys[index] = directory.key;
                            tabCreatedAt[index] = String.valueOf(directory.createdAt);
                            tabUpdatedAt[index] = String.valueOf(directory.updatedAt);

                            index = index + 1;
                        }
                    }
                }


                if(index == 0){

                    if(filterButton != null){
                        filterButton.setVisibility(View.GONE);
                    }


                    TextView textView = (TextView)rootView.findViewById(R.id.media_status_textview);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getString(R.string.text_no_media_status) + " " + itemTitle);

                    return rootView;
                }

            }else{

                // The TreeSet sorts the lowercased titles alphabetically; in this branch the map
                // is empty, so the resulting array is empty too.
                Set<String> keySet = new TreeSet<String>(SyvetorApplication.libraryMap.keySet());

                tabTitles = keySet.toArray(new String[0]);

                // With no libraries loaded yet there is no tab to build.
                if (tabTitles.length == 0) {
                    filterButton.setVisibility(View.GONE);
                    TextView textView = (TextView)rootView.findViewById(R.id.media_status_textview);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(getString(R.string.text_no_media_status) + " " + itemTitle);
                    return rootView;
                }
            }

        }else{

            // Counting pass over the stored directories; both passes iterate the same values() and
            // rely on the map not changing between them, so the count matches the slots filled.
            int index = 0;

            for (Directory directory : SyvetorApplication.libraryMap.values()) {

                if (getArguments().getString(ARG_SUB_TYPE).equals(ALL_TYPE) || getArguments().getString(ARG_SUB_TYPE).equals(directory.type)) {

                    boolean isAllowed = false;

                    // Both constants hold "movie", so this test is true only for the "movie"
                    // sub-type, which then needs ARG_CAT_TYPE and a fitting language.
                    if(getArguments().getString(ARG_SUB_TYPE).equals(MOVIE_TYPE) && getArguments().getString(ARG_SUB_TYPE).equals(VIDEO_TYPE)){

                        isAllowed = true;

                        if(getArguments().containsKey(ARG_CAT_TYPE)) {

                            if ((getArguments().getInt(ARG_CAT_TYPE) == CAT_MOVIE && (directory.language.equals("ar") || directory.language.equals("en")))
                                    || (getArguments().getInt(ARG_CAT_TYPE) == CAT_VIDEO && directory.language.equals("xn"))) {

                                isAllowed = true;

                            } else {

                                isAllowed = false;
                            }
                        }else{

                            isAllowed = false;
                        }

                    }else{

                        // Any other sub-type keeps every directory whose type matched.
                        isAllowed = true;
                    }

                    if (isAllowed) {
                        index = index + 1;
                    }
                }
            }

            if(index == 0){

                if(filterButton != null){
                    filterButton.setVisibility(View.GONE);
                }


                TextView textView = (TextView)rootView.findViewById(R.id.media_status_textview);
                textView.setVisibility(View.VISIBLE);
                textView.setText(getString(R.string.text_no_media_status) + " " + itemTitle);

                return rootView;
            }

            // Sized from the count above; the next loop repeats the same test to fill them.
            tabTitles = new String[index];
            tabKeys = new String[index];
            tabCreatedAt = new String[index];
            tabUpdatedAt = new String[index];

            index = 0;

            for (Directory directory : SyvetorApplication.libraryMap.values()) {

                if (getArguments().getString(ARG_SUB_TYPE).equals(ALL_TYPE) || getArguments().getString(ARG_SUB_TYPE).equals(directory.type)) {

                    boolean isAllowed = false;

                    if(getArguments().getString(ARG_SUB_TYPE).equals(MOVIE_TYPE) && getArguments().getString(ARG_SUB_TYPE).equals(VIDEO_TYPE)){

                        isAllowed = true;

                        if(getArguments().containsKey(ARG_CAT_TYPE)) {

                            if ((getArguments().getInt(ARG_CAT_TYPE) == CAT_MOVIE && (directory.language.equals("ar") || directory.language.equals("en")))
                                    || (getArguments().getInt(ARG_CAT_TYPE) == CAT_VIDEO && directory.language.equals("xn"))) {

                                isAllowed = true;

                            } else {

                                isAllowed = false;

                            }

                        }else{

                            isAllowed = false;
                        }

                    }else{

                        isAllowed = true;
                    }

                    if (isAllowed) {
                        // Tab order follows the iteration order of libraryMap.values().
                        tabTitles[index] = directory.title;
                        tabKeys[index] = directory.key;
                        tabCreatedAt[index] = String.valueOf(directory.createdAt);
                        tabUpdatedAt[index] = String.valueOf(directory.updatedAt);

                        index = index + 1;
                    }
                }
            }

            if(index == 0){

                if(filterButton != null){
                    filterButton.setVisibility(View.GONE);
                }


                TextView textView = (TextView)rootView.findViewById(R.id.media_status_textview);
                textView.setVisibility(View.VISIBLE);
                textView.setText(getString(R.string.text_no_media_status) + " " + itemTitle);

                return rootView;
            }
        }


        // Only reached once tabs exist; static, so every instance sees it.
        isFirstLoad = false;

        viewPager = (RtlViewPager)rootView.findViewById(R.id.viewpager);

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        // Kept in the static field so the tab listener can read page titles; the last argument
        // tells the adapter whether pages show media or bookmarks.
        pagerAdapter = new MediaFragmentPagerAdapter(getChildFragmentManager(), tabTitles, tabKeys, tabCreatedAt, tabUpdatedAt, getArguments().getInt(ARG_TYPE));

        viewPager.setAdapter(pagerAdapter);

        tabLayout = (CalligraphyDefaultTabLayout)rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Creates one tab per adapter page, titled from tabTitles.
        tabLayout.setupWithViewPager(viewPager);

        // Keeps the tab indicator in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.text_media_browse_by));

        // Tabs are matched back to their Directory by lowercased tab text. This lookup relies on
        // every tab title being a key in libraryMap after lowercasing, as the filling pass stores them.
        String libraryType = SyvetorApplication.libraryMap.get(tabLayout.getTabAt(0).getText().toString().toLowerCase()).type.toLowerCase();

        // Show and artist libraries get the plex_browse_titles items; every other type gets
        // plex_browse_added.
        if(libraryType.equals("show") || libraryType.equals("artist"))
        {
            setupFilterList(R.array.plex_browse_titles);
        }else{
            setupFilterList(R.array.plex_browse_added);
        }


        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                Log.d("Syvetor Tab", "TAB= " + tab.getPosition());

                // Stored in the static position so it outlives this fragment.
                position = tab.getPosition();

                Log.d("Syvetor Tab", "TAB= " + pagerAdapter.getPageTitle(tab.getPosition()));

                // Same lowercased-title lookup as for the first tab, so the dialog items follow
                // the library type of the newly selected tab.
                String libraryType = SyvetorApplication.libraryMap.get(tab.getText().toString().toLowerCase()).type.toLowerCase();

                if(libraryType.equals("show") || libraryType.equals("artist"))
                {
                    setupFilterList(R.array.plex_browse_titles);
                }else{
                    setupFilterList(R.array.plex_browse_added);
                }

                // Moves the pager to the page of the tapped tab.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Overlay shown together with the tooltip; tapping it is the way the tooltip gets closed.
        transView = rootView.findViewById(R.id.trans_view);

        transView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("Syvetor Tooltip", "" + (System.currentTimeMillis()/1000 - tipShowTime));

                // the tooltip can only be dismissed once it has been visible for more than 5 seconds
                if( (System.currentTimeMillis()/1000 - tipShowTime) > 5 ) {

                    ((MainNavigationActivity) getActivity()).toolTipsManager.dismissAll();
                    // Example with the tooltip shown at second 100: a tap at 104 gives 4 and is
                    // ignored, a tap at 106 gives 6 and closes both tooltip and overlay.
                    hideTransView();
                }
            }
        });

        // Anchors the tooltip to the filter button inside rootLayout; colours and alignment are
        // added when it is shown in onViewCreated.
        tooltipBuilder = new ToolTip.Builder(getActivity(), filterButton,
                rootLayout, getString(R.string.text_tip_filter), 1);

        return rootView;
    }


    /**
     * Errors are swallowed, since transView is still null when onCreateView returned early.
     */
    public void hideTransView(){

        try {
            transView.setVisibility(View.GONE);
        }catch (Exception e){
        }
    }

    /**
     * Replaces the dialog's items with the given array resource; a pick is then translated through
     * catValuesMap for the currently selected tab.
     */
    public void setupFilterList(int itemsResId){

        builder.setItems(itemsResId, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A tab without an entry ignores the pick. Example: if tab 2 maps to {"A", null},
                // picking item 0 sets browseBy to "A" and notifies the listener, while picking
                // item 1 does nothing.
                if (catValuesMap.containsKey(tabLayout.getSelectedTabPosition())) {
                    String[] values = catValuesMap.get(tabLayout.getSelectedTabPosition());
                    String selected = values[which];

                    if(selected != null) {
                        browseBy = selected;
                        listener.onCategorySelected(browseBy);
                    }
                }
            }
        });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Failures while deciding or scheduling are swallowed, so view creation continues without
        // the tooltip.
        try {

            // Only media browsers get the filter tooltip.
            if (getArguments().getInt(ARG_TYPE) == MEDIA_TYPE) {

                // The preference key includes the filter button's view id; its presence means the
                // tooltip was already shown once.
                if (sharedPrefs.contains("tooltip-" + filterButton.getId())) {
                    return;
                }

                // Runs on the main thread 4000 ms after the view is created.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // On the empty paths tooltipBuilder is null, so this throws, is caught,
                        // and nothing is shown or saved.
                        try {

                            tooltipBuilder.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                            tooltipBuilder.setTextColor(getResources().getColor(R.color.white));
                            tooltipBuilder.withArrow(true);

                            // Arabic aligns the tooltip left and every other language right, so the
                            // tooltip sits on the correct side for the text direction.
                            if (lang.equals("ar")) {
                                tooltipBuilder.setAlign(ToolTip.ALIGN_LEFT);
                            } else {
                                tooltipBuilder.setAlign(ToolTip.ALIGN_RIGHT);
                            }

                            tooltipBuilder.setGravity(0);

                            ((MainNavigationActivity) (getActivity())).toolTipsManager.show(tooltipBuilder.build());
                            // Saved only after show succeeds, so a failed attempt is tried again
                            // the next time the view is created.
                            sharedPrefs.edit().putBoolean("tooltip-" + filterButton.getId(), true).apply();

                            // Stored in seconds to match the overlay tap check, which needs more
                            // than 5 seconds to pass.
                            tipShowTime = System.currentTimeMillis()/1000;

                            // The overlay catches taps so the user can close the tooltip.
                            transView.setVisibility(View.VISIBLE);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }, 4000);

            }
        }catch (Exception e){
        }
    }

    /**
     * Lets the host ask whether the listener handled the back press; returns false without a
     * listener, so the host does its default back action.
     */
    public boolean onBackPressed() {
        if(listener != null) {

            Log.d("Syvetor Browse", "Back Action: Listener is not null");

            return listener.onBackButtonPressed();
        }

        Log.d("Syvetor Browse", "Back Action: Listener is null");
        return false;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Reapplies the language read in onCreate; the preference is not read again here.
        SyvetorApplication.updateLanguage(getContext(), lang);

        Log.d("Syvetor Toolbar", "MEDIA TYPE: " + MEDIA_TYPE);
        Log.d("Syvetor Toolbar", "ARG TYPE: " + getArguments().getInt(ARG_TYPE));
        Log.d("Syvetor Toolbar", "ARG SUB TYPE: " + getArguments().getString(ARG_SUB_TYPE));


        // Sets the collapsing toolbar title and the matching bottom navigation item, so "show"
        // selects nav_bottom_tv; itemId -1 leaves the bottom navigation as it is.
        if(getArguments().getInt(ARG_TYPE) == MEDIA_TYPE) {

            String itemTitle = getString(R.string.action_media_library);

            int itemId = -1;

            if (getArguments().getString(ARG_SUB_TYPE).equals(MOVIE_TYPE)) {
                itemTitle = getString(R.string.lib_movies);
                itemId = R.id.nav_bottom_movies;
            } else if (getArguments().getString(ARG_SUB_TYPE).equals(TV_TYPE)) {
                itemTitle = getString(R.string.lib_tv);
                itemId = R.id.nav_bottom_tv;
            } else if (getArguments().getString(ARG_SUB_TYPE).equals(MUSIC_TYPE)) {
                itemTitle = getString(R.string.lib_music);
                itemId = R.id.nav_bottom_music;
            } else if (getArguments().getString(ARG_SUB_TYPE).equals(VIDEO_TYPE)) {
                itemTitle = getString(R.string.lib_video);
                itemId = R.id.nav_bottom_more;
            }

            Log.d("Syvetor Toolbar", "ARG TITLE: " + itemTitle);

            CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)getActivity().findViewById(R.id.collapse_layout);
            collapsingToolbarLayout.setTitle(itemTitle);

            if(itemId != -1) {
                ((MainNavigationActivity) getActivity()).setBottomNavigationSelectedMenuItem(itemId);
            }

            // The button is shown again on resume, unless the empty path left it without a
            // builder.
            if(filterButton != null && builder != null){

                filterButton.setVisibility(View.VISIBLE);
            }
        }

        // Bookmark browsers always select the "more" bottom item.
        if(getArguments().getInt(ARG_TYPE) == BOOKMARK_TYPE){

            Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            toolbar.setTitle(getString(R.string.action_favorites));

            ((MainNavigationActivity) getActivity()).setBottomNavigationSelectedMenuItem(R.id.nav_bottom_more);
        }
    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {

        super.onDetach();
    }


    public void onButtonPressed(Uri uri) {

    }


    /**
     * The dialog click handler calls this listener directly, so it needs to be set before a
     * browse-by choice is made.
     */
    public void setOnIndexLoadedListener(MediaFragmentListener mediaFragmentListener){

        listener = mediaFragmentListener;
    }


    private SwipeFragmentListener swipeListener;

    public void setOnSwipeStatusListener(SwipeFragmentListener swipeFragmentListener){

        swipeListener = swipeFragmentListener;
    }


    /**
     * Forwards the swipe state to the swipe listener; does nothing when none is set.
     */
    public void updateSwipeStatus(boolean status){

        if(swipeListener != null) {
            swipeListener.onSwipeStateChanged(status);
        }
    }

}
