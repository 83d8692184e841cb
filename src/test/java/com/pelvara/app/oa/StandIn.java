package com.pelvara.app.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.imagepipeline.core.ExecutorSupplier;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelvara.app.oa.agora.ChannelManager;
import com.pelvara.app.oa.app.MQTTService;
import com.pelvara.app.oa.core.AppConstants;
import com.pelvara.app.oa.core.schema.DeepLinkActivity;
import com.pelvara.app.oa.upgrade.ConfigController;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.activity.OALoginActivity;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AppSetting;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.readystatesoftware.chuck.internal.data.ChuckContentProvider;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import server.StandInServer;

/**
 * Test support for every part's tests against the server stand-in (stubs/server, StandInServer).
 * <pre>
 *   &#64;Rule public final StandIn standIn = new StandIn();
 *
 *   Intent main = standIn.signIn();              // a free-trial company of its own, signed in
 *   Activity screen = StandIn.open(new Intent(ApplicationProvider.getApplicationContext(), X.class));
 *   StandIn.await("the list", () -&gt; list.getAdapter().getCount() &gt; 0);
 *   assertNotNull(standIn.server().lastCall("POST", "x/{id}"));
 * </pre>
 * Before each test the rule starts the stand-in on a free port of 127.0.0.1 and points the app at
 * it; afterwards it stops it (FreshProcess clears the app's static state before each test).
 * The app is pointed at the stand-in by the setting its debug environment screen
 * (DebugChangeEnvActivity, custom address) applies: NetConstants.applySettings with the stand-in's
 * URL as sslHttpApi. Calls before login go there; the login's security/idc host and the AppSetting
 * of the login reply then name the stand-in for every later call.
 * signIn() goes the way of the app's own flows: the browser's part of the free-trial sign-up page
 * (registerCompany), then the login screen and the company chooser. The company is on a free trial
 * and its creator is its administrator; nothing is seeded and no check is passed by a setting.
 */
public class StandIn extends ExternalResource {

    public static final String COMPANY = "试用科技";
    public static final String NAME = "王小明";
    public static final String MOBILE = "13800000001";
    public static final String PASSWORD = "Trial#2024";

    private final OkHttpClient browser = new OkHttpClient();
    private final JsonObject bought = new JsonObject();
    private StandInServer server;
    private volatile Throwable crash;
    private static StandIn current;

    @Override
    protected void before() throws Throwable {
        // A crash on a background thread fails the test instead of ending the JVM (CrashHandler).
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            crash = e;
        });
        // The provider that Chuck's library manifest declares (the network log of every call).
        Robolectric.setupContentProvider(ChuckContentProvider.class, App.context.getPackageName() + ".chuck.provider");
        // where the upgrade is downloaded: worked out from the first test's storage when its class
        // was loaded, as a new process works it out from its own
        ConfigController.downloadDir = App.context.getExternalFilesDir(null) + "/";
        // the app's binding of its push service (ActivityDetection) gets the service's binder, as the
        // system hands it over; the service is not created (a test that wants the push channel does)
        Intent push = new Intent(App.context, MQTTService.class);
        shadowOf((Application) App.context).setComponentNameAndServiceForBindServiceForIntent(push, push.getComponent(),
                Robolectric.buildService(MQTTService.class, push).get().onBind(push));
        server = new StandInServer().start(0);
        current = this;
        AppSetting setting = new AppSetting();
        setting.sslHttpApi = server.url();
        setting.qiniuUri = server.url() + "files/";
        setting.upMaster = server.url() + "upload/";
        NetConstants.applySettings(setting);
    }

    @Override
    protected void after() {
        endCall();
        endTaskLoopers();
        settle();
        current = null;
        server.stop();
        if (crash != null) {
            throw new AssertionError("the app crashed", crash);
        }
    }

    /**
     * Lets the app's calls still open reach their end and their callbacks run on the main looper,
     * as they would before the process ends: a call failing on the stopped stand-in would post its
     * callback into the next test's main looper. The image pipeline's tasks count too: its
     * fetches (the avatars the stand-in serves) go through the same client once they run; so do
     * the app's background tasks (the contact book asks for missing contacts 200 ms after they
     * are wanted: sent into the next test, without its session, the call's 401 logs that test out).
     */
    private static void settle() {
        Dispatcher calls = PelvaraRestClient.getOkHttpClient().dispatcher();
        long deadline = System.currentTimeMillis() + 10000;
        do {
            boolean done = openCalls(calls) == 0 && !imagesBusy() && !tasksBusy();
            ShadowLooper.idleMainLooper();
            if (done && openCalls(calls) == 0 && !imagesBusy() && !tasksBusy()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < deadline);
    }

    private static int openCalls(Dispatcher calls) {
        return calls.runningCallsCount() + calls.queuedCallsCount();
    }

    private static boolean tasksBusy() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) bolts.Task.BACKGROUND_EXECUTOR;
        return tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
    }

    private static boolean imagesBusy() {
        if (!ImagePipelineFactory.hasBeenInitialized()) {
            return false;
        }
        try {
            Field config = ImagePipelineFactory.class.getDeclaredField("mConfig");
            config.setAccessible(true);
            ExecutorSupplier tasks = ((ImagePipelineConfig) config.get(ImagePipelineFactory.getInstance())).getExecutorSupplier();
            for (Executor executor : new Executor[]{tasks.forLocalStorageRead(), tasks.forDecode(), tasks.forBackgroundTasks(),
                    tasks.forLightweightBackgroundTasks()}) {
                ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
                if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits until the app's calls to the stand-in, running or queued, have ended and their replies
     * reached the screen.
     */
    public static void awaitReplies() {
        Dispatcher calls = PelvaraRestClient.getOkHttpClient().dispatcher();
        await("the replies", () -> openCalls(calls) == 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Quits the loopers of the app's own background threads, as the end of the process does: a
     * task left looping would keep every later test's settle waiting for the tasks to end.
     */
    private static void endTaskLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && !(looper.getThread() instanceof HandlerThread)) {
                looper.quit();
            }
        }
    }

    /**
     * Ends a call that the test left going, as the end of the process does: the call manager is a
     * process-wide singleton, and the next test's screens ask it whether a call is going on.
     */
    private static void endCall() {
        try {
            Method loaded = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
            loaded.setAccessible(true);
            if (loaded.invoke(StandIn.class.getClassLoader(), ChannelManager.class.getName() + "$ChannelManagerHolder") != null) {
                Method reset = ChannelManager.class.getDeclaredMethod("resetConference");
                reset.setAccessible(true);
                reset.invoke(ChannelManager.getInstance());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public StandInServer server() {
        return server;
    }

    /**
     * The SMS code the stand-in last sent for the purpose (login, reset, mobile, second) to the
     * number, as the user reads it on the phone.
     */
    public String code(String purpose, String mobile) {
        return StandInServer.str(server.find("codes", "key", purpose + "/" + mobile), "code");
    }

    /**
     * The code in the captcha picture the stand-in showed last, as the user reads it.
     */
    public String captcha() {
        java.util.List<JsonObject> shown = server.table("captchas");
        return StandInServer.str(shown.get(shown.size() - 1), "code");
    }

    /**
     * Does the browser's part of the free-trial sign-up page that the app opens
     * (AppConstants.getFreeTrialUrl()): fills the form and follows it to its end, the app link
     * (app://enterapp?...) that hands the new session to the app.
     */
    public String registerCompany(String company, String fullname, String mobile, String password) throws IOException {
        String url = AppConstants.getFreeTrialUrl();
        String page = fetch(new Request.Builder().url(url));
        String action = find(page, "action=\"([^\"]+)\"");
        FormBody form = new FormBody.Builder().add("company", company).add("fullname", fullname)
                .add("mobile", mobile).add("password", password).build();
        String done = fetch(new Request.Builder().url(okhttp3.HttpUrl.get(url).resolve(action)).post(form));
        return find(done, "href=\"(app://[^\"]+)\"");
    }

    /**
     * Does the browser's part of an invitation link (InviteMembersActivity's share URL): applies to
     * join its company.
     */
    public void applyToJoin(String inviteUrl, String fullname, String jobTitle, String mobile, String password) throws IOException {
        String page = fetch(new Request.Builder().url(inviteUrl));
        FormBody form = new FormBody.Builder().add("fullname", fullname).add("jobTitle", jobTitle)
                .add("mobile", mobile).add("password", password).build();
        fetch(new Request.Builder().url(okhttp3.HttpUrl.get(inviteUrl).resolve(find(page, "action=\"([^\"]+)\""))).post(form));
    }

    /**
     * A call to the stand-in from outside the app under test (the web page, another user's device),
     * with the session token (or none); gives the reply's data and fails on an error reply.
     */
    public JsonObject call(String token, String method, String path, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(server.url() + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        JsonObject reply = new JsonParser().parse(fetch(request)).getAsJsonObject();
        if (!"0".equals(reply.get("status").getAsString())) {
            throw new AssertionError(reply.toString());
        }
        return reply.has("data") && reply.get("data").isJsonObject() ? reply.getAsJsonObject("data") : null;
    }

    /**
     * The session token that an app link of the sign-up page (app://enterapp?TOKEN&&) hands over.
     */
    public static String token(String appLink) {
        return appLink.substring("app://enterapp?".length(), appLink.length() - 2);
    }

    private String fetch(Request.Builder request) throws IOException {
        try (Response response = browser.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " " + response.request().url());
            }
            return response.body().string();
        }
    }

    private static String find(String page, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(page);
        if (!matcher.find()) {
            throw new AssertionError("no " + regex + " in " + page);
        }
        return matcher.group(1);
    }

    /**
     * Fills the login screen (agreement ticked) and taps login; gives the screen it starts.
     */
    public Intent logIn(String mobile, String password) {
        OALoginActivity login = (OALoginActivity) open(OALoginActivity.getIntent(App.context));
        ((EditText) login.findViewById(R.id.username)).setText(mobile);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        login.findViewById(R.id.login_button).performClick();
        return startedBy(login);
    }

    /**
     * Registers a free-trial company (COMPANY, NAME, MOBILE, PASSWORD), logs in and chooses it;
     * gives the intent of the main page (wbg://main) that the login starts.
     */
    public Intent signIn() throws IOException {
        registerCompany(COMPANY, NAME, MOBILE, PASSWORD);
        StandInServer.merge(server.find("orgs", "fullname", COMPANY), bought);
        return enter(MOBILE, PASSWORD);
    }

    /**
     * Logs in and chooses the account's first company; gives the intent of the main page.
     */
    public Intent enter(String mobile, String password) {
        Activity chooser = open(logIn(mobile, password));
        ListView companies = chooser.findViewById(R.id.company_list);
        companies.performItemClick(null, 0, 0);
        return startedBy(chooser);
    }

    /**
     * What a purchase, or the company's web admin, does on the back-end: sets a field of the
     * company's row, e.g. ("plan", 1) makes it a paid company, ("agoraEnabled", true) switches
     * calls on. Called before signIn(), it is done for the company signIn() registers, before the
     * login that reports it to the app.
     */
    public void buy(String field, Object value) {
        bought.add(field, new com.google.gson.Gson().toJsonTree(value));
        JsonObject me = me();
        if (me != null) {
            StandInServer.merge(server.find("orgs", "id", StandInServer.str(me, "orgId")), bought);
        }
    }

    /**
     * The member row of the signed-in user on the stand-in.
     */
    public JsonObject me() {
        return server.find("users", "id", Account.getInstance().getUserId());
    }

    /**
     * Creates and shows the screen an intent names; a wbg:// link goes through DeepLinkActivity as
     * the system would send it, and the screen it opens is given.
     */
    public static Activity open(Intent intent) {
        if (intent.getComponent() == null && intent.getData() != null && "wbg".equals(intent.getData().getScheme())) {
            Intent link = new Intent(intent).setClass(App.context, DeepLinkActivity.class);
            return open(startedBy(Robolectric.buildActivity(DeepLinkActivity.class, link).create().get()));
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The next screen the activity starts, waiting for the stand-in's replies and the main looper.
     */
    public static Intent startedBy(Activity activity) {
        Intent[] next = new Intent[1];
        await("a screen started by " + activity.getClass().getSimpleName(),
                () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Runs the main looper (advancing its clock) while background work and the stand-in's replies
     * arrive, until the condition holds; fails after thirty seconds, naming the calls that reached
     * the stand-in.
     */
    public static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what
                        + (current == null ? "" : "; the stand-in had " + current.server.calls()));
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }
}
