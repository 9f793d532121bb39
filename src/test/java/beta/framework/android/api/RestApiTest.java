/*
 * Robolectric tests of the framework's Retrofit layer, driven by an app-side Api subclass,
 * TestApi, against a MockWebServer on 127.0.0.1. TestApi reads the static fields domain, iface and
 * ownClient when the framework builds it from its class, so a test changes them before asking Api
 * for an instance, and setUp clears the framework's static caches by reflection so each test
 * builds anew. Answers go to Cb, an MCallBack that records success names, failure codes and a
 * closing "finally", and send enqueues a call and waits for that last event. The tests cover
 * paths, timeouts and converters, error dialogs and handlers, network failures, version checks and
 * the TokenRefresher queue.
 */
package beta.framework.android.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import beta.framework.android.FrameworkLoader;
import beta.framework.android.R;
import beta.framework.android.exceptions.api.ApiInterfaceCreateException;
import beta.framework.android.model.requests.BaseTokenRequestModel;
import beta.framework.android.model.response.BaseResponseModel;
import beta.framework.android.util.SharedPreferencesManager;
import beta.framework.android.util.TokenRefresher;

import com.google.gson.annotations.Expose;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import support.TestSupport;

/** The app's part: a Retrofit interface and an Api subclass, against a MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class RestApiTest {

    public static class Item extends BaseResponseModel.Data {
        @Expose String name;
        String secret;
    }

    /**
     * Wraps Item as the data of the framework's response model.
     */
    public static class Resp extends BaseResponseModel<Item> {
    }

    interface Service {
        @GET("item") Call<Item> item();
        @POST("items") Call<Resp> items(@Body Object body);
        @POST("token") Call<Resp> token();
    }

    /**
     * Static because the framework creates TestApi from its class; the overrides below read these
     * each time it is built.
     */
    static String domain;
    static Class<Service> iface;
    static boolean ownClient;
    /**
     * Filled by the interceptor with each request's connect timeout then read timeout, in
     * milliseconds.
     */
    static final List<Integer> timeouts = new ArrayList<>();

    public static class TestApi extends Api<Service> {
        public String domain() { return domain; }
        public String end() { return "v1/"; }
        protected Class<Service> onDeclareApiInterfaceClass() { return iface; }

        /**
         * Per the first test, returning false lets the framework's own timeouts apply (30000 ms
         * each), while returning true keeps this builder as set, so connect stays at OkHttp's 10 s
         * default and read at the 7 s set here.
         */
        protected boolean onBuildClient(OkHttpClient.Builder b) {
            Dispatcher d = new Dispatcher();
            d.setMaxRequests(1); // calls run one after another, in the order they were sent
            b.dispatcher(d).addInterceptor(chain -> {
                timeouts.add(chain.connectTimeoutMillis());
                timeouts.add(chain.readTimeoutMillis());
                return chain.proceed(chain.request());
            });
            if (ownClient) b.readTimeout(7, TimeUnit.SECONDS);
            return ownClient;
        }

        /**
         * Callbacks are posted to the main looper, so a test sees them only once that looper has
         * run.
         */
        protected boolean onBuildRetrofitClient(Retrofit.Builder b) {
            // As Retrofit does on Android: answers come on the main thread.
            Handler main = new Handler(Looper.getMainLooper());
            b.callbackExecutor(main::post);
            return false;
        }
    }

    /** Records what MCallBack reports. */
    static class Cb extends MCallBack<Resp> {
        /**
         * Holds the data name on success, the integer code on failure, then "finally".
         */
        final List<Object> events = new ArrayList<>();
        /**
         * With a Context the framework may show an error dialog, as the tests check; with a
         * ResponseErrorInterceptor, the codes it lists go to that interceptor instead.
         */
        Cb(Context c) { super(c); }
        Cb(ResponseErrorInterceptor i) { super(i); }
        protected void onSuccess(Resp r) { events.add(r.getData().name); }
        protected void onFailure(int code) { events.add(code); }
        protected void onFinally() { events.add("finally"); }
    }

    MockWebServer server;
    Application app;
    Activity activity;
    Service service;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.reset();
        // These statics survive between tests, so each is cleared: no error handler, no open
        // dialog, no language list and an empty map of built APIs.
        TestSupport.setStatic(ApiHelper.class, "errorHandler", null);
        TestSupport.setStatic(ApiHelper.class, "dialog", null);
        TestSupport.setStatic(ApiHelper.class, "supportedLanguages", null);
        TestSupport.setStatic(Api.class, "apis", new ConcurrentHashMap<>());
        // The language segment of request paths follows the default locale, so it is fixed to
        // English for the "en" mapping added below.
        Locale.setDefault(Locale.ENGLISH);
        server = new MockWebServer();
        // Port 0 picks a free port; the resulting domain ends in "/", the form Retrofit requires
        // for a base URL.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        domain = server.url("/").toString();
        iface = Service.class;
        ownClient = false;
        timeouts.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        service = (Service) Api.getDefaultInstance(TestApi.class);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static MockResponse json(String body) {
        return new MockResponse().setBody(body);
    }

    /**
     * Because the dispatcher runs one request at a time, "finally" on this callback also means
     * every earlier call has finished.
     */
    Cb send(Cb cb) {
        service.items("").enqueue(cb);
        TestSupport.waitFor(() -> cb.events.contains("finally"));
        return cb;
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Reads the description text of the most recent dialog, or null when none has been shown.
        return d == null ? null : String.valueOf(((TextView) d.findViewById(R.id.description)).getText());
    }

    static void closeDialog() {
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void serviceUsesLanguagePathEndTimeoutsAndConverter() throws Exception {
        ApiHelper.addLanguage("en", "eng");
        TestSupport.setStatic(ApiHelper.class, "supportedLanguages", null);
        // Clearing the built APIs makes the next getDefaultInstance build a new service after the
        // language was added.
        TestSupport.setStatic(Api.class, "apis", new ConcurrentHashMap<>());
        String item = "{\"name\":\"a\",\"secret\":\"s\"}";
        // One answer for each of the three calls that follow.
        for (int i = 0; i < 3; i++) server.enqueue(json(item));

        Item full = ((Service) Api.getDefaultInstance(TestApi.class)).item().execute().body();
        // The path joins "eng", mapped from the English locale, the end "v1/" and the method's
        // "item".
        assertEquals("/eng/v1/item", server.takeRequest().getPath());
        assertEquals("s", full.secret);
        // One request, so one pair: connect then read timeout, both 30000 ms.
        assertEquals(Arrays.asList(30000, 30000), timeouts);

        // The expose instance fills only @Expose fields from the same JSON.
        Item exposed = ((Service) Api.getExposeInstance(TestApi.class)).item().execute().body();
        assertEquals("a", exposed.name);
        assertNull(exposed.secret);

        ownClient = true;
        timeouts.clear();
        ((Service) Api.getDefaultInstance(TestApi.class)).item().execute();
        assertEquals(Arrays.asList(10000, 7000), timeouts);

        // Without an interface class the service cannot be created.
        iface = null;
        try {
            Api.getDefaultInstance(TestApi.class);
            fail();
        } catch (ApiInterfaceCreateException expected) {
        }
    }

    @Test
    public void answersReachCallbackAndErrorsShowDialog() {
        // result true delivers data.name to onSuccess and shows no dialog.
        server.enqueue(json("{\"result\":true,\"data\":{\"name\":\"x\"}}"));
        assertEquals(Arrays.asList("x", "finally"), send(new Cb(activity)).events);
        assertNull(dialogText());

        // result false passes the error's code to onFailure and shows its msg in the dialog.
        server.enqueue(json("{\"result\":false,\"error\":{\"code\":7,\"msg\":\"bad\"}}"));
        assertEquals(Arrays.asList(7, "finally"), send(new Cb(activity)).events);
        assertEquals("bad", dialogText());
        closeDialog();

        // A 204 has no body to convert, which the callback reports as -1.
        server.enqueue(new MockResponse().setResponseCode(204));
        assertEquals(Arrays.asList(-1, "finally"), send(new Cb(activity)).events);

        // An HTTP error passes its status as the code and also shows a dialog.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(Arrays.asList(500, "finally"), send(new Cb(activity)).events);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A cancelled call gets nothing; the next call runs after it.
        Cb cancelled = new Cb(activity);
        Call<Resp> call = service.items("");
        call.cancel();
        call.enqueue(cancelled);
        // The cancelled call was enqueued first and the single-request dispatcher runs calls in
        // order, so once this later call ends the cancelled one has settled too.
        server.enqueue(json("{\"result\":true,\"data\":{\"name\":\"y\"}}"));
        send(new Cb(activity));
        assertTrue(cancelled.events.isEmpty());
    }

    @Test
    public void errorHandlerAndInterceptorTakeOver() {
        List<Object> handled = new ArrayList<>();
        // A set handler receives the error in place of the dialog: code 7 and msg "bad" record
        // "7bad".
        ApiHelper.setErrorHandler((c, code, err, msg, t, cb) -> handled.add(code + msg));
        server.enqueue(json("{\"result\":false,\"error\":{\"code\":7,\"msg\":\"bad\"}}"));
        assertEquals(Arrays.asList(7, "finally"), send(new Cb(activity)).events);
        assertEquals(Collections.singletonList("7bad"), handled);
        assertNull(ShadowDialog.getLatestDialog());
        ApiHelper.setErrorHandler(null);

        List<Response> intercepted = new ArrayList<>();
        MCallBack.ResponseErrorInterceptor interceptor = new MCallBack.ResponseErrorInterceptor() {
            // The interceptor claims HTTP 401 and API error 7, so for those two answers the
            // callback hears only "finally"; 403 is not listed and reaches onFailure.
            public HashSet<Integer> getInterceptedErrors() { return new HashSet<>(Arrays.asList(401, 7)); }
            public boolean intercept(Response response) { return intercepted.add(response); }
        };
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(json("{\"result\":false,\"error\":{\"code\":7,\"msg\":\"bad\"}}"));
        server.enqueue(new MockResponse().setResponseCode(403));
        assertEquals(Collections.singletonList("finally"), send(new Cb(interceptor)).events);
        assertEquals(Collections.singletonList("finally"), send(new Cb(interceptor)).events);
        assertEquals(Arrays.asList(403, "finally"), send(new Cb(interceptor)).events);
        assertEquals(401, intercepted.get(0).code());
        assertEquals(2, intercepted.size());
    }

    @Test
    public void failedCallsGive41OrWithoutNetwork42() throws Exception {
        // Reading the active network needs this permission. With the server shut down the
        // connection fails, reported as -41 with no dialog.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE); // granted at install
        server.shutdown();
        assertEquals(Arrays.asList(-41, "finally"), send(new Cb(activity)).events);
        assertNull(ShadowDialog.getLatestDialog());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same failure is reported as -42 and the no-internet message
        // is shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(Arrays.asList(-42, "finally"), send(new Cb(activity)).events);
        assertEquals(app.getString(R.string.no_internet_err), dialogText());
    }

    @Test
    public void newerRequiredVersionStopsAnswerAndAsksForUpdate() {
        // With version control on, an answer whose versions.android is 1.0 still reaches the
        // callback.
        FrameworkLoader.enableVersionControl(true);
        server.enqueue(json("{\"result\":true,\"data\":{\"name\":\"x\"},\"versions\":{\"android\":\"1.0\"}}"));
        assertEquals(Arrays.asList("x", "finally"), send(new Cb(activity)).events);

        // 1.1 is treated as a newer required version: the framework broadcasts
        // broadcast_update_app_version and the callback hears nothing.
        server.enqueue(json("{\"result\":true,\"data\":{\"name\":\"x\"},\"versions\":{\"android\":\"1.1\"}}"));
        Cb cb = new Cb(activity);
        service.items("").enqueue(cb);
        TestSupport.waitFor(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        // Idling after the broadcast lets any callback already posted run before events is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals("broadcast_update_app_version", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(cb.events.isEmpty());
    }

    /** Refresh callback that stores the new token, as an app would. */
    static class Refreshed implements TokenRefresher.TokenRefreshCallback {
        final List<Object> events = new ArrayList<>();
        public <D extends BaseResponseModel.Data> void onRefreshSuccess(D data) {
            // The new token is the name field of the refresh answer, cast to Item.
            SharedPreferencesManager.putAuthToken(((Item) data).name);
            events.add(((Item) data).name);
        }
        public void onRefreshFailure(int status) { events.add(status); }
    }

    @Test
    public void queuedCallsAreReplayedWithNewTokenAfterOneRefresh() throws Exception {
        SharedPreferencesManager.putAuthToken("old");
        Refreshed refreshed = new Refreshed();
        TokenRefresher refresher = new TokenRefresher(service.token(), refreshed);
        server.enqueue(json("{\"result\":true,\"data\":{\"name\":\"new\"}}"));
        // One token answer, then answers for the two queued calls and the later one.
        for (int i = 0; i < 3; i++) server.enqueue(json("{\"result\":true,\"data\":{\"name\":\"ok\"}}"));

        BaseTokenRequestModel model = new BaseTokenRequestModel();
        Cb a = new Cb(activity), b = new Cb(activity);
        // Both calls are queued behind a single token request; the second does not start its own
        // refresh.
        refresher.refreshToken(service.items(model), a, model);
        refresher.refreshToken(service.items(model), b, model);
        TestSupport.waitFor(() -> b.events.contains("finally"));
        assertEquals(Collections.singletonList("new"), refreshed.events);
        assertEquals(Arrays.asList("ok", "finally"), a.events);
        assertTrue(a.isRecalled() && b.isRecalled());
        // The server sees the token request first, then the replay of a, whose model now carries
        // the new token in its body.
        assertTrue(server.takeRequest().getPath().endsWith("/token"));
        assertEquals("{\"token\":\"new\"}", server.takeRequest().getBody().readUtf8());
        server.takeRequest();

        // Within the minimum delta the queue is replayed at once, without a refresh.
        Cb c = new Cb(activity);
        refresher.refreshToken(service.items(model), c, null);
        TestSupport.waitFor(() -> c.events.contains("finally"));
        assertTrue(server.takeRequest().getPath().endsWith("/items"));
        // One token request and three item requests in all.
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void failedRefreshIsReportedAndLogoutDropsTheQueue() throws Exception {
        Refreshed refreshed = new Refreshed();
        TokenRefresher refresher = new TokenRefresher(service.token(), refreshed);
        // The token request fails with 401, which onRefreshFailure records; a's callback still
        // ends with "finally".
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(json("{\"result\":true,\"data\":{\"name\":\"ok\"}}"));
        Cb a = new Cb(activity);
        refresher.refreshToken(service.items(""), a, null);
        TestSupport.waitFor(() -> a.events.contains("finally"));
        assertEquals(Collections.singletonList(401), refreshed.events);

        // A failed refresh sets no time: the next request refreshes again; logout drops it.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        Cb dropped = new Cb(activity);
        refresher.refreshToken(service.items(""), dropped, null);
        for (int i = 0; i < 3; i++) server.takeRequest(10, TimeUnit.SECONDS); // the refresh is in flight
        // Logout drops the queued call, so dropped never hears anything; the next refreshToken
        // starts a fresh refresh, answered with "new".
        refresher.logout();
        server.enqueue(json("{\"result\":true,\"data\":{\"name\":\"new\"}}"));
        server.enqueue(json("{\"result\":true,\"data\":{\"name\":\"ok\"}}"));
        Cb c = new Cb(activity);
        refresher.refreshToken(service.items(""), c, null);
        TestSupport.waitFor(() -> c.events.contains("finally"));
        assertTrue(dropped.events.isEmpty());
        // The held refresh never reports: the only events are the first failure and the new token.
        assertEquals(Arrays.asList(401, "new"), refreshed.events);
    }
}
