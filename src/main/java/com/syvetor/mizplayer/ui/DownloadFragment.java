/*
 * Shows the stored downloads as a card list and reacts to events posted by background jobs. When
 * the view is created it shows a blocking spinner and queues a LoadDatabaseCursorJob, and the
 * LoadDatabaseCursorEvent that comes back fills the adapter and hides the spinner. A
 * PreparePlaybackEvent with status 0 and action type 1 leads to startDownload, which builds a
 * MediaObject from a cursor row and queues a DownloadJob in add mode. A confirmed
 * DeleteDownloadEvent queues the same job type in remove mode, and DownloadProgressEvent either
 * updates per-key values in the adapter or reloads the cursor. Subscribers get events only between
 * onStart and onStop, and all but the cursor handler also return early unless isVisible, which is
 * set between onResume and onPause.
 */
package com.syvetor.mizplayer.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.birbit.android.jobqueue.Params;
import com.syvetor.mizplayer.DownloadCardCursorAdapter;
import com.syvetor.mizplayer.MainNavigationActivity;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.SyvetorJobManager;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.events.CheckCreditEvent;
import com.syvetor.mizplayer.events.DeleteDownloadEvent;
import com.syvetor.mizplayer.events.DownloadProgressEvent;
import com.syvetor.mizplayer.events.LoadDatabaseCursorEvent;
import com.syvetor.mizplayer.events.PreparePlaybackEvent;
import com.syvetor.mizplayer.jobs.DownloadJob;
import com.syvetor.mizplayer.jobs.LoadDatabaseCursorJob;
import com.syvetor.mizplayer.media.MediaObject;

import it.gmariotti.cardslib.library.view.CardListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadFragment extends Fragment {

    /**
     * Builder for the dialog of the latest failed PreparePlaybackEvent; each such event replaces
     * it.
     */
    AlertDialog.Builder builder;

    DownloadCardCursorAdapter downloadCardCursorAdapter;
    CardListView downloadListView;
    /**
     * Non-cancelable spinner dialog, created in onCreateView and toggled only through
     * showProgress.
     */
    ProgressDialog mProgressDialog;
    TextView noDownloadStatusText;

    /**
     * Language code from the "language_list" preference, defaulting to "ar"; it is read once in
     * onCreate and applied again on every resume.
     */
    String lang;

    /**
     * True between onResume and onPause; handlers that raise dialogs or touch the list check it,
     * so nothing is shown while the fragment is off screen.
     */
    boolean isVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lang = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("language_list", "ar");
        SyvetorApplication.updateLanguage(getContext(), lang);
        // Keeps this instance across configuration changes, so onCreate and its language read run
        // once per instance while the view callbacks run again for each new view.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored language is applied here as well as in onCreate, because a retained instance
        // skips onCreate when the activity is recreated.
        SyvetorApplication.updateLanguage(getContext(), lang);
        isVisible = true;
        ((MainNavigationActivity) getActivity()).setBottomNavigationSelectedMenuItem(R.id.nav_bottom_more);
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause so later events stop raising dialogs; the EventBus
        // registration stays until onStop.
        isVisible = false;
        if (EventBus.getDefault().isRegistered(this)) {
            Log.d("Syvetor EVENT", "UNREGISTER PAUSE");
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber registers twice, so the check guards repeated
        // onStart calls; onStop holds the matching unregister.
        if ( ! EventBus.getDefault().isRegistered(this) )
        {
            EventBus.getDefault().register( this );
            Log.d("Syvetor EVENT", "REGISTER START");
        }
    }

    @Override
    public void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
            Log.d("Syvetor EVENT", "UNREGISTER STOP");
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            Log.d("Syvetor EVENT", "UNREGISTER DESTROY");
        }
        super.onDestroy();
    }

    /**
     * Sets the toolbar title and builds the spinner dialog before inflating fragment_download.
     */
    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle(getString(R.string.action_downloads));

        // Rebuilt with each view, since getContext() returns the current host of this retained
        // fragment.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getString(R.string.text_please_wait));
        try {
            mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface di) {
                    // The dialog's progress view exists only once the dialog is shown, so the
                    // accent tint is applied in the show listener.
                    ProgressBar mProgressBar = (ProgressBar) mProgressDialog.findViewById(android.R.id.progress);
                    mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorAccent),
                            PorterDuff.Mode.SRC_IN);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Neither back nor an outside touch dismisses it; only showProgress(false) does.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        return inflater.inflate(R.layout.fragment_download, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noDownloadStatusText = (TextView) getActivity().findViewById(R.id.download_status_textview);
        // A fresh adapter with no cursor yet; startDownload depends on the cursor that
        // onLoadDatabaseCursorEvent sets later.
        downloadCardCursorAdapter = new DownloadCardCursorAdapter(getActivity());

        downloadListView = (CardListView) getActivity().findViewById(R.id.download_list);
        ViewCompat.setNestedScrollingEnabled(downloadListView, true);

        // The spinner stays up until onLoadDatabaseCursorEvent answers this job.
        showProgress(true);
        // Priority 5000 with single id LOAD_CURSOR, so repeated requests collapse into one waiting
        // job, and the 500 ms delay starts the query shortly after the view appears.
        SyvetorJobManager.getGeneralJobInstance(getContext()).addJobInBackground(new LoadDatabaseCursorJob(new Params(5000)
                .setSingleId("LOAD_CURSOR")
                .setDelayMs(500)));
    }

    /**
     * Delivered on the main thread because it touches views; unlike the other handlers it also
     * runs while paused, as long as the fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadDatabaseCursorEvent(LoadDatabaseCursorEvent loadDatabaseCursorEvent) {
        // A null cursor is treated like an empty list: the empty-state text shows, the spinner
        // closes, and the adapter keeps its previous rows.
        if (loadDatabaseCursorEvent.getCursor() == null) {
            noDownloadStatusText.setVisibility(View.VISIBLE);
            showProgress(false);
            return;
        }
        // changeCursor swaps in the new rows; the adapter is then reattached and redrawn.
        downloadCardCursorAdapter.changeCursor(loadDatabaseCursorEvent.getCursor());

        if (downloadListView != null)
            downloadListView.setAdapter(downloadCardCursorAdapter);

        downloadCardCursorAdapter.notifyDataSetChanged();

        // The empty-state text shows only when the list has zero rows and is hidden otherwise.
        if (noDownloadStatusText != null && downloadListView.getCount() == 0)
            noDownloadStatusText.setVisibility(View.VISIBLE);
        else
            noDownloadStatusText.setVisibility(View.GONE);

        showProgress(false);
    }

    /**
     * Always dismisses first, so show(true) never stacks a second display; any exception from the
     * dialog calls is ignored.
     */
    private void showProgress(final boolean show) {
        try {
            mProgressDialog.dismiss();
            if (show)
                mProgressDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread even when the event is posted from it, so
     * this runs after the poster's current work finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onPreparePlaybackEventReceived(final PreparePlaybackEvent preparePlaybackEvent) {
        // Action type 2 is never handled here; other types are logged before the visibility check.
        if(preparePlaybackEvent.getActionType() == 2)
            return;

        Log.d("Syvetor EventReceive", "DOWNLOAD FRAGMENT " + preparePlaybackEvent.getActionType());

        // Ignored while paused, so a hidden fragment neither shows dialogs nor starts downloads.
        if (!isVisible)
            return;
        Log.d("Syvetor EventReceive", "DOWNLOAD FRAGMENT " + preparePlaybackEvent.getStatus());

        // A nonzero status means failure and builds a titled, non-cancelable dialog; status 0 is
        // success.
        if (preparePlaybackEvent.getStatus() != 0) {
            builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.text_pardon));

            // Status codes map to messages: 1 max sessions, 2 and 3 service disabled, 5 download
            // not allowed, 4 no card, 7 login required; any other nonzero code gets the generic
            // error text.
            switch (preparePlaybackEvent.getStatus()) {
                case 1: {
                    builder.setMessage(getString(R.string.text_max_sessions_reached));
                    break;
                }
                case 2:
                case 3: {
                    builder.setMessage(getString(R.string.text_service_disabled));
                    break;
                }
                case 5: {
                    builder.setMessage(getString(R.string.text_download_not_allowed));
                    break;
                }
                case 4: {
                    builder.setMessage(getString(R.string.txt_no_card));
                    // Recharge reopens MainNavigationActivity with the extra fragment=PAYMENT.
                    builder.setPositiveButton(R.string.text_recharge,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int which) {
                                    Intent navigationIntent = new Intent(getContext(),
                                            MainNavigationActivity.class);
                                    navigationIntent.putExtra("fragment", "PAYMENT");
                                    startActivity(navigationIntent);
                                }
                            });
                    builder.setNegativeButton(R.string.pref_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    });
                    Log.d("Syvetor Prepare", "NO CREDIT");
                    break;
                }
                case 7: {
                    // With credit, the positive button switches to the stored card; without it,
                    // the button offers a recharge as in case 4.
                    if (preparePlaybackEvent.hasCredit()) {
                        builder.setMessage(getString(R.string.txt_requires_login_has_credit));
                        builder.setPositiveButton(R.string.text_use_credit, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int which) {
                                    // Copies the cached card UUID, credit and type into the active
                                    // keys, using "" and 0 when a cached value is missing, then
                                    // clears the server info's default account.
                                    final SharedPreferences sp =
                                            PreferenceManager.getDefaultSharedPreferences(getContext());
                                    sp.edit().putString(SyvetorApplication.getCardUUI(),
                                            sp.getString(SyvetorApplication.getCachedCardUUI(), "")).apply();
                                    sp.edit().putInt(SyvetorApplication.getCardCredit(),
                                            sp.getInt(SyvetorApplication.getCachedCardCredit(), 0)).apply();
                                    sp.edit().putInt(SyvetorApplication.getCardType(),
                                            sp.getInt(SyvetorApplication.getCachedCardType(), 0)).apply();
                                    if(SyvetorApplication.SERVER_INFO != null)
                                        SyvetorApplication.SERVER_INFO.setDefaultAccount("");

                                    // The follow-up prompt appears only when pref_auto_use_credit
                                    // exists and is false, so a missing key means no prompt; Yes
                                    // stores true.
                                    if (sp.contains("pref_auto_use_credit") &&
                                            !sp.getBoolean("pref_auto_use_credit", false)) {

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(getString(R.string.text_auto_use_credit));
                                        builder.setPositiveButton(R.string.pref_yes,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        sp.edit().putBoolean("pref_auto_use_credit", true).apply();
                                                    }
                                                });

                                        builder.setNegativeButton(R.string.pref_no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // do nothing
                                            }
                                        });
                                        AlertDialog dialog1 = builder.create();
                                        dialog1.show();
                                    }
                                }
                        });
                    } else {
                        builder.setMessage(getString(R.string.txt_requires_login));
                        builder.setPositiveButton(R.string.text_recharge,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int which) {
                                        Intent navigationIntent = new Intent(getActivity(),
                                                MainNavigationActivity.class);
                                        navigationIntent.putExtra("fragment", "PAYMENT");
                                        startActivity(navigationIntent);
                                    }
                                });
                    }
                    // A non-empty meta is treated as a URL, and the negative button opens it with
                    // ACTION_VIEW.
                    if(!preparePlaybackEvent.getMeta().isEmpty()) {
                        builder.setNegativeButton(R.string.text_network_login, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // launch browser
                                if(preparePlaybackEvent.getMeta() != null &&
                                        !preparePlaybackEvent.getMeta().isEmpty()) {
                                    Intent mibrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(preparePlaybackEvent.getMeta()));
                                    startActivity(mibrowser);
                                }
                            }
                        });
                    }
                    // Later is the neutral button here because the negative slot may hold the
                    // network login button.
                    builder.setNeutralButton(R.string.pref_later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    });
                    Log.d("Syvetor Prepare", "NO CREDIT");
                    break;
                }

                default: {
                    builder.setMessage(getString((preparePlaybackEvent.getActionType() == 2) ?
                            R.string.text_prepare_playback_error :
                            R.string.text_prepare_download_error));
                }
            }
            // Statuses other than 4 and 7 have no custom buttons, so a plain OK is added.
            if (preparePlaybackEvent.getStatus() != 4 &&
                    preparePlaybackEvent.getStatus() != 7) {
                builder.setPositiveButton(R.string.text_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                            }
                        });
            }
            AlertDialog dialog = builder.create();
            dialog.show();
            // getButton is called after show because the dialog creates its buttons when it is
            // shown.
            if (preparePlaybackEvent.getStatus() != 4 &&
                    preparePlaybackEvent.getStatus() != 7) {
                Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btnNegative.setVisibility(View.GONE);
            }
        }
        else {
            // On success only action type 1 acts, and the event's id is used as the cursor row
            // position.
            if (preparePlaybackEvent.getActionType() == 1) {
                startDownload(preparePlaybackEvent.getId());
            }
        }

    }



    /**
     * Requires the adapter to hold a cursor set by onLoadDatabaseCursorEvent, with cursorPosition
     * a row in it. Reads that row's columns by name into a MediaObject, so the column names must
     * match the loaded query.
     */
    public void startDownload(int cursorPosition) {
        Cursor cursor = downloadCardCursorAdapter.getCursor();
        cursor.moveToPosition(cursorPosition);
        MediaObject metadata = new MediaObject();

        metadata.setDuration(cursor.getLong(cursor.
                getColumnIndex("duration")));
        metadata.setSize(cursor.getLong(cursor.
                getColumnIndex("size")));
        metadata.setRating(cursor.getDouble(cursor.
                getColumnIndex("rating")));
        metadata.setType(cursor.getString(cursor.
                getColumnIndex("type")));
        metadata.setGuid(cursor.getString(cursor.
                getColumnIndex("guid")));
        metadata.setKey(cursor.getString(cursor.
                getColumnIndex("media_key")));
        metadata.setFanPoster(cursor.getString(cursor.
                getColumnIndex("fanPoster")));
        metadata.setFanArt(cursor.getString(cursor.
                getColumnIndex("fanArt")));
        metadata.setTitle(cursor.getString(cursor.
                getColumnIndex("title")));
        metadata.setYear(cursor.getString(cursor.
                getColumnIndex("year")));
        metadata.setBitrate(cursor.getInt(cursor.
                getColumnIndex("bitrate")));
        // Viewing state starts blank: group NO_GROUP, zero views and a zero offset.
        metadata.setViewGroup("NO_GROUP");
        metadata.setViewCount(0);
        metadata.setViewOffset(0L);
        metadata.setSummary(cursor.getString(cursor.
                getColumnIndex("summary")));

        // The row's "key" gives a single instance and a tag per item, so the same item cannot be
        // queued twice. The shared group "DOWNLOAD_JOB" makes downloads and deletes run one at a
        // time. ADD_DOWNLOAD here and REMOVE_DOWNLOAD in the delete path select the job's mode.
        SyvetorJobManager.getDownloadJobInstance(getContext()).addJobInBackground(
                new DownloadJob(new Params(500)
                .setGroupId("DOWNLOAD_JOB")
                .singleInstanceBy(cursor.getString(cursor.getColumnIndex("key")))
                .addTags(cursor.getString(cursor.getColumnIndex("key")), "DOWNLOAD"),
                            cursor.getString(cursor.getColumnIndex("url")),
                            cursor.getString(cursor.getColumnIndex("sub")),
                            null, metadata, DownloadJob.ADD_DOWNLOAD,
                            cursor.getInt(cursor.getColumnIndex("_id"))));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteDownloadEvent(final DeleteDownloadEvent deleteDownloadEvent) {

        if(!isVisible)
            return;

        android.support.v7.app.AlertDialog.Builder builder;

        builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        // Cancelable, so back or an outside tap dismisses it just as No does.
        builder.setCancelable(true);
        // The media title fills the format argument of confirm_delete.
        builder.setMessage(String.format(getString(R.string.confirm_delete),
               deleteDownloadEvent.getMediaObject().getTitle()));
        builder.setPositiveButton(R.string.pref_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion reuses DownloadJob with REMOVE_DOWNLOAD and a higher priority (2000
                // against 500), inside the same serial group.
                SyvetorJobManager.getDownloadJobInstance(getContext())
                        .addJobInBackground(new DownloadJob(new Params(2000)
                        .setGroupId("DOWNLOAD_JOB"),deleteDownloadEvent.getUrl(),
                        deleteDownloadEvent.getSub(),null, deleteDownloadEvent.getMediaObject(),
                                DownloadJob.REMOVE_DOWNLOAD, deleteDownloadEvent.getId()));

            }
        });
        builder.setNegativeButton(R.string.pref_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckCreditEvent(final CheckCreditEvent checkCreditEvent) {
        if(!isVisible)
            return;

        int status = checkCreditEvent.getStatus();
        Log.d("Syvetor Check", "RECEIVED CHECK CREDIT EVENT " + status);

        // Statuses 200 and 400 pass silently; any other code stops the download data source and
        // shows the event's own title and message.
        if(status != 200 &&
                status != 400) {
            SyvetorApplication.getInstance().killDownloadDataSource();
            AlertDialog.Builder builder = new AlertDialog.Builder (getActivity());
            builder.setCancelable(true);
            builder.setTitle(checkCreditEvent.getTitle());
            builder.setMessage(checkCreditEvent.getMessage());
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // Only a positive button is set, so the negative one is kept hidden.
            Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            btnNegative.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the main thread whichever thread posts the event, since it touches the adapter and
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadProgressEvent downloadProgressEvent) {
        // Skipped while paused or before onViewCreated has made the adapter.
        if(!isVisible)
            return;

        if(downloadCardCursorAdapter == null)
            return;

        if(downloadProgressEvent.isNotify())
            return;

        // Each value is stored in the adapter under the event's key, so the next redraw shows the
        // latest bandwidth, status, cached bytes and percentage for that item.
        downloadCardCursorAdapter.setBandwidthInfo(downloadProgressEvent.getKey(),
                downloadProgressEvent.getBandwidthInfo());
        downloadCardCursorAdapter.setStatusInfo(downloadProgressEvent.getKey(),
                downloadProgressEvent.getStatus());
        downloadCardCursorAdapter.setCacheInfo(downloadProgressEvent.getKey(),
                downloadProgressEvent.getCachedBytes());
        downloadCardCursorAdapter.setProgressInfo(downloadProgressEvent.getKey(),
                downloadProgressEvent.getPercentage());

        // these statuses change the stored list, so the cursor is reloaded
        if(downloadProgressEvent.getStatus() == DownloadJob.DOWNLOAD_STATUS_DELETED ||
                downloadProgressEvent.getStatus() == DownloadJob.DOWNLOAD_STATUS_PENDING ||
                downloadProgressEvent.getStatus() == DownloadJob.DOWNLOAD_STATUS_PREPARING) {
            // The single id LOAD_CURSOR merges rapid status changes into one waiting reload, and
            // this reload has no start delay, unlike the first one.
            SyvetorJobManager.getGeneralJobInstance(getContext()).addJobInBackground(
                    new LoadDatabaseCursorJob(new Params(5000)
                            .setSingleId("LOAD_CURSOR")));
        }
        else {

            // Other statuses only redraw with the stored values and refresh the empty-state text.
            downloadCardCursorAdapter.notifyDataSetChanged();

            if (noDownloadStatusText != null && downloadListView.getCount() == 0)
                noDownloadStatusText.setVisibility(View.VISIBLE);
            else
                noDownloadStatusText.setVisibility(View.GONE);

        }

    }

}
