/*
 * Connects to a media server at the saved default address and, once the server answers, hands the
 * user on to a library browser. searchMS reads the server's device description on a background
 * task. Its callback records the device in SyvetorApplication, queues server jobs and calls
 * startMediaBrowser, which requests the library sections and parses them with a custom Gson
 * deserializer. The parse callback picks the kind of library to open first, builds arrays of tab
 * titles, keys and dates, and swaps a BrowseFragment into the content frame with those choices as
 * arguments. A failure at any step shows the status layout through the inner BrowserView and tells
 * MainNavigationActivity.
 */
package com.syvetor.mizplayer.browse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.birbit.android.jobqueue.Params;
import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.syvetor.mizplayer.MainNavigationActivity;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.api.plex.Directory;
import com.syvetor.mizplayer.api.plex.MediaContainer;
import com.syvetor.mizplayer.browse.view.ContentItemView;
import com.syvetor.mizplayer.browse.view.DeviceAdapter;
import com.syvetor.mizplayer.browse.view.DeviceItemView;
import com.syvetor.mizplayer.component.IToolBar;
import com.syvetor.mizplayer.component.ToolEntry;
import com.syvetor.mizplayer.jobs.LoadServerInfoJob;
import com.syvetor.mizplayer.jobs.PostRequestJob;
import com.syvetor.mizplayer.jobs.ProcessNotificationJob;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Device;

public class ConnectFragment extends Fragment {


    /**
     * Bundle keys for the arguments that loadLibraries passes to BrowseFragment.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    public static final String ARG_TYPE = "ARG_TYPE";
    public static final String ARG_SUB_TYPE = "ARG_SUB_TYPE";
    public static final String ARG_CAT_TYPE = "ARG_CAT_TYPE";
    private TextView textViewStatus1;
    private TextView textViewStatus2;

    /**
     * Compared with the values stored under ARG_TYPE and ARG_CAT_TYPE when the tab arrays are
     * built.
     */
    public static int MEDIA_TYPE = 0;
    public static int BOOKMARK_TYPE = 1;
    public static int CAT_MOVIE = 1;
    public static int CAT_VIDEO = 0;

    /**
     * Type strings matched against each Directory's type when filtering tabs. MOVIE_TYPE and
     * VIDEO_TYPE hold the same string, so for that type the category and the language decide
     * whether an item is kept.
     */
    public static String MOVIE_TYPE = "movie";
    public static String TV_TYPE = "show";
    public static String MUSIC_TYPE = "artist";
    public static String VIDEO_TYPE = "movie";
    public static String ALL_TYPE = "all";

    /**
     * Static, so all instances share one presenter. onUIReady replaces it for each new view, and
     * the progress dialog's cancel listener reaches it through this field.
     */
    private static BrowsePresenter mBrowsePresenter ;

    private BrowseContract.IView mBrowseView;
    private View mRootView;
    private MediaBrowser mediaBrowser;
    private BrowseFragment browseFragment;
    FragmentTransaction fragmentTransaction;
    private ImageButton scanButton;
    private IToolBar mExternToolbar;
    /**
     * Last parsed library response; only its first container is read.
     */
    MediaContainerList list;

    String mizServerPath;


    AlertDialog.Builder alertBuilder;
    AlertDialog alert;

    /**
     * Parallel arrays, where one index in each describes one library tab. They are filled only
     * while SyvetorApplication.libraryMap is still empty.
     */
    String[] tabTitles;
    String[] tabKeys;
    String[] tabCreatedAt;
    String[] tabUpdatedAt;



    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ConnectFragment() {

    }

    /**
     * Stored for updateToolTitle; while this is null, title updates are dropped.
     */
    public void bindToolbar(IToolBar toolbar) {
        mExternToolbar = toolbar;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            mizServerPath = SyvetorApplication.getDefaultServerAddress(getContext());



        // Retaining the instance keeps fields such as browseFragment and list across configuration
        // changes, and onCreate does not run again for the retained instance.
        setRetainInstance(true);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect, container, false);

        textViewStatus1 = (TextView) view.findViewById(R.id.status1_textview);
        textViewStatus2 = (TextView) view.findViewById(R.id.status2_textview);


        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Assumes the host activity has a Toolbar with this id, and blanks its title.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // onUIReady creates mBrowseView and its progress dialog, which the two calls right after
        // it need.
        onUIReady(view);
        mBrowseView.showStatusLayout(false);
        searchMS();


    }


    /**
     * With no network, or when any step before the task starts throws, the status layout is shown
     * and the activity gets onConnectionFailure. Otherwise a spinner shows while
     * LoadDeviceDescTask fetches the description from port 3040, and the callback continues on the
     * main thread.
     */
    public void searchMS(){
        try {
            if(SyvetorApplication.checkNetworkState()){
                mBrowseView.showProgress(true);


                // processFinish receives "OK" when SyvetorApplication.CURRENT_DEVICE has been
                // replaced, or null when the fetch or parse failed.
                new LoadDeviceDescTask(new AsyncResponse(){

                    @Override
                    public void processFinish(Object output){
                        //Here you will receive the result fired from async class
                        //of onPostExecute(result) method.
                        // A screen left meanwhile has nothing to show it on.
                        if (!isAdded()) {
                            return;
                        }

                        if (output != null) {
                            Log.d("MizzDesc", SyvetorApplication.CURRENT_DEVICE.getFriendlyName());
                            // Location is set to the same description URL the task fetched.
                            SyvetorApplication.CURRENT_DEVICE.setLocation("http://"+SyvetorApplication.getDefaultServerAddress(getContext())+":3040/DeviceDescription.xml");
                            Log.d("MizzDesc", SyvetorApplication.CURRENT_DEVICE.getLocation());
                            Log.d("MizzDesc", SyvetorApplication.CURRENT_DEVICE.getURLBase());
                            Log.d("MizzDesc", SyvetorApplication.CURRENT_DEVICE.getHost());
                            Log.d("MizzDesc", SyvetorApplication.CURRENT_DEVICE.getPresentationURL());
                            Log.d("MizzDesc", SyvetorApplication.CURRENT_DEVICE.getAbsoluteURL(SyvetorApplication.CURRENT_DEVICE.getHost()));
                            Log.d("MizzDesc", "" + SyvetorApplication.CURRENT_DEVICE.getSSDPPort());
                            Log.d("MizzDesc", "" + SyvetorApplication.CURRENT_DEVICE.getHTTPPort());
                            Log.d("MizzDesc", "" + SyvetorApplication.CURRENT_DEVICE.getUUID());
                            Log.d("MizzDesc", "" + SyvetorApplication.CURRENT_DEVICE.getUDN());

                            if(SyvetorApplication.CURRENT_DEVICE.getUDN() != null) {
                                // The UDN is cut to 12 hex characters. For
                                // "uuid:1234abcd-5678-..." that gives "1234abcd5678". A shorter
                                // UDN is kept whole.
                                String udn = SyvetorApplication.CURRENT_DEVICE.getUDN().replace("uuid:", "").replace("-", "");
                                SyvetorApplication.UDN = udn.substring(0, Math.min(12, udn.length()));
                                Log.d("MizzDesc", "UDN: " + SyvetorApplication.UDN);
                            }
                            SyvetorApplication.mediaServer.setType(SyvetorApplication.CURRENT_DEVICE.getFriendlyName());
                            SyvetorApplication.mediaServer.setUUID(SyvetorApplication.CURRENT_DEVICE.getUUID());
                            ((MainNavigationActivity) getActivity()).onConnectionSuccess();

                            /**
                             * Start MizPlayer Server Background Job
                             */

                            SyvetorApplication.jobManager.addJobInBackground(new PostRequestJob("https://" + SyvetorApplication.CURRENT_DEVICE.getHost() + ":3035/info", "LOAD_SERVER_INFO"));

                            // Params(500) gives this job priority 500, and jobs that share a group
                            // id run one after another in the job queue.
                            SyvetorApplication.jobManager.addJobInBackground(new LoadServerInfoJob(new Params(500)
                                    .setGroupId("LOAD_SERVER_INFO_JOB")));

                            // The key is only a marker, because contains is checked and the stored
                            // value is never read, so the topic subscription happens at most once
                            // per preferences store.
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                            if (!preferences.contains("topic_connected")) {
                                FirebaseMessaging.getInstance().subscribeToTopic("syvetor_connect");
                                PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("topic_connected", true).apply();
                                Log.d("Syvetor Wifi", "Subscribed Topic: syvetor_connect");
                            }
                            // A notification saved earlier in the object cache is replayed as a
                            // job once the server is known.
                            if (SyvetorApplication.objectCacheManager.exists("notification_object")) {
                                Type mapType = new TypeToken<Map<String, String>>() {}.getType();
                                Map<String, String> data = (Map<String, String>) SyvetorApplication.objectCacheManager.get("notification_object", mapType);

                                SyvetorApplication.jobManager.addJobInBackground(new ProcessNotificationJob(data));
                            }

                            // Library loading starts only after the device fields and jobs above
                            // are set up.
                            startMediaBrowser();
                        }else{
                            // Failure path: the spinner goes off, the status layout goes on and
                            // the activity is told. If the host is not a MainNavigationActivity,
                            // the exception is only printed.
                            mBrowseView.showProgress(false);
                            mBrowseView.showStatusLayout(true);
                            try {
                                ((MainNavigationActivity) getActivity()).onConnectionFailure();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                        }

                }).execute("http://"+SyvetorApplication.getDefaultServerAddress(getContext())+":3040/DeviceDescription.xml");


            }else {
                // No network: same failure display without starting the task.
                mBrowseView.showProgress(false);
                mBrowseView.showStatusLayout(true);
                ((MainNavigationActivity)getActivity()).onConnectionFailure();

            }


        }catch (Exception e){
            // Any exception in the setup above ends in the same failure display.
            e.printStackTrace();

            mBrowseView.showProgress(false);
            mBrowseView.showStatusLayout(true);
            try {
                ((MainNavigationActivity) getActivity()).onConnectionFailure();
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }
    }
    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }




    @Override
    public void onResume(){
        super.onResume();
        // Refreshes mizServerPath on every resume so it follows the current default server
        // address.
        mizServerPath = SyvetorApplication.getDefaultServerAddress(getContext());

        ((MainNavigationActivity) getActivity()).setBottomNavigationSelectedMenuItem(R.id.nav_bottom_home);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns whether the child BrowseFragment consumed the back press; this is false until
     * loadLibraries has created one.
     */
    public boolean onBackPressed(){
        if(browseFragment != null){
            return browseFragment.onBackPressed();
        }else{
            return false;
        }
    }

    /**
     * Order matters: the view is set up before the presenter binds it and before onUiCreate runs.
     */
    private void onUIReady(View rootView) {
        mRootView = rootView.findViewById(R.id.ll_root1);
        mBrowsePresenter = new BrowsePresenter();
        mBrowseView = new BrowserView(getActivity());
        mBrowseView.setupView(mRootView);
        mBrowsePresenter.bindView(mBrowseView);


        mBrowsePresenter.onUiCreate(getActivity());
    }




    /**
     * Returns null until onViewCreated has run onUIReady.
     */
    public BrowseContract.IView getBrowserView() {
        return mBrowseView;
    }

    /**
     * Implements the browse view contract for the connect screen. Only progress, the status
     * layout, device-list visibility and title updates act; methods with empty bodies do nothing,
     * and searchHasFocus always reports false. initView injects the views with ButterKnife.
     */
    public class BrowserView implements BrowseContract.IView {

        private Context mContext;
        private DeviceAdapter mDevAdapter;
        private OnDeviceItemClick mOnDeviceItemClick;
        private BrowseContract.IPresenter mIBrowsePresenter;

        private ProgressDialog mProgressDialog;

        @BindView(R.id.status_layout)
        LinearLayout statusLayout;

        @BindView(R.id.media_device_list)
        RecyclerView mDevListView;

        @BindView(R.id.research_textview)
        TextView researchTextView;

        @BindView(R.id.rescan_view)
        ViewGroup rescanViewGroup;

        /**
         * The fragment passes its activity; this context builds the layout manager, adapter and
         * progress dialog.
         */
        public BrowserView(Context context) {
            mContext = context;
        }

        @Override
        public void bindPresenter(BrowseContract.IPresenter presenter) {
            // Kept for OnContentItemClick; stays null until a presenter calls this.
            mIBrowsePresenter = presenter;
        }

        @Override
        public void setupView(View rootView) {
            initView(rootView);
        }

        @Override
        public void showProgress(boolean visible) {
            // The dialog is always dismissed, then shown again only when visible is true. Before
            // initView has created it, the resulting NullPointerException is caught and printed.
            try {
                mProgressDialog.dismiss();
                if (visible) {
                    mProgressDialog.show();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void removeSearchFocus() {

        }

        @Override
        public void showDeviceList(boolean visible) {
            // GONE rather than INVISIBLE, so a hidden list takes no space.
            mDevListView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean isDeviceListVisible() {
            return mDevListView.getVisibility() == View.VISIBLE;
        }

        @Override
        public void updateDeviceList(List<Device> devices) {

        }

        @Override
        public void showDeviceDetail(Device device) {

        }

        @Override
        public void updateItemList(List<MediaItem> mediaItemList) {

        }

        @Override
        public void showItemList(boolean visible) {

        }

        @Override
        public void updateItemGrid(List<MediaItem> mediaItemList, boolean scroll) {

        }

        @Override
        public void showItemGrid(boolean visible) {

        }

        @Override
        public void updateToolTitle(String title) {
           // Forwards to the fragment method, which does nothing until bindToolbar has supplied a
           // toolbar.
           ConnectFragment.this.updateToolTitle(title);
        }

        @Override
        public void setOnIndexLoadedListener(MediaFragmentListener listener) {

        }

        @Override
        public void updateIndexLoader(List<MediaItem> mediaItemList) {

        }

        @Override
        public void showSnack(String msg) {

        }

        @Override
        public void showStatusLayout(boolean visible) {
            try {
                // Status and spinner never show together, because the spinner is hidden first.
                showProgress(false);

                statusLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

                // Visibility is read back after being set, so the text is set only when the layout
                // has just been shown; textViewStatus2 belongs to the enclosing fragment's layout.
                if (statusLayout.getVisibility() == View.VISIBLE) {
                    if (SyvetorApplication.IS_WIFI_CONNECTED) {
                        textViewStatus2.setText(getString(R.string.text_no_connection_status_sub));
                    } else {
                        textViewStatus2.setText(getString(R.string.text_no_connection_status_sub));
                    }
                }
            }catch (Exception ee){
                ee.printStackTrace();
            }
        }

        @Override
        public boolean isStatusLayoutVisible() {
            return (statusLayout.getVisibility() == View.VISIBLE);
        }

        @Override
        public void changeSwipeState(boolean enabled) {

        }

        @Override
        public void clearItemGrid() {

        }

        @Override
        public boolean searchHasFocus() {
            return false;
        }

        private void initView(View rootView) {

            // Binding comes first, because the fields used below are null until ButterKnife fills
            // them from rootView.
            ButterKnife.bind(this, rootView);

            mDevListView.setHasFixedSize(true);
            mDevListView.setNestedScrollingEnabled(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            mDevListView.setLayoutManager(linearLayoutManager);

            // The adapter starts empty, and updateDeviceList here leaves it that way.
            mDevAdapter = new DeviceAdapter(mContext, new ArrayList<Device>());
            mOnDeviceItemClick = new OnDeviceItemClick();

            mDevAdapter.setOnItemClickListener(mOnDeviceItemClick);
            mDevAdapter.setOnDeviceDetialClickListener(mOnDeviceItemClick);

            mDevListView.setAdapter(mDevAdapter);


            // showProgress and showStatusLayout depend on this dialog existing.
            mProgressDialog = new ProgressDialog(mContext);
            try {
                // The spinner view exists only once the dialog is shown, so tinting waits for the
                // show event.
                mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        ProgressBar pb = (ProgressBar) mProgressDialog.findViewById(android.R.id.progress);
                        pb.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            mProgressDialog.setMessage(getString(R.string.text_searching));
            mProgressDialog.setCanceledOnTouchOutside(false);
            // The back key can cancel the dialog but a tap outside cannot; cancelling stops the
            // presenter's task and shows the status layout.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mBrowsePresenter.cancelTask();
                    showStatusLayout(true);
                }
            });

           // Starts a new search only when no spinner is showing, so repeated taps do not start
           // extra description fetches; exceptions here are swallowed.
           researchTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!mProgressDialog.isShowing()) {
                            showProgress(true);
                            searchMS();
                        }
                    }catch (Exception e){
                    }
                }
            });


        }

        /**
         * Item taps are ignored; a detail tap calls showDeviceDetail, whose body is empty.
         */
        private class OnDeviceItemClick implements DeviceItemView.onDeviceItemClickListener, DeviceItemView.onDeviceDetialClickListener {

            @Override
            public void onItemClick(Device dev, int position) {
            }

            @Override
            public void onDetailViewClick(Device dev) {
                showDeviceDetail(dev);
            }
        }

        private class OnContentItemClick implements ContentItemView.onContentItemClickListener {

            @Override
            public void onItemClick(MediaItem item, int position) {
               // Forwards through the presenter given to bindPresenter.
               mIBrowsePresenter.browseItem(position, item, 0, false, "");
            }
        }
    }

    /**
     * Each call builds a new ToolEntry holding only the title.
     */
    public void updateToolTitle(String title) {
        if (mExternToolbar != null) {
            ToolEntry entry = new ToolEntry();
            entry.title = title;

            mExternToolbar.updateToolTitle(entry);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }




    /**
     * Requests the library sections on port 3035 and handles the reply in libCallBack. The reply
     * is read as a JSON object whose values are media containers, and only the first container's
     * Directory list is used. Any exception while handling the reply shows the status layout.
     */
    private void loadLibraries(){

        Handler.Callback libCallBack = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                try {
                    Log.d("Syvetor CALLBACK","FINISHED");


                    // An empty data bundle is treated as a failed request.
                    if (message.getData().isEmpty()) {
                        mBrowseView.showStatusLayout(true);
                    } else {
                        Log.d("Syvetor CALLBACK","NO EMPTY");
                        String response = message.getData().getString("response");

                        // The deserializer makes one container per top-level value. A reply with
                        // no entries makes get(0) below throw, and the catch turns that into the
                        // status layout.
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(MediaContainerList.class, new MediaContainerListDeserializer())
                                .create();


                        list = gson.fromJson(response, MediaContainerList.class);


                        mBrowseView.showProgress(false);

                        Log.d("Syvetor ListSize", "" + list.mediaContainers.get(0).size);

                        /*If there is no Directories then there is no library available*/
                        if (list.mediaContainers.get(0).Directory != null){

                            Bundle args = new Bundle();

                            Log.d("Syvetor Libraries", "" + list.mediaContainers.get(0).Directory.size());

                            // With no libraries the status layout is shown.
                            if (list.mediaContainers.get(0).Directory.size() == 0) {
                                mBrowseView.showStatusLayout(true);
                                return false;
                            }

                        /*---- Directory array size must be used for getting Libraries size since the key "size" is being counted ---- */
                            for (int i = 0; i < list.mediaContainers.get(0).Directory.size(); i++) {

                                // The sort runs at i = 0 before any entry is read, so this loop,
                                // the rank loop and the tab arrays all follow title order. A null
                                // title makes the comparator throw, which ends in the status
                                // layout.
                                Collections.sort(list.mediaContainers.get(0).Directory, new Comparator<Directory>(){
                                    @Override
                                    public int compare(Directory a, Directory b){
                                        return a.getTitle().compareTo(b.getTitle());
                                    }
                                });

                                // Each kind found reveals its sub-menu. Movie directories need
                                // language "ar" or "en", video directories need type VIDEO_TYPE
                                // and language "xn", and TV and music need only the type.
                                if (list.mediaContainers.get(0).Directory.get(i).type.equals(MediaBrowser.MOVIE_TYPE) && (list.mediaContainers.get(0).Directory.get(i).language.equals("ar") || list.mediaContainers.get(0).Directory.get(i).language.equals("en"))) {
                                    ((MainNavigationActivity) getActivity()).showSubMenuItems(R.id.nav_media_movies);
                                } else if (list.mediaContainers.get(0).Directory.get(i).type.equals(MediaBrowser.TV_TYPE)) {
                                    ((MainNavigationActivity) getActivity()).showSubMenuItems(R.id.nav_media_tv);
                                } else if (list.mediaContainers.get(0).Directory.get(i).type.equals(MediaBrowser.MUSIC_TYPE)) {
                                    ((MainNavigationActivity) getActivity()).showSubMenuItems(R.id.nav_media_music);

                                } else if (list.mediaContainers.get(0).Directory.get(i).type.equals(MediaBrowser.VIDEO_TYPE) && list.mediaContainers.get(0).Directory.get(i).language.equals("xn")){
                                    ((MainNavigationActivity) getActivity()).showSubMenuItems(R.id.nav_media_video);
                                }
                            }

                            // libraryRank ranks the kind of library that opens first: 0
                            // movie, 1 TV, 2 music, 3 video, 999 none found. A lower rank replaces
                            // a higher one, and a movie match ends the loop at once, so the order
                            // of directories only matters between entries of the same rank.
                            int libraryRank = 999;
                            // ALL_TYPE remains the sub-type when no directory matches any rank.
                            String visibleType = MediaBrowser.ALL_TYPE;

                            for (int i = 0; i < list.mediaContainers.get(0).Directory.size(); i++) {
                                Log.d("Syvetor Connect", "Type:: " + list.mediaContainers.get(0).Directory.get(i).getType());

                                if (list.mediaContainers.get(0).Directory.get(i).type.equals(MediaBrowser.MOVIE_TYPE) && (list.mediaContainers.get(0).Directory.get(i).language.equals("ar") || list.mediaContainers.get(0).Directory.get(i).language.equals("en"))) {
                                    visibleType = MediaBrowser.MOVIE_TYPE;
                                    libraryRank = 0;
                                    break;
                                } else if (list.mediaContainers.get(0).Directory.get(i).type.equals(MediaBrowser.TV_TYPE)) {
                                    if (libraryRank > 1) {
                                        visibleType = MediaBrowser.TV_TYPE;
                                        libraryRank = 1;
                                    }
                                } else if (list.mediaContainers.get(0).Directory.get(i).type.equals(MediaBrowser.MUSIC_TYPE)) {
                                    if (libraryRank > 2) {
                                        visibleType = MediaBrowser.MUSIC_TYPE;
                                        libraryRank = 2;
                                    }
                                } else if (list.mediaContainers.get(0).Directory.get(i).type.equals(MediaBrowser.VIDEO_TYPE) && list.mediaContainers.get(0).Directory.get(i).language.equals("xn")){
                                    if (libraryRank > 3) {
                                        visibleType = MediaBrowser.VIDEO_TYPE;
                                        libraryRank = 3;
                                    }
                                }
                            }
                            Log.d("Syvetor Connect", "Type::: " + visibleType);
                            Log.d("Syvetor Connect", "Type::: " + libraryRank);


                            // ARG_CAT_TYPE is set only for ranks 0 and 3; for TV, music or no
                            // match the key is absent.
                            args.putInt(ARG_TYPE, MediaBrowser.MEDIA_TYPE);

                            args.putString(ARG_SUB_TYPE, visibleType);
                            if (libraryRank == 0)
                                args.putInt(ARG_CAT_TYPE, MediaBrowser.CAT_MOVIE);
                            if (libraryRank == 3)
                                args.putInt(ARG_CAT_TYPE, MediaBrowser.CAT_VIDEO);
                            args.putSerializable("LIBS", (Serializable) list.mediaContainers.get(0).Directory);


                            // libraryMap and the tab arrays are built only while libraryMap is
                            // empty; later loads leave both as they were.
                            if (SyvetorApplication.libraryMap.size() == 0 && args.getInt(ARG_TYPE) == MEDIA_TYPE) {
                                List<Directory> children = null;
                                if (list.mediaContainers.get(0).Directory != null) {
                                    children = list.mediaContainers.get(0).Directory;
                                }

                                // The first pass counts matching libraries to size the arrays.
                                // With sub-type "show" and directories typed show, artist, show,
                                // arraySize is 2. With sub-type "movie" and no ARG_CAT_TYPE, it is
                                // 0.
                                int arraySize = 0;
                                for (Directory item : children) {
                                    Log.d("Syvetor Browser1", "TITLE: " + item.title + " - " + item.type);
                                    if (args.getString(ARG_SUB_TYPE).equals(ALL_TYPE) || args.getString(ARG_SUB_TYPE).equals(item.type)) {
                                        if (args.getString(ARG_SUB_TYPE).equals(MOVIE_TYPE) || args.getString(ARG_SUB_TYPE).equals(VIDEO_TYPE)) {
                                            if (args.containsKey(ARG_CAT_TYPE)) {
                                                if (args.getInt(ARG_CAT_TYPE) == CAT_MOVIE && (item.language.equals("ar") || item.language.equals("en"))) {
                                                    arraySize++;
                                                } else if (args.getInt(ARG_CAT_TYPE) == CAT_VIDEO && item.language.equals("xn")) {
                                                    arraySize++;
                                                }
                                            }
                                        } else
                                            arraySize++;

                                    }
                                }

                                tabTitles = new String[arraySize];
                                tabKeys = new String[arraySize];
                                tabCreatedAt = new String[arraySize];
                                tabUpdatedAt = new String[arraySize];


                                if (list.mediaContainers.get(0).Directory != null) {
                                    children = list.mediaContainers.get(0).Directory;
                                }

                                // This pass must keep the same filter as the count above. A
                                // mismatch would write past the arrays, and that exception would
                                // end in the status layout.
                                int i = 0;
                                for (Directory item : children) {
                                    // Every directory goes into libraryMap under its lowercased
                                    // title, whether or not it becomes a tab.
                                    SyvetorApplication.libraryMap.put(item.title.toLowerCase(), item);
                                    if (args.getString(ARG_SUB_TYPE).equals(ALL_TYPE) || args.getString(ARG_SUB_TYPE).equals(item.type)) {

                                        Log.d("Syvetor Browser", "TITLE: " + item.title + " - " + item.type);
                                        boolean add = true;
                                        if (args.getString(ARG_SUB_TYPE).equals(MOVIE_TYPE) || args.getString(ARG_SUB_TYPE).equals(VIDEO_TYPE)) {
                                            if (args.containsKey(ARG_CAT_TYPE)) {
                                                if (args.getInt(ARG_CAT_TYPE) == CAT_MOVIE && (item.language.equals("ar") || item.language.equals("en")))
                                                    add = true;
                                                else if (args.getInt(ARG_CAT_TYPE) == CAT_VIDEO && item.language.equals("xn"))
                                                    add = true;
                                                else
                                                    add = false;
                                            } else
                                                add = false;
                                        }

                                        if (add) {
                                            tabTitles[i] = item.title;
                                            tabKeys[i] = item.key;
                                            tabCreatedAt[i] = String.valueOf(item.createdAt);
                                            tabUpdatedAt[i] = String.valueOf(item.updatedAt);

                                            i++;
                                        }
                                    }
                                }

                            }

                            mediaBrowser = new MediaBrowser();

                            // Kept in a field so onBackPressed can delegate to it.
                            browseFragment = new BrowseFragment();

                            browseFragment.setArguments(args);


                            // Replaces whatever is in content_frame with a fragment tagged
                            // "BROWSE_FRAGMENT"; commit() schedules the change rather than
                            // applying it at once.
                            fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.content_frame, browseFragment, "BROWSE_FRAGMENT");
                            fragmentTransaction.commit();


                        }
                    }
                }catch (Exception e){
                    mBrowseView.showStatusLayout(true);
                    e.printStackTrace();
                }
                // Returning false leaves the message unhandled, so the Handler's own handleMessage
                // also runs.
                return false;
            }
        };

        // The URL is rebuilt from the current default address rather than taken from
        // mizServerPath.
        SyvetorApplication.connectionManager.request("https://"+SyvetorApplication.getDefaultServerAddress(getContext())+":3035/library/sections/?action=1",  null, null, libCallBack);
    }

    /**
     * Fetches and parses a UPnP device description from the URL given to execute, stores it as
     * SyvetorApplication.CURRENT_DEVICE and reports to the delegate on the main thread.
     */
    public class LoadDeviceDescTask extends AsyncTask<String, String, String>{

        public AsyncResponse delegate;

        public LoadDeviceDescTask(AsyncResponse delegate) {
            this.delegate = delegate;
        }

        protected String doInBackground(String... locations) {

            try {
                URL url = new URL(locations[0]);
                // Any exception while opening, reading or parsing the stream, or in the logging
                // below, makes the result null, which is the failure signal.
                Device dev = new Device(url.openStream());

                // The connection event is logged only when no device was stored yet; later
                // successful fetches just replace the device.
                if (SyvetorApplication.CURRENT_DEVICE == null) {
                    String deviceName = dev.getFriendlyName();
                    // For names that pass this check, the two literal prefixes are removed and the
                    // rest is trimmed before logging.
                    if (deviceName.toLowerCase().contains("plex")) {
                        deviceName = deviceName.replace("syvetor-", "").replace("Plex Media Server:", "").trim();
                    }
                    Bundle params = new Bundle();
                    // A missing server token is sent as an empty string.
                    params.putString("server_token", SyvetorApplication.SERVER_TOKEN != null ? SyvetorApplication.SERVER_TOKEN : "");
                    params.putString("server_name", deviceName);
                    params.putString("user", PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("clientUUID", ""));
                    SyvetorApplication.fbAppEventsLogger.logEvent("connection_established", params);
                }

                SyvetorApplication.CURRENT_DEVICE = dev;
                return "OK";

            } catch (Exception e) {
                        return null;
            }
        }

        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so the delegate may touch views.
            delegate.processFinish(result);
        }
    }

    /**
     * Callback from LoadDeviceDescTask to searchMS; output is the task's String result.
     */
    private interface AsyncResponse {
        void processFinish(Object output);
    }


    public void startMediaBrowser(){
      Log.d("Syvetor StartBrowse"," STARTING MEDIA BROWSER...");
      loadLibraries();
    }


    /**
     * Holds the containers in the order the reply lists them.
     */
    private static class MediaContainerList{
        List<MediaContainer<Directory>> mediaContainers;

        private MediaContainerList(List<MediaContainer<Directory>> mediaContainers){
            this.mediaContainers = mediaContainers;
        }
    }

    /**
     * Deserializes every top-level member's value as MediaContainer<Directory> and drops the keys,
     * keeping the JSON object's entry order. A reply that is not an object throws from
     * getAsJsonObject.
     */
    private static class MediaContainerListDeserializer implements JsonDeserializer<MediaContainerList>{
        @Override
        public MediaContainerList deserialize(JsonElement json,Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();

            List<MediaContainer<Directory>> containers = new ArrayList<>();

            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet())
            {
               Type containerType = new TypeToken<MediaContainer<Directory>>() {}.getType();

               MediaContainer container = context.deserialize(entry.getValue(), containerType);

               containers.add(container);

            }
            return new MediaContainerList(containers);
    }
    }

}
