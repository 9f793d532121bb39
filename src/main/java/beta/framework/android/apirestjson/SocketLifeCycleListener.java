/*
 * Callbacks for socket connect, disconnect and error; subclasses override what they need, since
 * each default does nothing.
 */
package beta.framework.android.apirestjson;

import com.neovisionaries.ws.client.WebSocketException;

public class SocketLifeCycleListener {

    public void onSocketConnected() {

    }

    public void onSocketDisconnected(boolean byServer) {

    }

    public void onSocketError(WebSocketException e) {

    }
}
