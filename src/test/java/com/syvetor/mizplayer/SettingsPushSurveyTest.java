/*
 * Robolectric tests for the settings screen, the push message services, the startup survey, and
 * the poll and form screens. openSettings reaches SettingsActivity through the navigation menu.
 * choose taps a preference row, then a dialog entry or the positive button. push feeds key/value
 * data to a freshly created messaging service, and title finds a posted notification by its text.
 * The survey tests step through MaterialDialog pages with next() while feeding a fake location fix
 * and geocoder result through Robolectric shadows. Each test ends with TestSupport.finish().
 */
package com.syvetor.mizplayer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.syvetor.mizplayer.component.AppCache;
import com.syvetor.mizplayer.component.SyvetorFirebaseInstanceIDService;
import com.syvetor.mizplayer.component.SyvetorFirebaseMessagingService;
import com.syvetor.mizplayer.ui.FormActivity;
import com.syvetor.mizplayer.ui.PollActivity;
import com.syvetor.mizplayer.ui.SettingsActivity;
import com.syvetor.mizplayer.ui.SurveyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsPushSurveyTest {

    @After
    public void finish() {
        TestSupport.finish();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SettingsActivity openSettings() {
        MainNavigationActivity main = TestSupport.startApp();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The menu tap only records the start request; the test builds SettingsActivity itself
        // from the captured intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Taps the preference row, then the dialog entry at index (or the positive button when index < 0). */
    private static void choose(SettingsActivity settings, String key, int index) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        ListView rows = settings.getListView();
        int row = 0;
        // Finds the list position of the preference with this key by walking the screen's direct
        // children, so the key must belong to a top-level preference.
        while (screen.getPreference(row) != screen.findPreference(key)) {
            row++;
        }
        // Calling onItemClick with that position acts as a tap on the row and opens the
        // preference's dialog.
        screen.onItemClick(rows, null, row, row);
        // Every preference these tests choose opens a dialog, so the latest dialog is the one just
        // opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (index < 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            shadowOf(dialog).clickOnItem(index);
            dialog.dismiss(); // the preference closes its dialog through a post on the unattached decor view
        }
        // Runs work posted by the choice before the caller makes its assertions.
        TestSupport.idle();
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The title of the notification showing text, or null when none shows it. */
    private static String title(String text) {
        for (Notification n : notifications()) {
            // String.valueOf turns null text into "null", so a notification with no text never
            // throws here.
            if (text.equals(String.valueOf(shadowOf(n).getContentText()))) {
                return String.valueOf(shadowOf(n).getContentTitle());
            }
        }
        return null;
    }

    private static void push(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("syvetor");
        // Arguments are read as key, value pairs. For example push("title", "News", "body", "A new
        // film") adds two data entries, and an odd count would fail with an index error.
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.addData(keyValues[i], keyValues[i + 1]);
        }
        // A new service is built per message; create() runs its onCreate before onMessageReceived
        // is called directly.
        Robolectric.buildService(SyvetorFirebaseMessagingService.class).create().get().onMessageReceived(builder.build());
    }

    @Test
    public void settingsListThePreferencesAndTheirChoicesReachTheReaders() {
        File sd = new File(app().getCacheDir(), "sdcard");
        // Adds a second storage directory under the app cache and marks both as available and
        // writable, before the settings screen is built so the storage list can offer it.
        SyvetorApplication.mExternalCacheDirs = new File[]{SyvetorApplication.mExternalCacheDirs[0], sd};
        SyvetorApplication.mExternalStorageAvailable = new boolean[]{true, true};
        SyvetorApplication.mExternalStorageWriteable = new boolean[]{true, true};
        SettingsActivity settings = openSettings();
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (String key : new String[]{"language_list", "pref_storage_media_list", "pref_video_subsize_list",
                "pref_video_bgplay", "pref_auto_use_credit", "pref_clear_cache"}) {
            assertNotNull(key, screen.findPreference(key));
        }
        // Every subtitle size value must parse as a positive float.
        for (CharSequence size : ((ListPreference) screen.findPreference("pref_video_subsize_list")).getEntryValues()) {
            assertTrue(Float.valueOf(size.toString()) > 0);
        }

        // Choosing entry 1 stores index 1 and the sd path. The media cache then resolves
        // DEFAULT_STORAGE_INDEX to 1 and creates a "video" directory on that storage.
        choose(settings, "pref_storage_media_list", 1);
        assertEquals(1, AppCache.getDefaultStorageIndex(app()));
        assertEquals(sd.getPath(), AppCache.getDefaultStoragePath(app()));
        AppCache.getMediaCacheInstance(app(), AppCache.DEFAULT_STORAGE_INDEX);
        assertEquals(1, AppCache.CURRENT_MEDIA_STORAGE_INDEX);
        assertTrue(new File(sd, "video").isDirectory());
        // Set back to 0 so the last assertion shows the choice goes both ways.
        choose(settings, "pref_storage_media_list", 0);
        assertEquals(0, AppCache.getDefaultStorageIndex(app()));

        choose(settings, "language_list", 1);
        // The language choice is applied when a new main activity starts, which turns the default
        // locale into English.
        Robolectric.buildActivity(MainNavigationActivity.class).setup();
        assertEquals("en", Locale.getDefault().getLanguage());

        SyvetorApplication.objectCacheManager.put("kept", Collections.singletonList("x"));
        // Confirming clear-cache removes the stored object and restarts the main screen.
        choose(settings, "pref_clear_cache", -1);
        assertFalse(SyvetorApplication.objectCacheManager.exists("kept"));
        assertEquals(MainNavigationActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDataMessageShowsANotificationAndAConnectMessageWaitsForTheBox() throws Exception {
        push("title", "News", "body", "A new film");
        assertEquals("News", title("A new film"));

        push("connect", "The box is near");
        // With no box connected a "connect" message posts nothing and is parked under
        // "notification_object". Once the app connects it is shown and the parked entry is
        // removed.
        assertNull(title("The box is near"));
        assertTrue(SyvetorApplication.objectCacheManager.exists("notification_object"));

        TestSupport.box();
        TestSupport.startApp();
        assertTrue(TestSupport.waitFor(() -> title("The box is near") != null, 5000));
        assertFalse(SyvetorApplication.objectCacheManager.exists("notification_object"));
    }

    @Test
    public void aMessageWhileConnectedIsShownAtOnceAndOneWithoutTextIsDropped() throws Exception {
        TestSupport.box();
        TestSupport.startApp();
        assertTrue(TestSupport.waitFor(() -> SyvetorApplication.CURRENT_DEVICE != null, 5000));
        push("connect", "Connected now");
        // While connected the message shows at once with the app name as its title and nothing is
        // parked.
        assertEquals(app().getString(R.string.app_name), title("Connected now"));
        assertFalse(SyvetorApplication.objectCacheManager.exists("notification_object"));
        push("title", "Only a title");
        // A message with a title but no text posts no notification.
        assertTrue(notifications().stream().noneMatch(n -> "Only a title".equals(String.valueOf(shadowOf(n).getContentTitle()))));
    }

    @Test
    public void aTokenRefreshStoresTheTokenEvenWhenThePostFails() {
        Robolectric.buildService(SyvetorFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The stored value is compared with whatever token FirebaseInstanceId reports, under the
        // "MIZ_FB_TOKEN" key.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                PreferenceManager.getDefaultSharedPreferences(app()).getString("MIZ_FB_TOKEN", null));
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the positive button of the current survey page and idles, so the next page becomes the
     * latest dialog.
     */
    private static void next() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void theSurveyWalksThroughOnceAndDoesNotOpenAgain() {
        // With a saved server address, building the main activity starts SurveyActivity, as the
        // captured intent shows.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(SyvetorApplication.PREF_SERVER_ADDRESS, "127.0.0.1").commit();
        MainNavigationActivity main = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SurveyActivity.class.getName(), intent.getComponent().getClassName());
        // The permission and an enabled GPS provider must be in place before the survey is built,
        // so that it can listen for a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        Address area = new Address(Locale.ENGLISH);
        area.setAddressLine(0, "Old Town + North");
        // The survey's private "geocoder" field is reached by reflection so that it returns one
        // address. The "+" in the address checks encoding further down.
        shadowOf((Geocoder) ReflectionHelpers.getField(survey, "geocoder")).setFromLocation(Collections.singletonList(area));

        survey.findViewById(R.id.survey_start_textview).performClick();
        next();
        next();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.5);
        fix.setLongitude(46.5);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // The fix at 24.5, 46.5 with accuracy 10 makes the survey ask the geocoder, and the area
        // page then lists the single address as its only item.
        shadowOf(locationManager).simulateLocation(fix);
        assertTrue(TestSupport.waitFor(() -> dialog().getItems() != null && dialog().getItems().size() == 1, 3000));
        assertEquals("Old Town + North", dialog().getItems().get(0).toString());
        next();
        // The page after the area offers seven choices.
        assertEquals(7, dialog().getItems().size());
        next();

        MaterialDialog phone = dialog();
        // The positive button stays disabled at 8 digits and becomes enabled at 9; only these two
        // lengths are checked.
        phone.getInputEditText().setText("12345678");
        TestSupport.idle();
        assertFalse(phone.getActionButton(DialogAction.POSITIVE).isEnabled());
        phone.getInputEditText().setText("123456789");
        TestSupport.idle();
        assertTrue(phone.getActionButton(DialogAction.POSITIVE).isEnabled());
        String form = survey.buildRequest();
        // The location is sent as "24.5,46.5,10.0" with each comma encoded as %2C. The address
        // encodes spaces as %20 and "+" as %2B. The trailing "&" shows the address is not the last
        // field.
        assertTrue(form, form.contains("entry.34897446=24.5%2C46.5%2C10.0") && form.contains("entry.871729465=Old%20Town%20%2B%20North&")
                && form.contains("entry.2026234725=123456789"));
        next();
        // Waits up to 3000 for the closing page, identified by its exact title text.
        assertTrue(TestSupport.waitFor(() -> "شكراً لك".equals(dialog().getTitleView().getText().toString()), 3000));
        next();
        assertTrue(survey.isFinishing());
        // Finishing the survey clears the startup flag, so a new main activity starts nothing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("SHOW_STARTUP_WIZARD", true));
        main = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Checks that destroying the survey before any fix arrives removes its location listener.
     */
    @Test
    public void aSurveyClosedBeforeTheLocationFixStopsListening() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<SurveyActivity> survey = Robolectric.buildActivity(SurveyActivity.class).setup();
        survey.get().findViewById(R.id.survey_start_textview).performClick();
        next();
        next();
        // After the first two pages the survey is listening for location updates.
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        survey.pause().stop().destroy();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void thePollAndTheFormOpenWithTheirLayouts() {
        // The poll layout has a fifth category checkbox, and submitting finishes the activity.
        PollActivity poll = Robolectric.buildActivity(PollActivity.class).setup().get();
        assertTrue(poll.findViewById(R.id.category_checkbox5) instanceof CheckBox);
        poll.findViewById(R.id.submit_poll).performClick();
        assertTrue(poll.isFinishing());
        FormActivity form = Robolectric.buildActivity(FormActivity.class).setup().get();
        // The form's first child of its content root is a TextView showing text_form.
        ViewGroup root = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(form.getString(R.string.text_form), ((TextView) root.getChildAt(0)).getText().toString());
    }
}
