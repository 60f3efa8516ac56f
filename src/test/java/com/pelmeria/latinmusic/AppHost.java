/*
 * Base class for every case. startHost starts ApiServer once, while the static server is still
 * null, points the app's service URLs at it through system properties, and collects the bound
 * player service plus every service the application started; stopHost destroys them in the order
 * they were added. Time moves only through run and waitFor, which step the main looper in 10 ms
 * slices and sleep 5 ms of wall time per slice so network threads can answer. Subclasses reach the
 * home screen with launch, restart, recreate or launchWithServerDown, then act and observe through
 * row, icon and the two stepping helpers.
 */
package com.pelmeria.latinmusic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import stubs.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as Android plays it on a phone: the stand-in server (stubs/ApiServer) up, the
 * app's URLs pointed at it, Retrofit answering on the main thread, the services the application
 * starts created and bound with their own binders, MainActivity launched, and the main looper
 * and clock advanced in small steps while real time passes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PacedAudioTrack.class, LiveReceiver.class})
public abstract class AppHost {

    // Static so one server on one port serves every case; launchWithServerDown brings it back on
    // that same port.
    static HttpServer server;
    static int port;
    // Index 0 always holds the bound player, added before the started-service loop; later entries
    // follow the order the application started them in.
    protected final List<Service> services = new ArrayList<>();
    protected BabyRadioApplication app;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startHost() throws Exception {
        // Port 0 lets the OS pick a free port, which is then kept for later restarts.
        if (server == null) {
            server = ApiServer.start(0);
            port = server.getAddress().getPort();
        }
        // Set again for every case, so the URLs always name the port in use.
        System.setProperty("service.domain", "http://127.0.0.1:" + port + "/");
        System.setProperty("ip.service.url", "http://127.0.0.1:" + port + "/ipAddress/");
        System.setProperty("java.vm.name", "Dalvik");
        app = (BabyRadioApplication) RuntimeEnvironment.getApplication();
        // Robolectric's own binding (robolectric.bindRealServices) creates AudioPlayerService and
        // hands its binder to the application; a start reaches the running instance.
        shadowOf(Looper.getMainLooper()).idle();
        // The binder is an inner class of the player service, so its this$0 field holds the
        // service instance; reading it gets the very service the application is bound to.
        Field outer = app.getBinder().getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        Service player = (Service) outer.get(app.getBinder());
        services.add(player);
        Intent intent;
        // Drains every start the application requested: the bound player receives the start on its
        // existing instance, and any other service class is built, created and started once.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(player.getClass().getName())) {
                player.onStartCommand(intent, 0, 1);
            } else {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
            }
        }
    }

    @After
    public void stopHost() {
        // onDestroy is called directly, so the player service releases its players and session
        // even though the binding is never undone.
        for (Service service : services) {
            service.onDestroy();
        }
    }

    /** Starts MainActivity and runs until the launch chain shows the home screen. */
    protected MainActivity launch() {
        // setup runs the activity up to resumed and visible; the home screen appears later, once
        // the launch chain's network answers arrive.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.grid_view) != null);
        run(50);
        return activity;
    }

    /** Starts MainActivity with the stand-in server down, and brings the server back after. */
    protected MainActivity launchWithServerDown() throws Exception {
        // stop(0) closes the server at once; finally restarts it on the saved port even if the
        // launch times out, so the rest of the case can reach it.
        server.stop(0);
        try {
            return launch();
        } finally {
            server = ApiServer.start(port);
        }
    }

    /** Closes MainActivity and starts it again in the same process. */
    protected MainActivity restart() {
        // The activity is torn down through destroy while the application, its services and stored
        // preferences stay, so the next launch starts from that saved state.
        controller.pause().stop().destroy();
        return launch();
    }

    /** The system recreates MainActivity, as on a turn of the screen; it runs until home shows. */
    protected MainActivity recreate() {
        // recreate replaces the instance, so controller.get() must be read after it.
        controller.recreate();
        MainActivity activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.grid_view) != null);
        return activity;
    }

    /** The home screen in list view; its rows. */
    protected static View row(MainActivity activity, int index) {
        // A home view other than 2 gets one tap of type_button and 50 ms to apply it.
        if (activity.getHomeView() != 2) {
            activity.findViewById(R.id.type_button).performClick();
            run(50);
        }
        // getChildAt counts only laid-out children, so index must be a row on screen; otherwise it
        // returns null.
        return ((ListView) activity.findViewById(R.id.list_view)).getChildAt(index);
    }

    protected static int icon(View view, int id) {
        // Returns the resource ID the ImageView's drawable was created from, for comparison with
        // R.drawable values.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Advances the main looper 10 ms at a time, with real time passing, until done holds. */
    protected static void waitFor(BooleanSupplier done) {
        // At most 2000 slices of 10 ms, that is 20 s of looper time and about 10 s of wall sleep,
        // before the assertion fails with "timed out".
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            run(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Advances the main looper by ms of fake time, with real time passing. */
    protected static void run(long ms) {
        // Example: run(25) steps at t = 0, 10 and 20, so three slices and 30 ms of looper time;
        // run(0) does nothing.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The sleep gives background threads, such as HTTP calls to ApiServer, wall time
                // to answer between slices.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
