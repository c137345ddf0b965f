/*
 * Background job that asks the current device's host for the card's credit and posts the result as
 * a CheckCreditEvent on the default EventBus. onRun sends an HTTPS request on port 3035 with
 * identifier and IP headers, reduces the reply to a status string, then maps that status to a
 * block flag, credit, title and message. With no device, a failure event is posted without a
 * request. An exception before the post is only logged, so no event is posted then.
 */
package com.syvetor.mizplayer.jobs;

import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.component.ConnectionManager;
import com.syvetor.mizplayer.events.CheckCreditEvent;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class CheckCreditJob extends Job {
    OkHttpClient okHttpClient;
    Request request;
    Response response;
    /**
     * One event object per job, filled in by onRun; the id-taking constructor also copies the id
     * into it, while the one-argument form leaves it unset.
     */
    CheckCreditEvent checkCreditEvent;
    String id;

    public CheckCreditJob(Params params) {
        super(params);
        this.okHttpClient = ConnectionManager.getOkHttpNoSSL(1, true, 30, true, null);
        this.checkCreditEvent = new CheckCreditEvent();
    }

    public CheckCreditJob(Params params, String id) {
        super(params);
        this.id = id;
        this.okHttpClient = ConnectionManager.getOkHttpNoSSL(1, true, 30, true, null);
        this.checkCreditEvent = new CheckCreditEvent();
        this.checkCreditEvent.setId(id);
    }


    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Log.d("Syvetor Check","START CHECK CREDIT EVENT");
        // Without a current device there is no host to query, so a failure event with credit -999
        // and status 400 is posted at once and the job ends.
        if(SyvetorApplication.CURRENT_DEVICE == null) {
            checkCreditEvent.setBlockJob(true);
            checkCreditEvent.setCredit(-999);
            checkCreditEvent.setStatus(400);
            checkCreditEvent.setTitle(getApplicationContext().getResources().getString(R.string.text_fail));
            checkCreditEvent.setMessage(getApplicationContext().getResources().getString(R.string.text_connection_fail));
            EventBus.getDefault().post(checkCreditEvent);
            return;
        }
        try {

            // Preference lookups fall back to an empty string when a key is missing; the card
            // key's name comes from SyvetorApplication.getCardUUI().
            this.request = new Request.Builder()
                    .url("https://" + SyvetorApplication.CURRENT_DEVICE.getHost() +":3035" + "/check?action=2")
                    .header("X-Plex-Client-Identifier", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("clientUUID", ""))
                    .header("Card-Identifier", PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString(SyvetorApplication.getCardUUI(), ""))
                    .header("X-Forwarrded-For", ConnectionManager.getIPAddress(true))
                    .build();

            // execute() blocks on the job's thread; a network failure throws into the outer catch.
            this.response = okHttpClient.newCall(request).execute();

            int responseCode = response.code();
            String status = response.header("status");

            // Prefer the "status" header over the response code, except for 423
            if(responseCode == 401 || responseCode == 403 || responseCode == 423 || responseCode == 509) {
                // A 423 ignores the header: a 423 whose status header says "200" still yields
                // "423".
                if(responseCode == 423)
                    status = String.valueOf(responseCode);
                else
                    if(response.header("status") != null)
                        status = response.header("status");
                    else
                        status = String.valueOf(responseCode);
            } else if(responseCode == 200) {
                if(response.header("status") != null)
                    status = response.header("status");
                else
                    status = String.valueOf(responseCode);
            }
            // For codes other than 200, 401, 403, 423 and 509, the header value read above is
            // kept, and a missing header falls back to the numeric code here; for example, a 500
            // with no status header yields "500", which reaches the final else branch.
            if(status == null)
                status = String.valueOf(responseCode);

            int creditValue;
            try {
                // A missing credit header gives null, and parsing null or non-numeric text throws,
                // so the credit becomes -999.
                creditValue = Integer.parseInt(response.header("credit"));
            } catch (Exception e) {
                e.printStackTrace();
                creditValue = -999;
            }


            // Only the exact strings "200", "401", "403", "509" and "423" get their own branches;
            // every other status is reported as 400.
            if (status.equals("200")) {
                checkCreditEvent.setBlockJob(false);
                checkCreditEvent.setCredit(creditValue);
                checkCreditEvent.setStatus(Integer.parseInt(status));
                checkCreditEvent.setTitle(getApplicationContext().getResources().getString(R.string.app_name));
                // Credits from 3 to 10 inclusive pick one message and all other values pick the
                // other; in both, each "XX" is replaced by the credit, so credit 5 turns "XX" into
                // "5".
                checkCreditEvent.setMessage( (creditValue >= 3 && creditValue <= 10 ? getApplicationContext().getResources().getString(R.string.text_charge_success) : getApplicationContext().getResources().getString(R.string.text_charge_success1)).replace("XX", String.valueOf(creditValue)));
            } else if (status.equals("401")) {
                checkCreditEvent.setBlockJob(true);
                checkCreditEvent.setCredit(creditValue);
                checkCreditEvent.setStatus(Integer.parseInt(status));
                checkCreditEvent.setTitle(getApplicationContext().getResources().getString(R.string.text_fail));
                checkCreditEvent.setMessage(getApplicationContext().getResources().getString(R.string.text_invalid_card));
            } else if(status.equals("403") || status.equals("509")) {
                // Only 509 also stores 0 as the card credit preference; 403 leaves it unchanged.
                if(status.equals("509"))
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt(SyvetorApplication.getCardCredit(),0).apply();
                checkCreditEvent.setBlockJob(true);
                checkCreditEvent.setCredit(creditValue);
                checkCreditEvent.setStatus(Integer.parseInt(status));
                checkCreditEvent.setTitle(getApplicationContext().getResources().getString(R.string.text_no_credit));
                checkCreditEvent.setMessage(getApplicationContext().getResources().getString(R.string.credit_expired));
            } else if(status.equals("423")){
                checkCreditEvent.setBlockJob(true);
                checkCreditEvent.setCredit(creditValue);
                checkCreditEvent.setStatus(Integer.parseInt(status));
                checkCreditEvent.setTitle(getApplicationContext().getResources().getString(R.string.text_fail));
                checkCreditEvent.setMessage(getApplicationContext().getResources().getString(R.string.text_card_in_use));
            } else {
                checkCreditEvent.setBlockJob(true);
                checkCreditEvent.setCredit(creditValue);
                // Unknown statuses get 400, the same status the no-device case posts.
                checkCreditEvent.setStatus(400);
                checkCreditEvent.setTitle(getApplicationContext().getResources().getString(R.string.text_fail));
                checkCreditEvent.setMessage(getApplicationContext().getResources().getString(R.string.text_connection_fail));
            }

            EventBus.getDefault().post(checkCreditEvent);

        } catch (Exception e ) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        // Error durumunda tekrar calismasin
        return RetryConstraint.CANCEL;
    }
}
