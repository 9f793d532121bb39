/*
 * Extends the message envelope with a result flag, an error and version strings, which
 * reflection-based deserialization fills because most fields have no setters. Getters return empty
 * defaults, so callers never get null for the error object, its message or the version text.
 */
package beta.framework.android.apirestjson.models;

public class ResponseMessage<DT> extends Message<DT> {


    protected Error error;
    /**
     * getStatus and isResponseSuccessful both return this flag, which stays false unless it is
     * set.
     */
    private boolean result;
    private Versions versions;

    public ResponseMessage() {}

    ResponseMessage(String method, long id) {
        super(method, id);
    }

    /**
     * When no error is set, this returns a new empty Error each time, so changes made to it are
     * not kept on this response.
     */
    public Error getError() {
        return error != null ? error : new Error();
    }

    public boolean getStatus() {
        return result;
    }

    public boolean isResponseSuccessful() {
        return result;
    }

    private Versions getVersionObj() {
        return versions != null ? versions : new Versions();
    }

    public String getVersion() {
        return getVersionObj().getAndroid();
    }

    @Override
    public String toString() {
        DT data = getData();
        // Reports only whether data exists, not its contents; the error object is printed through
        // Error's inherited toString.
        return String.format("status : %s; data : %s; error : %s; error_message : %s",
                (result ? "true" : "false"),
                data == null ? "null" : "has data",
                error == null ? "null" : error,
                error == null ? "null" : error.getMsg()
        );
    }

    public class Error {

        Integer code;
        private String msg;

        public String getMsg() {
            return msg != null ? msg : "";
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public Integer getCode() {
            return code;
        }
    }

    public class Versions {

        private String android;
        private String ios;

        public String getAndroid() {
            return android != null ? android : "";
        }

        public String getIos() {
            return ios != null ? ios : "";
        }

    }

    public static class Data {
    }


}
