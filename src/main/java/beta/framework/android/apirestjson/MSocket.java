/*
 * Wraps a single nv-websocket-client WebSocket, optionally adds an encryption handshake on top,
 * and passes its events to a TextMessageListener. connect builds a factory from the SSL context,
 * timeout, proxy settings and an optional encrypted query parameter, then opens the socket on a
 * background thread. SocketListener receives the library's callbacks, records lastActivity, and
 * calls connect again after errors or a close sent by the server. With encryption on, a text
 * message starting with "0" carries session data, and onConnected is reported only after
 * readSessionData has handled it. Text starting with "1" is decrypted before it is delivered. The
 * volatile webSocket, isConnecting and lastActivity fields are shared by the connect thread, the
 * library's threads and callers.
 */
package beta.framework.android.apirestjson;

import android.util.Log;

import beta.framework.android.apirestjson.models.EncrypionInfoMessage;
import beta.framework.android.util.GeneralUtils;

import com.google.gson.Gson;
import com.neovisionaries.ws.client.ProxySettings;
import com.neovisionaries.ws.client.ThreadType;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

class MSocket {
    private static final String TAG = "Api.MSocket";

    /**
     * Milliseconds given to WebSocketFactory.setConnectionTimeout.
     */
    private static final int CONNECTION_TIMEOUT = 5000;
    /**
     * The first character of every text frame in encrypted mode: "1" marks an encrypted payload
     * and "0" marks session setup data. Outgoing encrypted text also gets the "1" prefix.
     */
    private static final String FLAG_ENCRYPTED = "1";
    private static final String FLAG_INIT_ENCRYPTION = "0";

    private final Gson gson = new Gson();

    private final String host;
    private final SecurityOperator securityOperator;
    private final SecurityAgent agent;
    private final SSLContext sslContext;
    private final MProxySettings mProxySettings;
    private TextMessageListener listener;
    /**
     * Fixed at construction. It decides how send, the receive callbacks and the timing of
     * onConnected behave.
     */
    private boolean useEncryption;
    private volatile WebSocket webSocket;
    private volatile boolean isConnecting;
    /**
     * Updated on connect, text, binary, ping and pong, and read by pingExpired. It starts at 0, so
     * pingExpired reports true until the first activity.
     */
    private volatile long lastActivity;

    /**
     * The library pings every 3000 ms, so each pong refreshes lastActivity well inside the 5000 ms
     * expiry window.
     */
    private static final int PING_INTERVAL = 3000; // in millisecond
    private static final int PING_EXPIRE_INTERVAL = 5000;

    MSocket(String host, TextMessageListener listener) {
        this(host, listener, null, null, null);
    }

    MSocket(String host, TextMessageListener listener, SecurityOperator operator, SSLContext sslContext,
            MProxySettings mProxySettings) {
        this.host = host;
        this.listener = listener;
        this.securityOperator = operator;
        // Without an operator, encryption is off, and the agent is still built with a null
        // operator.
        this.useEncryption = operator != null && operator.useEncryption();
        this.sslContext = sslContext;
        this.mProxySettings = mProxySettings;
        agent = new SecurityAgent(securityOperator);
    }

    /**
     * The connection runs on a new thread. isConnecting is set before that thread starts, so
     * hasConnection reports true at once. It is cleared in finally, whether connect succeeded or
     * threw. A call while a connect is under way does nothing, as that one replaces the socket: the
     * library reports one error to both onError and onUnexpectedError, and two threads at once
     * would race for webSocket and leave a socket open.
     */
    public synchronized void connect() {
        if (isConnecting)
            return;
        isConnecting = true;
        new Thread(() -> {
            // Runs on the new thread. disconnect needs the same monitor as connect, which connect
            // has released by then.
            if (webSocket != null)
                disconnect();

            try {
                WebSocketFactory factory = new WebSocketFactory();
                // SSLContext.getDefault may throw NoSuchAlgorithmException, which is caught below.
                factory.setSSLContext(sslContext != null ? sslContext : SSLContext.getDefault());
                factory.setConnectionTimeout(CONNECTION_TIMEOUT);

                String p = "";
                if (useEncryption) {
                    // agent.recreate() runs on every connect, and its result, encrypted by the
                    // operator, goes into the URL.
                    String params = securityOperator.encrypt(agent.recreate());
                    if (params != null) {
                        p = "p=" + URLEncoder.encode(params, "UTF-8");
                    }
                }

                attachProxySettings(factory, mProxySettings);

                // Assigned before the connect call, so getConnection can return a socket that is
                // not yet open.
                webSocket = factory.createSocket(host + p);
                webSocket.addListener(new SocketListener());
                webSocket.setPingInterval(PING_INTERVAL);
                // Blocks this thread until the handshake completes or fails. Any failure ends in a
                // catch below and isConnecting is still cleared.
                webSocket.connect();
            } catch (WebSocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isConnecting = false;
            }
        }).start();
    }

    /**
     * Does nothing without a server. Server names are copied only when non-null, and credentials
     * only when both id and password pass GeneralUtils.isNullOrEmpty. An exception is only logged,
     * and the connect goes on with whatever was already applied.
     */
    private void attachProxySettings(WebSocketFactory factory, MProxySettings mProxySettings) {
        try {
            if (mProxySettings == null || GeneralUtils.isNullOrEmpty(mProxySettings.getServer())) return;

            ProxySettings proxySettings = factory.getProxySettings();
            proxySettings.setServer(mProxySettings.getServer());

            if (mProxySettings.getServerNames() != null)
                proxySettings.setServerNames(mProxySettings.getServerNames());

            if (!GeneralUtils.isNullOrEmpty(mProxySettings.getCredentialId()) &&
                    !GeneralUtils.isNullOrEmpty(mProxySettings.getCredentialPassword()))
                proxySettings.setCredentials(mProxySettings.getCredentialId(), mProxySettings.getCredentialPassword());

        } catch (Exception e) {
            Utils.log(TAG, "attachProxySettings failed with message: " + e.getMessage());
        }
    }

    /**
     * The field is cleared only when the library's disconnect returns without throwing.
     */
    private synchronized void disconnect() {
        if (webSocket == null) return;

        try {
            webSocket.disconnect();
            webSocket = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reconnect() {
        try {
            webSocket = webSocket.recreate().connect();
        } catch (WebSocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * May be null, or a socket that is still opening.
     */
    public WebSocket getConnection() {
        return webSocket;
    }

    public void close() {
        disconnect();
    }

    /**
     * The library invokes these callbacks on its own threads, not the caller's.
     */
    public class SocketListener extends WebSocketAdapter {
        @Override
        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
            super.onConnected(websocket, headers);
            Utils.log(TAG, String.format("%s onConnected", host == null ? "" : host));
            lastActivity = System.currentTimeMillis();
            // With encryption, onConnected is held back until readSessionData has set up the
            // session.
            if (useEncryption)
                return;

            if (listener != null)
                listener.onConnected();
        }

        @Override
        public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
            Utils.log(TAG, String.format("%s onDisconnected", host == null ? "" : host));
            // The agent is expired on each disconnect and error, before the listener hears of it.
            agent.expire();
            if (listener != null) {
                listener.onDisconnected(closedByServer);
            }

            // Only a close started by the server triggers a new connect. close() on this side does
            // not.
            if (closedByServer) {
                connect();
            }
        }

        @Override
        public void onTextMessage(WebSocket websocket, String text) {
            Utils.log(TAG, String.format("%s Message : ", host == null ? "" : host) + text);
            lastActivity = System.currentTimeMillis();

            if (useEncryption) {
                handleEncryptedTextMessage(text);
                return;
            }

            if (listener != null)
                listener.onSocketMessage(text);
        }

        @Override
        public void onError(WebSocket websocket, WebSocketException cause) {
            Utils.log(TAG, String.format("%s Error : ", host == null ? "" : host) + cause.getMessage());
            agent.expire();
            if (listener != null) {
                listener.onError(cause);
            }

            // Every error starts a fresh connect that replaces the socket, unless one is under way.
            connect();
        }

        @Override
        public void onUnexpectedError(WebSocket websocket, WebSocketException cause) {
            Utils.log(TAG, String.format("%s Error : ", host == null ? "" : host) + cause.getMessage());
            agent.expire();
            if (listener != null) {
                listener.onError(cause);
            }

            connect();
        }

        @Override
        public void onPingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
            Log.d(MSocket.class.getSimpleName(), "onPingFrame");
            lastActivity = System.currentTimeMillis();
            // Replies to each server ping with an empty pong.
            websocket.sendPong("");
        }

        @Override
        public void onPongFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
            Log.d(MSocket.class.getSimpleName(), "onPongFrame");
            lastActivity = System.currentTimeMillis();
        }

        @Override
        public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception {
            Utils.log(TAG, String.format("%s onBinaryMessage", host == null ? "" : host));
            lastActivity = System.currentTimeMillis();

            if (useEncryption) {
                handleEncryptedBinaryMessage(binary);
                return;
            }

            if (listener != null)
                listener.onBinaryMessages(binary);
        }

        @Override
        public void onThreadStopping(WebSocket websocket, ThreadType threadType, Thread thread) throws Exception {
            Utils.log(TAG, String.format("%s onThreadStopping : ", host == null ? "" : host) + threadType);
            onStopped();
        }

        private void onStopped() {
        }
    }

    /**
     * Needs at least two characters: a flag plus a payload. For example, "1" alone is dropped,
     * while "1abc" passes "abc" to agent.decrypt. Text starting with any other character is
     * ignored, and decryption failures are swallowed.
     */
    private void handleEncryptedTextMessage(String text) {
        if (GeneralUtils.isNullOrEmpty(text) || text.length() < FLAG_ENCRYPTED.length() + 1) {
            return;
        }

        if (text.startsWith(FLAG_ENCRYPTED)) {
            if (listener == null) return;
            try {
                String decrypted = agent.decrypt(text.substring(1));
                listener.onSocketMessage(decrypted);
            } catch (Exception e) {
            }

        } else if (text.startsWith(FLAG_INIT_ENCRYPTION)) {
            readSessionData(text.substring(1));
        }
    }

    /**
     * Unwraps the data in two steps, first securityOperator.decrypt and then agent.decryptRsa, and
     * parses the result as EncrypionInfoMessage to get the session key and IV. Any failure returns
     * quietly, and the listener then never receives onConnected for this connection.
     */
    private void readSessionData(String data) {
        String msg;
        try {
            String msgWithSignatureKey = securityOperator.decrypt(data);
            msg = agent.decryptRsa(msgWithSignatureKey);
            EncrypionInfoMessage encrypionInfoMessage = gson.fromJson(msg, EncrypionInfoMessage.class);
            agent.setAesKey(encrypionInfoMessage.getData().getEncSessionKey(), encrypionInfoMessage.getData().getEncSessionIv());
            // Sent after setAesKey, so agent.encrypt runs with the new session values. The frame
            // sent is "1" followed by the encrypted "1".
            sendEncryptedMessage(FLAG_ENCRYPTED);
        } catch (Exception e) {
            return;
        }

        if (listener != null) {
            listener.onConnected();
            // The listener gets the decrypted setup message itself, right after onConnected.
            listener.onSocketMessage(msg);
        }
    }

    /**
     * Binary frames carry no flag byte. Every frame goes through agent.decrypt, and failures are
     * dropped.
     */
    private void handleEncryptedBinaryMessage(byte[] binary) {
        if (listener == null) return;
        try {
            listener.onBinaryMessages(agent.decrypt(binary));
        } catch (Exception e) {
        }
    }

    /**
     * Errors, including a null socket, are swallowed, so a failed encrypted send is silent.
     */
    private void sendEncryptedMessage(String text) {
        try {
            webSocket.sendText(FLAG_ENCRYPTED + agent.encrypt(text));
        } catch (Exception e) {
        }
    }

    private void sendEncryptedMessage(byte[] data) {
        try {
            webSocket.sendBinary(agent.encrypt(data));
        } catch (Exception e) {
        }
    }

    /**
     * true while connecting, or when the socket is open and had recent activity
     */
    public boolean hasConnection() {
        if (isConnecting)
            return true;

        return webSocket != null && webSocket.isOpen() && !pingExpired();
    }

    /**
     * Example: with lastActivity at 10000, a check at 15000 gives dt 5000, which is not expired,
     * while a check at 15001 gives 5001, which is expired.
     */
    private boolean pingExpired() {
        long dt = System.currentTimeMillis() - lastActivity;
        boolean result = dt > PING_EXPIRE_INTERVAL;
        if (result) {
            Log.d(TAG, "pingExpired: expired");
        }

        Log.d(TAG, "pingExpired: lastActivity: " + lastActivity);
        Log.d(TAG, "pingExpired: delta: " + dt);
        return result;
    }

    /**
     * In plain mode, a null webSocket throws NullPointerException. The encrypted path swallows
     * that error.
     */
    public void send(String text) {
        if (useEncryption) {
            sendEncryptedMessage(text);
        } else {
            webSocket.sendText(text);
        }
    }

    public void send(byte[] data) {
        if (useEncryption) {
            sendEncryptedMessage(data);
        } else {
            webSocket.sendBinary(data);
        }
    }

    /**
     * Without encryption, this is true even before any socket exists.
     */
    public boolean isReady() {
        if (useEncryption) {
            return agent.isReady();
        } else {
            return true;
        }
    }

    /**
     * The five callbacks MSocket delivers. In encrypted mode, onConnected comes only after session
     * setup.
     */
    public interface TextMessageListener {
        void onConnected();

        void onSocketMessage(String message);

        void onBinaryMessages(byte[] message);

        void onDisconnected(boolean closedByServer);

        void onError(WebSocketException exception);
    }
}
