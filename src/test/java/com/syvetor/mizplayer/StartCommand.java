/*
 * Drives one scripted run of the app inside a single test: run seeds preferences and location,
 * puts the main screen on a stack, then feeds each step line to perform and records the result
 * with snapshot. The activities deque is the shared state, and its top is the screen every lookup,
 * tap and snapshot works on. root prefers a showing dialog over that screen. settle pumps the main
 * looper in short slices, hands queued service intents on, and pushes or pops screens as the app
 * starts or finishes them.
 */
package com.syvetor.mizplayer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.syvetor.mizplayer.component.SyvetorFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mediabox.MediaBox;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app as the host would, with the media box replacement on this machine,
 * and follows the steps of the file given by -Dsteps (one per line: tap, type, back, menu, wait, push,
 * intent, search, pull, scroll, allow, fix). After each step it writes target/run/NN.png and NN.txt (the visible views)
 * and prints the dump. As the host does, a screen covered by another is paused and stopped, and restarted when the one
 * above finishes; singleTop and CLEAR_TOP reach the screen already there; the intents the app sends to its own services
 * reach them; the phone's location is on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    /**
     * Top of the deque is the front screen: startActivity pushes and finishTop pops. Lookups call
     * peek without a null check, so settle never pops the last one.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * One holder for the whole run, so each service is created once and its start ids keep rising
     * across steps.
     */
    private final TestSupport.Services services = new TestSupport.Services();
    /**
     * Relative to the working directory the test runs in.
     */
    private final File runDir = new File("target/run");

    @Test
    public void run() throws Exception {
        // -Dbox=off runs the app with no box on this machine
        MediaBox box = "off".equals(System.getProperty("box")) ? null : MediaBox.start();
        // The finally stops the box even when a step throws and ends the run.
        try {
            runDir.mkdirs();
            // commit rather than apply, so the address is written before the first screen is built
            // and reads it.
            PreferenceManager.getDefaultSharedPreferences(context()).edit()
                    .putString(SyvetorApplication.PREF_SERVER_ADDRESS, "127.0.0.1").commit();
            // Location is switched on both as a whole and for the GPS provider, which is the
            // provider the fix step reports on.
            shadowOf(locationManager()).setLocationEnabled(true);
            shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // setup takes the main screen through create, start and resume. It becomes the bottom
            // of the stack.
            activities.push(Robolectric.buildActivity(MainNavigationActivity.class).setup());
            // Startup gets a longer settle than a step before snapshot 00 is taken.
            settle(500);
            snapshot(0, "start");
            // With no -Dsteps, the run ends after the start snapshot.
            String stepsFile = System.getProperty("steps");
            List<String> steps = stepsFile == null ? java.util.Collections.<String>emptyList()
                    : Files.readAllLines(new File(stepsFile).toPath(), StandardCharsets.UTF_8);
            // Only performed steps are counted. In a file of "# notes" then "tap Play", snapshot
            // 01 is "tap Play".
            int n = 1;
            for (String step : steps) {
                step = step.trim();
                if (step.isEmpty() || step.startsWith("#")) {
                    continue;
                }
                // Every step gets a 300 ms settle before its snapshot. The wait step adds to that.
                perform(step);
                settle(300);
                snapshot(n++, step);
            }
        } finally {
            if (box != null) {
                box.stop();
            }
        }
    }

    private static Application context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static LocationManager locationManager() {
        return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The verb is split from the rest once: "type query hello world" gives verb "type" and arg
     * "query hello world". The activity is the top screen as the step starts.
     */
    private void perform(String step) throws Exception {
        String[] parts = step.split("\\s+", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        Activity activity = activities.peek().get();
        switch (parts[0]) {
            case "tap": {
                // While a popup menu is showing, a tap is first matched against its item titles.
                if (tapPopupItem(arg)) {
                    break;
                }
                // In "tap play in Episode 3", the part before " in " is used as an id only if it
                // resolves. Otherwise the whole arg is looked up, so texts that contain " in "
                // still work.
                String[] inside = arg.split("\\s+in\\s+", 2);
                View view = inside.length > 1 && id(inside[0]) != 0 ? findInside(inside[0], inside[1]) : find(arg);
                // A tap that finds nothing stops the run instead of snapshotting an unchanged
                // screen.
                if (view == null) {
                    throw new IllegalStateException("nothing to tap: " + arg);
                }
                click(view, arg);
                break;
            }
            case "type": {
                String[] typed = arg.split("\\s+", 2);
                // A name that finds nothing gives null and falls through to the exception below.
                View view = find(typed[0]);
                String text = typed.length > 1 ? typed[1] : "";
                // setQuery with submit true also fires the view's submit listener, as the
                // keyboard's search key would.
                if (view instanceof SearchView) {
                    ((SearchView) view).setQuery(text, true);
                } else if (view instanceof EditText) {
                    ((EditText) view).setText(text);
                } else {
                    throw new IllegalStateException("nothing to type in: " + typed[0]);
                }
                break;
            }
            case "back": {
                // A showing dialog sits in front of the screen, so it takes back first. A screen
                // that finishes on back is popped by the next settle.
                Dialog dialog = showingDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            }
            case "search": {
                // Needs the top screen to have a toolbar with id toolbar that holds an
                // action_search item.
                MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                        .findItem(R.id.action_search);
                item.expandActionView();
                ((SearchView) item.getActionView()).setQuery(arg, true);
                break;
            }
            case "menu": {
                // The named id is looked for in any bottom navigation or navigation drawer
                // anywhere in the screen's view tree.
                int id = id(arg);
                if (!performMenu(activity.getWindow().getDecorView(), id)) {
                    throw new IllegalStateException("no menu item: " + arg);
                }
                break;
            }
            case "wait":
                settle(Long.parseLong(arg));
                break;
            case "pull": {
                View view = find(arg);
                if (!(view instanceof SwipeRefreshLayout)) {
                    throw new IllegalStateException("nothing to pull: " + arg);
                }
                // what a pull past the threshold ends in: the spinner shows and the refresh listener is told
                ((SwipeRefreshLayout) view).setRefreshing(true);
                // setRefreshing(true) on its own does not call the refresh listener, so the
                // layout's private listener is read and called directly.
                ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(view, "mListener").onRefresh();
                break;
            }
            case "scroll": {
                View view = find(arg);
                if (!(view instanceof AbsListView)) {
                    throw new IllegalStateException("nothing to scroll: " + arg);
                }
                AbsListView list = (AbsListView) view;
                // Selects the last row, runs the posted layout work, then reports scroll idle, as
                // a fling that ends at the bottom would.
                list.setSelection(list.getCount() - 1);
                shadowOf(Looper.getMainLooper()).idle();
                ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener")
                        .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                break;
            }
            case "allow": {
                // the prompt's Allow: the screen under the prompt is paused, gets the grant and is resumed
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request == null) {
                    throw new IllegalStateException("no permission asked for");
                }
                // The host pauses the screen under the prompt and resumes it after the result.
                // This mirrors that order around the callback.
                activities.peek().pause();
                // Granting in the application as well makes later permission checks pass. results
                // has one GRANTED per requested permission, so two permissions give {GRANTED,
                // GRANTED}.
                shadowOf(context()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                activities.peek().resume();
                break;
            }
            case "fix": {
                // "fix 48.85, 2.35" gives latitude 48.85 and longitude 2.35.
                String[] latLng = arg.split(",");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(latLng[0].trim()));
                fix.setLongitude(Double.parseDouble(latLng[1].trim()));
                // Accuracy, wall time and elapsed realtime are all set, so the fix is a complete
                // Location.
                fix.setAccuracy(10);
                fix.setTime(System.currentTimeMillis());
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                // Goes to the listeners registered with the shadow location manager.
                shadowOf(locationManager()).simulateLocation(fix);
                break;
            }
            case "push": {
                // "push title=Hi,body=There" becomes two data entries. A fresh service is built
                // and created for every push, outside the services holder.
                RemoteMessage.Builder builder = new RemoteMessage.Builder("syvetor");
                for (Map.Entry<String, String> e : pairs(arg).entrySet()) {
                    builder.addData(e.getKey(), e.getValue());
                }
                Robolectric.buildService(SyvetorFirebaseMessagingService.class).create().get()
                        .onMessageReceived(builder.build());
                break;
            }
            case "intent": {
                String[] target = arg.split("\\s+", 2);
                // ".player.PlayerActivity" is prefixed with the app package. Anything else must be
                // a full class name. Extras are always strings.
                Class<?> cls = Class.forName(target[0].startsWith(".") ? "com.syvetor.mizplayer" + target[0] : target[0]);
                Intent intent = new Intent(context(), cls);
                for (Map.Entry<String, String> e : pairs(target.length > 1 ? target[1] : "").entrySet()) {
                    intent.putExtra(e.getKey(), e.getValue());
                }
                // Goes through this class's startActivity, so the stack rules below apply.
                startActivity(intent);
                break;
            }
            default:
                // An unknown verb ends the run, and the finally still stops the box.
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /**
     * Splits on commas, then at the first '='. "a=1,b=x=y,c,=v" gives a→1 and b→"x=y"; "c" and
     * "=v" are dropped. A repeated key keeps its last value, and values cannot hold commas.
     */
    private static Map<String, String> pairs(String s) {
        Map<String, String> map = new HashMap<>();
        for (String pair : s.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        return map;
    }

    /**
     * Depth-first, and the first menu holding the id wins. Bottom navigation goes through
     * setSelectedItemId, so its selection listener runs and the item shows as checked. A drawer
     * item is run with performIdentifierAction.
     */
    private boolean performMenu(View view, int id) {
        Menu menu = view instanceof BottomNavigationView ? ((BottomNavigationView) view).getMenu()
                : view instanceof NavigationView ? ((NavigationView) view).getMenu() : null;
        if (menu != null && menu.findItem(id) != null) {
            if (view instanceof BottomNavigationView) {
                ((BottomNavigationView) view).setSelectedItemId(id);
            } else {
                menu.performIdentifierAction(id, 0);
            }
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (performMenu(((ViewGroup) view).getChildAt(i), id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A tap on the title of an item of the open popup menu. */
    private static boolean tapPopupItem(String title) {
        // A dismissed popup can still be the latest one, so isShowing decides whether the tap
        // falls through to views.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup == null || !shadowOf(popup).isShowing()) {
            return false;
        }
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Titles are compared whole and ignoring case. The menu is dismissed before the
            // listener runs, as a real tap closes it first.
            if (title.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                popup.dismiss();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                return true;
            }
        }
        return false;
    }

    /** The view with the id inside the smallest item around the text. */
    private View findInside(String idName, String text) {
        // Walks outward from the view with the text. At each ancestor it looks for a shown view
        // with the id, so the nearest row wins: with two rows that each have a play button, the
        // text's own row is reached before the list. Text that is not found gives null.
        for (View v = findText(root(), text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            View view = v.findViewById(id(idName));
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The app's id of that name, else the platform's (a material dialog's input is android:id/input). */
    private int id(String name) {
        // 0 from both lookups means the name is no id, and callers then fall back to text.
        int id = context().getResources().getIdentifier(name, "id", "com.syvetor.mizplayer");
        return id != 0 ? id : context().getResources().getIdentifier(name, "id", "android");
    }

    private static Dialog showingDialog() {
        // A dismissed latest dialog is ignored, so root and back go to the screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = showingDialog();
        if (dialog != null) {
            // Finds and snapshots then see the dialog, not the screen beneath it.
            return dialog.getWindow().getDecorView();
        }
        return activities.peek().get().getWindow().getDecorView();
    }

    private View find(String target) {
        // An id wins over a text of the same name. A hidden view with that id falls through to a
        // text match.
        int id = id(target);
        View root = root();
        if (id != 0) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return findText(root, target);
    }

    /**
     * Clicks the view or, as a finger would, its nearest clickable parent; else a list or dialog row as an item.
     * A finger can't press a disabled view.
     */
    private static void click(View view, String target) {
        // Clickability is checked before the list test at each level, so a clickable row gets
        // performClick and not an item click. Reaching the top with neither clicks the view
        // itself.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                if (!v.isEnabled()) {
                    throw new IllegalStateException("disabled, nothing to tap: " + target);
                }
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /**
     * Pre-order search of shown views only, so a hidden parent hides its whole subtree. Matches
     * are on the whole trimmed text, ignoring case.
     */
    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * As the host starts a screen: CLEAR_TOP finishes the screens above one of that class, a singleTop screen on top
     * takes the intent itself, else the new screen covers the top one, which is paused and then stopped.
     */
    private void startActivity(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // singleTop holds from the intent flag or from the launch mode in the manifest.
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || context().getPackageManager()
                .getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            boolean below = false;
            // True when any screen in the stack, the top included, is of the target class.
            for (ActivityController<? extends Activity> controller : activities) {
                below |= controller.get().getClass() == cls;
            }
            while (below && activities.peek().get().getClass() != cls) {
                finishTop();
            }
            // Stack Main, List, Player with a CLEAR_TOP intent for Main pops Player and List. Main
            // is not singleTop, so it is finished too, the stack empties, and a new Main is pushed
            // with no screen to pause.
            if (below && !singleTop) {
                // finish comes first, so the screen reports isFinishing during its own teardown
                // callbacks.
                activities.peek().get().finish();
                finishTop();
            }
        }
        ActivityController<? extends Activity> top = activities.peek();
        // Same class on top with singleTop: only onNewIntent runs and no screen is added.
        if (top != null && singleTop && top.get().getClass() == cls) {
            top.newIntent(intent);
            return;
        }
        if (top != null) {
            // Order as on a device: the old top pauses, the new screen is set up and resumed, then
            // the old one stops and saves its state.
            top.pause();
        }
        activities.push(Robolectric.buildActivity(cls, intent).setup());
        if (top != null) {
            top.stop().saveInstanceState(new Bundle());
        }
    }

    /** The top screen goes: paused, the one below it restarted and resumed, then it is stopped and destroyed. */
    private void finishTop() {
        // Popped first, so peek now returns the screen below for the restart.
        ActivityController<? extends Activity> top = activities.pop();
        top.pause();
        if (!activities.isEmpty()) {
            // restart runs onRestart and onStart before resume.
            activities.peek().restart().resume();
        }
        top.stop().destroy();
    }

    /** Runs the main looper for the given time while the app's threads work, and follows started or finished activities. */
    private void settle(long millis) throws Exception {
        // Runs at least once, even for 0 ms. Each pass sleeps 20 ms, so settle(300) makes at most
        // 15 passes, each advancing the looper 20 ms. Each pass follows at most one start or one
        // finish.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            services.deliver();
            Activity top = activities.peek().get();
            // Reading the next started intent removes it from the queue. Intents for other
            // packages are dropped without opening anything.
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().startsWith("com.syvetor.mizplayer")) {
                startActivity(next);
            } else if (top.isFinishing() && activities.size() > 1) {
                finishTop();
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // Runs whatever the looper has due before the snapshot.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void snapshot(int n, String step) throws Exception {
        View root = root();
        // Lays out at the full display size: w411dp-h820dp at xhdpi, with 2 px per dp, is 822 by
        // 1640 pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // Two digits keep files in step order up to 99. Step 100 gets three.
        String name = String.format(java.util.Locale.ROOT, "%02d", n);
        // createBitmap rejects a zero size, so an unlaid-out root still gets a 1 by 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(runDir, name + ".png"))) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The header reads like "== 03 tap Play (MainNavigationActivity)".
        StringBuilder dump = new StringBuilder("== " + name + " " + step + " (" + activities.peek().get().getClass().getSimpleName() + ")\n");
        dump(root, 0, dump);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Popup items are listed separately because the popup's window is not under root.
        for (int i = 0; popup != null && shadowOf(popup).isShowing() && i < popup.getMenu().size(); i++) {
            dump.append("popup \"").append(popup.getMenu().getItem(i).getTitle()).append("\"\n");
        }
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted so far is listed in each snapshot, not only new ones.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            dump.append("notification \"").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                    .append("\" \"").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append("\"\n");
        }
        try (FileWriter writer = new FileWriter(new File(runDir, name + ".txt"))) {
            writer.write(dump.toString());
        }
        System.out.print(dump);
    }

    /**
     * Hidden views and their subtrees are skipped. A line is written only for views with a named
     * id or a text, but indentation follows the true depth, e.g. "    Button #play \"Play\"
     * [checked]".
     */
    private static void dump(View view, int depth, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String idName = "";
        // NO_ID is -1, so views without an id skip the name lookup.
        if (view.getId() > 0) {
            try {
                idName = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
                // an id made at run time has no name
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // The checked mark alone never makes a line, because a checked view with no id and no text
        // is not printed.
        String checked = view instanceof Checkable && ((Checkable) view).isChecked() ? " [checked]" : "";
        if (!idName.isEmpty() || !text.isEmpty()) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(view.getClass().getSimpleName()).append(idName).append(text).append(checked).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), depth + 1, out);
            }
        }
    }
}
