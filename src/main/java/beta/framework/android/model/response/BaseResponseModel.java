/*
 * Holds a parsed server reply: a typed data payload, an optional error, a success flag and an
 * optional versions block. String getters turn missing values into empty strings. The version
 * lookup falls back to an empty Versions object, so getVersion never returns null.
 */
package beta.framework.android.model.response;

/**
 * Base model class for any response data model.
 */
public class BaseResponseModel<DT extends BaseResponseModel.Data> {
    protected DT data;
    private Error error;
    private boolean result;
    private Versions versions;

    public Error getError() {
        return error;
    }

    public DT getData() {
        return data;
    }

    public boolean getStatus() {
        return result;
    }

    /**
     * Reads the same result field as getStatus, so both always agree.
     */
    public boolean isResponseSuccessful() {
        return result;
    }

    /**
     * A reply without a versions block gets a fresh empty Versions, so getVersion returns an empty
     * string instead of throwing.
     */
    private Versions getVersionObj() {
        return versions == null ? new Versions() : versions;
    }

    public String getVersion() {
        return getVersionObj().getAndroid();
    }

    @Override
    public String toString() {
        DT data = getData();
        // Only reports whether data exists, not its contents. The error is printed with its
        // default toString, followed by its message.
        return String.format("status : %s; data : %s; error : %s; error_message : %s",
                getStatus() ? "true" : "false", data == null ? "null" : "has data", error == null ? "null" : error, error == null ? "null" : error.getMsg());
    }

    public static class Error {
        private String msg;
        private Integer code;
        private String user_msg;

        public String getMsg() {
            return msg == null ? "" : msg;
        }

        /**
         * Unlike the string getters, code is returned as is and may be null.
         */
        public Integer getCode() {
            return code;
        }

        public String getUserMsg() {
            return user_msg == null ? "" : user_msg;
        }
    }

    public static class Data {

    }

    public class Versions {
        private String android;
        private String ios;

        public String getAndroid() {
            return android == null ? "" : android;
        }

        public String getIos() {
            return ios == null ? "" : ios;
        }
    }
}
