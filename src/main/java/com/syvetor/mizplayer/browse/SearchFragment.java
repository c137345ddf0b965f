/*
 * Shows one tab of a media browser as a card grid, through a BrowsePresenter that it creates
 * together with the inner BrowserView bound to the inflated layout. On a media tab the fragment
 * narrows a device listing level by level: listings passed to BrowserView.updateIndexLoader are
 * copied into list, onIndexLoaded picks the next container id by matching item titles, and
 * updateBrowseUI browses the deepest level known among category, videoPath, moviesPath and
 * subPath. Once every level is found they are cached as a MediaPath under a hashed key, which
 * onResume reads back. A bookmark tab instead lists the items saved per device and page title
 * through the card popup menus.
 */
package com.syvetor.mizplayer.browse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;
import com.geniusgithub.mediaplayer.dlna.util.UpnpUtil;
import com.google.gson.reflect.TypeToken;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.browse.view.ContentAdapter;
import com.syvetor.mizplayer.browse.view.ContentCardView;
import com.syvetor.mizplayer.browse.view.ContentItemView;
import com.syvetor.mizplayer.component.IToolBar;
import com.syvetor.mizplayer.component.ToolEntry;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardGridArrayAdapter;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.internal.base.BaseCard;
import it.gmariotti.cardslib.library.view.CardGridView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cybergarage.upnp.Device;

public class SearchFragment extends Fragment implements MediaFragmentListener, SwipeFragmentListener {
    public static final String TAG = "SearchFragment";

    /**
     * Argument keys written by newInstance and read back in onCreate; the value strings only have
     * to match between those two places.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String ARG_PAGE_TITLE = "ARG_PAGE_TITLE";
    public static final String ARG_PAGE_KEY = "ARG_PAGE_KET";
    public static final String ARG_PAGE_CREATE = "ARG_PAGE_CREATE";
    public static final String ARG_PAGE_UPDATE = "ARG_PAGE_UPDATE";
    private View mRootView;
    /**
     * Tab index; only the tab whose index equals MediaBrowser.position starts loading in
     * onViewCreated, the others wait for setUserVisibleHint.
     */
    private int page;
    private String pageTitle;
    CharSequence[] configCategoriesTitles;
    String[] configMainTitles;
    /**
     * Container ids found for each category title, at the same index as configCategoriesTitles;
     * slot 0 becomes subPath. Its length is part of the cache key, so with the default 5 slots the
     * key text ends in "-5".
     */
    public String[] CATEGORIES_VALUES = new String[5];
    SharedPreferences preferences;
    ArrayList<MediaItem> list;
    /**
     * Levels found in order: videoPath, then moviesPath, then subPath. An empty string means not
     * found yet and "NO_PATH" means the search stopped at that level. A non-empty category makes
     * updateBrowseUI skip all of them.
     */
    String videoPath = "", moviesPath = "", subPath = "", category = "";
    /**
     * Set when a pull-to-refresh starts at the top of the grid, so later page loads pass the
     * "BYPASS" keyword; onResume resets it.
     */
    boolean isBypassed = false;
    boolean canBypass = false;
   private String pageKey, pageCreate, pageUpdate;
    private BrowsePresenter mBrowsePresenter;
    private BrowseContract.IView mBrowseView;
    private IToolBar mExternToolbar;
    String cachekey;
    /**
     * Guards setUserVisibleHint, which can run before onViewCreated has created list and chosen
     * the title arrays.
     */
    boolean isViewLoaded = false;


    public SearchFragment() {
    }

    /**
     * Full form for pages that have a key. The short overload below leaves key, create and update
     * out, so onCreate reads null for them and the cache key then contains the text "null".
     */
    public static SearchFragment newInstance(int page, String title, String key, String create, String update) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(ARG_PAGE_TITLE, title);
        args.putString(ARG_PAGE_KEY, key);
        args.putString(ARG_PAGE_CREATE, create);
        args.putString(ARG_PAGE_UPDATE, update);
        fragment.setArguments(args);
        return fragment;
    }
    public static SearchFragment newInstance(int page, String title) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        args.putString(ARG_PAGE_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a bound toolbar, updateToolTitle does nothing.
     */
    public void bindToolbar(IToolBar toolbar) {
        mExternToolbar = toolbar;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // getArguments() must not be null here, so the fragment has to be created through
        // newInstance.
        page = getArguments().getInt(ARG_PAGE);
        pageTitle = getArguments().getString(ARG_PAGE_TITLE);
        pageKey = getArguments().getString(ARG_PAGE_KEY);
        pageCreate = getArguments().getString(ARG_PAGE_CREATE);
        pageUpdate = getArguments().getString(ARG_PAGE_UPDATE);
        isViewLoaded = false;

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search, container, false);
        preferences = getActivity().getSharedPreferences("com.syvetor.mizplayer", Context.MODE_PRIVATE);
        // Runs here so mBrowseView and mBrowsePresenter exist before onViewCreated and
        // setUserVisibleHint use them.
        onUIReady(view);

        return view;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new empty list for each new view; updateIndexLoader refills it before each
        // onIndexLoaded call.
        list = new ArrayList<>();

        // Chooses the category titles and main titles from the server type string. libraryMap is
        // looked up with the lower-cased page title, and libraries typed show or artist get one
        // category set while any other type gets the other. An unrecognised server type falls back
        // to the same arrays as the second branch.
        if (SyvetorApplication.mediaServer.getType().equals("PLEX")) {
            if (SyvetorApplication.libraryMap.get(pageTitle.toLowerCase()).type.toLowerCase().equals("show") ||
                    SyvetorApplication.libraryMap.get(pageTitle.toLowerCase()).type.toLowerCase().equals("artist")) {
                configCategoriesTitles = SyvetorConfig.PLEX_CATEGORIES_TITLES;
            } else {

                configCategoriesTitles = SyvetorConfig.PLEX_CATEGORIES_ADDED;
            }
            // The main titles are the library names; their count decides in onIndexLoaded which
            // pages search for a moviesPath.
            configMainTitles = SyvetorApplication.libraryMap.keySet().toArray(new String[
                    SyvetorApplication.libraryMap.size()]);
        } else if (SyvetorApplication.mediaServer.getType().equals("KODI")) {

            configCategoriesTitles = SyvetorConfig.KODI_CATEGORIES_TITLES;
            configMainTitles = SyvetorConfig.KODI_MAIN_CATEGORIES;

        } else {
            configCategoriesTitles = SyvetorConfig.KODI_CATEGORIES_TITLES;
            configMainTitles = SyvetorConfig.KODI_MAIN_CATEGORIES;
        }

        // Only the page that is current in the parent registers and loads now. getParentFragment()
        // has to be a MediaBrowser, otherwise these casts throw ClassCastException.
        if (page == MediaBrowser.position) {

            mBrowseView.setOnIndexLoadedListener(this);
            ((MediaBrowser) getParentFragment()).setOnIndexLoadedListener(this);
            ((MediaBrowser) getParentFragment()).setOnSwipeStatusListener(this);
            updateBrowseUI(page, this.pageTitle, "");
        }
        isViewLoaded = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }




    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hands both index listener slots to this page and reloads it when it becomes visible;
        // unlike onViewCreated it does not take the swipe listener.
        if (isVisibleToUser && isViewLoaded) {
            mBrowseView.setOnIndexLoadedListener(this);
            ((MediaBrowser) getParentFragment()).setOnIndexLoadedListener(this);
            updateBrowseUI(page, this.pageTitle, "");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        isBypassed = false;
        // Restores levels saved by updateBrowseUI for this page and device, if the cache holds
        // them.
        if (isVisible() && SyvetorApplication.CURRENT_DEVICE != null) {
            // Same formula that updateBrowseUI stores under: title "Movies", key "k1", device UDN
            // "u" and 5 slots give the hash of "mp-Moviesk1u-5".
            cachekey = String.valueOf(("mp-" + pageTitle + pageKey + SyvetorApplication.CURRENT_DEVICE.getUDN() + "-" + CATEGORIES_VALUES.length).hashCode());
            if (SyvetorApplication.objectCacheManager.exists(cachekey)) {
                Log.d("Syvetor HASHKEY", "MEDIA IS LOADED " + pageTitle  +" - " + cachekey + " - "  + SyvetorApplication.CURRENT_DEVICE.getUDN());

                // The anonymous TypeToken subclass captures the full type that
                // objectCacheManager.get(key, type) is asked to return.
                Type type = new TypeToken<MediaPath>() {
                }.getType();
                MediaPath mediaPath = (MediaPath) SyvetorApplication.objectCacheManager.get(cachekey, type);

                // Each saved level replaces the field only when it is present; otherwise the
                // current value stays.
                if (mediaPath.getVideoPath() != null) {
                    videoPath = mediaPath.getVideoPath();
                }
                if (mediaPath.getMoviesPath() != null) {
                    moviesPath = mediaPath.getMoviesPath();
                }
                if (mediaPath.getSubPath() != null) {
                    subPath = mediaPath.getSubPath();
                }
                if (mediaPath.getCatVals() != null) {
                    // Restoring the slots also sets category to slot 0, so later updateBrowseUI
                    // calls browse that category directly instead of walking the levels again.
                    CATEGORIES_VALUES = mediaPath.getCatVals();
                    category = CATEGORIES_VALUES[0];

                }

            }
        }
    }
    @Override
    public void onDetach() {

        super.onDetach();

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }


    public boolean onBackPressed() {
        return mBrowsePresenter.onBackPressed();
    }



    /**
     * Browses the deepest known level. A non-empty category wins; otherwise an unknown videoPath
     * enters the device, "NO_PATH" clears the grid, and else the first of moviesPath and subPath
     * still empty decides what is browsed. Example: videoPath "v", moviesPath "m" and subPath ""
     * browse "m". position is not read, keyword goes to the presenter, and nothing happens while
     * CURRENT_DEVICE is null.
     */
    public void updateBrowseUI(int position, String title, String keyword) {
        Log.d("Syvetor Browse", "BROWSE: " + title + " - " +  page + " - " + MediaBrowser.position + " - " + isVisible() );
        if (SyvetorApplication.CURRENT_DEVICE != null) {
            // The parent pager's adapter type decides between walking the media tree and showing
            // saved bookmarks.
            if (MediaBrowser.pagerAdapter.getType() == MediaBrowser.MEDIA_TYPE) {
                if (category.equals("")) {
                    if (videoPath.equals("")) {

                        mBrowsePresenter.enterDevice(SyvetorApplication.CURRENT_DEVICE, keyword);
                    } else if (videoPath.equals("NO_PATH")) {

                        // No root container was found, so any running task is cancelled and the
                        // grid is emptied.
                        mBrowsePresenter.cancelTask();
                        mBrowsePresenter.setPreIndexing(false);
                        mBrowsePresenter.clearItems();
                    } else {

                        if (moviesPath.equals("")) {
                            // Drops the entries of the previous level before the next listing is
                            // requested.
                            list.clear();
                            mBrowsePresenter.browseItem(0, videoPath, 0, true, false, keyword);

                        } else {
                            if (subPath.equals("")) {
                                list.clear();
                                mBrowsePresenter.browseItem(0, moviesPath, 0, true, false, keyword);

                            } else {
                                list.clear();
                                mBrowsePresenter.setPreIndexing(false);
                                mBrowsePresenter.browseItem(0, subPath, 0, true, false, keyword);
                                canBypass = true;

                                // Caches the full path once every level is known and slot 0 is
                                // filled; if an entry already exists under the key it is left as
                                // it is.
                                if (!videoPath.isEmpty()
                                        && !moviesPath.isEmpty()
                                        && !subPath.isEmpty()
                                        && CATEGORIES_VALUES[0] != null) {
                                    MediaPath mediaPath = new MediaPath(videoPath, moviesPath, subPath, category, CATEGORIES_VALUES);
                                    // Built with the title argument; every call in this class
                                    // passes pageTitle, so it matches the key read in onResume.
                                    String hashkey = String.valueOf(("mp-" + title + pageKey + SyvetorApplication.CURRENT_DEVICE.getUDN() + "-" + CATEGORIES_VALUES.length).hashCode());
                                    if (!SyvetorApplication.objectCacheManager.exists(hashkey)) {
                                        SyvetorApplication.objectCacheManager.put(hashkey, mediaPath);

                                        Log.d("Syvetor HASHKEY ADDED", title + " - " + hashkey + " - " + SyvetorApplication.CURRENT_DEVICE.getUDN());

                                    }

                                }
                            }
                        }

                    }
                } else {
                    // A selected category is browsed directly, whatever levels are known.
                    mBrowsePresenter.browseItem(0, category, 0, true, false, keyword);
                    canBypass = true;
                }

            } else if (MediaBrowser.pagerAdapter.getType() == MediaBrowser.BOOKMARK_TYPE) {
                // One key per page title (lower-cased) and device; the card popup menus build the
                // same key when adding and removing.
                String key = String.valueOf(("bookmarks-" + title.toLowerCase() + SyvetorApplication.CURRENT_DEVICE.getUDN()).hashCode());
                if (SyvetorApplication.objectCacheManager.exists(key)) {

                Type type = new TypeToken<ArrayList<HashMap<String, MediaItem>>>() {
                }.getType();
                    ArrayList<HashMap<String, MediaItem>> bookmarksList = (ArrayList<HashMap<String, MediaItem>>) SyvetorApplication.objectCacheManager.get(key, type);

                    // Shows bookmarks only when the first map holds at least one. The saved items
                    // go through the presenter as a fresh request, not a load-more.
                    if (bookmarksList != null && !bookmarksList.isEmpty() && !bookmarksList.get(0).isEmpty()) {

                        mBrowsePresenter.setPreIndexing(false);
                        mBrowsePresenter.onRequestBegin();
                        mBrowsePresenter.onRequestSuccess(new ArrayList<>(bookmarksList.get(0).values()), false);

                    }
                }
            }

        }
    }

    /**
     * Maps a library's type to the text that its root container title must contain: movie or show
     * give "video", artist gives "music", and any other type gives the lower-cased title itself.
     * Expects a libraryMap entry under the lower-cased title.
     */
    public String getRootLib(String title) {
            if (SyvetorApplication.libraryMap.get(title.toLowerCase()).type.toLowerCase().equals("movie") ||
                    SyvetorApplication.libraryMap.get(title.toLowerCase()).type.toLowerCase().equals("show")) {
                return "video";
            } else if (SyvetorApplication.libraryMap.get(title.toLowerCase()).type.toLowerCase().equals("artist")) {
                return "music";
            } else {
                return title.toLowerCase();
            }
    }

    /**
     * Walks list, the last listing copied in by updateIndexLoader. Stage one takes the first item
     * whose title contains the root name as videoPath, and stage two takes the first item whose
     * title starts with pageTitle as moviesPath. Both return as soon as they match and reload, so
     * each listing moves the search down one level. Stage three fills CATEGORIES_VALUES from
     * titles that contain the category titles.
     */
    @Override
    public void onIndexLoaded() {
        Log.d("Syvetor Index", "Index: " + pageTitle + " - " +  page + " - " + MediaBrowser.position + " - " + isVisible() );

        String rootLib = getRootLib(pageTitle.toLowerCase());
        for (MediaItem item : list) {

            if (videoPath.equals("")) {

                if (item.getTitle().toLowerCase().contains(rootLib.toLowerCase())) {
                    videoPath = item.getStringid();
                    updateBrowseUI(page, this.pageTitle, "");
                    return;
                }

            } else if (moviesPath.equals("")) {

                // Pages at or beyond the number of main titles have no movies level. moviesPath
                // becomes "NO_PATH", the remaining items match no branch, and after the loop the
                // grid is cleared.
                if (page < configMainTitles.length) {

                    if (item.getTitle().toLowerCase().startsWith(pageTitle.toLowerCase())) {
                        moviesPath = item.getStringid();
                        updateBrowseUI(page, this.pageTitle, "");
                        return;
                    }
                } else {
                    moviesPath = "NO_PATH";
                }
            } else if (subPath.equals("") && !moviesPath.equals("NO_PATH")) {
                // Index k links a category title to the same slot, and a later matching item
                // overwrites it. Example: category title "genre" at k=1 and an item "Genres" with
                // id "12" give CATEGORIES_VALUES[1] = "12".
                for (int k = 0; k < configCategoriesTitles.length; k++) {
                    if (item.getTitle().toLowerCase().contains(configCategoriesTitles[k].toString().toLowerCase())) {
                        CATEGORIES_VALUES[k] = item.getStringid();

                    }
                }

            }

        }

        // Reached when no stage returned. If moviesPath is known, subPath becomes slot 0 (or
        // "NO_PATH" when it is empty), the slots are published for this page in
        // MediaBrowser.catValuesMap, and the page reloads. If moviesPath is still empty or
        // "NO_PATH", browsing stops and the grid is cleared.
        if (!moviesPath.equals("NO_PATH") && !moviesPath.equals("")) {
            if (CATEGORIES_VALUES[0] != null) {
                subPath = CATEGORIES_VALUES[0];
                MediaBrowser.catValuesMap.put(page, CATEGORIES_VALUES);

                Log.d("Syvetor LOADMEDIA1", " LOAD 1");
            } else {
                subPath = "NO_PATH";
                Log.d("Syvetor LOADMEDIA2", " LOAD 2");
            }
            mBrowsePresenter.setPreIndexing(false);

            updateBrowseUI(page, this.pageTitle, "");
        } else {

            mBrowsePresenter.cancelTask();
            mBrowsePresenter.setPreIndexing(false);
            mBrowsePresenter.clearItems();
        }
    }


    @Override
    public void onCategorySelected(String value) {

        // A non-empty value makes updateBrowseUI browse it directly, and an empty string returns
        // to the level walk.
        category = value;
        updateBrowseUI(page, this.pageTitle, "");


    }

    @Override
    public boolean onBackButtonPressed() {
        return mBrowsePresenter.onBackPressed();
    }

    /**
     * Order of steps: pre-indexing is switched on, then setupView binds the view to the layout
     * root, then the presenter gets the view. This way the bound views already exist when the
     * presenter receives the view.
     */
    private void onUIReady(View view) {

        mRootView = view.findViewById(R.id.ll_root2);
        mBrowsePresenter = new BrowsePresenter();

        mBrowsePresenter.setPreIndexing(true);
        mBrowseView = new BrowserView(getActivity());
        mBrowseView.setupView(mRootView);
        mBrowsePresenter.bindView(mBrowseView);
        mBrowsePresenter.onUiCreate(getActivity());
    }

   public BrowseContract.IView getBrowserView() {
        return mBrowseView;
    }
    /**
     * Sends the title to the external toolbar only when bindToolbar has supplied one.
     */
    public void updateToolTitle(String title) {
        if (null != mExternToolbar) {
            ToolEntry entry = new ToolEntry();
            entry.title = title;
            mExternToolbar.updateToolTitle(entry);
        }
    }

    /**
     * Forwards the parent's swipe state to the view once it exists.
     */
    @Override
    public void onSwipeStateChanged(boolean state) {
        if (mBrowseView != null) {
            mBrowseView.changeSwipeState(state);
            Log.d("Syvetor Swipe", "SWIPE: " + state);
        }
    }

    /**
     * Value cached per page and device for the levels that were found. onResume reads back
     * videoPath, moviesPath, the sub path and catVals; the stored category and stringId are not
     * read there.
     */
    private class MediaPath {
        String videoPath;
        String moviesPath;
        String SubPath;
        String category;
        String[] catVals;
        String stringId;
        public MediaPath(String videoPath, String moviesPath, String subPath, String category, String[] catVals){
            this.videoPath = videoPath;
            this.moviesPath = moviesPath;
            this.SubPath = subPath;
            this.category = category;
            this.catVals = catVals;
            this.stringId = "";
        }
        public String getStringId() {
            return stringId;
        }

        public MediaPath setStringId(String stringId) {
            this.stringId = stringId;
            return this;
        }
        public String getVideoPath() {
            return videoPath;
        }
        public MediaPath setVideoPath(String videoPath) {
            this.videoPath = videoPath;
            return this;
        }
        public String getMoviesPath() {
            return moviesPath;
        }
        public MediaPath setMoviesPath(String moviesPath) {
            this.moviesPath = moviesPath;
            return this;
        }
        public String getSubPath() {
            return SubPath;
        }
        public MediaPath setSubPath(String subPath) {
            this.SubPath = subPath;
            return this;
        }
        public String getCategory() {
            return category;
        }
        public MediaPath setCategory(String category) {
            this.category = category;
            return this;
        }
        public String[] getCatVals() {
            return catVals;
        }
        public MediaPath setCatVals(String[] catVals) {
            this.catVals = catVals;
            return this;
        }
    }

    /**
     * 设备内容列表浏览View
     *
     */
    public class BrowserView implements BrowseContract.IView {
        private ContentAdapter mContentAdapter;
        private OnContentItemClick mOnContentItemClick;
        private BrowseContract.IPresenter mIBrowsePresenter;
        private CardGridArrayAdapter mCardArrayAdapter;
        private ProgressDialog mProgressDialog;
        /**
         * ButterKnife fields stay non-private because the generated binding class assigns them
         * directly.
         */
        @BindView(R.id.status_layout)
        LinearLayout statusLayout;

        @BindView(R.id.swip_to_refresh)
        SwipeRefreshLayout swipeRefreshLayout;
        @BindView(R.id.carddemo_grid_base2)
        CardGridView mContentGridView;
        /**
         * Receives onIndexLoaded from updateIndexLoader; the owning fragment registers itself
         * here.
         */
        private MediaFragmentListener listener;
        private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 不滚动时不可见则加载图片
                        mContentAdapter.setFlagBusy(false);
                        mContentAdapter.notifyDataSetChanged();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING: // 拖动
                        mContentAdapter.setFlagBusy(false);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING: // 惯性滚动

                        mContentAdapter.setFlagBusy(true);
                        break;
                }
            }
        };
        private Context mContext;

        public BrowserView(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        public void setOnIndexLoadedListener(MediaFragmentListener listener) {
            this.listener = listener;
        }

        @Override
        public void bindPresenter(BrowseContract.IPresenter presenter) {
            mIBrowsePresenter = presenter;
        }

        @Override
        public void setupView(View parentView) {
            initView(parentView);
        }

        /**
         * Turns pull-to-refresh back on and shows or hides its spinner. The change is posted to
         * the layout's message queue, so it runs on the UI thread after work already queued there.
         * Any exception is printed and ignored.
         */
        @Override
        public void showProgress(boolean show) {
            try {

                swipeRefreshLayout
                        .setEnabled(true);

                if (show) {
                    // Skips posting when the spinner is already showing.
                    if (!swipeRefreshLayout
                            .isRefreshing())
                        swipeRefreshLayout
                                .post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout
                                                .setRefreshing(true);
                                    }
                                });
                } else {
                    swipeRefreshLayout
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout
                                            .setRefreshing(false);
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void changeSwipeState(boolean state) {
        }

        @Override
        public void showDeviceList(boolean show) {

        }

        @Override
        public boolean isDeviceListVisible() {
            return false;
        }

        @Override
        public void showStatusLayout(boolean show) {

        }

        @Override
        public void showDeviceDetail(Device device) {

        }

        @Override
        public void showItemList(boolean show) {
        }

        @Override
        public void showItemGrid(boolean show) {
            // GONE rather than INVISIBLE, so a hidden grid takes no space in the layout.
            mContentGridView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        @Override
        public void updateItemList(List<MediaItem> itemList) {
            mContentAdapter.setData(itemList);
            mContentAdapter.notifyDataSetChanged();
        }

        @Override
        public void updateItemGrid(final List<MediaItem> itemList, final boolean isLoadMore) {
            // A fresh listing replaces all cards, while a load-more appends to the cards already
            // shown.
            if (!isLoadMore) {
                mCardArrayAdapter.clear();
            }
            List<Card> cards = new ArrayList<>();
            for (int i = 0; i < itemList.size(); i++) {
                final ContentCardView gridCard = new ContentCardView(mContext);

                String title = itemList.get(i).getTitle();
                // Cuts the title at its last "(", so "Heat (Remastered)" shows as "Heat".
                if(title.contains("(")) {
                    int end = title.lastIndexOf("(");
                    gridCard.mainTitle = title.substring(0, end).trim();
                } else {
                    gridCard.mainTitle= title;
                }


                gridCard.mediaItem = itemList.get(i);
                gridCard.pageTitle = pageTitle;
                gridCard.browseType = MediaBrowser.pagerAdapter.getType();
                final int position = i;
                // The id is the index within this itemList, so after a load-more the ids of the
                // new cards start again at 0.
                gridCard.setId(String.valueOf(position));

                // Rewrites one fixed substring of the artwork URI. Then the first dotted address
                // found in the original URI is replaced with the current device's host. Items
                // without artwork get the app logo instead.
                if (itemList.get(i).getAlbumUri() != null && !itemList.get(i).getAlbumUri().isEmpty()) {
                    gridCard.resourceURL = itemList.get(i).getAlbumUri().replace(":32469", ":3040");
                    Pattern pattern = Pattern.compile("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
                    Matcher matcher = pattern.matcher(itemList.get(i).getAlbumUri());
                    if (matcher.find()) {
                        gridCard.resourceURL = gridCard.resourceURL.replace(matcher.group(), SyvetorApplication.CURRENT_DEVICE.getHost());
                    }

                } else {
                    gridCard.resourceIdThumbnail = R.mipmap.ic_logo_colored;
                }
                if (UpnpUtil.isVideoItem(itemList.get(i)) || UpnpUtil.isAudioItem(itemList.get(i))
                        || itemList.get(i).getObjectClass().equals("object.container.playlistContainer")) {
                    // Date.getYear() counts years from 1900, so adding 1900 gives the calendar
                    // year. A date of 0 leaves the subtitle empty.
                    gridCard.secondaryTitle = (itemList.get(i).getDate()!=0) ? String.valueOf(new Date(itemList.get(i).getDate()).getYear() + 1900): "";
                }

                // Clicks on card area 1 browse into the item. The rewritten artwork URL is copied
                // into the item first, so the presenter sees it.
                gridCard.addPartialOnClickListener(1, new Card.OnCardClickListener() {
                    @Override
                    public void onClick(final Card card, View view) {

                        if (null != gridCard.resourceURL) {
                            itemList.get(position).setAlbumUri(gridCard.resourceURL);
                        }
                        mIBrowsePresenter.browseItem(position, itemList.get(position), 0, isLoadMore, "");

                    }
                });
                // Initialised before the header is read for the popup menu below.
                gridCard.init();
                // Popup menu depends on the browse type and item kind
                if (MediaBrowser.pagerAdapter.getType() == MediaBrowser.MEDIA_TYPE) {

                    // Playable items, playlists, artists, albums and streams get the full menu,
                    // and any other item gets the reduced one.
                    int menuId = (UpnpUtil.isVideoItem(itemList.get(i)) || UpnpUtil.isAudioItem(itemList.get(i))
                            || itemList.get(i).getObjectClass().equals("object.container.playlistContainer")
                            || (itemList.get(i).getObjectClass().equals("object.container.person.musicArtist"))
                            || itemList.get(i).getObjectClass().equals("object.container.album.musicAlbum")
                            ||itemList.get(i).getObjectClass().equals("stream")) ? R.menu.media_menu : R.menu.media_menu_min;
                    CardHeader cardHeader = gridCard.getCardHeader();
                    final int id = i;
                    cardHeader.setPopupMenu(menuId, new CardHeader.OnClickCardHeaderPopupMenuListener() {
                        @Override
                        public void onMenuItemClick(BaseCard baseCard, MenuItem menuItem) {
                            // Bookmarks are one map from item title to item, held in slot 0 of a
                            // list. A new key starts with a list holding one empty map, and a
                            // title that is already saved gets its item replaced.
                            if (menuItem.getItemId() == R.id.action_menu_bookmark) {
                                String key = String.valueOf(("bookmarks-" + pageTitle.toLowerCase() + SyvetorApplication.CURRENT_DEVICE.getUDN()).hashCode());
                                ArrayList<HashMap<String, MediaItem>> bookmarkList;
                                if (!SyvetorApplication.objectCacheManager.exists(key)) {
                                    bookmarkList = new ArrayList<>();
                                    bookmarkList.add(0, new HashMap<String, MediaItem>());
                                } else {

                                    Type type = new TypeToken<ArrayList<HashMap<String, MediaItem>>>() {
                                    }.getType();
                                    bookmarkList = (ArrayList<HashMap<String, MediaItem>>) SyvetorApplication.objectCacheManager.get(key, type);

                                }
                                bookmarkList.get(0).put(itemList.get(id).getTitle(), itemList.get(id));
                                        SyvetorApplication.objectCacheManager.put(key, bookmarkList);

                                Toast.makeText(getContext(), "Bookmark Added", Toast.LENGTH_SHORT).show();
                            } else if (menuItem.getItemId() == R.id.action_menu_play) {
                                // Play sends the item through the same browseItem call as a card
                                // click.
                                itemList.get(id).setAlbumUri(gridCard.resourceURL);
                                mIBrowsePresenter.browseItem(id, itemList.get(id), 0, isLoadMore, "");
                            }
                        }
                    });
                } else  if (MediaBrowser.pagerAdapter.getType() == MediaBrowser.BOOKMARK_TYPE) {
                    int menuID = R.menu.media_bookmark_menu;
                    CardHeader cardHeader = gridCard.getCardHeader();
                    final  int id = i;
                    cardHeader.setPopupMenu(menuID, new CardHeader.OnClickCardHeaderPopupMenuListener() {
                        @Override
                        public void onMenuItemClick(BaseCard baseCard, MenuItem menuItem) {
                            if (menuItem.getItemId() == R.id.action_menu_remove) {
                                String key = String.valueOf(("bookmarks-" + pageTitle.toLowerCase() + SyvetorApplication.CURRENT_DEVICE.getUDN()).hashCode());
                                ArrayList<HashMap<String, MediaItem>> bookmarkList;
                                if (!SyvetorApplication.objectCacheManager.exists(key)) {
                                    bookmarkList = new ArrayList<>();
                                    bookmarkList.add(0, new HashMap<String, MediaItem>());
                                } else {

                                    Type type = new TypeToken<ArrayList<HashMap<String, MediaItem>>>() {
                                    }.getType();
                                    bookmarkList = (ArrayList<HashMap<String, MediaItem>>) SyvetorApplication.objectCacheManager.get(key, type);

                                }
                                // Removes by title, the same key used when the bookmark was added.
                                bookmarkList.get(0).remove(itemList.get(id).getTitle());

                                // When the last bookmark goes, the cache entry is removed instead
                                // of storing an empty map, so updateBrowseUI finds no key.
                                if (bookmarkList.get(0).isEmpty()) {
                                    bookmarkList.clear();
                                    SyvetorApplication.objectCacheManager.unset(key);
                                } else {
                                    SyvetorApplication.objectCacheManager.put(key, bookmarkList);
                                }
                                Toast.makeText(getContext(), "Bookmark Removed", Toast.LENGTH_SHORT).show();

                                // Drops the card that raised the menu straight away, so the grid
                                // matches the saved bookmarks without a reload.
                                mCardArrayAdapter.remove(baseCard.getCardView().getCard());
                                mCardArrayAdapter.getFilter().filter("");
                                mCardArrayAdapter.notifyDataSetChanged();

                            }
                        }
                    });

                }

                cards.add(gridCard);


            }

            // addAll followed by an empty filter string keeps every card in the adapter's filtered
            // view before the grid is refreshed.
            mCardArrayAdapter.addAll(cards);
            mCardArrayAdapter.getFilter().filter("");
            mCardArrayAdapter.notifyDataSetChanged();

        }

        @Override
        public void clearItemGrid() {

            // Empties the grid without touching list or the found levels.
            mCardArrayAdapter.clear();
            mCardArrayAdapter.notifyDataSetChanged();


        }

        @Override
        public boolean searchHasFocus() {
            return false;
        }

        @Override
        public void removeSearchFocus() {

        }

        @Override
        public void updateDeviceList(List<Device> deviceList) {

        }

        @Override
        public void updateToolTitle(String title) {
            SearchFragment.this.updateToolTitle(title);
        }

        @Override
        public void updateIndexLoader(List<MediaItem> itemList) {

            // Replaces the fragment's list with the new listing before the callback, because
            // onIndexLoaded reads list and not its argument.
            list.clear();
            list.addAll(itemList);
            if (listener != null) {
                listener.onIndexLoaded();
            }

        }

        @Override
        public boolean isStatusLayoutVisible() {
            // Reports only what the view shows; showStatusLayout does not change it.
            return statusLayout.getVisibility() == View.VISIBLE;
        }

        @Override
        public void showSnack(String message) {
            // Anchored to the grid, so the Snackbar finds its parent from the grid's view tree.
            Snackbar.make(mContentGridView, message, Snackbar.LENGTH_LONG).show();
        }

        private void initView(View parentView) {
            // Must run before the lines below, which use the views it assigns.
            ButterKnife.bind(this, parentView);
            swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.colorPrimary));
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                public void onRefresh() {
                    // A refresh that starts at the top of the grid passes "BYPASS" and marks later
                    // page loads to pass it too; any other refresh reloads with no keyword.
                    if (mContentGridView.getFirstVisiblePosition() == 0) {
                        isBypassed = true;
                        updateBrowseUI(page, pageTitle, "BYPASS");
                        Log.d("Syvetor BypassList", "Bypassed: " + isBypassed);

                    } else {
                        updateBrowseUI(page, pageTitle, "");
                        Log.d("Syvetor BypassList", "Bypassed: " + isBypassed);

                    }
                }

                ;
            });
            mOnContentItemClick = new OnContentItemClick();
            mContentAdapter = new ContentAdapter(mContext, new ArrayList<>());
            mContentAdapter.setOnItemClickListener(mOnContentItemClick);


            mCardArrayAdapter = new CardGridArrayAdapter(mContext, new ArrayList<Card>());

            ViewCompat.setNestedScrollingEnabled(mContentGridView, true);
            mContentGridView.setAdapter(mCardArrayAdapter);

            mContentGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    // Loads the next page when scrolling stops. This needs the presenter to be
                    // idle, at least BROWSE_COUNT cards, a current parent item, and the last card
                    // in view. Example: with 50 cards and the last visible index 49, 49 + 1 >= 50,
                    // so the next request starts at offset 50.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                        if (!BrowsePresenter.isBusy
                                && view.getAdapter().getCount() >= SyvetorConfig.BROWSE_COUNT) {

                            if (mBrowsePresenter.getCurParentItem() != null &&
                                    mBrowsePresenter.getCurParentItem() != "") {

                                Log.d("Syvetor Scroll - First", view.getFirstVisiblePosition() + "");

                                // Load the next page once the last item is visible
                                if (view.getLastVisiblePosition() + 1 >= view.getAdapter().getCount()) {
                                    // Repeats the bypass keyword of the last refresh so the
                                    // following pages match the first one.
                                    mBrowsePresenter.browseItem(0, mBrowsePresenter.getCurParentItem(), view.getLastVisiblePosition() + 1, true, true, isBypassed ? "BYPASS" : "");
                                }
                            }

                        }

                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                }
            });

            // Back presses and outside touches do not dismiss this dialog.
            mProgressDialog = new ProgressDialog(mContext);
            try {
                mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {

                        // Tints the dialog's spinner with the accent colour once the dialog is
                        // shown and its progress view exists.
                        ProgressBar pb = (ProgressBar) mProgressDialog.findViewById(android.R.id.progress);
                        Drawable dr = pb.getIndeterminateDrawable();
                        dr.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            mProgressDialog.setMessage(getString(R.string.text_loading));
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);

            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });


        }

        /**
         * Turns list adapter clicks into a browse of the clicked item, as a fresh request rather
         * than a load-more.
         */
        private class OnContentItemClick implements ContentItemView.onContentItemClickListener {

            @Override
            public void onItemClick(MediaItem information, final int position) {

                mIBrowsePresenter.browseItem(position, information, 0, false, "");
            }

        }
    }
}
