/*
 * Owns one MSocket at a time, relays its events to a listener set from outside, and runs a
 * watchdog that reopens the connection. openConnection closes any old socket, creates and connects
 * a new one, and then schedules checkConnectionRunnable on a Handler every 5000 ms. Each run
 * reopens when there is no socket or hasConnection is false, then schedules itself again, until
 * closeConnection stops it. The Handler is made with the no-argument constructor, so it binds to
 * the constructing thread's Looper, and the watchdog runs on that thread.
 */
package beta.framework.android.apirestjson;

import android.os.Handler;

import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;

import javax.net.ssl.SSLContext;

class MSocketConnection implements MSocket.TextMessageListener {
    /**
     * The delay in milliseconds between watchdog runs.
     */
    private static final long CONNECTION_CHECK_INTERVAL = 5000;
    /**
     * The time the watchdog was last scheduled, read by isConnected.
     */
    private long lastConnectionCheck;
    private Handler socketConnectionHandler;
    private volatile MSocket mSocket;
    private String host;
    private SSLContext sslContext;
    private SecurityOperator securityOperator;
    private MProxySettings mProxySettings;
    private volatile MSocket.TextMessageListener listener;

    /**
     * The field is read once into a local, because closeConnection may clear mSocket at any time.
     */
    private Runnable checkConnectionRunnable = () -> {
        MSocket socket = mSocket;
        if (socket == null || !socket.hasConnection())
            openConnection();

        startCheckConnection();
    };

    public MSocketConnection(String host) {
        this.host = host;
        socketConnectionHandler = new Handler();
    }

    /**
     * removeCallbacks runs before postDelayed, so at most one watchdog run is ever pending.
     */
    private void startCheckConnection() {
        lastConnectionCheck = System.currentTimeMillis();
        stopCheckConnection();
        socketConnectionHandler.postDelayed(checkConnectionRunnable, CONNECTION_CHECK_INTERVAL);
    }

    private void stopCheckConnection() {
        socketConnectionHandler.removeCallbacks(checkConnectionRunnable);
    }

    /**
     * The constructors chain, each adding one setting to the one before it.
     */
    public MSocketConnection(String host, SSLContext sslContext) {
        this(host);
        this.sslContext = sslContext;
    }

    public MSocketConnection(String host, SSLContext sslContext, SecurityOperator securityOperator) {
        this(host, sslContext);
        this.securityOperator = securityOperator;
    }

    public MSocketConnection(String host, SSLContext sslContext, SecurityOperator securityOperator, MProxySettings proxySettings) {
        this(host, sslContext, securityOperator);
        this.mProxySettings = proxySettings;
    }

    /**
     * The watchdog starts even when creating or connecting the socket threw, so a later run
     * retries.
     */
    public void openConnection() {
        if (mSocket != null)
            mSocket.close();

        try {
            mSocket = new MSocket(host, this, securityOperator, sslContext, mProxySettings);
            mSocket.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }

        startCheckConnection();
    }

    /**
     * Stops the watchdog, so no reconnect follows until openConnection is called again.
     */
    public void closeConnection() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }

        stopCheckConnection();
    }

    /**
     * Volatile, because relays run on the socket library's threads.
     */
    public void setOnSocketMessageListener(MSocket.TextMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSocketMessage(String message) {
        if (listener != null) listener.onSocketMessage(message);
    }

    @Override
    public void onBinaryMessages(byte[] message) {
        if (listener != null) listener.onBinaryMessages(message);
    }

    @Override
    public void onConnected() {
        if (listener != null) listener.onConnected();
    }

    @Override
    public void onDisconnected(boolean closedByServer) {
        if (listener != null) listener.onDisconnected(closedByServer);
    }

    @Override
    public void onError(WebSocketException exception) {
        if (listener != null) listener.onError(exception);
    }

    public boolean isConnected() {
        // If no check has run for over 5100 ms, this call restarts the check loop, but not after
        // closeConnection, which left no socket to keep.
        MSocket socket = mSocket;
        if (socket != null && System.currentTimeMillis() - lastConnectionCheck > CONNECTION_CHECK_INTERVAL + 100)
            startCheckConnection();

        // Unlike hasConnection, this needs an open socket and, with encryption, a finished key
        // exchange. Each field is read once, as closeConnection may clear it meanwhile.
        WebSocket webSocket = socket == null ? null : socket.getConnection();
        return webSocket != null && webSocket.isOpen() && socket.isReady();
    }

    /**
     * Throws NullPointerException before openConnection or after closeConnection, as mSocket is
     * null then.
     */
    public void send(String message) {
        mSocket.send(message);
    }

    public void send(byte[] data) {
        mSocket.send(data);
    }
}
