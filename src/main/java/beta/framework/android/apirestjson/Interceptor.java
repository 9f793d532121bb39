/*
 * A hook called on each outgoing message, together with its method name, before Api sends it.
 */
package beta.framework.android.apirestjson;

import beta.framework.android.apirestjson.models.Message;

public interface Interceptor {
    void intercept(String method, Message message);
}
