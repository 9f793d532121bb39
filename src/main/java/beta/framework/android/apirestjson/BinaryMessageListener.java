/*
 * Receives the raw binary frames that Api forwards to each subscriber.
 */
package beta.framework.android.apirestjson;

public interface BinaryMessageListener {
    void onBinaryMessage(byte[] binary);
}
