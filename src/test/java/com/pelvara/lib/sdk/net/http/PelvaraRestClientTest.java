/*
 * Runs PelvaraRestClient against a JDK HttpServer on the loopback address and checks, through an
 * ordered list of callback events, what the client sends and how replies reach its callbacks. Each
 * test puts path-to-reply entries in a map, makes calls, and waits with awaitEvents until enough
 * events have arrived. The answer method records requests other than feedback and replies from the
 * map. setUp points the client at the server and saves the app's unauthorized callback. tearDown
 * puts that callback back and clears token and user id, so the next test starts without them.
 */
package com.pelvara.lib.sdk.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanritor.contact.UserMeta;
import com.pelvara.app.oa.core.net.BaseUnauthorizedCallBack;
import com.pelvara.lib.sdk.net.cache.CacheMode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The request, reply and callback path of PelvaraRestClient against a local HTTP server, with the
 * callbacks that the app installs at start and the reply cache of list screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PelvaraRestClientTest {

    /**
     * Bound in setUp to a port the system picks and stopped in tearDown.
     */
    private HttpServer server;
    /** Path -> {HTTP code, body} of the reply. */
    private final Map<String, Object[]> replies = new ConcurrentHashMap<>();
    /** What reached the server: method, uri, headers and body of each call. */
    private final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>());
    /** What reached the callbacks, in order. */
    private final List<String> events = new ArrayList<>();
    /**
     * The callback the app installed when it started, kept so tearDown can restore it after a test
     * replaces it.
     */
    private PelvaraRestClient.UnauthorizedCallBack appUnauthorized;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base url.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A single context at "/" sends every path to answer, which tells replies apart by path.
        server.createContext("/", this::answer);
        server.start();
        // The /api/ prefix here is why every reply key starts with /api/.
        final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
        // Read before any test replaces it, so tearDown can put back what the app installed.
        appUnauthorized = PelvaraRestClient.getUnauthorizedCallBack();
        PelvaraRestClient.init(RuntimeEnvironment.getApplication(), new PelvaraRestClient.PelvaraRestClientParameter() {
            @Override
            public String getAppSecret() {
                // The client receives the base url through getAppSecret.
                return base;
            }

            @Override
            public String getAppKey() {
                return "udid";
            }
        }, false);
    }

    @After
    public void tearDown() {
        // Restoring the callback and clearing token and user id keep one test's handler and
        // headers out of the next.
        PelvaraRestClient.setUnauthorizedCallBack(appUnauthorized);
        PelvaraRestClient.clearToken();
        PelvaraRestClient.clearUserId();
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    @Test
    public void successReachesTheCallbacksWithTheParsedData() throws Exception {
        // The token and user id set here appear in the request headers checked below.
        PelvaraRestClient.setToken("tok1");
        PelvaraRestClient.setUserId("7");
        replies.put("/api/user/pending", new Object[]{200, "{\"status\":\"0\",\"message\":\"\",\"data\":{\"id\":\"7\",\"fullname\":\"Li Lei\",\"type\":1}}"});
        // A 201 reply is still expected to count as success for the post.
        replies.put("/api/user/reject", new Object[]{201, "{\"status\":\"0\",\"data\":[{\"id\":\"3\"}]}"});

        // The query map becomes the query string, so status=4 gives /api/user/pending?status=4.
        PelvaraRestClient.get(this, "user/pending", Collections.singletonMap("status", "4"), new WbgResponseCallback<WbgResponse<UserMeta>>() {
            @Override
            public void onSuccess(WbgResponse<UserMeta> response) {
                events.add("get " + response.data.id + " " + response.data.fullname + " " + response.data.type);
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        });
        // Two events are expected: onSuccess and then onFinish.
        awaitEvents(2);
        // The path starts with a slash here, yet the server must see /api/user/reject, so a
        // leading slash does not double up.
        PelvaraRestClient.post(RuntimeEnvironment.getApplication(), "/user/reject", Collections.singletonMap("x", "1"), "{\"id\":\"3\"}",
                new PelvaraRestClient.IHttpResult() {
                    @Override
                    public void onResult(String fail_msg, JSONObject result, JSONArray results, String http_code) {
                        // On success fail_msg is null and a JSON array body lands in results.
                        events.add("post " + fail_msg + " " + results);
                    }
                });
        awaitEvents(3);

        assertEquals("[get 7 Li Lei 1, finish, post null [{\"id\":\"3\"}]]", events.toString());
        String[] get = received.get(0);
        assertEquals("GET /api/user/pending?status=4", get[0] + " " + get[1]);
        // answer lowercased the headers, so names and values compare in lower case whatever case
        // they were sent in.
        assertTrue(get[2], get[2].contains("authorization=[bearer tok1]") && get[2].contains("hzuid=[7]")
                && get[2].contains("accept=[application/json]"));
        String[] post = received.get(1);
        assertEquals("POST /api/user/reject?x=1 {\"id\":\"3\"}", post[0] + " " + post[1] + " " + post[3]);
        assertTrue(post[2], post[2].contains("content-type=[application/json; charset=utf-8]"));
    }

    @Test
    public void aServerErrorReachesOnErrorWithItsStatusAndMessage() throws Exception {
        // This is HTTP 200 with a status of "10080" in the body, and the callback is expected to
        // treat it as an error carrying that status and message.
        replies.put("/api/verifycode/verify", new Object[]{200, "{\"status\":\"10080\",\"message\":\"code wrong\"}"});
        replies.put("/api/profile", new Object[]{500, "{\"status\":\"500\",\"message\":\"server busy\"}"});

        PelvaraRestClient.post(this, "verifycode/verify", null, "{}", new WbgResponseCallback<WbgResponse<Void>>() {
            @Override
            public void onSuccess(WbgResponse<Void> response) {
                events.add("success");
            }

            @Override
            public void onError(String code, String message) {
                events.add(code + " " + message);
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        });
        awaitEvents(2);
        // For the 500 reply, IHttpResult gets the HTTP code, the message from the body and a null
        // result.
        PelvaraRestClient.put(RuntimeEnvironment.getApplication(), "profile", null, "{}", new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String fail_msg, JSONObject result, JSONArray results, String http_code) {
                events.add(http_code + " " + fail_msg + " " + result);
            }
        });
        awaitEvents(3);

        // The list has no "success", so onSuccess never fired for the 10080 reply.
        assertEquals("[10080 code wrong, finish, 500 server busy null]", events.toString());
    }

    @Test
    public void unauthorizedGoesToTheCallbackTheAppInstalled() throws Exception {
        // The app's start-up has already installed a BaseUnauthorizedCallBack, and the message
        // shows what was there otherwise.
        assertTrue(String.valueOf(appUnauthorized), appUnauthorized instanceof BaseUnauthorizedCallBack);
        // Replaced by a recorder, so the 401 does not run the app's own handler.
        PelvaraRestClient.setUnauthorizedCallBack(new PelvaraRestClient.UnauthorizedCallBack() {
            @Override
            public void onUnauthorized(int failCode, String http_code, String fail_msg) {
                events.add("unauthorized " + failCode + " " + http_code + " " + fail_msg);
            }
        });
        replies.put("/api/auth/profile", new Object[]{401, "{\"status\":\"401\",\"message\":\"token expired\"}"});

        // The 401 is expected to reach the unauthorized callback and then onFinish, with onError
        // not called.
        PelvaraRestClient.get(this, "auth/profile", null, new WbgResponseCallback<WbgResponse<UserMeta>>() {
            @Override
            public void onError(String code, String message) {
                events.add("error");
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        });
        awaitEvents(2);
        // For a 401, getResult's onResult is expected not to run, leaving only the unauthorized
        // callback to record an event.
        PelvaraRestClient.getResult(RuntimeEnvironment.getApplication(), "auth/profile", null, new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String fail_msg, JSONObject result, JSONArray results, String http_code) {
                events.add("result");
            }
        });
        awaitEvents(3);

        // Because the whole list must match, it fails if onError or onResult also fired within the
        // grace time of awaitEvents.
        assertEquals("[unauthorized 401 401 token expired, finish, unauthorized 401 401 token expired]", events.toString());
    }

    @Test
    public void cachedRepliesAnswerFirstAndWhenTheRequestFails() throws Exception {
        // A fresh key per run keeps a cached reply from an earlier run from answering first.
        String key = "tasks" + System.nanoTime();
        replies.put("/api/project/tasks", new Object[]{200, "{\"status\":\"0\",\"data\":[{\"id\":\"1\"}]}"});
        // With no cache yet, the events are net 1 and finish, 2 in total.
        fetchTasks(key, CacheMode.FIRST_CACHE_THEN_REQUEST, 2);
        replies.put("/api/project/tasks", new Object[]{200, "{\"status\":\"0\",\"data\":[{\"id\":\"2\"}]}"});
        // The cache holds reply 1, so it answers first and the network then brings 2, taking the
        // total to 5.
        fetchTasks(key, CacheMode.FIRST_CACHE_THEN_REQUEST, 5);
        replies.put("/api/project/tasks", new Object[]{502, "{\"status\":\"502\",\"message\":\"bad gateway\"}"});
        // The 502 fails, so the cached reply 2 written by the previous call arrives after the
        // error, taking the total to 8.
        fetchTasks(key, CacheMode.REQUEST_FAILED_READ_CACHE, 8);

        // When the cache answers first, finish comes once, after the network reply, and not after
        // the cache answer.
        assertEquals("[net 1, finish, cache 1, net 2, finish, error 502, cache 2, finish]", events.toString());
    }

    @SuppressWarnings("unchecked")
    private void fetchTasks(String key, CacheMode mode, int events) throws InterruptedException {
        // The tag and cache key go with the request, and the mode decides when the cached reply is
        // delivered relative to the network one.
        PelvaraRestClient.get("project/tasks").tag(this).cacheKey(key).cacheMode(mode).execute(new WbgResponseCallback<WbgResponse<List<UserMeta>>>() {
            @Override
            public void onSuccess(WbgResponse<List<UserMeta>> response) {
                PelvaraRestClientTest.this.events.add("net " + response.data.get(0).id);
            }

            @Override
            public void onCacheSuccess(WbgResponse<List<UserMeta>> response) {
                PelvaraRestClientTest.this.events.add("cache " + response.data.get(0).id);
            }

            @Override
            public void onError(String code, String message) {
                PelvaraRestClientTest.this.events.add("error " + code);
            }

            @Override
            public void onFinish() {
                PelvaraRestClientTest.this.events.add("finish");
            }
        });
        awaitEvents(events);
    }

    private void answer(HttpExchange exchange) throws java.io.IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1 at the end of the body; an empty request leaves body empty.
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        // The app's ANR watchdog may report a busy machine's slow main thread to feedback: not a call of the test.
        if (!exchange.getRequestURI().getPath().equals("/api/feedback")) received.add(new String[]{exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                new TreeMap<>(exchange.getRequestHeaders()).toString().toLowerCase(), body.toString("UTF-8")});
        // The lookup uses the path without the query, so /api/user/pending?status=4 finds the
        // /api/user/pending entry.
        Object[] reply = replies.get(exchange.getRequestURI().getPath());
        // An unknown path gets a 404 with an empty body.
        byte[] bytes = (reply == null ? "" : (String) reply[1]).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // With the JDK server a length of 0 means a chunked body, and closing the stream ends it;
        // the empty 404 body goes out that way.
        exchange.sendResponseHeaders(reply == null ? 404 : (Integer) reply[0], bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about 5 seconds, idling the main looper each round so
        // callbacks queued there run.
        for (int i = 0; events.size() < count && i < 200; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Let anything posted late show up as an extra event.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        // At least count, not exactly; tests that need the exact events compare the whole list
        // themselves.
        assertTrue(events.toString(), events.size() >= count);
    }
}
