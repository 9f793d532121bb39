/*
 * A message whose data payload carries session_key, session_iv and time. The Data fields have no
 * setters, so only reflective deserialization such as Gson fills them.
 */
package beta.framework.android.apirestjson.models;

public class EncrypionInfoMessage extends Message<EncrypionInfoMessage.Data>{

    public static class Data {
        private String session_key;
        private String session_iv;
        private long time;

        public String getEncSessionKey() {
            return session_key;
        }

        public String getEncSessionIv() {
            return session_iv;
        }

        public long getTime() {
            return time;
        }
    }

}
