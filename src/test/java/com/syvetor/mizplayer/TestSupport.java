package com.syvetor.mizplayer;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import com.birbit.android.jobqueue.JobManager;
import com.bumptech.glide.Glide;
import com.syvetor.mizplayer.component.AppCache;
import com.syvetor.mizplayer.player.PlayerActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import mediabox.MediaBox;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the host does, against the media box replacement on this machine. */
public final class TestSupport {

    public interface Condition {
        boolean holds();
    }

    private TestSupport() {
    }

    /** The running box with its state cleared: it answers unpaid until the test's own calls say otherwise. */
    public static MediaBox box() throws IOException {
        MediaBox box = MediaBox.start();
        // Cleared so no state of an earlier test reaches this one.
        box.reset();
        freshSingletons();
        return box;
    }

    /** Ends a test that ran the app: answers still on their way find no screen of it listening. */
    public static void finish() {
        // What is already due runs first; only then are the screens' bus and players let go.
        idle();
        freshSingletons();
    }

    /**
     * Screens of earlier tests stay subscribed to the process-wide bus, Glide would hold a poster load cut off
     * when the last test ended, the media cache would serve an earlier test's downloads and a player screen left
     * without its back button keeps its player: give this test its own.
     */
    private static void freshSingletons() {
        AppCache.destroyMediaCacheInstance();
        AppCache.destroySubCacheInstance();
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            // With the field empty, the next getDefault builds a new bus with no subscribers.
            field.set(null, null);
            for (String name : new String[]{"player", "exoplayer"}) {
                field = PlayerActivity.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // Lets the next Glide.get build a fresh instance.
            Method tearDown = Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            // A renamed field or method fails the test here, not later in some odd way.
            throw new AssertionError(e);
        }
    }

    /** Past the first-run survey, with the saved server address pointing at this machine. */
    public static void prepare() {
        // Written with commit so the screen built next reads these.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("SHOW_STARTUP_WIZARD", false)
                .putString(SyvetorApplication.PREF_SERVER_ADDRESS, "127.0.0.1")
                .commit();
    }

    public static MainNavigationActivity startApp() {
        prepare();
        // Before the screen, so the jobs it queues run on this test's application.
        freshJobQueues();
        MainNavigationActivity activity = Robolectric.buildActivity(MainNavigationActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The job queues are process-wide and keep the first test's application: rebuild them on this one's. */
    public static void freshJobQueues() {
        try {
            for (String name : new String[]{"generalJobManager", "downloadJobManager", "syncJobManager"}) {
                Field field = SyvetorJobManager.class.getDeclaredField(name);
                field.setAccessible(true);
                // An earlier queue is stopped before it is dropped.
                if (field.get(null) != null) {
                    ((JobManager) field.get(null)).stop();
                }
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Only the general queue is built here, and set as the application's.
        SyvetorApplication.jobManager = SyvetorJobManager.getGeneralJobInstance(RuntimeEnvironment.getApplication());
    }

    /** The app's own services (those in its manifest) as the host runs them: each created once, then given its intents. */
    public static final class Services {
        private final Map<String, ServiceController<? extends Service>> created = new HashMap<>();
        private int startId;

        /** Hands each intent the app has sent to one of its own services to that service's onStartCommand. */
        public void deliver() {
            Intent intent;
            // Each started intent is taken once; the loop ends when none are left.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                ComponentName component = intent.getComponent();
                // An intent with no component names no service of the app and is skipped.
                if (component == null) {
                    continue;
                }
                try {
                    // Throws for a class not in the manifest, which skips it.
                    RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(component, 0);
                    ServiceController<? extends Service> service = created.get(component.getClassName());
                    if (service == null) {
                        // Built with the first intent it gets and kept for every later one.
                        service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
                        created.put(component.getClassName(), service);
                    }
                    // Start ids count up from 1 across all services of the run.
                    service.get().onStartCommand(intent, 0, ++startId);
                } catch (PackageManager.NameNotFoundException e) {
                    // not one of the app's services
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, its clock going on with the real one, while the app's background jobs work, until the
     * condition holds or the time is up.
     */
    public static boolean waitFor(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // At least one step, so a timeout of 0 still checks the condition once; an interrupt
            // gives false with the flag set again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.holds()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
