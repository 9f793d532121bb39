/*
 * Turns a JSON reply into the response class with Gson and routes it to overridable hooks. A
 * successful reply with data goes to onSuccess. Anything else goes to handleError, then onFail,
 * and onFinally runs last in either case. By default these calls are posted to the main looper.
 * After each message a broadcast may be sent, and cancel suppresses pending callbacks unless the
 * listener is static.
 */
package beta.framework.android.apirestjson;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import beta.framework.android.FrameworkLoader;
import beta.framework.android.apirestjson.models.ResponseMessage;

import com.google.gson.Gson;

public abstract class MessageListener<T extends ResponseMessage> {
    private boolean debug;
    private Class<T> response;
    private String method;

    /**
     * Bound to the main Looper, so posted callbacks run on the UI thread whatever thread onMessage
     * runs on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile, because cancel and the posted callbacks can run on different threads.
     */
    private volatile boolean isCanceled;
    private boolean isStatic;

    public MessageListener(Class<T> responseClass) {
        this();
        this.response = responseClass;
    }

    public MessageListener() {
    }

    /**
     * When onMainThread returns true, the callbacks are only posted, so sendBroadcast runs before
     * onSuccess or onFail.
     */
    public void onMessage(String data) {
        if (isCanceled) return;

        Gson gson = new Gson();
        final T message;

        try {
            message = gson.fromJson(data, response);
        } catch (Exception e) {
            if (debug) e.printStackTrace();

            if (onMainThread())
                mainHandler.post(() -> error(Errors.NULL_OBJECT, null));
            else
                error(Errors.NULL_OBJECT, null);

            sendBroadcast();
            return;
        }

        // A subclass can consume the message here. No hook runs then, but the broadcast is still
        // sent.
        if (interruptedHandle(message)) {
            sendBroadcast();
            return;
        }

        if (message.isResponseSuccessful()) {
            // A successful reply without data is reported as Errors.NULL_DATA.
            if (message.getData() == null) {
                if (onMainThread())
                    mainHandler.post(() -> error(Errors.NULL_DATA, null));
                else
                    error(Errors.NULL_DATA, null);
            } else {
                if (onMainThread())
                    mainHandler.post(() -> success(message));
                else
                    success(message);
            }
        } else {
            ResponseMessage.Error err = message.getError();
            if (onMainThread())
                mainHandler.post(() -> error(err.getCode(), err.getMsg()));
            else
                error(err.getCode(), err.getMsg());
        }

        sendBroadcast();
    }

    /**
     * isCanceled is checked again because a posted call runs later. A cancel between posting and
     * running suppresses every hook.
     */
    private void success(T response) {
        if (isCanceled) return;

        onSuccess(response);
        onFinally();
    }

    /**
     * The order is fixed: handleError gets the code and message, onFail gets only the code, and
     * onFinally comes last.
     */
    private void error(int errorCode, String msg) {
        if (isCanceled) return;

        handleError(errorCode, msg);
        onFail(errorCode);
        onFinally();
    }

    /**
     * Reports an error with an empty message, on the same thread choice as onMessage.
     */
    void postError(int errorCode) {
        if (onMainThread())
            mainHandler.post(() -> error(errorCode, ""));
        else
            error(errorCode, "");
    }

    /**
     * Sent only when the subclass gives an action and FrameworkLoader has a context.
     */
    private void sendBroadcast() {
        String action = getBroadcastAction();
        if (action != null && FrameworkLoader.getContext() != null)
            FrameworkLoader.getContext().sendBroadcast(new Intent(action));
    }

    /////////////////////
    // MESSAGES HANDLE //
    /////////////////////

    protected boolean onMainThread() {
        // Override to return false to run the hooks directly on the calling thread.
        return true;
    }

    protected void onFail(int errorCode) {
    }

    protected void onSuccess(T response) {
    }

    protected boolean interruptedHandle(T response) {
        return false;
    }

    protected void onFinally() {
    }

    protected void handleError(int errorCode, String error) {
    }

    protected String getBroadcastAction() {
        return null;
    }

    /////////////////////
    // MESSAGES CONFIG //
    /////////////////////

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    void setResponseClass(Class<T> response) {
        this.response = response;
    }

    ////////////////////
    // MESSAGES LIFE  //
    ////////////////////

    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * Has no effect on a listener marked static through setStatic.
     */
    public void cancel() {
        if (!isStatic)
            isCanceled = true;
    }

    void setStatic(boolean aStatic) {
        isStatic = aStatic;
    }
}
