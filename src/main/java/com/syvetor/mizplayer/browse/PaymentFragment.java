/*
 * Lets the user enter a card code and recharge credit against the currently connected device.
 * Pressing the button with a non-empty code hides the keyboard, shows a modal progress dialog and
 * sends the code. The reply callback dismisses the progress and then either stores the new card
 * and credit in shared preferences and notifies MainNavigationActivity, or explains the failure.
 * One AlertDialog, built in onViewCreated, is reused for every outcome, with its title and message
 * replaced each time. The host must be a MainNavigationActivity, since onResume and the success
 * path cast to it.
 */
package com.syvetor.mizplayer.browse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.facebook.appevents.AppEventsConstants;
import com.syvetor.mizplayer.MainNavigationActivity;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.R;

public class PaymentFragment extends Fragment {
    Button rechargeButton;
    EditText cardNumber;
    /**
     * Holds the default preferences, and editor is one editor kept for the new card values and
     * written with commit.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    AlertDialog.Builder builder;
    AlertDialog alert;
    ProgressDialog mProgressDialog;

    /**
     * Set when a recharge succeeds and never cleared in this class, so from then on the alert's OK
     * button acts.
     */
    boolean isRecharged = false;

    public PaymentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();


        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle(getString(R.string.action_payment));

        rechargeButton = (Button) view.findViewById(R.id.recharge_button);
        cardNumber = (EditText) view.findViewById(R.id.card_number_edit_text);

        builder = new AlertDialog.Builder(getActivity());
        mProgressDialog = new ProgressDialog(getActivity());

        try {
            // The spinner is looked up in onShow, once the dialog's content exists, and a failure
            // here only loses the tint.
            mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    ProgressBar progressBar = (ProgressBar) mProgressDialog.findViewById(android.R.id.progress);
                    progressBar.getIndeterminateDrawable().setColorFilter(
                            getResources().getColor(R.color.colorAccent), PorterDuff.Mode.SRC_IN);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        mProgressDialog.setMessage(getString(R.string.text_loading));
        // Neither back nor an outside touch closes the progress dialog; only showProgress(false)
        // does.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        builder.setCancelable(false);
        builder.setTitle(R.string.text_no_credit);
        builder.setMessage(R.string.credit_expired);
        // After a failure, OK only dismisses the alert. After a success, it goes back when the
        // activity was started with a "fragment" extra, and otherwise recreates the activity.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isRecharged) {

                    if (getActivity().getIntent().getExtras() != null && getActivity().getIntent().getExtras().containsKey("fragment")) {
                        getActivity().onBackPressed();
                    } else {

                        getActivity().recreate();
                    }


                }
            }
        });


        alert = builder.create();


        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty code does nothing: no request is sent and no progress is shown.
                if (cardNumber.getText().length() > 0) {

                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    showProgress(true);
                    rechargeCard();
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        ((MainNavigationActivity) getActivity()).setBottomNavigationSelectedMenuItem(R.id.nav_bottom_more);
    }

    /**
     * Sends the entered card code and handles the reply. Every path here dismisses the progress
     * that the click showed.
     */
    private void rechargeCard() {

        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {

                    // The reply bundle carries status and credit as strings. A missing status
                    // throws on equals and ends in the catch with the connection-failure message.
                    String status = msg.getData().getString("status");
                    String credit = msg.getData().getString("credit");

                    showProgress(false);

                    if (status.equals("200")) {

                        // Keep the previous card in the cache slots before replacing it
                        if (sharedPreferences.contains(SyvetorApplication.getCardType()) && sharedPreferences.getInt(SyvetorApplication.getCardType(), -1) == 1) {
                            // Only a stored card of type 1 is copied, with defaults of an empty
                            // id, zero credit and type 1. These writes use separate editors with
                            // apply, so they are queued before the new values below replace the
                            // card keys.
                            sharedPreferences.edit().putString(SyvetorApplication.getCachedCardUUI(), sharedPreferences.getString(SyvetorApplication.getCardUUI(), "")).apply();
                            sharedPreferences.edit().putInt(SyvetorApplication.getCachedCardCredit(), sharedPreferences.getInt(SyvetorApplication.getCardCredit(), 0)).apply();
                            sharedPreferences.edit().putInt(SyvetorApplication.getCachedCardType(), sharedPreferences.getInt(SyvetorApplication.getCardType(), 1)).apply();

                        }

                        editor.putString(SyvetorApplication.getCardUUI(), cardNumber.getText().toString());
                        editor.putInt(SyvetorApplication.getCardCredit(), Integer.parseInt(credit));
                        // Type 0 marks the newly entered card, so a later recharge will not copy
                        // it into the cache slots.
                        editor.putInt(SyvetorApplication.getCardType(), 0);

                        if (SyvetorApplication.SERVER_INFO != null) {
                            SyvetorApplication.SERVER_INFO.setDefaultAccount("");
                        }

                        // commit writes synchronously, so the stored card and credit are current
                        // before the alert and the host's onPaymentSuccess run.
                        editor.commit();

                        alert.setTitle(getString(R.string.text_success));



                        int credit_int = Integer.parseInt(credit);
                        // For example, credit "5" picks text_charge_success and credit "30" picks
                        // text_charge_success1. In both cases the "XX" placeholder becomes the
                        // credit text.
                        int stringId = credit_int >= 3 && credit_int <= 10 ? R.string.text_charge_success : R.string.text_charge_success1;

                        alert.setMessage(getString(stringId).replace("XX", credit));
                        isRecharged = true;
                        alert.show();

                        // Codes starting with "free" are not reported as added payment info.
                        if (!cardNumber.getText().toString().startsWith("free")) {
                            Bundle params = new Bundle();
                            params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
                            SyvetorApplication.fbAppEventsLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO, params);
                        }

                        // The field is cleared only after the check above, which still needs the
                        // entered code.
                        cardNumber.setText("");

                        ((MainNavigationActivity) getActivity()).onPaymentSuccess();


                    } else {

                        alert.setTitle(getString(R.string.text_fail));

                        // Each known status gets its own message: "403" a blocked charge, "423" a
                        // card in use, and any other value an invalid card.
                        if (status.equals("403")) {
                            alert.setMessage(getString(R.string.text_block_charge));
                        } else if (status.equals("423")) {
                            alert.setMessage(getString(R.string.text_card_in_use));
                        } else {
                            alert.setMessage(getString(R.string.text_invalid_card));
                        }


                        alert.show();

                    }
                } catch (Exception e) {
                    // Progress is dismissed before the isAdded check, so the spinner is hidden on
                    // this path too.
                    showProgress(false);
                    // A screen left before the reply has no dialog to show.
                    if (!isAdded()) {
                        return false;
                    }
                    alert.setTitle(getString(R.string.text_error));
                    alert.setMessage(getString(R.string.text_connection_fail));
                    alert.show();

                }
                return false;
            }
        };

        // Without a connected device no request is sent, and the progress shown by the click is
        // dismissed at once.
        if (SyvetorApplication.CURRENT_DEVICE == null) {

            showProgress(false);
            alert.setTitle(getString(R.string.text_error));
            alert.setMessage(getString(R.string.text_no_connection_status));
            alert.show();

        } else {

            // The body is "card" followed by the entered code, and the callback above receives the
            // reply.
            SyvetorApplication.connectionManager.request("https://" + SyvetorApplication.CURRENT_DEVICE.getHost() + ":3035/charge/?action=5",
                    "card" + cardNumber.getText().toString(),
                    null, callback);
        }

    }

    /**
     * Dismisses first so both paths start from a hidden dialog; true then shows it again and false
     * leaves it hidden.
     */
    public void showProgress(boolean isShown) {

        mProgressDialog.dismiss();

        if (isShown) {
            mProgressDialog.show();
        }

    }

}
