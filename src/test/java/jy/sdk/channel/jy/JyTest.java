/*
 * Robolectric tests for the channel against a local SdkServer, started once per class with port 0
 * and reached through getPort(). They reuse the listeners, the calls map, await and setUpApp from
 * Example. create builds a fresh channel over a new temp APK whose META-INF names are the tracker
 * markers; start also grants the permission and waits for init, and login also waits for a login.
 * Results are checked three ways: through the calls map, through tracker output read back from
 * ShadowLog by tag, and through the server's recorded requests matched by path and form fields.
 * Some static state is reset before each test, but InitInfo and PhoneInfo are not.
 */
package jy.sdk.channel.jy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import jy.sdk.common.utils.misc.INFChannel;
import jy.sdk.common.utils.misc.PhoneInfo;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.server.SdkServer;
import jy.sdk.shell.proxy.JyPayParams;
import jy.sdk.shell.proxy.JyUserExtraData;

import static jy.sdk.example.Example.await;
import static jy.sdk.example.Example.calls;
import static jy.sdk.example.Example.dialogListener;
import static jy.sdk.example.Example.initListener;
import static jy.sdk.example.Example.loginListener;
import static jy.sdk.example.Example.payListener;
import static jy.sdk.example.Example.setUpApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JyTest {
    /**
     * Four markers, each split on _ into parts, e.g. jytoutiao_Name_Chan_123 gives app name Name,
     * channel Chan and id 123, as onCreateTurnsTrackersOnFromMarkers checks.
     */
    static final String[] ALL = {"jytoutiao_Name_Chan_123", "jykuaishou_Ks_KsChan_456", "jyrykey_KEY", "jyrychannel_CH"};
    static SdkServer server;
    Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 is passed here and the real port is read back with getPort(). demo is the appId
        // the tests use as the known one.
        server = new SdkServer(0, "demo");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void reset() {
        // calls is static and shared by all tests, so it is emptied first.
        calls.clear();
        INFChannel.setCustomChannel(null);
        // Undoes tests that mark the oaid as unsupported, such as
        // initWaitsForThePermissionAndRunsOnce.
        Jy.setIsSupportOaid(true, 0);
    }

    Jy create(String appId, String comment, String... markers) throws Exception {
        Jy jy = new Jy();
        // Each call writes a new APK and replaces the application's meta-data, so later requests
        // go to this server with this appId.
        jy.onCreate(setUpApp("http://127.0.0.1:" + server.getPort(), appId, comment, markers));
        // Each create builds a new activity, so in tests that create twice, activity is the later
        // one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        return jy;
    }

    Jy start(String... markers) throws Exception {
        Jy jy = create("demo", "", markers);
        // Granted before init so init is not held at the permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        jy.init(activity, initListener);
        // Returns after either outcome; each test then asserts which one it expects.
        await(() -> calls.containsKey("initSuc") || calls.containsKey("initFailed"));
        return jy;
    }

    Jy login(String... markers) throws Exception {
        Jy jy = start(markers);
        jy.login(activity, loginListener);
        // Waits only for success, so a failed login runs until await's limit.
        await(() -> calls.containsKey("onLoginSuc"));
        return jy;
    }

    static String logs(String tag) {
        // Joins every message logged under the tag with newlines, in log order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    /**
     * Counts recorded requests to path whose fields equal every given pair. A field the request
     * lacks fails the match, because equals(null) is false. With no pairs, it counts all requests
     * to the path.
     */
    static long requests(String path, String... keyValues) {
        return server.requests.stream().filter(request -> {
            boolean match = path.equals(request.get("path"));
            for (int i = 0; i < keyValues.length; i += 2) {
                // &= goes through every pair, and a single mismatch leaves match false.
                match &= keyValues[i + 1].equals(request.get(keyValues[i]));
            }
            return match;
        }).count();
    }

    @Test
    public void onCreateTurnsTrackersOnFromMarkers() throws Exception {
        // The second marker has only three parts, which is expected to leave startKuaiShou off.
        // With a rykey marker but no rychannel marker, the channel is expected to be _default_.
        start("jytoutiao_Name_Chan_123", "jykuaishou_Ks_KsChan", "jyrykey_KEY");
        assertEquals(RuntimeEnvironment.getApplication(), GameService.context);
        assertTrue(InitInfo.startToutiao);
        assertEquals("Name Chan 123", InitInfo.toutiaoAppName + " " + InitInfo.toutiaoChannel + " " + InitInfo.toutiaoAppId);
        assertFalse("a marker with three parts leaves Kuaishou off", InitInfo.startKuaiShou);
        assertEquals("KEY _default_", InitInfo.reyunAppKey + " " + InitInfo.reyunChannel);

        Jy jy = create("demo", "", "jykuaishou_Ks_KsChan_456", "jyrykey_KEY", "jyrychannel_CH");
        // The test is in the same package, so it reads the flags on the instance directly.
        assertTrue(jy.startKuaiShou && jy.startReYun && !jy.startToutiao);

        jy = create("demo", "");
        assertFalse(jy.startToutiao || jy.startKuaiShou || jy.startReYun);
        // Expects an APK path that does not exist to leave every tracker off, without onCreate
        // throwing.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = "/no/such.apk";
        jy.onCreate(RuntimeEnvironment.getApplication());
        assertFalse(jy.startToutiao || jy.startKuaiShou || jy.startReYun);
    }

    @Test
    public void initFillsInfoAndInitialisesTrackers() throws Exception {
        // The zip comment hc1 is expected back as the custom channel toutiao_hc1.
        Jy jy = create("demo", "hc1", ALL);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        jy.init(activity, initListener);
        await(() -> calls.containsKey("initSuc"));
        assertEquals("ok", ((Map<?, ?>) calls.get("initSuc")).get("msg"));
        // 5, jypay and the true switches are the values the test expects in the server's init
        // reply.
        assertEquals(5, InitInfo.querySum);
        assertEquals("jypay", InitInfo.payTypeName);
        assertTrue(InitInfo.advUseAccountSwitch && InitInfo.advTTRegUseAccountSwitch && InitInfo.payTypeSwitch);
        assertTrue(PhoneInfo.getOaid().length() > 0);
        // Exactly one /init must carry this oaid, startReYun=true and toutiaoAppId=123, which
        // shows the flags and ids from the markers reach the request.
        assertEquals(1, requests("/init", "oaid", PhoneInfo.getOaid(), "startReYun", "true", "toutiaoAppId", "123"));
        String other = INFChannel.getOtherSubServerInfo();
        // otherSubServerInfo is checked as JSON text that holds a did together with the marker
        // values.
        assertTrue(other, other.contains("\"did\":\"") && other.contains("\"reyunChannel\":\"CH\"") && other.contains("\"kuaiShouAppId\":\"456\""));
        assertEquals("toutiao_hc1", INFChannel.getCustomChannel());
        // Each tracker's first logged line is expected to be its init with the marker values, e.g.
        // AppLog with id 123 and channel Chan.
        assertTrue(logs("AppLog").startsWith("init 123 Chan"));
        assertTrue(logs("TurboAgent").startsWith("init 456 Ks KsChan"));
        assertTrue(logs("Tracking").startsWith("init KEY CH"));
    }

    @Test
    public void initWaitsForThePermissionAndRunsOnce() throws Exception {
        Jy jy = create("demo", "");
        // Marks the oaid as unsupported with code 3 before init.
        Jy.setIsSupportOaid(false, 3);
        // Counted beforehand because the server's request list persists across the tests in this
        // class.
        long inits = requests("/init");
        jy.init(activity, initListener);
        // No permission was granted, so init is expected to ask for it with request code 0x7B and
        // not start yet, which is why the start log line is absent.
        assertEquals(0x7B, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(logs("jy_sdk").contains("开始进行初始化"));

        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Even a denial is expected to let init go on, with an empty oaid.
        jy.onRequestPermissionsResult(activity, 0x7B, new String[]{Manifest.permission.READ_PHONE_STATE}, denied);
        await(() -> calls.containsKey("initSuc"));
        assertEquals("", PhoneInfo.getOaid());
        // A second result must not start another init: the log ends with the already-initialised
        // line, and the /init count has grown by one only.
        jy.onRequestPermissionsResult(activity, 0x7B, new String[]{Manifest.permission.READ_PHONE_STATE}, denied);
        assertTrue(logs("jy_sdk").endsWith("已经初始化过一次，不再进行"));
        assertEquals(inits + 1, requests("/init"));
    }

    @Test
    public void initRefusedForUnknownApp() throws Exception {
        // The server is expected to refuse appId nope; the test waits for the /data report of type
        // 2, then asserts the initFailed message.
        Jy jy = create("nope", "");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        jy.init(activity, initListener);
        await(() -> requests("/data", "type", "2") > 0);
        assertEquals("unknown appId: nope", calls.get("initFailed"));
        // The data point matches DataInfo's example for a failed init: type 2, code 1, the message
        // and the package name.
        assertEquals(1, requests("/data", "type", "2", "code", "1", "msg", "unknown appId: nope", "packageName", activity.getPackageName()));
    }

    @Test
    public void loginRegistersFirstThenLogsIn() throws Exception {
        Jy jy = login(ALL);
        // The member id is cut from Tracking's register log line, with (?s) letting .* cross
        // newlines, and is then used to check the other trackers.
        String member = logs("Tracking").replaceAll("(?s).*setRegisterWithAccountID (\\d+).*", "$1");
        Map<?, ?> info = (Map<?, ?>) calls.get("onLoginSuc");
        assertTrue(info.get("sid").toString().length() > 0);
        // userId is expected to be present in the login map but empty.
        assertEquals("", info.get("userId"));
        assertTrue(logs("TurboAgent").contains("onRegister"));
        assertTrue(logs("AppLog").contains("onEventV3 register"));
        assertTrue(logs("AppLog").contains("setUserUniqueID " + member + "\nonEventV3 log_in"));
        assertTrue(logs("Tracking").contains("setLoginSuccessBusiness " + member));
        // The login data point is expected as type 3, code 10 and an empty msg.
        await(() -> requests("/data", "type", "3", "code", "10", "msg", "") > 0);

        calls.clear();
        // Logs are cleared so the second login's lines can be compared exactly.
        ShadowLog.clear();
        jy.login(activity, loginListener);
        await(() -> calls.containsKey("onLoginSuc"));
        // The device is known by now, so no registration is expected, and Tracking logs only the
        // login.
        assertFalse(logs("TurboAgent").contains("onRegister"));
        assertEquals("setLoginSuccessBusiness " + member, logs("Tracking"));
    }

    @Test
    public void loginWithAccountSwitchesOff() throws Exception {
        Jy jy = start(ALL);
        // With advTTRegUseAccountSwitch off, AppLog is expected to log register, then log_in, then
        // setUserUniqueID; the trailing digits are stripped before comparing.
        InitInfo.advTTRegUseAccountSwitch = false;
        ShadowLog.clear();
        jy.login(activity, loginListener);
        await(() -> calls.containsKey("onLoginSuc"));
        assertEquals("onEventV3 register {\"method\":\"register\",\"is_success\":true}\nonEventV3 log_in"
                + " {\"method\":\"loginSucc\",\"is_success\":true}\nsetUserUniqueID ", logs("AppLog").replaceAll("\\d+$", ""));

        calls.clear();
        ShadowLog.clear();
        InitInfo.advUseAccountSwitch = false;
        // A new oaid goes with this login, and the Tracking log below expects a registration
        // again.
        PhoneInfo.setOaid("another-device");
        jy.login(activity, loginListener);
        await(() -> calls.containsKey("onLoginSuc"));
        assertFalse(logs("AppLog").contains("setUserUniqueID"));
        // With advUseAccountSwitch off, Tracking is expected to use its own device id, instead of
        // the member id, for both register and login.
        String deviceId = com.reyun.tracking.sdk.Tracking.getDeviceId();
        assertEquals("setRegisterWithAccountID " + deviceId + "\nsetLoginSuccessBusiness " + deviceId, logs("Tracking"));
    }

    @Test
    public void loginRefusedWithoutDeviceId() throws Exception {
        // Expects the login to be refused with the server message "no device id" once the oaid is
        // marked unsupported.
        Jy.setIsSupportOaid(false, 1);
        Jy jy = start();
        jy.login(activity, loginListener);
        await(() -> calls.containsKey("onLoginFailed"));
        assertEquals("no device id", calls.get("onLoginFailed"));
    }

    @Test
    public void logoutEndsSessionAndClearsToutiaoUser() throws Exception {
        Jy jy = login(ALL);
        // The sid from login must be the one sent to /logout.
        String sid = ((Map<?, ?>) calls.get("onLoginSuc")).get("sid").toString();
        jy.logout(activity, true);
        await(() -> calls.containsKey("onLogout"));
        assertEquals(true, calls.get("onLogout"));
        assertEquals(1, requests("/logout", "sid", sid));
        // Logout is expected to clear the AppLog user id.
        assertNull(com.bytedance.applog.AppLog.getUserUniqueID());
    }

    @Test
    public void submitDataReportsByType() throws Exception {
        Jy jy = start(ALL);
        // Counted first so the three reports below can be awaited as roles + 3.
        long roles = requests("/role");
        jy.submitData(activity, new JyUserExtraData(3, "u1", "r1", "Hero", 1, 7, "S7"));
        // Type 3 is expected to log create_gamerole keyed by the role name, followed by a roleInfo
        // event.
        assertTrue(logs("AppLog").contains("create_gamerole {\"gamerole_id\":\"Hero\"}\nonEventV3 roleInfo "
                + "{\"roleName\":\"Hero\",\"roleId\":\"r1\",\"serverId\":\"7\",\"serverName\":\"S7\"}"));
        assertTrue(logs("TurboAgent").endsWith("onGameCreateRole Hero"));
        jy.submitData(activity, new JyUserExtraData(4, "u1", "r1", "Hero", 9, 7, "S7"));
        assertTrue(logs("AppLog").endsWith("update_level {\"level\":9}"));
        assertTrue(logs("TurboAgent").endsWith("onGameUpgradeRole 9"));
        ShadowLog.clear();
        // Type 1 must produce no tracker lines, though it is still sent to /role.
        jy.submitData(activity, new JyUserExtraData(1, "u1", "r1", "Hero", 9, 7, "S7"));
        assertEquals("", logs("AppLog") + logs("TurboAgent"));
        await(() -> requests("/role") == roles + 3);
        // Exactly one /role request carries the level-up fields as strings: dataType 4, roleLevel
        // 9 and serverId 7.
        assertEquals(1, requests("/role", "dataType", "4", "roleLevel", "9", "serverId", "7"));
    }

    /**
     * Orders at the given price in fen with a buy count of 2. It returns the orderId of the latest
     * recorded request, which is the /pay call when the order was accepted.
     */
    String pay(Jy jy, int price) throws Exception {
        calls.clear();
        long pays = requests("/pay");
        jy.pay(activity, new JyPayParams("p1", "Gems", price, 2), payListener);
        // Stops when a new /pay request appears or when the order was refused.
        await(() -> requests("/pay") > pays || calls.containsKey("onPayFail"));
        return server.requests.get(server.requests.size() - 1).get("orderId");
    }

    @Test
    public void paidOrderReportsPurchase() throws Exception {
        Jy jy = login(ALL);
        String order = pay(jy, 600);
        // 600 fen is expected in Tracking as CNY 6.0 as soon as the order is placed, before
        // payment.
        assertTrue(logs("Tracking").contains("setOrder " + order + " CNY 6.0"));
        // Polling ends in onPaySuc only after markPaid.
        server.markPaid(order);
        await(() -> calls.containsKey("onPaySuc"));
        // AppLog's purchase is expected to carry the order id, name, product id, count 2, payment
        // channel jypay and amount 6.
        assertTrue(logs("AppLog").contains("purchase {\"content_type\":\"" + order + "\",\"content_name\":\"Gems\","
                + "\"content_id\":\"p1\",\"content_num\":2,\"payment_channel\":\"jypay\",\"currency\":\"CNY\",\"is_success\":true,\"currency_amount\":6}"));
        assertTrue(logs("TurboAgent").endsWith("onPay 6.0\nonOrderPayed 6.0"));
        assertTrue(logs("Tracking").endsWith("setPayment " + order + " jypay CNY 6.0"));

        // With payTypeSwitch off, the expected payment channel changes from jypay to alipay.
        InitInfo.payTypeSwitch = false;
        // pay returns the new order id, which is stored in order and then marked paid.
        server.markPaid(order = pay(jy, 1200));
        await(() -> calls.containsKey("onPaySuc"));
        assertTrue(logs("AppLog").contains("\"payment_channel\":\"alipay\",\"currency\":\"CNY\",\"is_success\":true,\"currency_amount\":12}"));
        assertTrue(logs("Tracking").endsWith("setPayment " + order + " alipay CNY 12.0"));
    }

    @Test
    public void unpaidOrderFailsAfterQuerySum() throws Exception {
        Jy jy = start(ALL);
        // Limits polling to two queries, so the unpaid order is expected to fail after two
        // /payQuery calls with an empty message.
        InitInfo.querySum = 2;
        String order = pay(jy, 600);
        await(() -> calls.containsKey("onPayFail"));
        assertEquals("", calls.get("onPayFail"));
        assertEquals(2, requests("/payQuery", "orderId", order));
    }

    @Test
    public void refusedOrUnknownOrderFails() throws Exception {
        Jy jy = start(ALL);
        // A zero price is refused at /order with "bad price: 0", so AbsChannelSdk.pay never
        // reaches payChannel and Tracking logs no setOrder.
        pay(jy, 0);
        assertEquals("bad price: 0", calls.get("onPayFail"));
        assertFalse(logs("Tracking").contains("setOrder"));

        calls.clear();
        JyPayParams params = new JyPayParams("p1", "Gems", 600, 1);
        // Setting an order by hand and calling payChannel directly skips /order; the unknown order
        // id is expected to fail after a single /payQuery.
        params.setJyOrder(new JyPayParams.JyOrder("JY-unknown"));
        jy.payChannel(activity, params, payListener);
        await(() -> calls.containsKey("onPayFail"));
        assertEquals(1, requests("/payQuery", "orderId", "JY-unknown"));
    }

    @Test
    public void lifecycleAndExit() throws Exception {
        Jy jy = start(ALL);
        jy.onResume(activity);
        jy.onPause(activity);
        assertTrue(logs("jy_sdk").contains("SdkApi onResume"));
        assertTrue(logs("jy_sdk").contains("SdkApi onPause"));
        // The greedy (?s).* drops everything up to the last onResume line, leaving the resume and
        // pause lines.
        assertEquals("onResume Activity\nonPause Activity", logs("AppLog").replaceAll("(?s).*\n(onResume)", "$1"));
        assertTrue(logs("TurboAgent").endsWith("onPageResume Activity\nonPagePause Activity"));

        // exit is expected to return true and show a dialog, and its negative button produces
        // onCancel.
        assertTrue(jy.exit(activity, dialogListener));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> calls.containsKey("onCancel"));
        jy.exit(activity, dialogListener);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> calls.containsKey("onConfirm"));
        // A third dialog is left open so the test can see onDestroy dismiss it.
        jy.exit(activity, dialogListener);
        jy.onDestroy(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Tracking is expected to end with setAppDuration and then exitSdk.
        assertTrue(logs("Tracking").matches("(?s).*setAppDuration \\d+\nexitSdk"));
    }

    @Test
    public void welcomeProxyReachesOnlyTrackers() throws Exception {
        Jy jy = start(ALL);
        ShadowLog.clear();
        // Welcome-proxy events are expected to reach AppLog and TurboAgent while SdkApi logs
        // nothing.
        jy.getProxy().welcomeActivityOnResume(activity);
        jy.getProxy().welcomeActivityOnPause(activity);
        assertEquals("onResume Activity\nonPause Activity", logs("AppLog"));
        assertEquals("onPageResume Activity\nonPagePause Activity", logs("TurboAgent"));
        assertFalse(logs("jy_sdk").contains("SdkApi"));

        // Without markers, the proxy is expected to reach no tracker.
        jy = create("demo", "");
        ShadowLog.clear();
        jy.getProxy().welcomeActivityOnResume(activity);
        assertEquals("", logs("AppLog") + logs("TurboAgent"));
    }
}
