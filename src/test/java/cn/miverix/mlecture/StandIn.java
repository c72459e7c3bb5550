package cn.miverix.mlecture;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the server stand-in on the port that the build points the app at, and a wait that
 * idles the main looper until the app has handled a reply.
 */
public final class StandIn {

    private StandIn() {
    }

    public static StandInServer start() throws Exception {
        StandInServer server = new StandInServer(18080, 8889, Files.createTempDirectory("standin").toFile());
        server.start();
        return server;
    }

    /**
     * Logs an account in (a new one unless the test added it) through LoginActivity, as a person would, and returns the intent that
     * opens the home screen.
     */
    public static android.content.Intent logIn(StandInServer server, String phone) throws Exception {
        if (!server.users.containsKey(phone)) {
            server.addUser(phone, "secret1");
        }
        cn.miverix.mlecture.utils.FileUtils.deleteDirFiles(new File(cn.miverix.mlecture.common.StoragePaths.getInstance().getAppRoot()));
        cn.miverix.mlecture.activity.LoginActivity login =
                org.robolectric.Robolectric.buildActivity(cn.miverix.mlecture.activity.LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.phone)).setText(phone);
        ((android.widget.EditText) login.findViewById(R.id.pwd)).setText("secret1");
        click(login.findViewById(R.id.btn_login));
        await(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The home screen of a logged-in account, with what login started already taken; its controller drives its lifecycle. */
    public static org.robolectric.android.controller.ActivityController<cn.miverix.mlecture.activity.MainActivity> home(
            StandInServer server, String phone) throws Exception {
        org.robolectric.android.controller.ActivityController<cn.miverix.mlecture.activity.MainActivity> home = org.robolectric.Robolectric
                .buildActivity(cn.miverix.mlecture.activity.MainActivity.class, logIn(server, phone)).setup().visible();
        shadowOf(home.get()).clearNextStartedActivities();
        return home;
    }

    /** The view with this id in one of the popup windows that the activity shows now, or null. */
    public static android.view.View popup(android.app.Activity activity, int id) {
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager());
        for (android.view.View window : windows.getViews()) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        return null;
    }

    /** Clicks a view as a person would: xUtils drops a click that comes within 300 ms of the last one. */
    public static void click(android.view.View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
