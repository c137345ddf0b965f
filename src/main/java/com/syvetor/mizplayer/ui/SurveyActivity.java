/*
 * Runs a survey as a chain of dialogs: a disclaimer, location consent, permission and GPS checks,
 * one location fix, reverse geocoding, an area choice, a genre choice and a phone number, ending
 * with a queued form submission and a closing dialog. Each dialog's button opens the next one.
 * After the permission prompt or the location settings screen, onResume picks the location step up
 * again, guided by the flags disclaimerAccepted, requestLocationAccepted and isLocationLoaded.
 * Answers collect in instance fields that buildRequest turns into one URL for a PostRequestJob.
 * Addresses come from GetLocationTask, and a Wi-Fi scan receiver fills a second map that
 * processResults logs alongside them.
 */
package com.syvetor.mizplayer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.birbit.android.jobqueue.AsyncAddCallback;
import com.birbit.android.jobqueue.callback.JobManagerCallback;
import com.syvetor.mizplayer.SyvetorApplication;
import com.syvetor.mizplayer.R;
import com.syvetor.mizplayer.jobs.PostRequestJob;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SurveyActivity extends AppCompatActivity {
    /**
     * Request code attached to the location permission prompt in checkPermissions.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 200;
    private MaterialDialog progressDialog;
    private MaterialDialog.Builder progressDialogBuilder;
    private WifiManager mWifiManager;
    private JobManagerCallback jobManagerCallback;
    private TextView startSurveyTextView;
    private LocationListener mLocationListener;
    private LocationManager mLocationManager;
    private Geocoder geocoder;
    /**
     * Open networks seen while scanning, keyed by BSSID so that a network reported by several
     * scans is stored once.
     */
    private HashMap<String, ScanResult> wifiMap = new HashMap<String, ScanResult>();
    /**
     * Geocoded addresses keyed by their first address line; an empty map is what lets
     * onLocationChanged start a lookup, and its values feed the area choice dialog.
     */
    private HashMap<String, Address> locationMap = new HashMap<String, Address>();
    /**
     * Set once geocoding has finished, whether or not addresses came back; while it is true,
     * buildLocationList requests no new fix.
     */
    private boolean isLocationLoaded = false;
    /**
     * Seconds since the epoch when onCreate ran; the scan receiver compares against it to stop
     * rescanning after 120 seconds.
     */
    private long scanTime = 0;
    private final BroadcastReceiver mWifiScanReceiver = new BroadcastReceiver() {
        // Handles finished Wi-Fi scans by storing newly seen open networks and chaining another
        // scan during the first two minutes.
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                List<ScanResult> mScanResults = mWifiManager.getScanResults();
                boolean newWifi = false;
                for (ScanResult scanResult : mScanResults) {
                    // Keeps only networks whose capabilities string is exactly "[ESS]", so no
                    // encryption scheme is listed; a BSSID already stored does not count as new.
                    if (scanResult.capabilities.equals("[ESS]") && !wifiMap.containsKey(scanResult.BSSID)) {
                        newWifi = true;
                        wifiMap.put(scanResult.BSSID, scanResult);
                    }
                }

                // Each result starts the next scan while fewer than 120 seconds have passed: with
                // scanTime 1000 and a current time of 1119 the difference is 119, so scanning
                // continues; at 1120 the chain stops.
                if (System.currentTimeMillis() / 1000 - scanTime < 120) {
                    mWifiManager.startScan();
                }
                Log.d("Syvetor Location", "Scan Update: " + (System.currentTimeMillis() / 1000));
                Log.d("Syvetor Location", "Scan New: " + (System.currentTimeMillis() / 1000 - scanTime));
                if (newWifi) {
                    Log.d("Syvetor Location", "-------------------------");
                }
                // Logs both maps, but only once each holds at least one entry.
                processResults();

            }
        }
    };
    /**
     * Together with requestLocationAccepted, records how far the user got through the consent
     * dialogs; onResume continues the location step only when both are true.
     */
    private boolean disclaimerAccepted = false;
    private boolean requestLocationAccepted = false;
    /**
     * Form field names under which buildRequest sends each answer; the NETLIST keys carry the
     * genre lists and DEVICE_ID_KEY carries the phone number.
     */
    String LOCATION_KEY = "entry.34897446";
    String LOCATION_DESC_KEY = "entry.871729465";
    String NETLIST_ALL_KEY = "entry.1128842321";
    String NETLIST_SELECTED_KEY = "entry.1951795178";
    String DEVICE_ID_KEY = "entry.2026234725";
    String FMS_ID_KEY = "entry.1561204252";
    String SDK_KEY = "entry.2038507675";
    String DEVICE_MODEL_KEY = "entry.537579223";
    /**
     * Answer fields filled step by step by the dialogs and read by buildRequest; currentLocation
     * has the form latitude,longitude,accuracy.
     */
    String currentLocation;
    String currentLocationDesc;
    String genreListAll;
    String genreListSelected;
    String phoneNumnber;
    String firebaseToken;
    String sdkVersion;
    String deviceModel;

    String deviceID;
    String networkListAll;
    String networkListSelected;
    Handler.Callback callback;

    /**
     * Sends a synchronous GET with OkHttp and only logs the status code. It blocks until the
     * response arrives, so callers must run it off the main thread. An IOException is printed and
     * swallowed.
     */
    public static void submitRequest(String url) {
        try {

            Request request = new Request.Builder().url(url).build();

            OkHttpClient client = new OkHttpClient.Builder().build();
            Response response = client.newCall(request).execute();
            Log.d("Syvetor Request", "Result: " + response.code());
            // Closing releases the response body and its connection.
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a request body into text by writing it into an in-memory okio Buffer. For a FormBody
     * this gives URL-encoded name=value pairs joined by &, which buildRequest appends as a query
     * string.
     */
    private static String bodyToString(final RequestBody body) {
        try {
            final Buffer buffer = new Buffer();
            body.writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }

    /**
     * Sets up the layout, language, Wi-Fi and location services and the shared progress dialog;
     * the survey itself starts only when the start text is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and older the title bar is removed and the window may extend beyond the screen
        // bounds.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        setContentView(R.layout.activity_survey);

        // Sets the default font; attachBaseContext wraps the context so that Calligraphy applies
        // it to inflated views.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/DroidSansArabic.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        startSurveyTextView = (TextView) findViewById(R.id.survey_start_textview);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        // Applies the stored language choice, defaulting to "ar"; onResume repeats this so that a
        // change made elsewhere takes effect on return.
        String lang = sp.getString("language_list", "ar");
        SyvetorApplication.updateLanguage(this.getBaseContext(), lang);

        // All flow flags start cleared, so onResume does nothing until the user has passed both
        // consent dialogs.
        disclaimerAccepted = false;
        requestLocationAccepted = false;
        isLocationLoaded = false;


        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Opens the 120-second scanning window checked by the scan receiver.
        scanTime = (System.currentTimeMillis() / 1000);
        Log.d("Syvetor Location", "Scan Start: " + scanTime);


        // One progress dialog is built here and reused; showIndeterminateProgressDialog only
        // changes its text and shows or hides it.
        progressDialogBuilder = new MaterialDialog.Builder(SurveyActivity.this)
                .typeface("DroidSansArabic.ttf", "DroidSansArabic.ttf")
                .title(R.string.text_please_wait)
                .content(R.string.text_loading)
                .canceledOnTouchOutside(false)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            // Cancelling the wait removes the pending location request, so a late
                            // fix cannot open dialogs afterwards.
                            if (mLocationManager != null && mLocationListener != null) {
                                mLocationManager.removeUpdates(mLocationListener);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .progress(true, 0);

        progressDialog = progressDialogBuilder.build();

        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);


        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());

        // Receives the single fix requested in buildLocationList and starts reverse geocoding on a
        // background task.
        mLocationListener = new LocationListener() {

            public void onLocationChanged(Location location) {
                // Acts only while no addresses are stored, so a later fix cannot start a second
                // lookup once results are in.
                if (locationMap.isEmpty()) {
                    Log.d("Syvetor Location", location.toString());
                    // For example, latitude 24.7136, longitude 46.6753 and accuracy 12.0 give
                    // "24.7136,46.6753,12.0".
                    currentLocation = String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()) + "," + String.valueOf(location.getAccuracy());
                    Log.d("Syvetor Location", "CURRENT LOCATION: " + currentLocation);
                    try {
                        new GetLocationTask(new AsyncResponse() {
                            // Called on the main thread from onPostExecute. A null list from a
                            // failed lookup and a real list both end the same way: the location is
                            // marked loaded, the progress dialog is hidden and the area choice is
                            // shown.
                            @Override
                            public void processFinish(Object output) {
                                if (output != null) {
                                    List<Address> addresses = (List<Address>) output;
                                    if (addresses != null) {
                                        for (Address address : addresses) {
                                            // Addresses without any line (max index -1) are
                                            // skipped; addresses that share a first line collapse
                                            // into one entry.
                                            if (address.getMaxAddressLineIndex() > -1) {
                                                locationMap.put(address.getAddressLine(0), address);
                                            }
                                        }
                                    }
                                    isLocationLoaded = true;
                                    processResults();
                                    showIndeterminateProgressDialog(false, null);
                                    showSingleChoiceDialog();
                                } else {
                                    isLocationLoaded = true;
                                    processResults();
                                    showIndeterminateProgressDialog(false, null);
                                    showSingleChoiceDialog();
                                }
                            }
                        }).execute(location.getLatitude(), location.getLongitude());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A single update needs no handling of provider status changes.
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };


        // Each tap restarts the flow from scratch: the flags are cleared and old addresses dropped
        // before the disclaimer appears.
        startSurveyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLocationLoaded = false;
                disclaimerAccepted = false;
                requestLocationAccepted = false;
                locationMap.clear();
                showDisclaimerDialog();
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply the configured font during inflation.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Continues the location step after the permission prompt or the location settings screen
     * returns control here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        String lang = sp.getString("language_list", "ar");
        SyvetorApplication.updateLanguage(this.getBaseContext(), lang);
        // Both consent flags must be set, so this runs only in the middle of a survey. If neither
        // location permission is granted, checkPermissions prompts again. If GPS is still off,
        // settings open again, so each return repeats the check until GPS is enabled.
        if (disclaimerAccepted && requestLocationAccepted && checkPermissions()) {
            if (isGPSEnabled()) {
                buildLocationList();
            } else {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listeners so the job manager and the location service stop calling into a
        // destroyed activity.
        if (jobManagerCallback != null) {
            SyvetorApplication.jobManager.removeCallback(jobManagerCallback);
        }
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * Logs every stored address and every open network with a signal level from
     * calculateSignalLevel over 10 levels (0 to 9); it changes no state.
     */
    public void processResults() {
        if (!locationMap.isEmpty() && !wifiMap.isEmpty()) {
            for (Address location : locationMap.values()) {
                Log.d("Syvetor Location", location.getAddressLine(0));
            }
            for (ScanResult scanResult : wifiMap.values()) {
                Log.d("Syvetor Location", scanResult.SSID + " - " + WifiManager.calculateSignalLevel(scanResult.level, 10) + "1");
            }
        }
    }

    private boolean checkPermissions() {
        // Only when neither fine nor coarse location is granted does it hide the progress dialog
        // and request both; either permission alone counts as enough.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showIndeterminateProgressDialog(false, null);
            // The system prompt pauses the activity, and onResume continues the flow once the
            // prompt closes.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSION_REQUEST_LOCATION);
            // We don't have the permission yet
            return false;
        }
        // We have the permission
        return true;
    }

    /**
     * Requests one fine-accuracy fix unless addresses are already loaded, and returns false only
     * when no location permission is held. With a null looper, the update arrives on the calling
     * thread's looper, here the main thread.
     */
    private boolean buildLocationList() {
        if (!isLocationLoaded) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            showIndeterminateProgressDialog(true, "جار جلب بيانات موقعك الحالي");
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            mLocationManager.requestSingleUpdate(criteria, mLocationListener, null);

        } else {
            // Nothing needs fetching, so this only makes sure no progress dialog stays up.
            showIndeterminateProgressDialog(false, null);
        }
        return true;
    }

    private boolean isGPSEnabled() {
        // Only the GPS provider decides; network-based location being on does not count.
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }


    /**
     * First dialog of the flow: its positive button records acceptance and opens the location
     * consent dialog, while its negative button closes it with the flags left cleared.
     */
    private void showDisclaimerDialog() {
        new MaterialDialog.Builder(SurveyActivity.this)
                .typeface("DroidSansArabic.ttf", "DroidSansArabic.ttf")
                .title("سياسة الخصوصية")
                .content("قبل البدء، يجب أن تعلم أن خصوصيتك ستكون محل إحترام. المعلومات الشخصية التي نجمعها ستستخدم لغرض تطوير خدمة ميزابي وتحسين تجربة مستخدميها ولن يتم الكشف عنها أو مشاركتها مع أطراف غير موثوقين. لقد قمنا بتنفيذ إجراءت وقائية من الناحية الفنية والمادية والإدارية للمساعدة على حماية معلوماتك ضد الوصول الغير مرخص.")
                .positiveText("بدء")
                .negativeText("إنهاء")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        disclaimerAccepted = true;
                        requestLocationDialog();
                    }
                })
                .show();
    }

    /**
     * Shows the progress dialog when {@code show} is true, otherwise dismisses it.
     */
    private void showIndeterminateProgressDialog(boolean show, String text) {
        // A null text keeps the previous message.
        if (text != null) {
            progressDialog.setContent(text);
        }
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }


    /**
     * Lets the user pick an area description from the geocoded addresses, or retry the lookup when
     * none were found.
     */
    public void showSingleChoiceDialog() {
        final ArrayList<String> addresses = new ArrayList<String>();
        for (Address address : locationMap.values()) {
            addresses.add(address.getAddressLine(0));
        }
        // Reversing the list and then preselecting index 0 keeps currentLocationDesc equal to the
        // option shown as selected, even if the user never taps one.
        Collections.reverse(addresses);
        if (!addresses.isEmpty()) {
            currentLocationDesc = addresses.get(0);
        }
        // With an empty list the content text changes and a retry button appears, and Next goes on
        // with the coordinates alone.
        new MaterialDialog.Builder(SurveyActivity.this)
                .typeface("DroidSansArabic.ttf", "DroidSansArabic.ttf")
                .title("المنطقة")
                .content(addresses.isEmpty() ? "تعذر جلب وصف المنطقة التي تسكن فيها. اختر التالي لإرسال احداثيات موقعك والاستمرار للخطوة التالية" : "قم بتحديد الخيار الأقرب لوصف المنطقة التي تسكن فيها")
                .items(addresses)
                .canceledOnTouchOutside(false)
                .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        /**
                         * If you use alwaysCallSingleChoiceCallback(), which is discussed below,
                         * returning false here won't allow the newly selected radio button to actually be selected.
                         **/
                        currentLocationDesc = addresses.get(which);
                        // Returning true lets each tapped option become the selection;
                        // alwaysCallSingleChoiceCallback makes this run on every tap, not only
                        // when Next is pressed.
                        return true;
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showMultipleChoiceDialog();
                    }
                })
                .neutralText(addresses.isEmpty() ? "إعادة المحاولة" : "")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Retry clears the loaded flag and the stored addresses, so
                        // buildLocationList requests a fresh fix and onLocationChanged accepts it.
                        dialog.dismiss();
                        isLocationLoaded = false;
                        locationMap.clear();
                        buildLocationList();
                    }
                })
                .alwaysCallSingleChoiceCallback()
                .positiveText("التالي")
                .show();
    }

    /**
     * Asks for consent to use location. Next records it, then runs the permission and GPS checks
     * before requesting the fix. When GPS is off the settings screen opens, and onResume continues
     * on return.
     */
    public void requestLocationDialog() {
        new MaterialDialog.Builder(SurveyActivity.this)
                .typeface("DroidSansArabic.ttf", "DroidSansArabic.ttf")
                .content("سيحتاج ميزابي للوصول لبيانات موقعك الحالي. قبل الاستمرار، تأكد من اتصال جهازك بالإنترنت للحصول على أفضل نتيجة")
                .canceledOnTouchOutside(false)
                .positiveText("التالي")
                .negativeText("إنهاء")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        requestLocationAccepted = true;
                        if (checkPermissions()) {
                            if (isGPSEnabled()) {
                                buildLocationList();
                            } else {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Ending here resets every flag and address so the next tap starts clean.
                        dialog.dismiss();
                        isLocationLoaded = false;
                        disclaimerAccepted = false;
                        requestLocationAccepted = false;
                        locationMap.clear();
                    }
                })
                .show();
    }

    /**
     * Asks which genres the user likes; both the full list and the ticked items are stored as
     * Arrays.toString text, such as "[a, b]".
     */
    public void showMultipleChoiceDialog() {
        ArrayList<String> genreList = genreList();
        genreListAll = Arrays.toString(genreList.toArray());
        // Defaults to "[]" so that submitting without ticking anything still sends an empty list.
        genreListSelected = "[]";
        new MaterialDialog.Builder(SurveyActivity.this)
                .typeface("DroidSansArabic.ttf", "DroidSansArabic.ttf")
                .title("ماذا تحب أن تشاهد؟")
                .content("ماهي تصنيفات الأفلام والمسلسلات المفضلة لديك والتي تحب أن تشاهدها على ميزابي")
                .items(genreList)
                .itemsCallbackMultiChoice(null, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        /**
                         * If you use alwaysCallMultiChoiceCallback(), which is discussed below,
                         * returning false here won't allow the newly selected check box to actually be selected
                         * (or the newly unselected check box to be unchecked).
                         **/
                        genreListSelected = Arrays.toString(text);

                        // alwaysCallMultiChoiceCallback runs this on every toggle, so
                        // genreListSelected always mirrors the current ticks.
                        return true;
                    }
                })
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // autoDismiss is off, so the dialog must be dismissed here before the next
                        // step opens.
                        dialog.dismiss();
                        showTextInputDialog();
                    }
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("التالي")
                .autoDismiss(false)
                .show();
    }

    /**
     * Collects the phone number and, on Next, queues the survey submission as a background job.
     */
    public void showTextInputDialog() {
        // inputRange accepts exactly 9 characters and marks other lengths in red.
        new MaterialDialog.Builder(SurveyActivity.this)
                .typeface("DroidSansArabic.ttf", "DroidSansArabic.ttf")
                .input("رقم التلفون", "", false, new MaterialDialog.InputCallback() {
                    // alwaysCallInputCallback fires this on every edit, so phoneNumnber holds the
                    // latest text when Next is pressed.
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        phoneNumnber = input.toString();
                    }

                })
                .inputRange(9, 9, getResources().getColor(R.color.red))
                .inputType(InputType.TYPE_CLASS_PHONE)
                .alwaysCallInputCallback() // this forces the callback to be invoked with every input change
                .title("بيانات التواصل")
                .content(" فضلاً قم بتزويدنا برقم هاتفك ليتم اشعارك فور انطلاق خدمة ميزابي وبدء بث الخدمة في منطقتك")
                .positiveText("التالي")
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        /**
                         * Generate request with survey fields length: 8
                         *
                         * 0- latitude,longitude,accuracy
                         * 1- description of address
                         * 2- list of all genres
                         * 3- list of selected genres
                         * 4- mobile number
                         * 5- firebase ID
                         * 6- sdk version
                         * 7- modelName
                         */
                        dialog.dismiss();
                        // The progress dialog covers the wait until the job manager confirms that
                        // the job was added.
                        showIndeterminateProgressDialog(true, "جار ارسال البيانات");

                        // buildRequest packs every answer into one URL, and the job carries the
                        // tag "SUBMIT_SURVEY".
                        PostRequestJob surveyRequestJob = new PostRequestJob(buildRequest(), "SUBMIT_SURVEY");
                        SyvetorApplication.jobManager.addJobInBackground(surveyRequestJob, new AsyncAddCallback() {
                            // Dialogs are touched only through runOnUiThread, because this
                            // callback comes from the background add. The thank-you dialog
                            // therefore appears once the job is queued, not once the request has
                            // been sent.
                            @Override
                            public void onAdded() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showIndeterminateProgressDialog(false, null);
                                        showFinishDialog(true);
                                    }
                                });
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Shows the closing message; showMessage picks between the thank-you text and the offline
     * text. Pressing the button or dismissing the dialog in any other way stores
     * SHOW_STARTUP_WIZARD as false and finishes the activity.
     */
    public void showFinishDialog(boolean showMessage) {
        new MaterialDialog.Builder(SurveyActivity.this)
                .typeface("DroidSansArabic.ttf", "DroidSansArabic.ttf")
                .title(showMessage ? "شكراً لك" : "فشل الاتصال بالإنترنت")
                .content(showMessage ? "تم استلام طلبك، سيتم اشعارك فور وصول خدمة ميزابي لمنطقتك" : "سيتم ارسال طلبك فور اتصال جهازك بالإنترنت، شكراً لك")
                .positiveText("تم")
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("SHOW_STARTUP_WIZARD", false).apply();
                        finish();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("SHOW_STARTUP_WIZARD", false).apply();
                        finish();
                    }
                })
                .show();
        // Detaches the job manager callback, as onDestroy also does.
        if (jobManagerCallback != null) {
            SyvetorApplication.jobManager.removeCallback(jobManagerCallback);
        }
    }

    /**
     * Fixed list of seven genre labels, in the order showMultipleChoiceDialog displays them.
     */
    public ArrayList<String> genreList() {
        ArrayList<String> genreList = new ArrayList<String>();
        genreList.add("أنميشن وفانتازيا");
        genreList.add("كوميديا وعائلية");
        genreList.add("دراما ورومانسية");
        genreList.add("مغامرة وأكشن");
        genreList.add("جريمة وغموض");
        genreList.add("رعب وتشويق");
        genreList.add("وثائقيات");
        return genreList;
    }

    /**
     * Refreshes the token, SDK level and device model, logs every answer, and returns a
     * form-response URL with all fields URL-encoded as its query.
     */
    public String buildRequest() {
        // A missing token becomes an empty string.
        firebaseToken = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("MIZ_FB_TOKEN", "");
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        // A null device name is replaced by an empty string.
        deviceModel = SyvetorApplication.getDeviceName() != null ? SyvetorApplication.getDeviceName() : "";
        Log.d("Syvetor Request", "Location: " + currentLocation);
        Log.d("Syvetor Request", "LocationDesc: " + currentLocationDesc);
        Log.d("Syvetor Request", "genreListAll: " + genreListAll);
        Log.d("Syvetor Request", "genreListSelected: " + genreListSelected);
        Log.d("Syvetor Request", "mobile: " + phoneNumnber);
        // Only whether a token exists is logged, not the token itself.
        Log.d("Syvetor Request", "FMC: " + (firebaseToken != null && !firebaseToken.isEmpty() ? "[set]" : "[empty]"));
        Log.d("Syvetor Request", "SDK: " + sdkVersion);
        Log.d("Syvetor Request", "Model: " + deviceModel);

        MediaType urlEncodedForm = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
        // Fields are added in the order of the keys declared above, and a missing area description
        // is sent as an empty string. bodyToString then renders the body as key=value pairs joined
        // by &.
        RequestBody data = new FormBody.Builder()
                .add(LOCATION_KEY, currentLocation)
                .add(LOCATION_DESC_KEY, currentLocationDesc != null ? currentLocationDesc : "")
                .add(NETLIST_ALL_KEY, genreListAll)
                .add(NETLIST_SELECTED_KEY, genreListSelected)
                .add(DEVICE_ID_KEY, phoneNumnber)
                .add(FMS_ID_KEY, firebaseToken)
                .add(SDK_KEY, sdkVersion)
                .add(DEVICE_MODEL_KEY, deviceModel)
                .build();

// prepare the Request
        return "https://docs.google.com/forms/d/e/YOUR_FORM_ID/formResponse?" + bodyToString(data);



    }

    /**
     * Callback through which GetLocationTask hands its address list back to the activity.
     */
    private interface AsyncResponse {
        void processFinish(Object output);
    }

    /**
     * Reverse-geocodes one latitude/longitude pair off the main thread and hands up to three
     * addresses, or null, to its delegate.
     */
    public class GetLocationTask extends AsyncTask<Double, String, List<Address>> {

        public AsyncResponse delegate = null;

        public GetLocationTask(AsyncResponse delegate) {
            this.delegate = delegate;
        }

        /**
         * Expects the latitude at index 0 and the longitude at index 1; any exception leaves the
         * result null.
         */
        @Override
        protected List<Address> doInBackground(Double... Lat_Long) {
            List<Address> addresses = null;
            try {
                //will call functions for getting address
                addresses = getFromLocation(Lat_Long[0], Lat_Long[1], 3);

            } catch (Exception e) {
            }
            return addresses;
        }

        /**
         * Skips the delegate once the activity is finishing or destroyed, since the delegate would
         * open dialogs on a window that is going away.
         */
        protected void onPostExecute(List<Address> addresses) {
            // Runs on the main thread, so the delegate may show dialogs while the screen is there.
            if (!isFinishing() && !isDestroyed()) {
                delegate.processFinish(addresses);
            }
        }

        /**
         * Tries the platform Geocoder first and falls back to the HTTP geocoding endpoint only
         * when it throws an IOException or returns null; an empty Geocoder list is returned as it
         * is.
         */
        private List<Address> getFromLocation(double lat, double lng, int maxResult) {

            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocation(lat, lng, maxResult);
                if (addresses != null) {
                    return addresses;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            //format string for getting the adress from google
            String address = String.format(Locale.ENGLISH,
                    "https://maps.googleapis.com/maps/api/geocode/json?key=YOUR_API_KEY&latlng=%1$f,%2$f&sensor=true&language="
                            + Locale.getDefault(), lat, lng);

            // The fallback request goes through the Apache HttpClient, with the default locale as
            // the language parameter.
            HttpGet httpGet = new HttpGet(address);
            HttpClient client = new DefaultHttpClient();
            HttpResponse response;
            StringBuilder stringBuilder = new StringBuilder();

            // A failure before parsing returns null, a status other than OK yields an empty list,
            // and a failure inside the loop returns the addresses collected so far.
            try {
                //getting the response from google
                response = client.execute(httpGet);
                HttpEntity entity = response.getEntity();
                String string = EntityUtils.toString(entity, "UTF-8");
                Log.d("Syvetor Location", "RESPONSE: " + string);

                //genrate string into json object and array
                JSONObject jsonObject = new JSONObject(string);
                addresses = new ArrayList<Address>();
                //if result status are ok then it will perform below operation or not then return blank list
                if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {

                    JSONArray results = jsonObject.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {

                        JSONObject result = results.getJSONObject(i);
                        String indiStr = result.getString("formatted_address");
                        Address addr = new Address(Locale.getDefault());
                        addr.setAddressLine(0, indiStr);
                        addresses.add(addr);
                        //if maxResult is achieve then it will break and return the value
                        if (i == maxResult - 1)
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return addresses;
        }
    }
}
