/*
 * Lists live channels and starts their playback. When the view is created it shows a blocking
 * progress dialog and queues a LoadChannelsJob; the LoadChannelsEvent that comes back is turned
 * into ChannelCardView cards in a CardArrayAdapter. Tapping a card queues a PreparePlaybackJob
 * with that card's adapter position. The resulting PreparePlaybackEvent either opens
 * PlayerActivity for the card at that position or shows a dialog for the failure status. The
 * fragment stays on the EventBus from onCreate to onDestroy, and the isVisible flag, set in
 * onResume and cleared in onPause, decides whether playback events are acted on.
 */
package com.syvetor.mizplayer.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.birbit.android.jobqueue.Params;
import com.syvetor.mizplayer.MainNavigationActivity;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.SyvetorJobManager;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.events.LoadChannelsEvent;
import com.syvetor.mizplayer.events.PreparePlaybackEvent;
import com.syvetor.mizplayer.jobs.LoadChannelsJob;
import com.syvetor.mizplayer.jobs.PreparePlaybackJob;
import com.syvetor.mizplayer.media.MediaObject;
import com.syvetor.mizplayer.player.PlayerActivity;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardArrayAdapter;
import it.gmariotti.cardslib.library.view.CardListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelsFragment extends Fragment{

    /**
     * Status label looked up in the activity's hierarchy. It is made visible when the load returns
     * no channels or when the list view was not found.
     */
    TextView noChannelStatusText;

    /**
     * Recreated in each onViewCreated, so it starts empty for every new view. Its positions are
     * what the click handler sends to the playback job and what startMediaAction reads back.
     */
    CardArrayAdapter channelCardArrayAdapter;
    CardListView channelListView;

    /**
     * Language code read once in onCreate and reapplied in onResume, so a retained instance keeps
     * the language it started with.
     */
    String lang;

    /**
     * Created in onCreateView and only shown or dismissed through showProgress.
     */
    ProgressDialog mProgressDialog;
    AlertDialog.Builder builder;
    /**
     * True between onResume and onPause; startMediaAction ignores events while it is false.
     */
    boolean isVisible;

    public ChannelsFragment(){

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to ar when the language_list preference has never been set.
        lang = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("language_list", "ar");
        SyvetorApplication.updateLanguage(getContext(), lang);
        // A retained instance survives configuration changes, so onCreate and onDestroy run once
        // per instance rather than once per rotation, and so do the bus registration and
        // unregistration.
        setRetainInstance(true);
        // Registered for the fragment's whole life, so a channel load that ends before the first
        // start or while the screen is covered still reaches it.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
            Log.d("Syvetor EVENT", "REGISTER CREATE");
        }
    }


    /**
     * The flag set here gates the playback event handler, so those events arriving while paused are
     * dropped.
     */
    public void onResume(){
        super.onResume();
        // Reapplies the stored language each time the fragment returns, then marks the more item
        // in the host's bottom navigation. The cast requires the host activity to be
        // MainNavigationActivity.
        SyvetorApplication.updateLanguage(getContext(), lang);
        isVisible = true;

        ((MainNavigationActivity) getActivity()).setBottomNavigationSelectedMenuItem(R.id.nav_bottom_more);



    }



    public void onPause(){
        isVisible = false;
        // Only logs; the bus registration is dropped in onDestroy, so a paused fragment still
        // receives events.
        if(EventBus.getDefault().isRegistered(this)){
            Log.d("Syvetor EVENT", "UNREGISTER PAUSE");
        }
        super.onPause();
    }

    /**
     * Like onPause, this only logs while registered; leaving the bus waits for onDestroy.
     */
    public void onStop(){
        if(EventBus.getDefault().isRegistered(this)){
            Log.d("Syvetor EVENT", "UNREGISTER STOP");
        }
        super.onStop();
    }

    /**
     * The only place the fragment leaves the bus, pairing the registration made in onCreate.
     */
    public void onDestroy(){
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
            Log.d("Syvetor EVENT", "UNREGISTER DESTROY");
        }
        super.onDestroy();
    }

    /**
     * Sets the activity toolbar title and builds the progress dialog before inflating the layout,
     * so showProgress already has a dialog when onViewCreated runs.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle(getString(R.string.action_live));


        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getString(R.string.text_please_wait));
        try {
            // On each show the listener finds the platform progress view by id and tints its
            // indeterminate drawable with the accent color.
            mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    ProgressBar pb = (ProgressBar) mProgressDialog.findViewById(android.R.id.progress);
                    Drawable iconProgressBar = pb.getIndeterminateDrawable();
                    iconProgressBar.setColorFilter(getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        // Back presses and outside taps cannot close it, so it stays up until showProgress(false)
        // runs when the load or prepare event arrives.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        return inflater.inflate(R.layout.fragment_channels, container, false);
    }


    /**
     * Binds an empty adapter to the list, shows the progress dialog, then queues the channel load
     * in the background with priority 5000 and the single id LOAD_CHANNEL, so the job queue keeps
     * at most one such load pending. Views are found through the activity rather than the inflated
     * view, so they must already be in the activity's hierarchy.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        noChannelStatusText = (TextView) getActivity().findViewById(R.id.channel_status_textview);

        channelCardArrayAdapter = new CardArrayAdapter(getActivity(), new ArrayList<Card>());
        channelListView = (CardListView) getActivity().findViewById(R.id.channel_list);
        // When the list view is missing, the adapter is still built and later filled, but nothing
        // displays it.
        if(channelListView!=null){
            channelListView.setAdapter(channelCardArrayAdapter);
        }


        // Shown until the load event arrives.
        showProgress(true);

        //Async load list of channels
        SyvetorJobManager.getGeneralJobInstance(getContext()).addJobInBackground(new LoadChannelsJob(new Params(5000).setSingleId("LOAD_CHANNEL")));

    }


    /**
     * Runs on the main thread in posting order. The fragment stays registered while it has no
     * view, so a null getView() drops the event before any view is touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onLoadChannelsEventReceived(LoadChannelsEvent event) {
        //only proceed if fragment has its view
        if (getView() == null) {
            return;
        }
        // Hidden first; only the empty-list and missing-list branches below show it again.
        noChannelStatusText.setVisibility(View.INVISIBLE);
        if(!event.getMediaObjectList().isEmpty()){

            ArrayList<Card> channelCardArray = new ArrayList<>();
            //populate the list
            for(MediaObject item : event.getMediaObjectList()){

                Log.d("Syvetor Channel","NAME:"+item.getTitle());
                Log.d("Syvetor Channel","KEY:"+item.getId());

                ChannelCardView channelView = new ChannelCardView(getActivity());
                // Fields are assigned directly because ChannelCardView's setTitle and setInfo only
                // store values once the inner views have been bound.
                channelView.channelInfo = item.getSummary();

                channelView.channelTitle = item.getTitle();
                channelView.channelKey = item.getKey();
                channelView.setId(String.valueOf(item.getId()));
                if(!item.getFanArt().isEmpty()){
                    channelView.thumbUri = "http://"+ SyvetorApplication.CURRENT_DEVICE.getHost()+":3030/media"+ item.getFanArt();
                }
                Log.d("Syvetor Channel","http://"+ SyvetorApplication.CURRENT_DEVICE.getHost()+":3030/media"+ item.getFanArt());
                channelView.setOnClickListener(new Card.OnCardClickListener() {
                    @Override
                    public void onClick(Card card, View view) {

                        showProgress(true);
                        // Position of the tapped card in the adapter. It goes to
                        // PreparePlaybackJob along with 2 and 0L, and the job uses priority 1000
                        // and singleInstanceBy PREPARE_PLAYBACK_JOB, so repeated taps do not queue
                        // parallel prepares.
                        int position = channelCardArrayAdapter.getPosition(card);

                        //Async call to prepare playback
                        SyvetorJobManager.getGeneralJobInstance(getActivity()).addJobInBackground(new PreparePlaybackJob(new Params(1000).singleInstanceBy("PREPARE_PLAYBACK_JOB"), 2, position, 0L));

                    }
                });

                channelCardArray.add(channelView);
            }
            // Cards are appended to whatever the adapter already holds. It is empty only for the
            // first load after the view was created.
            channelCardArrayAdapter.addAll(channelCardArray);

            if(channelListView!=null){
                channelListView.setAdapter(channelCardArrayAdapter);
                noChannelStatusText.setVisibility(View.INVISIBLE);

            }else{
                noChannelStatusText.setVisibility(View.VISIBLE);

            }
            channelCardArrayAdapter.notifyDataSetChanged();
        }
        else{

            // An empty channel list shows the status text instead of cards.
            noChannelStatusText.setVisibility(View.VISIBLE);

        }
        // Closes the dialog shown in onViewCreated on both paths, whether or not cards were added.
        showProgress(false);

    }


    /**
     * Handles the outcome of a prepare request started by a card tap. Status 0 opens the player;
     * any other status closes the progress dialog and shows an alert whose message and buttons
     * depend on the status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startMediaAction(PreparePlaybackEvent event) {

        //only proceed if fragment is on top of the view stack
        if (!isVisible) {
            return;
        }



        Log.d("Syvetor EventReceive", "TIMELINE FRAGMENT " + event.getStatus());


        if (event.getStatus() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            showProgress(false);

            builder.setCancelable(true);
            builder.setTitle(getString(R.string.text_pardon));

            // Status mapping: 1 is max sessions, 2 or 3 service disabled, 5 download not allowed,
            // 4 no card with recharge and later buttons, and 7 login required. 6 and all other
            // values fall through to a generic error.
            if (event.getStatus() == 1) {
                builder.setMessage(getString(R.string.text_max_sessions_reached));
                Log.d("Syvetor Prepare", "MAX SESSIONS");
            } else if (event.getStatus() == 2 || event.getStatus() == 3) {
                builder.setMessage(getString(R.string.text_service_disabled));
                Log.d("Syvetor Prepare", "DISABLED");
            } else if (event.getStatus() == 5) {
                //DOWNLOAD NOT ALLOWED
                builder.setMessage(getString(R.string.text_download_not_allowed));
                Log.d("Syvetor Prepare", "DOWNLOAD NOT ALLOWED");
            } else if (event.getStatus() == 4) {
                // Recharge relaunches MainNavigationActivity with the fragment extra PAYMENT;
                // later only closes the dialog.
                builder.setMessage(getString(R.string.txt_no_card));

                builder.setPositiveButton(R.string.text_recharge, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //Open the payment screen
                        Intent launchIntent = new Intent(getActivity(), MainNavigationActivity.class);
                        launchIntent.putExtra("fragment", "PAYMENT");
                        startActivity(launchIntent);
                    }
                });

                builder.setNegativeButton(R.string.pref_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                Log.d("Syvetor Prepare", "NO CREDIT");
            } else if (event.getStatus() == 7) {

                // With credit available, the positive button switches the active card to the
                // cached one. Without credit it offers recharge, as status 4 does.
                if(event.hasCredit()){
                    builder.setMessage(getString(R.string.txt_requires_login_has_credit));

                    builder.setPositiveButton(R.string.text_use_credit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Each of the three values is copied from its cached preference key to
                            // its active key, falling back to an empty string or 0 when nothing is
                            // cached. The server's default account is then cleared when server
                            // info exists.
                            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            defaultPrefs.edit().putString(SyvetorApplication.getCardUUI(), defaultPrefs.getString(SyvetorApplication.getCachedCardUUI(), "")).apply();
                            defaultPrefs.edit().putInt(SyvetorApplication.getCardCredit(), defaultPrefs.getInt(SyvetorApplication.getCachedCardCredit(), 0)).apply();
                            defaultPrefs.edit().putInt(SyvetorApplication.getCardType(), defaultPrefs.getInt(SyvetorApplication.getCachedCardType(), 0)).apply();

                            if(SyvetorApplication.SERVER_INFO!=null){
                                SyvetorApplication.SERVER_INFO.setDefaultAccount("");
                            }

                            // Asks about automatic credit use only when the preference exists and
                            // is false, so a never-set preference gets no question. Answering yes
                            // stores true, which stops the question from appearing again.
                            if (defaultPrefs.contains("pref_auto_use_credit") && !defaultPrefs.getBoolean("pref_auto_use_credit", false)){

                                AlertDialog.Builder creditAutoDialog = new AlertDialog.Builder(getActivity());
                                creditAutoDialog.setMessage(getString(R.string.text_auto_use_credit));
                                creditAutoDialog.setPositiveButton(R.string.pref_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        defaultPrefs.edit().putBoolean("pref_auto_use_credit", true).apply();
                                    }
                                });

                                creditAutoDialog.setNegativeButton(R.string.pref_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });

                                creditAutoDialog.create().show();


                            }


                        }
                    });


                }else{
                    builder.setMessage(getString(R.string.txt_requires_login));

                    builder.setPositiveButton(R.string.text_recharge, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //Open the payment screen
                            Intent launchIntent = new Intent(getActivity(), MainNavigationActivity.class);
                            launchIntent.putExtra("fragment", "PAYMENT");
                            startActivity(launchIntent);
                        }
                    });

                }


                // The network login button is added only when the event carries a non-empty meta
                // string, which is then opened as a URI with ACTION_VIEW.
                if(!event.getMeta().isEmpty()){
                    builder.setNegativeButton(R.string.text_network_login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(event.getMeta()!=null && !event.getMeta().isEmpty()){
                                Intent claimIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(event.getMeta()));
                                startActivity(claimIntent);
                            }

                        }
                    });

                }


                // Neutral later button, so status 7 can show up to three buttons: the positive
                // one, network login and later.
                builder.setNeutralButton(R.string.pref_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });



                Log.d("Syvetor Prepare", "NO CREDIT");
            } else {
                // Action type 2 gets the playback error text; any other type gets the download
                // error text.
                builder.setMessage(getString(event.getActionType() == 2 ? R.string.text_prepare_playback_error : R.string.text_prepare_download_error));
                Log.d("Syvetor Prepare", "ERROR");

            }


            // Statuses 4 and 7 already set their own positive button, so OK is added only for the
            // others. Status 6 is excluded as well and so gets no OK button.
            if (event.getStatus() != 6 && event.getStatus() != 4 && event.getStatus() != 7) {
                builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {


                    }
                });

            }
            AlertDialog alert = builder.create();
            alert.show();
            // The negative button is hidden for every status except 4, 7 and 6. getButton is
            // called after show() because the dialog's buttons are only available once it is
            // shown.
            if (event.getStatus() != 4 && event.getStatus() != 7 && event.getStatus() != 6) {
                alert.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
            }


        } else {
            showProgress(false);

            Intent playIntent = new Intent(getActivity(), PlayerActivity.class);
            // event.getId() is read as an adapter position, the same kind of value the click
            // handler sent to the job. The card found there supplies the key, title and thumbnail
            // for the player.
            ChannelCardView latestCard = (ChannelCardView) channelCardArrayAdapter.getItem(event.getId());

            String key = latestCard.channelKey;
            String title = latestCard.channelTitle;
            String poster = latestCard.thumbUri;
            Log.d("Syvetor Channel", "START CHANNEL WITH ID: " + latestCard.getId());

            playIntent.setData(Uri.parse("http://" + SyvetorApplication.CURRENT_DEVICE.getHost() + ":3030" + key));
            playIntent.putExtra("uri_list", new String[]{"http://" + SyvetorApplication.CURRENT_DEVICE.getHost() + ":3030" + key});

            // The extras describe a live item: zero duration and resume position, an empty
            // subtitle map and a single bitrate entry of 0.
            playIntent.setAction("com.syvetor.mizplayer.player.action.VIEW_LIST");
            playIntent.putExtra("HOST", SyvetorApplication.CURRENT_DEVICE.getHost());
            playIntent.putExtra("KEY", String.valueOf(latestCard.getId()));
            playIntent.putExtra("GUID", key);
            playIntent.putExtra("TYPE", "live");
            playIntent.putExtra("TITLE", title);
            playIntent.putExtra("DURATION", 0L);
            playIntent.putExtra("subtitle_list", new HashMap<>());
            playIntent.putExtra("BITRATE_LIST", new Integer[]{0});
            playIntent.putExtra("RESUME", 0L);
            SyvetorApplication.objectCacheManager.unset("object-player-art");
            startActivity(playIntent);

        }

    }


    /**
     * Always dismisses first, so repeated show(true) calls leave one dialog up instead of
     * stacking. Any exception from dismiss or show is swallowed, and the call then does nothing
     * further.
     */
    private void showProgress(boolean show) {
        try{
            mProgressDialog.dismiss();
            if(show){
                mProgressDialog.show();
            }
        }catch (Exception e){

        }
    }


}
