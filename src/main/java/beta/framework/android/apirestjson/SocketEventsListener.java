/*
 * Lifecycle listener that also receives method-dispatched text frames and binary frames; each hook
 * does nothing by default.
 */
package beta.framework.android.apirestjson;

public class SocketEventsListener extends SocketLifeCycleListener {

    public void onSocketMessage(String method, String message) {

    }

    public void onBinaryMessage(byte[] rawData) {

    }
}
