/*
 * Runs the whole game flow in one Robolectric test. It builds a temporary APK whose META-INF entry
 * names and zip comment set up the run, and puts the server address and ids into the application's
 * meta-data. It then drives init, login, two role reports, pay, resume and pause, logout and exit,
 * in that order. Each step starts an asynchronous request and is followed by await, which pumps
 * the main looper until the matching callback has been recorded in calls. JyTest imports the four
 * listeners, setUpApp, await and calls, so calls must be cleared between uses.
 */
package jy.sdk.example;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jy.sdk.channel.jy.Jy;
import jy.sdk.common.abs.innercallbacks.IDialogListener;
import jy.sdk.common.abs.innercallbacks.IinitListener;
import jy.sdk.common.abs.innercallbacks.IloginStateListener;
import jy.sdk.common.abs.innercallbacks.IpayListener;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game and the shell, played under Robolectric against the SDK server stand-in at JY_SERVER.
 * Each callback the shell gets is printed, with the trackers' log lines.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Maps each callback name to its latest argument, so a repeated callback overwrites the
     * earlier value. Nothing in this class clears it, which is why callers that reuse it, such as
     * JyTest.reset, clear it first.
     */
    public static final Map<String, Object> calls = new HashMap<>();

    /** Writes an APK with the given entries and zip comment, and sets it and the settings on the app. */
    public static Application setUpApp(String server, String appId, String comment, String... entries) throws IOException {
        // createTempFile gives a fresh name on every call, so tests that build several apps do not
        // overwrite one another's APK.
        File apk = File.createTempFile("game", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // classes.dex is written first and left empty. Each marker follows as an empty entry
            // under META-INF/, e.g. "jytoutiao_Demo_tt_123456" becomes
            // META-INF/jytoutiao_Demo_tt_123456.
            zip.putNextEntry(new ZipEntry("classes.dex"));
            for (String entry : entries) {
                zip.putNextEntry(new ZipEntry("META-INF/" + entry));
            }
            // The comment is written into the zip end record when the stream is closed at the end
            // of the try block.
            zip.setComment(comment);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Pointing sourceDir at the temp file makes it the application's APK for anything that
        // reads getApplicationInfo().sourceDir.
        app.getApplicationInfo().sourceDir = apk.getPath();
        Bundle metaData = new Bundle();
        metaData.putString("JY_APPID", appId);
        // Channel ids are stored as ints, and ApiConstants.getSetting turns them back into "1" and
        // "0" with String.valueOf.
        metaData.putInt("JY_CHANNEL", 1);
        metaData.putInt("JY_SUBCHANNEL", 0);
        metaData.putString("JY_SERVER", server);
        app.getApplicationInfo().metaData = metaData;
        return app;
    }

    /** Runs the main looper, its clock going on 100 ms a turn, until done (at most 10 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Runs at most 1000 turns, each advancing the looper clock 100 ms and sleeping 10 ms of
        // real time. It gives up after roughly 10 s of wall time without any error, so a caller
        // that needs the result must assert afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // idleFor runs main-thread tasks that are due, such as the callbacks ApiClient posts
            // through its main Handler, and advances the clock so delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives the background request thread time to finish, because that
            // thread is not driven by the looper.
            Thread.sleep(10);
        }
    }

    /**
     * Every listener method below goes through here, printing the callback and recording it in
     * calls.
     */
    static void call(String name, Object value) {
        System.out.println("shell got " + name + ": " + value);
        calls.put(name, value);
    }

    public static final IinitListener initListener = new IinitListener() {
        public void initSuc(Map<String, String> map) {
            call("initSuc", map);
        }

        public void initFailed(String msg) {
            call("initFailed", msg);
        }
    };

    public static final IloginStateListener loginListener = new IloginStateListener() {
        // Only info is recorded; extra is dropped.
        public void onLoginSuc(HashMap<String, String> info, Object extra) {
            call("onLoginSuc", info);
        }

        public void onLoginFailed(String msg) {
            call("onLoginFailed", msg);
        }

        public void onLogout(boolean sdk) {
            call("onLogout", sdk);
        }
    };

    public static final IpayListener payListener = new IpayListener() {
        public void onPaySuc(String msg) {
            call("onPaySuc", msg);
        }

        public void onPayFail(String msg) {
            call("onPayFail", msg);
        }
    };

    public static final IDialogListener dialogListener = new IDialogListener() {
        public void onConfirm() {
            // Dialog callbacks carry no value, so an empty string records that they happened.
            call("onConfirm", "");
        }

        public void onCancel() {
            call("onCancel", "");
        }
    };

    /**
     * The server address comes from the jy.server system property, falling back to the local
     * default; the marker names and zip comment are fixed sample values.
     */
    @Test
    public void play() throws Exception {
        // Sends android.util.Log output to stdout, so SDK and tracker log lines appear between the
        // callback lines.
        ShadowLog.stream = System.out;
        Application app = setUpApp(System.getProperty("jy.server", "http://127.0.0.1:8765"), "demo", "hume_c1",
                "jytoutiao_Demo_tt_123456", "jykuaishou_Demo_ks_654321", "jyrykey_rykey", "jyrychannel_rych");
        Jy jy = new Jy();
        jy.onCreate(app);
        // Granted before init so the run is not held at a permission request, the case
        // JyTest.initWaitsForThePermissionAndRunsOnce covers.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        jy.init(activity, initListener);
        // Waits for either outcome, so a refused init still lets the run continue.
        await(() -> calls.containsKey("initSuc") || calls.containsKey("initFailed"));

        jy.login(activity, loginListener);
        await(() -> calls.containsKey("onLoginSuc") || calls.containsKey("onLoginFailed"));
        // Types 2 and then 4 are reported, with the role level going from 1 to 2 on the same
        // server 7.
        jy.submitData(activity, new JyUserExtraData(2, "u1", "r1", "Hero", 1, 7, "S7"));
        jy.submitData(activity, new JyUserExtraData(4, "u1", "r1", "Hero", 2, 7, "S7"));

        // The price 600 is in fen, with a buy count of 1.
        jy.pay(activity, new JyPayParams("p1", "Gems", 600, 1), payListener);
        await(() -> calls.containsKey("onPaySuc") || calls.containsKey("onPayFail"));

        jy.onResume(activity);
        // Calls the splash-screen proxy directly, as a shell's welcome activity would.
        jy.getProxy().welcomeActivityOnResume(activity);
        jy.onPause(activity);
        jy.logout(activity, true);
        await(() -> calls.containsKey("onLogout"));
        // Prints exit's return value, then clicks the positive button of the dialog it showed to
        // produce onConfirm.
        System.out.println("exit: " + jy.exit(activity, dialogListener));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> calls.containsKey("onConfirm"));
        // onDestroy comes last, after the dialog has already been answered.
        jy.onDestroy(activity);
    }
}
