/*
 * Builds a home screen with a randomly chosen "trending" banner above a vertical list of
 * horizontal category rows, each row filled from its own server query URL. The row URLs and titles
 * are built once into maps keyed by consecutive indexes. populateList queues one background job
 * per missing index. onLoadMediaListEvent buffers the results until the page is complete, then
 * merges them into mediaItemsMap and refreshes the adapter. Scrolling to the bottom requests the
 * next page of up to three rows, and the banner's action button leads through PreparePlaybackEvent
 * and LoadMediaEvent to PlayerActivity. Events arrive through EventBus, which is registered in
 * onStart and unregistered only in onDestroy.
 */
package com.syvetor.mizplayer.browse;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.birbit.android.jobqueue.Params;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;
import com.syvetor.mizplayer.DownloadCardCursorAdapter;
import com.syvetor.mizplayer.MainNavigationActivity;
import com.syvetor.mizplayer.MediaTimelineViewActivity;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.SyvetorJobManager;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.Util;
import com.syvetor.mizplayer.api.plex.Directory;
import com.syvetor.mizplayer.api.plex.Stream;
import com.syvetor.mizplayer.events.LoadMediaEvent;
import com.syvetor.mizplayer.events.MediaListEvent;
import com.syvetor.mizplayer.events.PreparePlaybackEvent;
import com.syvetor.mizplayer.jobs.LoadMediaJob;
import com.syvetor.mizplayer.jobs.LoadMediaListJob;
import com.syvetor.mizplayer.jobs.PreparePlaybackJob;
import com.syvetor.mizplayer.media.MediaObject;
import com.syvetor.mizplayer.media.Subtitle;
import com.syvetor.mizplayer.player.PlayerActivity;
import com.syvetor.mizplayer.ui.TopCropImageView;

import info.hoang8f.widget.FButton;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardGridArrayAdapter;
import it.gmariotti.cardslib.library.recyclerview.internal.CardArrayRecyclerViewAdapter;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is retained across configuration changes, so its maps and counters outlive each
 * view. Every value shown in the UI comes back asynchronously as an EventBus event on the main
 * thread.
 */
public class BrowseFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private View mRootView;
    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach and cleared in onDetach. The reference in effect when onCreateView runs is
     * the one handed to the row adapter.
     */
    private OnLoadListFragmentInteractionListener mListener;
    private CardGridArrayAdapter mCardArrayAdapter;
    private CardArrayRecyclerViewAdapter mCardArrayRecyclerViewAdapter;
    private ArrayList<Card> cards;
    SharedPreferences sharedPrefs;
    private HorizontalRecyclerViewAdapter horizontalRecyclerViewAdapter;
    MediaObject mMediaObject;
    LinearLayoutManager linearLayoutManager;
    protected ScrollView mScrollView;
    String[] tabTitles, tabKeys, tabUpdatedAt, tabCreatedAt;
    public static int CAT_MOVIE = 0x01, CAT_VIDEO = 0x00, BOOKMARK_TYPE = 0x01, MEDIA_TYPE = 0x00;
    public static String MOVIE_TYPE = "movie", TV_TYPE = "show", MUSIC_TYPE = "artist", VIDEO_TYPE = MOVIE_TYPE, ALL_TYPE = "all";

    public static final String ARG_CAT_TYPE = "ARG_CAT_TYPE";
    public static final String ARG_TYPE = "ARG_TYPE";
    public static final String ARG_SUB_TYPE = "ARG_SUB_TYPE";
    /**
     * Loaded rows keyed by the same index as urlMap and categoryTitles. A key is present only once
     * its row data has been merged, and populateList uses that to skip rows already loaded.
     */
    private HashMap<Integer, ArrayList<MediaObject>> mediaItemsMap = new HashMap<Integer, ArrayList<MediaObject>>();
    /**
     * Holds the rows of the page in flight until every expected result has arrived, so the adapter
     * is refreshed once per page rather than once per row.
     */
    private HashMap<Integer, ArrayList<MediaObject>> tempMediaItemsMap = new HashMap<Integer, ArrayList<MediaObject>>();
    /**
     * Row titles keyed by row index, filled in the same order as urlMap so both maps always share
     * keys.
     */
    private HashMap<Integer, String> categoryTitles = new HashMap<Integer, String>();
    /**
     * Query URL for each row index. Its size is the total number of rows the list can ever show,
     * and paging stops when that count is reached.
     */
    private HashMap<Integer, String> urlMap = new HashMap<Integer, String>();
    /**
     * Keys of movie and show libraries that may supply the trending banner. Entries are removed
     * when a library returns no trending items.
     */
    private ArrayList<String> libKeys = new ArrayList<>();
    /**
     * Library used for the banner when libKeys is empty, including when every candidate library
     * has been removed.
     */
    private String randomLibKey = "1";
    private int MAX_COUNT = 4;
    /**
     * Next free row index while the URL and title maps are being built; each put call uses it and
     * then advances it.
     */
    private int tempIndex = 0, titleIndex = 0;

    @BindView(R.id.vertical_list)
    RecyclerView verticalListView;
    @BindView(R.id.vertical_list_progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.media_list_nested_scroll_view)
    NestedScrollView nestedScrollView;

    @BindView(R.id.media_poster)
    TopCropImageView mediaPosterImageView;

    @BindView(R.id.trend_title)
    TextView trendTitleTextView;
    @BindView(R.id.trend_info)
    TextView trendInfoTextView;
    @BindView(R.id.media_action_button)
    FButton mediaActionButton;

    public interface OnLoadListFragmentInteractionListener {
        void onListFragmentInteraction(MediaItem item);
        void onChildList(String key, int type, int category);
    }

    public BrowseFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The interface language comes from the "language_list" preference, with "ar" as the
        // default when the preference is unset.
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String lang = sharedPrefs.getString("language_list", "ar");
        SyvetorApplication.updateLanguage(getContext(), lang);
        // Retaining the instance keeps urlMap, categoryTitles and mediaItemsMap across rotation.
        // Because of this, onCreateView can skip rebuilding the URLs and the first-page load.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration lasts until onDestroy, so this fragment is registered again when onStart
        // runs a second time. The check avoids registering it twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            Log.d("Syvetor EVENT", "REGISTER START");

        }
    }

    /**
     * isVisible is true between onResume and onPause, and the playback handlers ignore events
     * outside that window. isLoading is true while a page of rows is being fetched.
     */
    boolean isVisible, isLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse, container, false);
        mRootView = view.findViewById(R.id.fb_root);
        // Views are bound under the fb_root child rather than the inflated root, so every
        // @BindView id must exist inside that subtree.
        ButterKnife.bind(this, mRootView);
        ((MainNavigationActivity) getActivity()).updateLayoutBehavior(null);
        verticalListView.setHasFixedSize(false);
        linearLayoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        verticalListView.setLayoutManager(linearLayoutManager);
        // Nested scrolling is turned off so the outer NestedScrollView does all the scrolling.
        // Paging is therefore driven by its scroll listener below, not by the RecyclerView's own
        // scroll.
        ViewCompat.setNestedScrollingEnabled(verticalListView, false);
        Log.d("Syvetor Browse", "Libraries: " + SyvetorApplication.libraryMap.size());
        Log.d("Syvetor Browse", "Libraries: " + urlMap.size());
        Log.d("Syvetor Browse", "Libraries: " + mediaItemsMap.size());
        // Paging counters are reset for each new view, and isLoading is cleared, so a page still
        // pending from an earlier view cannot block loading in this one.
        visibleItemCount = 0;
        totalItemCount = 0;
        pastVisiblesItems = 0;
        tempPageSize = 0;
        loadedPageSize = 0;
        tempIndex = 0;
        titleIndex = 0;
        isLoading = false;
        // The URL and title maps are filled only on the first view of this retained instance.
        // Index 0 is always the recently-added movies row.
        if (urlMap.isEmpty() && categoryTitles.isEmpty()) {
            urlMap.put(titleIndex, String.format("http://%s:3030/hubs/home/recentlyAdded?type=1&X-Plex-Container-Size=30&X-Plex-Container-Start=0", SyvetorApplication.getDefaultServerAddress(getContext())));
            categoryTitles.put(titleIndex++, "الأفلام المضافة حديثاً");
            // Each movie or show library adds four consecutive rows: most viewed, top rated,
            // newest release and recently added. For example, two libraries give indexes 1–4 and
            // 5–8, so nine rows in total, in the order libraryMap.values() returns them.
            for (Directory directory : SyvetorApplication.libraryMap.values()) {
                if (directory.getType().equals("movie") || directory.getType().equals("show")) {
                    // A library whose trimmed title contains either of the two fixed words still
                    // gets its four rows, but it is never chosen for the banner.
                    if (!directory.getTitle().trim().contains("تعليم") && !directory.getTitle().trim().contains("دروس")) {
                        libKeys.add(directory.getKey());
                    }
                    urlMap.put(titleIndex, String.format("http://%s:3030/library/sections/%s/all?sort=viewCount:desc&X-Plex-Container-Size=30&X-Plex-Container-Start=0", SyvetorApplication.getDefaultServerAddress(getContext()), directory.getKey()));
                    categoryTitles.put(titleIndex++, String.format("%s الأكثر مشاهدة", directory.getTitle()));
                    urlMap.put(titleIndex, String.format("http://%s:3030/library/sections/%s/all?sort=rating:desc&X-Plex-Container-Size=30&X-Plex-Container-Start=0", SyvetorApplication.getDefaultServerAddress(getContext()), directory.getKey()));
                    categoryTitles.put(titleIndex++, String.format("%s الأعلى تقييماً", directory.getTitle()));
                    urlMap.put(titleIndex, String.format("http://%s:3030/library/sections/%s/all?sort=originallyAvailableAt:desc&X-Plex-Container-Size=30&X-Plex-Container-Start=0", SyvetorApplication.getDefaultServerAddress(getContext()), directory.getKey()));
                    categoryTitles.put(titleIndex++, String.format("أحدث %s", directory.getTitle()));
                    urlMap.put(titleIndex, String.format("http://%s:3030/library/sections/%s/all?sort=addedAt:desc&X-Plex-Container-Size=30&X-Plex-Container-Start=0", SyvetorApplication.getDefaultServerAddress(getContext()), directory.getKey()));
                    categoryTitles.put(titleIndex++, String.format("%s المضافة حديثاً", directory.getTitle()));
                }
            }
        }
        // The adapter receives the same map objects, not copies. Merging into mediaItemsMap and
        // then calling notifyDataSetChanged is how new rows appear.
        horizontalRecyclerViewAdapter = new HorizontalRecyclerViewAdapter(mediaItemsMap, categoryTitles, urlMap, mListener);
        verticalListView.setAdapter(horizontalRecyclerViewAdapter);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // The bottom is reached when scrollY reaches the last child's height minus the
                    // viewport height, and only on a downward scroll. For example, content 3000 px
                    // tall in a 1200 px viewport triggers at scrollY of 1800 or more.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY) {

                        // Reached the bottom while scrolling down: load the next page of categories
                        if (!isLoading) {
                            visibleItemCount = linearLayoutManager.getChildCount();
                            totalItemCount = linearLayoutManager.getItemCount();
                            pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                            Log.d("Syvetor Scroll", "VISIBLE: " + visibleItemCount);
                            Log.d("Syvetor Scroll", "TOTAL: " + totalItemCount);
                            Log.d("Syvetor Scroll", "PAST: " + pastVisiblesItems);
                            Log.d("Syvetor Scroll", "URL MAP: " + urlMap.size());
                            // A page is requested only when the last adapter item is on screen.
                            if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                                int pageSize = 3;
                                // The page is trimmed so it never passes the last URL. For
                                // example, with 9 URLs and 7 items, 7 + 3 exceeds 9, so pageSize
                                // becomes 2 and indexes 7 and 8 are requested; at 9 items pageSize
                                // is 0 and nothing is queued.
                                if (totalItemCount + 3 > urlMap.size()) {
                                    pageSize = urlMap.size() - totalItemCount;
                                }
                                Log.d("Syvetor Scroll", "PAGE SIZE: " + pageSize);
                                if (pageSize > 0) {
                                    populateList(totalItemCount, pageSize);
                                }
                            }
                        }
                    }
                }
            }
        });
        // The banner is reloaded for every new view, even when the rows are kept from a retained
        // instance.
        prepareTrendingView();
        if (mediaItemsMap.size() < 3) {
            // The first three rows are requested only when fewer than three are loaded. After a
            // rotation with data already retained, this call is skipped.
            populateList(0, 3);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host toolbar's title is cleared, so the home screen shows no title text.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("");
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            Log.d("Syvetor EVENT", "UNREGISTER STOP");
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        isVisible = false;
        if (EventBus.getDefault().isRegistered(this)) {
            Log.d("Syvetor EVENT", "UNREGISTER PAUSE");
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;

        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((MainNavigationActivity) getActivity()).setBottomNavigationSelectedMenuItem(R.id.nav_bottom_home);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails immediately with a
        // RuntimeException rather than later on a null listener.
        if (context instanceof OnLoadListFragmentInteractionListener) {
            mListener = (OnLoadListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoadListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // This is the only place the fragment unregisters from EventBus. Until here, events keep
        // arriving, and the handlers rely on getView() and isVisible to ignore those they should
        // not act on.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            Log.d("Syvetor EVENT", "UNREGISTER DESTROY");
        }
        super.onDestroy();
    }

    /**
     * Picks a library uniformly at random from libKeys. The query then asks for up to 10 items
     * from 2016 onward, sorted by rating descending, and the event handler shows one of them.
     */
    private void prepareTrendingView() {
        if (!libKeys.isEmpty()) {
            Random rand = new Random();
            int rand_int= rand.nextInt(libKeys.size());
            Log.d("Syvetor Browse", "RANDOM: " + rand_int);
            randomLibKey = libKeys.get(rand_int);
        }
        String trendUrl = String.format("http://%s:3030/library/sections/%s/all?year>>=2016&sort=rating:desc&X-Plex-Container-Size=10&X-Plex-Container-Start=0",
                SyvetorApplication.getDefaultServerAddress(getContext()), randomLibKey);
        Log.d("Syvetor LoadList", "TREND: " + trendUrl);
        loadMediaTrend(trendUrl);
    }

    /**
     * Loads the rows at indexes startIndex to startIndex + pageSize − 1 that have a URL but no
     * data yet. Calls made while a page is loading return at once, so pages never overlap.
     */
    private void populateList(int startIndex, int pageSize) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The stagger delay restarts at zero for each page.
        delay = 0;
        Log.d("Syvetor ResumeBrowse", "SIZE2: " + mediaItemsMap.size());
        Log.d("Syvetor ResumeBrowse", "URL2: " + urlMap.size());
        Log.d("Syvetor ResumeBrowse", "CAT2: " + categoryTitles.size());
        Log.d("Syvetor ResumeBrowse", "SIZE2: " + horizontalRecyclerViewAdapter.getItemCount());
        Log.d("Syvetor LoadList", "Media Load List Event: populate");

        // Count the categories of this page that still have to be loaded
        for (int i = startIndex; i < (pageSize + startIndex); i++ ) {
            if (urlMap.containsKey(i) && !mediaItemsMap.containsKey(i)) {
                loadedPageSize++;
            }
        }
        for (int i = startIndex; i < (pageSize + startIndex); i++ ) {
            if (urlMap.containsKey(i) && !mediaItemsMap.containsKey(i)) {

                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                 // All row jobs share the "LOAD_MEDIA_LIST" group, so the job queue runs them one
                 // after another. Each job carries its row index so its result can be put back in
                 // the right row.
                 SyvetorJobManager.getGeneralJobInstance(getContext()).addJobInBackground(new LoadMediaListJob(new Params(5000)
                        .groupBy("LOAD_MEDIA_LIST")
                        .setDelayMs(delay), urlMap.get(i), i));
                // Each further job in the page starts 200 ms after the one before. For example,
                // three missing rows get delays of 0, 200 and 400 ms.
                delay += 200;
            }
        }
    }

    /**
     * Queues a session check for the given action; the code below treats action type 2 as
     * playback. singleInstanceBy keeps at most one such job waiting at a time, and the outcome
     * arrives in startMediaAction.
     */
    public void validateSession(int actionType) {
        SyvetorJobManager.getGeneralJobInstance(getContext()).addJobInBackground(new PreparePlaybackJob(new Params(1000)
                .singleInstanceBy("PREPARE_PLAYBACK_JOB"), actionType, 0, 0L));
    }

    /**
     * delay holds the stagger for the next row job. The counters on the following lines are shared
     * by the scroll listener, populateList and onLoadMediaListEvent.
     */
    int delay = 0;
    int visibleItemCount = 0, totalItemCount = 0, pastVisiblesItems = 0;
    int tempPageSize = 0, loadedPageSize = 0;
    int lastLoadedIndex = 0;

    /**
     * The extra true marks the job's result as a trend list, so onLoadMediaListEvent sends it to
     * the banner instead of a row. A separate group keeps it independent of the row jobs.
     */
    private void loadMediaTrend(String url) {
        SyvetorJobManager.getGeneralJobInstance(getContext()).addJobInBackground(new LoadMediaListJob(new Params(5000)
                .groupBy("LOAD_TREND_MEDIA_LIST")
                .setDelayMs(0), url, true));
    }

    /**
     * MAIN_ORDERED delivers on the main thread in posting order. Results are dropped once the view
     * is gone, because the bound views would no longer be on screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onLoadMediaListEvent(final MediaListEvent mediaListEvent) {
        if (getView() == null) {
            return;
        }

        if (mediaListEvent.getMediaObjectList() != null) {
            Log.d("Syvetor LoadList", "Media Load List Event");

            if (!mediaListEvent.isTrend()) {
                // Every non-trend result counts toward the page, and its list is buffered under
                // the row index the job carried.
                tempPageSize++;
                if (mediaListEvent.getMediaObjectList() != null) {
                    tempMediaItemsMap.put(mediaListEvent.getId(), mediaListEvent.getMediaObjectList());
                }
                Log.d("Syvetor LoadList", "BUILD UI");
                // The page is flushed when all expected results are in, or when the result for the
                // last URL index arrives. For example, a page of rows 3, 4 and 5 sets
                // loadedPageSize to 3 and flushes on whichever of the three arrives last. With 9
                // URLs, the result for index 8 flushes at once.
                if (tempPageSize == loadedPageSize || mediaListEvent.getId() == (urlMap.size() - 1)) {
                    mediaItemsMap.putAll(tempMediaItemsMap);
                    horizontalRecyclerViewAdapter.notifyDataSetChanged();
                    tempMediaItemsMap.clear();
                    tempPageSize = 0;
                    loadedPageSize = 0;
                    // Clearing isLoading only here means no new page can start until the current
                    // one has been merged.
                    isLoading = false;
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                try {
                    // An empty trend list removes that library and retries with another random
                    // one. Once no library is left, the banner stays unfilled.
                    if (mediaListEvent.getMediaObjectList().isEmpty()) {
                        // Another library is tried until none is left.
                        libKeys.remove(randomLibKey);
                        if (!libKeys.isEmpty()) {
                            prepareTrendingView();
                        }
                        return;
                    }
                    Random rand = new Random();
                    // One item from the trend list is chosen at random, with every item equally
                    // likely.
                    int rand_int = rand.nextInt(mediaListEvent.getMediaObjectList().size());
                    Log.d("Syvetor Browse", "RANDOM: " + rand_int);
                    final MediaObject mediaObject = mediaListEvent.getMediaObjectList().get(rand_int);
                    // The fan-art poster is decoded at full ARGB_8888 quality without a transform.
                    // Its source is kept in the disk cache, so later views can reuse it.
                    Glide.with(getContext())
                            .load(Uri.parse(mediaObject.getFanPoster()))
                            .asBitmap()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .dontTransform()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(mediaPosterImageView);
                    // The year is appended in parentheses only when it is non-empty. For example,
                    // a title and "2017" become "Title (2017)".
                    String mediaTitle = mediaObject.getTitle() + (!mediaObject.getYear().isEmpty() ? " (" + mediaObject.getYear() + ")" : "");
                    trendTitleTextView.setText(mediaTitle);
                    Log.d("Syvetor Browse", "TAGLINE: " + mediaObject.getChildCount());
                    Log.d("Syvetor Browse", "TAGLINE: " + mediaObject.getViewCount());
                    Log.d("Syvetor Browse", "TAGLINE: " + mediaObject.getLeafCount());
                    // The season and episode counts appear only when both are above zero, so
                    // movies normally get an empty string here. Locale.ENGLISH keeps the digits
                    // Western.
                    String showStats = mediaObject.getChildCount() > 0 && mediaObject.getLeafCount() > 0 ? String.format(Locale.ENGLISH, "%s %d - %s %d", getString(R.string.string_seasons), mediaObject.getChildCount(), getString(R.string.string_episodes), mediaObject.getLeafCount()) : "";
                    // The tagline takes precedence; the season and episode line is used only when
                    // the tagline is empty.
                    trendInfoTextView.setText(!mediaObject.getTagline().isEmpty() ? mediaObject.getTagline() : showStats);
                    mediaActionButton.setVisibility(View.VISIBLE);
                    // For a movie, the button stores the item and starts the playback session
                    // check. For a show, it does the same as tapping the poster. For any other
                    // type, it does nothing.
                    mediaActionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (mediaObject.getType().equals("movie")) {
                                    // mMediaObject must be set before the check, because the
                                    // successful PreparePlaybackEvent reads its key to queue the
                                    // media load.
                                    mMediaObject = mediaObject;
                                    validateSession(2);
                                } else if (mediaObject.getType().equals("show")) {
                                    mediaPosterImageView.performClick();
                                }
                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                        }
                    });

                    mediaPosterImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // Every "/children" segment is removed from the key, so the key
                                // names the item itself. For example, a key ending in
                                // "/12/children" becomes one ending in "/12".
                                String key = mediaObject.getKey().contains("/children") ? mediaObject.getKey().replace("/children", "") : mediaObject.getKey();

                                MediaItem item = new MediaItem();
                                // The key is cached under "object_" plus the key before the
                                // timeline screen opens.
                                SyvetorApplication.objectCacheManager.put("object_" + key, key);
                                item.setStringid(key);
                                item.setKey(key);
                                item.setTitle(mediaObject.getTitle());
                                item.setAlbumUri(mediaObject.getFanPoster());
                                // Movies, episodes and tracks are marked as playable streams;
                                // every other type is opened as a directory.
                                if (mediaObject.getType().equals("movie") || mediaObject.getType().equals("episode") || mediaObject.getType().equals("track")) {
                                    item.setObjectClass("stream");
                                } else {
                                    item.setObjectClass("dir");
                                }
                                item.setLongDescription(mediaObject.getYear());

                                Intent destIntent = new Intent();
                                destIntent.setClass(getContext(), MediaTimelineViewActivity.class);
                                destIntent.putExtra("media_item", item);
                                destIntent.putExtra("host", SyvetorApplication.getDefaultServerAddress(getContext()));
                                startActivity(destIntent);
                        }
                    });
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startMediaAction(final PreparePlaybackEvent preparePlaybackEvent) {
        if (!isVisible) {
            return;
        }

        Log.d("Syvetor EventReceive", "TIMELINE FRAGMENT " + preparePlaybackEvent.getStatus());
        if (preparePlaybackEvent.getStatus() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setCancelable(true);
            builder.setTitle(getString(R.string.text_pardon));
            // Statuses map to messages: 1 means too many sessions, 2 and 3 mean the service is
            // disabled, and 5 means downloading is not allowed. Statuses 4, 7 and 6 get their own
            // button sets.
            if (preparePlaybackEvent.getStatus() == 1) {
                builder.setMessage(getString(R.string.text_max_sessions_reached));
                Log.d("Syvetor Prepare", "MAX SESSIONS");
            } else if (preparePlaybackEvent.getStatus() == 2 || preparePlaybackEvent.getStatus() == 3) {
                builder.setMessage(getString(R.string.text_service_disabled));
                Log.d("Syvetor Prepare", "DISABLED");
            } else if (preparePlaybackEvent.getStatus() == 5) {
                builder.setMessage(getString(R.string.text_download_not_allowed));
                Log.d("Syvetor Prepare", "DOWNLOAD NOT ALLOWED");
            } else if (preparePlaybackEvent.getStatus() == 4) { // No credit
                builder.setMessage(getString(R.string.txt_no_card));
                // The recharge button reopens the main navigation activity with the "PAYMENT"
                // fragment extra.
                builder.setPositiveButton(R.string.text_recharge, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent destIntent = new Intent(getActivity(), MainNavigationActivity.class);
                        destIntent.putExtra("fragment", "PAYMENT");
                        startActivity(destIntent);
                    }
                });
                builder.setNegativeButton(R.string.pref_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                Log.d("Syvetor Prepare", "NO CREDIT");
            } else if (preparePlaybackEvent.getStatus() == 7) { // Login required
                // When the account has credit, login can be skipped by using the card. The
                // positive button then copies the cached card values into the active keys.
                if (preparePlaybackEvent.hasCredit()) {
                    builder.setMessage(getString(R.string.txt_requires_login_has_credit));
                    builder.setPositiveButton(R.string.text_use_credit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            // The cached card id, credit and type are copied into the active
                            // preference keys. A missing cached value falls back to an empty
                            // string or 0.
                            sharedPreferences.edit().putString(SyvetorApplication.getCardUUI(), sharedPreferences.getString(SyvetorApplication.getCachedCardUUI(), "")).apply();
                            sharedPreferences.edit().putInt(SyvetorApplication.getCardCredit(), sharedPreferences.getInt(SyvetorApplication.getCachedCardCredit(), 0)).apply();
                            sharedPreferences.edit().putInt(SyvetorApplication.getCardType(), sharedPreferences.getInt(SyvetorApplication.getCachedCardType(), 0)).apply();
                            if (SyvetorApplication.SERVER_INFO != null) {
                                // The server's default account is cleared after switching to card
                                // credit.
                                SyvetorApplication.SERVER_INFO.setDefaultAccount("");
                            }
                            // Automatic credit use is offered only when the preference already
                            // exists and is false. When the preference is absent, no prompt
                            // appears.
                            if (sharedPreferences.contains("pref_auto_use_credit") && !sharedPreferences.getBoolean("pref_auto_use_credit", false)) {
                                AlertDialog.Builder autoCreditBuilder = new AlertDialog.Builder(getActivity());
                                autoCreditBuilder.setMessage(getString(R.string.text_auto_use_credit));
                                autoCreditBuilder.setPositiveButton(R.string.pref_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        sharedPreferences.edit().putBoolean("pref_auto_use_credit", true).apply();
                                    }
                                });
                                autoCreditBuilder.setNegativeButton(R.string.pref_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });
                                AlertDialog autoCredit = autoCreditBuilder.create();
                                autoCredit.show();
                            }
                        }
                    });
                } else {
                    builder.setMessage(getString(R.string.txt_requires_login));
                    builder.setPositiveButton(R.string.text_recharge, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent destIntent = new Intent(getActivity(), MainNavigationActivity.class);
                            destIntent.putExtra("fragment", "PAYMENT");
                            startActivity(destIntent);
                        }
                    });
                }
                // The network-login button appears only when the event carries non-empty metadata.
                // That value is opened as a URL with ACTION_VIEW.
                if (!preparePlaybackEvent.getMeta().isEmpty()) {
                    builder.setNegativeButton(R.string.text_network_login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (preparePlaybackEvent.getMeta() != null && !preparePlaybackEvent.getMeta().isEmpty()) {
                                Intent paymentIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(preparePlaybackEvent.getMeta()));
                                startActivity(paymentIntent);
                            }
                        }
                    });
                }
                builder.setNeutralButton(R.string.pref_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                Log.d("Syvetor Prepare", "NO CREDIT");
            } else if (preparePlaybackEvent.getStatus() == 6) {
                builder.setTitle(getString(R.string.text_alert));
                // The insufficient-space message is formatted with the readable form of a size of
                // 0.
                builder.setMessage(String.format(Locale.US, getString(R.string.text_download_insuffecient_space), DownloadCardCursorAdapter.getReadableSize(0)));
                builder.setNegativeButton(R.string.pref_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                builder.setPositiveButton(R.string.pref_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                Log.d("Syvetor Prepare", "INSUFFECIENT SPACE");
            } else {
                // The fallback message depends on the action: type 2 gets the playback error, and
                // any other type gets the download error.
                builder.setMessage(getString(preparePlaybackEvent.getActionType() == 2 ? R.string.text_prepare_playback_error : R.string.text_prepare_download_error));
                Log.d("Syvetor Prepare", "ERROR");
            }
            // Statuses 4, 6 and 7 already set their own buttons. Every other status gets a plain
            // OK button here.
            if (preparePlaybackEvent.getStatus() != 6 && preparePlaybackEvent.getStatus() != 4 && preparePlaybackEvent.getStatus() != 7) {
                builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
            }
            AlertDialog mediaSessionDialog = builder.create();
            mediaSessionDialog.show();
            // The negative button is looked up only after show(), because the dialog's buttons
            // exist only once it is shown. It is hidden for every status that did not set one.
            if (preparePlaybackEvent.getStatus() != 4 && preparePlaybackEvent.getStatus() != 7 && preparePlaybackEvent.getStatus() != 6) {
                Button negativeButton = mediaSessionDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setVisibility(View.GONE);
            }
        } else {
            // On success for playback, the full media record for the stored item is loaded as a
            // single stream. The job is single-instance by "LOAD_MEDIA", and its result comes back
            // as a LoadMediaEvent.
            if (preparePlaybackEvent.getActionType() == 2) {
                Log.d("Syvetor Playback", "KEY: " + mMediaObject.getKey());
                Log.d("Syvetor Playback", "KEY: " + mMediaObject.getType());
                    SyvetorJobManager.getGeneralJobInstance(getContext()).addJobInBackground(new LoadMediaJob(new Params(5000)
                            .singleInstanceBy("LOAD_MEDIA"), mMediaObject.getKey(), "stream", "SINGLE", null));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loadMedia(LoadMediaEvent event) {
        if (!isVisible) {
            return;
        }

        mMediaObject = event.getMediaObject();
        Log.d("Syvetor Playback", "KEY2: " + mMediaObject.getKey());
        Log.d("Syvetor Playback", "KEY2: " + mMediaObject.getType());
        if (mMediaObject.getMediaPartMap() != null) {
            startPlayBack();
        }
    }

    /**
     * Builds the PlayerActivity intent from mMediaObject, which must already hold a media part
     * map. The result is a single stream URL with an access token, plus any subtitle tracks.
     */
    private void startPlayBack() {

        Intent intent = new Intent(getContext(), PlayerActivity.class);
        ArrayList<String> pathStringList = new ArrayList<String>();
        int bitrate = 0;
        String defaultMediaPath = null, defaultChildKey = null;
        HashMap<String, Subtitle> subtitleMap = new HashMap<>();

        // Only the first media part is played
        Iterator<String> childKeys = mMediaObject.getMediaPartMap().keySet().iterator();
        if (childKeys.hasNext()) {
            String childKey = childKeys.next();
            defaultChildKey = childKey;

            Log.d("Syvetor PLAYER CHILDKEY", mMediaObject.getMediaPartMap() != null ? defaultChildKey : "NO_CHILD_KEY");

            // Only the first key that the part map's iterator yields is used, and only its first
            // part's key and bitrate are read.
            String path = mMediaObject.getMediaPartMap().get(childKey).Part.get(0).key;
            bitrate = mMediaObject.getMediaPartMap().get(childKey).bitrate;
            // The "library/parts" prefix is rewritten to "s" before hashing, so the token is
            // computed over the shortened path.
            path = path.replace("library/parts", "s");
            // Access token: URL-safe Base64 of the MD5 over salt, path and device IP
            String access = "YOUR_ACCESS_SALT" + path + PlayerActivity.getIPAddress(true);
            // The token is the MD5 of the salt, the rewritten path and the device IP address. The
            // 16-byte digest is encoded with URL-safe Base64, and its "=" padding is then removed.
            byte[] hashed = Util.md5(access);
            byte[] encoded = Base64.encode(hashed, Base64.URL_SAFE);
            String tempAccess = new String(encoded);
            access = tempAccess.replace("=", "");
            String mediaPath = Util.buildURL(path, SyvetorApplication.getDefaultServerAddress(getContext()), access, 0);

            pathStringList.add(mediaPath);
            defaultMediaPath = mediaPath;
        }
        if (mMediaObject.getSubtitleMap() != null && !mMediaObject.getSubtitleMap().isEmpty()) {
            int i = 0;
            // Only subtitle streams that have a key are kept. Their ids run 0, 1, 2 over the kept
            // streams, and each id in string form is its key in subtitleMap.
            for (String childKey : mMediaObject.getSubtitleMap().keySet()) {
                Stream s = mMediaObject.getSubtitleMap().get(childKey);
                if (s.key != null) {
                    Subtitle subtitle = new Subtitle();
                    // The file name takes the stream's format as its extension, falling back to
                    // "srt". The language falls back to the localized "unknown" string.
                    String name = "sub." + (s.format != null ? s.format : "srt");
                    String subtitlePath = Util.buildURL(s.key, SyvetorApplication.getDefaultServerAddress(getContext()), name, 1);
                    String lang = s.language != null ? s.language : getString(R.string.txt_unknown);
                    subtitle.setName(name);
                    subtitle.setLanguage(lang);
                    subtitle.setURL(subtitlePath);
                    subtitle.setStreamId(i);
                    subtitleMap.put(String.valueOf(subtitle.getStreamId()), subtitle);
                    i++;
                }
            }
        }

        // The same first-part URL is used as the intent data, the one-item URI list and the HOST
        // extra.
        intent.setData(Uri.parse(defaultMediaPath));
        intent.putExtra("uri_list", pathStringList.toArray(new String[pathStringList.size()]));
        intent.putExtra("subtitle_list", subtitleMap);
        intent.setAction("com.syvetor.mizplayer.player.action.VIEW_LIST");
        intent.putExtra("HOST", Uri.parse(defaultMediaPath).getHost());
        intent.putExtra("KEY", mMediaObject.getKey());
        intent.putExtra("GUID", mMediaObject.getGuid());
        intent.putExtra("TYPE", mMediaObject.getType());
        intent.putExtra("TITLE", mMediaObject.getTitle());
        intent.putExtra("DURATION", mMediaObject.getDuration());
        intent.putExtra("INDEX", mMediaObject.getIndex());
        intent.putExtra("PARENT_INDEX", mMediaObject.getParentIndex());
        intent.putExtra("PARENT_KEY", mMediaObject.getParentKey());
        // The bitrate list has one entry, matching the single stream in uri_list.
        intent.putExtra("BITRATE_LIST", new Integer[] {bitrate});
        // Playback always starts from the beginning, because the resume position is fixed at 0.
        intent.putExtra("RESUME", 0L);
        getContext().startActivity(intent);
    }

    /**
     * Scales the image matrix so the drawable's width fills the screen width; for example, a 720
     * px wide image on a 1080 px screen gets a scale of 1.5. The view must already have a
     * drawable, and the scale is added on top of the existing matrix.
     */
    public void imageViewTopCrop(ImageView ivTop) {
        Matrix m = ivTop.getImageMatrix();
        final float width = ivTop.getDrawable().getIntrinsicWidth();
        final float scale = getResources().getDisplayMetrics().widthPixels / width;
        m.postScale(scale, scale);
        ivTop.setImageMatrix(m);
    }

    /**
     * Always returns true, whatever the fragment's state.
     */
    public boolean onBackPressed() {
        return true;
    }

    /**
     * Returns the 16-byte MD5 of the string's bytes in the platform default charset. It returns
     * null when the MD5 algorithm is unavailable.
     */
    public byte[] md5(String str) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

}
