/*
 * A generic JSON message envelope holding a method name, a numeric request id, an auth object, a
 * typed data payload and a metadata block, serialized by Gson under the key names held in the
 * constants. The public named constructor draws its id from a shared counter, while the
 * package-private one keeps an id that is passed in. A byte-array payload is detected at runtime
 * by type.
 */
package beta.framework.android.apirestjson.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.atomic.AtomicInteger;

public class Message<DT> {

    public static final String METHOD = "method";
    public static final String ID = "request_id";
    public static final String AUTH = "auth";
    public static final String DATA = "data";
    public static final String METADATA = "metadata";
    public static final String DEVICE_TYPE = "device_type";
    public static final String ANDROID = "android";

    /**
     * Shared by all instances and threads; incrementAndGet gives the first named message id 1,
     * then 2, 3 and so on, so no two constructions get the same id.
     */
    private static final AtomicInteger idsGenerator = new AtomicInteger();


    @SerializedName(value = METHOD) private String method;
    @SerializedName(value = ID) private long id;
    @SerializedName(value = AUTH) protected Object auth;
    @SerializedName(value = DATA) protected DT data;
    @SerializedName(value = METADATA) protected Metadata metadata = new Metadata();

    public DT getData() {
        return data;
    }

    public Message() {}

    public Message(String method) {
        this();
        setMethod(method);
        setId(idsGenerator.incrementAndGet());
    }

    /**
     * Package-private: it stores the given id and leaves the shared counter untouched.
     */
    Message(String method, long id) {
        this();
        setMethod(method);
        setId(id);
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setData(DT data) {
        this.data = data;
    }

    /**
     * Never returns null; a missing method name reads back as an empty string.
     */
    public String getMethod() {
        return method != null ? method : "";
    }


    public long getId() {
        return id;
    }

    public void setMethod(String method) {
        this.method = method;
    }


    public void setId(long id) {
        this.id = id;
    }

    /**
     * toJson uses the runtime class, so subclass fields are written too; by Gson's default
     * settings, null fields are left out of the JSON.
     */
    public String getMessage() {
        return new Gson().toJson(this);
    }

    /**
     * True only when the runtime payload is a byte[]; getBytesMessage returns that array in that
     * case and null otherwise.
     */
    public boolean isBytesMessage() {
        return data instanceof byte[];
    }

    public byte[] getBytesMessage() {
        return data instanceof byte[] ? (byte[]) data : null;
    }

    public void setAuth(Object auth) {
        this.auth = auth;
    }

    /**
     * Serialized under the metadata key; its one field always writes device_type as android.
     */
    private static class Metadata {

        @SerializedName(value = DEVICE_TYPE) private final String deviceType = ANDROID;

        public String getDeviceType() {
            return ANDROID;
        }

    }
}
