/*
 * Robolectric tests of the framework's WebSocket Api against Srv, a local WebSocketServer, with
 * small listeners standing in for the app. Api.Builder connects and registers an event listener;
 * create turns an annotated interface into calls whose replies are matched by request_id to their
 * MessageListener, while pushed messages go to static or subscribed listeners. Srv records each
 * JSON message and replies according to the mode in its data unless holding, and with enc it first
 * performs an RSA key exchange and then wraps every frame in AES. setUp replaces Lc.statics before
 * any create, and tearDown disconnects and stops the server.
 */
package beta.framework.android.apirestjson;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static support.TestSupport.waitFor;

import android.os.Looper;

import beta.framework.android.R;
import beta.framework.android.apirestjson.annotations.Body;
import beta.framework.android.apirestjson.annotations.CallInfo;
import beta.framework.android.apirestjson.annotations.Callback;
import beta.framework.android.apirestjson.annotations.SocketLifecycle;
import beta.framework.android.apirestjson.models.ResponseMessage;
import beta.framework.android.exceptions.apirestjson.NoAnnotationExcpetion;
import beta.framework.android.exceptions.apirestjson.NotInterfaceException;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neovisionaries.ws.client.WebSocketError;
import com.neovisionaries.ws.client.WebSocketException;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.TextFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import support.TestSupport;

/** The socket Api against a WebSocket server on 127.0.0.1, with a small caller playing the app. */
@RunWith(RobolectricTestRunner.class)
public class SocketApiTest {

    public static class Resp extends ResponseMessage<Resp.D> {
        public static class D { String v; }
    }

    /** Counts connected / disconnected / errors; the no-arg form (made by create()) counts into statics. */
    public static class Lc extends SocketEventsListener {
        /**
         * The no-arg constructor captures whatever array this holds at that moment, so setUp
         * assigns a fresh one before any interface is created.
         */
        static AtomicIntegerArray statics;
        /**
         * Index 0 counts connects, 1 disconnects and 2 errors.
         */
        final AtomicIntegerArray n;
        public Lc() { this(statics); }
        Lc(AtomicIntegerArray n) { this.n = n; }
        @Override public void onSocketConnected() { n.incrementAndGet(0); }
        @Override public void onSocketDisconnected(boolean byServer) { n.incrementAndGet(1); }
        @Override public void onSocketError(WebSocketException e) { n.incrementAndGet(2); }
    }

    public static class L extends MessageListener<Resp> {
        /**
         * Volatile because the test thread polls these while listener callbacks write them.
         */
        volatile String v, msg;
        volatile int code;
        volatile boolean main;
        final AtomicInteger fin = new AtomicInteger();
        public L() { super(Resp.class); }
        /**
         * main records whether success ran on the main looper; the routing test expects it did.
         */
        @Override protected void onSuccess(Resp r) { v = r.getData().v; main = Looper.myLooper() == Looper.getMainLooper(); }
        @Override protected void handleError(int c, String m) { msg = m; }
        @Override protected void onFail(int c) { code = c; }
        @Override protected void onFinally() { fin.incrementAndGet(); }
        /**
         * True once any callback has left a trace; canceled calls must leave none.
         */
        boolean heard() { return fin.get() > 0 || v != null || code != 0; }
    }

    public static class Push extends L {
        /**
         * The framework creates the static listener itself, so the constructor publishes the
         * instance for the test to read.
         */
        static volatile Push last;
        public Push() { last = this; }
    }

    interface Svc {
        /**
         * echo calls take a body and a callback and return a handle; push messages go to a
         * framework-made Push; lifecycle names the listener class create instantiates.
         */
        @CallInfo(method = "echo", response = Resp.class) SocketCall call(@Body String mode, @Callback L l);
        @CallInfo(method = "push", response = Resp.class, staticListener = Push.class) void push();
        @SocketLifecycle(listener = Lc.class) void lifecycle();
    }

    /** Replies to {"data": mode} by mode unless holding; with enc, does the key exchange and AES. */
    static class Srv extends WebSocketServer {
        /**
         * Fixed 16-byte session key and IV that the server sends to the client and then uses for
         * AES.
         */
        static final String KEY = "0123456789abcdef", IV = "fedcba9876543210";
        final CountDownLatch started = new CountDownLatch(1);
        final List<JsonObject> got = new CopyOnWriteArrayList<>();
        final AtomicInteger opens = new AtomicInteger(), acks = new AtomicInteger();
        final boolean enc;
        volatile boolean hold;
        volatile WebSocket conn;

        /**
         * Port 0 picks a free port; waiting on the latch for onStart makes the bound port known
         * before the constructor returns.
         */
        Srv(boolean enc) throws InterruptedException {
            super(new InetSocketAddress("127.0.0.1", 0));
            this.enc = enc;
            start();
            assertTrue(started.await(10, SECONDS));
        }

        @Override public void onStart() { started.countDown(); }
        @Override public void onClose(WebSocket c, int code, String reason, boolean remote) { }
        @Override public void onError(WebSocket c, Exception e) { e.printStackTrace(); }

        @Override public void onOpen(WebSocket c, ClientHandshake h) {
            conn = c;
            opens.incrementAndGet();
            if (!enc) return;
            try {
                // The client's public key comes from the p= query parameter, URL-decoded and MIME
                // Base64-decoded as X.509; the session key and IV are sent RSA-encrypted, prefixed
                // "0", with each byte mapped to one char by ISO-8859-1.
                String p = URLDecoder.decode(h.getResourceDescriptor().split("p=")[1], "UTF-8");
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                        .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(p))));
                String keys = "{\"data\":{\"session_key\":\"" + KEY + "\",\"session_iv\":\"" + IV + "\"}}";
                c.send("0" + new String(rsa.doFinal(keys.getBytes(UTF_8)), ISO_8859_1));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override public void onMessage(WebSocket c, String text) {
            // Encrypted frames carry a one-character prefix and Base64 AES ciphertext; a decrypted
            // "1" is the client's acknowledgement and is only counted.
            if (enc) text = new String(aes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(text.substring(1))), UTF_8);
            if (text.equals("1")) { acks.incrementAndGet(); return; }
            JsonObject m = JsonParser.parseString(text).getAsJsonObject();
            got.add(m);
            // While holding, messages are only recorded, so a test can reply later and in any
            // order.
            if (!hold) reply(m);
        }

        void reply(JsonObject m) {
            // ok replies with data.v = "ok", fail with error 12 "no" and no result, nodata with
            // result but no data, anything else with data as the string "x"; request_id is copied
            // back unchanged so the reply matches its call.
            String mode = m.get("data").getAsString();
            String body = mode.equals("ok") ? "\"result\":true,\"data\":{\"v\":\"ok\"}"
                    : mode.equals("fail") ? "\"error\":{\"code\":12,\"msg\":\"no\"}"
                    : mode.equals("nodata") ? "\"result\":true" : "\"result\":true,\"data\":\"x\"";
            send("{\"method\":\"echo\",\"request_id\":" + m.get("request_id") + "," + body + "}");
        }

        void send(String s) {
            // Outgoing encrypted frames are prefixed "1" and Base64-encoded.
            conn.send(enc ? "1" + Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, s.getBytes(UTF_8))) : s);
        }

        static byte[] aes(int mode, byte[] data) {
            try {
                // A new cipher each call, so encryption and decryption never share cipher state.
                Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                c.init(mode, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"), new IvParameterSpec(IV.getBytes(UTF_8)));
                return c.doFinal(data);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private Srv srv;
    private Api api;
    private Svc svc;
    private Lc ev;

    @Before
    public void setUp() {
        TestSupport.reset();
        Lc.statics = new AtomicIntegerArray(3);
        ev = new Lc(new AtomicIntegerArray(3));
    }

    @After
    public void tearDown() throws Exception {
        if (api != null) api.disconnect();
        if (srv != null) srv.stop(1000);
    }

    private void connect(boolean enc, Interceptor interceptor) throws Exception {
        srv = new Srv(enc);
        // With encryption the URL ends in "?", and the server expects the client's public key in a
        // p= parameter of the request.
        Api.Builder b = new Api.Builder("ws://127.0.0.1:" + srv.getPort() + "/" + (enc ? "?" : "")).addEventListener(ev);
        if (enc) b.setSecurityOperator(new SecurityOperator() {
            @Override public boolean useEncryption() { return true; }
        });
        if (interceptor != null) b.addInterceptor(interceptor);
        api = b.build();
        // Waits until connected and the builder's listener has heard exactly one connect, then
        // creates the service.
        waitFor(() -> api.isConnected() && ev.n.get(0) == 1);
        svc = api.create(Svc.class);
    }

    // The server and the listeners hear an open before the client's connect has returned, and an
    // error raised in between finds that connect still under way.
    private static boolean connectReturned(MSocket socket) throws Exception {
        // isConnecting is private; it stays true until the client's connect call has returned.
        Field connecting = MSocket.class.getDeclaredField("isConnecting");
        connecting.setAccessible(true);
        return !connecting.getBoolean(socket);
    }

    private static MSocket socketOf(Api api) throws Exception {
        // Reaches the MSocket through the private fields of Api and of its connection.
        Field connection = Api.class.getDeclaredField("mSocketConnection");
        connection.setAccessible(true);
        Field socket = MSocketConnection.class.getDeclaredField("mSocket");
        socket.setAccessible(true);
        return (MSocket) socket.get(connection.get(api));
    }

    @Test
    public void connectsHearsLifecycleAndReopensDroppedConnections() throws Exception {
        connect(false, null);
        Lc sub = new Lc(new AtomicIntegerArray(3));
        api.subscribeOnLifecycle(sub);

        // The server drops the TCP connection: disconnected is heard, and only the 5 s check reopens it.
        srv.conn.closeConnection(1006, "drop");
        // All three listeners hear the disconnect: the subscribed one, the one create made for
        // Svc.lifecycle, and the builder's.
        waitFor(() -> !api.isConnected() && sub.n.get(1) == 1 && Lc.statics.get(1) == 1 && ev.n.get(1) == 1);
        // No reconnect has happened yet.
        assertEquals(1, srv.opens.get());
        // Advancing the main looper by 5 s runs the periodic check, which opens a second
        // connection.
        ShadowLooper.idleMainLooper(5, SECONDS);
        waitFor(() -> api.isConnected() && sub.n.get(0) == 1 && Lc.statics.get(0) == 1 && connectReturned(socketOf(api)));
        assertEquals(2, srv.opens.get());

        // A frame with a reserved bit set is an error: it is heard and the socket reconnects at once.
        TextFrame bad = new TextFrame();
        bad.setPayload(ByteBuffer.wrap(new byte[]{'x'}));
        bad.setRSV1(true);
        srv.conn.sendFrame(bad);
        // The error reaches all three listeners, and a third open follows without advancing the
        // looper.
        waitFor(() -> sub.n.get(2) == 1 && Lc.statics.get(2) == 1 && ev.n.get(2) == 1 && srv.opens.get() == 3 && api.isConnected());

        // Counts before disconnect, to tell new events from old ones.
        int disconnects = sub.n.get(1), connects = Lc.statics.get(0);
        api.disconnect();
        waitFor(() -> sub.n.get(1) > disconnects);
        assertFalse(api.isConnected());
        // Asked again after the check interval, a closed connection stays closed.
        Thread.sleep(5200);
        assertFalse(api.isConnected());
        // Even the 5 s check leaves a deliberately closed connection closed: still three opens.
        ShadowLooper.idleMainLooper(5, SECONDS);
        Thread.sleep(500);
        assertEquals(3, srv.opens.get());
        // reconnect opens a fourth connection.
        api.reconnect();
        waitFor(() -> api.isConnected() && Lc.statics.get(0) > connects);
        assertEquals(4, srv.opens.get());
    }

    /**
     * Each of these is rejected by create: no annotation, two annotations on one method, a
     * lifecycle listener that is not a SocketEventsListener, an empty method name, a static
     * listener that is not a MessageListener, and an interface that extends another.
     */
    interface NoAnno { void m(); }
    interface Both { @CallInfo(method = "a") @SocketLifecycle(listener = Lc.class) void m(); }
    interface BadLifecycle { @SocketLifecycle(listener = String.class) void m(); }
    interface EmptyMethod { @CallInfo(method = "", staticListener = Push.class) void m(); }
    interface BadStatic { @CallInfo(method = "a", staticListener = String.class) void m(); }
    interface Extends extends Svc { }
    /**
     * create accepts these; each method fails only when called: a parameter without annotation,
     * two callbacks, two bodies, no callback, a callback beside a static listener, and a response
     * type that is not a ResponseMessage.
     */
    interface BadParams {
        @CallInfo(method = "a", response = Resp.class) void plain(String s);
        @CallInfo(method = "a", response = Resp.class) void twoCallbacks(@Callback L a, @Callback L b);
        @CallInfo(method = "a", response = Resp.class) void twoBodies(@Body String a, @Body String b, @Callback L c);
        @CallInfo(method = "a", response = Resp.class) void noCallback(@Body String a);
        @CallInfo(method = "b", response = Resp.class, staticListener = Push.class) void staticAndCallback(@Callback L a);
        @CallInfo(method = "a", response = String.class) void notMessage(@Callback L a);
    }

    @Test
    public void createAndCallRejectInvalidInterfaces() throws Exception {
        connect(false, null);
        // Srv is a class, not an interface.
        assertThrows(NotInterfaceException.class, () -> api.create(Srv.class));
        assertThrows(IllegalArgumentException.class, () -> api.create(Extends.class));
        assertThrows(NoAnnotationExcpetion.class, () -> api.create(NoAnno.class));
        for (Class<?> c : new Class<?>[]{Both.class, BadLifecycle.class, EmptyMethod.class, BadStatic.class}) {
            assertThrows(c.getSimpleName(), IllegalArgumentException.class, () -> api.create(c));
        }
        BadParams bad = api.create(BadParams.class);
        L l = new L();
        assertThrows(IllegalArgumentException.class, () -> bad.plain("x"));
        assertThrows(IllegalArgumentException.class, () -> bad.twoCallbacks(l, l));
        assertThrows(IllegalArgumentException.class, () -> bad.twoBodies("x", "y", l));
        assertThrows(IllegalArgumentException.class, () -> bad.noCallback("x"));
        assertThrows(IllegalArgumentException.class, () -> bad.staticAndCallback(l));
        assertThrows(IllegalArgumentException.class, () -> bad.notMessage(l));
    }

    @Test
    public void callSendsMessageAndRoutesEachReplyByRequestId() throws Exception {
        connect(false, null);
        // Holding makes all four requests arrive before any reply is sent.
        srv.hold = true;
        String[] modes = {"ok", "fail", "nodata", "bad"};
        List<L> ls = new ArrayList<>();
        for (String mode : modes) {
            L l = new L();
            ls.add(l);
            svc.call(mode, l);
        }
        waitFor(() -> srv.got.size() == 4);
        JsonObject sent = srv.got.get(0);
        assertEquals("echo", sent.get("method").getAsString());
        assertEquals("ok", sent.get("data").getAsString());
        // Each message carries the method name, the @Body value as data, and metadata with
        // device_type android.
        assertEquals("android", sent.getAsJsonObject("metadata").get("device_type").getAsString());
        // Replies come back in reverse order and still reach the call that sent the request_id.
        List<JsonObject> got = new ArrayList<>(srv.got);
        Collections.reverse(got);
        got.forEach(srv::reply);
        waitFor(() -> ls.stream().allMatch(l -> l.fin.get() == 1));
        assertEquals("ok", ls.get(0).v);
        assertTrue(ls.get(0).main);
        // fail passes code 12 to onFail and its msg to handleError; nodata ends in
        // Errors.NULL_DATA, and a string where an object is expected in Errors.NULL_OBJECT.
        assertEquals(12, ls.get(1).code);
        assertEquals("no", ls.get(1).msg);
        assertEquals(Errors.NULL_DATA, ls.get(2).code);
        assertEquals(Errors.NULL_OBJECT, ls.get(3).code);
    }

    @Test
    public void pushedMessagesReachStaticSubscribedAndBinaryListenersAndInterceptorsSeeCalls() throws Exception {
        List<String> intercepted = new CopyOnWriteArrayList<>();
        // The interceptor sees each outgoing call's method and sets its auth field before it is
        // sent.
        connect(false, (method, message) -> {
            intercepted.add(method);
            message.setAuth("token");
        });
        L news = new L();
        api.subscribeOnMessages("news", news);
        List<byte[]> binaries = new CopyOnWriteArrayList<>();
        api.subscribeBinaryMessageListener(binaries::add);

        // A message with method push reaches the framework-made Push, one with news the subscribed
        // listener, and a binary frame the binary listener.
        srv.conn.send("{\"method\":\"push\",\"result\":true,\"data\":{\"v\":\"p\"}}");
        srv.conn.send("{\"method\":\"news\",\"result\":true,\"data\":{\"v\":\"n\"}}");
        srv.conn.send(new byte[]{1, 2, 3});
        L l = new L();
        svc.call("ok", l);
        waitFor(() -> Push.last.v != null && news.v != null && binaries.size() == 1 && l.fin.get() == 1);
        assertEquals("p", Push.last.v);
        assertEquals("n", news.v);
        assertArrayEquals(new byte[]{1, 2, 3}, binaries.get(0));
        // Only the outgoing echo passed the interceptor; incoming pushes did not.
        assertEquals(Collections.singletonList("echo"), intercepted);
        assertEquals("token", srv.got.get(0).get("auth").getAsString());
    }

    @Test
    public void canceledCallsHearNothingAndCallsWithoutConnectionFail() throws Exception {
        connect(false, null);
        L canceled = new L(), cleared = new L(), s1 = new L(), s2 = new L(), offline = new L();
        srv.hold = true;
        // Held so the reply is sent only after cancel.
        SocketCall call = svc.call("ok", canceled);
        waitFor(() -> srv.got.size() == 1);
        call.cancel();
        srv.hold = false;
        srv.reply(srv.got.get(0));
        // The server answers in order on one connection, so once s1 has finished the canceled
        // call's earlier reply has also arrived.
        svc.call("ok", s1);
        waitFor(() -> s1.fin.get() == 1);

        srv.hold = true;
        svc.call("ok", cleared);
        // Three messages now: canceled, s1 and cleared.
        waitFor(() -> srv.got.size() == 3);
        // Drops every pending call, so cleared's reply finds no listener.
        api.cancelAllMessages();
        srv.hold = false;
        srv.reply(srv.got.get(2));
        svc.call("ok", s2);
        waitFor(() -> s2.fin.get() == 1);
        assertFalse(canceled.heard());
        assertFalse(cleared.heard());

        api.disconnect();
        // Without a connection the call fails with NO_CONNECTION_ERROR and the no-internet
        // message, and nothing reaches the server, which still holds four messages.
        svc.call("ok", offline);
        waitFor(() -> offline.fin.get() == 1);
        assertEquals(Errors.NO_CONNECTION_ERROR, offline.code);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet_err), offline.msg);
        assertEquals(4, srv.got.size());
    }

    @Test
    public void anUnexpectedErrorReconnectsOnceAndAClearedEventListenerIsGone() throws Exception {
        srv = new Srv(false);
        // An MSocket made directly, with null as its second argument, so its listener can be
        // driven by hand.
        MSocket socket = new MSocket("ws://127.0.0.1:" + srv.getPort() + "/", null);
        socket.connect();
        waitFor(() -> srv.opens.get() == 1 && connectReturned(socket));
        // The library reports a throwable caught in its threads by onError, then onUnexpectedError.
        WebSocketException e = new WebSocketException(WebSocketError.UNEXPECTED_ERROR_IN_READING_THREAD);
        // A listener bound to this socket, called in the order the library uses.
        MSocket.SocketListener l = socket.new SocketListener();
        l.onError(socket.getConnection(), e);
        l.onUnexpectedError(socket.getConnection(), e);
        // The error pair causes one reconnect; after a further half second there are still only
        // two opens.
        waitFor(() -> srv.opens.get() >= 2);
        Thread.sleep(500);
        assertEquals(2, srv.opens.get());
        socket.close();

        // A manager on a connection never opened: once its event listener is set back to null,
        // onConnected reaches no one and ev counts no connect.
        MessagesManager m = new MessagesManager(new MSocketConnection("ws://127.0.0.1/"));
        m.setEventListener(ev);
        m.setEventListener(null);
        m.onConnected();
        assertEquals(0, ev.n.get(0));
    }

    @Test
    public void encryptedSessionRoundTripsACall() throws Exception {
        // The client acknowledges the session keys with "1"; the call is made only after that.
        connect(true, null);
        waitFor(() -> srv.acks.get() == 1);
        L l = new L();
        svc.call("ok", l);
        waitFor(() -> l.fin.get() == 1);
        assertEquals("ok", l.v);
        assertEquals("echo", srv.got.get(0).get("method").getAsString());
    }
}
