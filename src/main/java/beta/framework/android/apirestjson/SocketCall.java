/*
 * Handle returned by MessagesManager.send that lets the caller cancel a queued request by its id
 * through the manager's delegate.
 */
package beta.framework.android.apirestjson;

import beta.framework.android.apirestjson.models.Message;

public class SocketCall {

    private final long id;
    private final Message message;
    private transient MessagesManager messagesManager;
    private transient MessagesManager.MessagesManagerDelegate delegate;

    /*package*/ SocketCall(long id, Message message, MessagesManager.MessagesManagerDelegate delegate) {
        this.id = id;
        this.message = message;
        this.delegate = delegate;
    }

    /**
     * Cancelling removes the pending message and the bound listener, so a reply arriving
     * afterwards finds no listener and is dropped.
     */
    public void cancel() {
        if (delegate != null) {
            delegate.cancel(id);
        }
    }

}
