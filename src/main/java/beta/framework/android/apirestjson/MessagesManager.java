/*
 * Queues outgoing socket messages by request id, sends them one at a time on a background thread,
 * and routes incoming text frames back to listeners. send stores the message and an optional
 * listener under the id, appends the id to a FIFO queue and starts the sender thread if none is
 * running. The thread drains the queue through sendNextMessage. Incoming JSON is dispatched first
 * by its "method" field to a static listener and the event listener, then by its "request_id"
 * field to the listener bound at send time, which is removed on delivery. Lifecycle callbacks fan
 * out to every registered lifecycle listener, including the current event listener.
 */
package beta.framework.android.apirestjson;

import android.support.v4.util.LongSparseArray;

import beta.framework.android.apirestjson.models.Message;
import beta.framework.android.apirestjson.models.NoConnectionResponseMessage;
import beta.framework.android.util.DebugUtil;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neovisionaries.ws.client.WebSocketException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

final class MessagesManager implements MSocket.TextMessageListener {

    private static final String TAG = "Api.MessagesManager";

    private SocketEventsListener eventListener;
    private SenderThread senderThread;

    /**
     * Keyed by the listener's method name, so adding a second listener for the same method
     * replaces the first.
     */
    private final HashMap<String, MessageListener> staticListeners = new HashMap<>();
    private final HashSet<SocketLifeCycleListener> socketLivecycleListeners = new HashSet<>();
    private final MSocketConnection connection;

    /**
     * Ids in send order. The message and listener for each id live in the two sparse arrays below,
     * so the sender skips a cancelled id because it has no stored message.
     */
    private final Queue<Long> sendingOrder = new ConcurrentLinkedQueue<>();
    private final LongSparseArray<Message> messageHashMap = new LongSparseArray<>();
    /**
     * Listeners awaiting a reply. An entry is removed when a frame with a matching request_id
     * arrives or when the call is cancelled.
     */
    private final LongSparseArray<MessageListener> bindedListeners = new LongSparseArray<>();

    private final JsonParser jsonParser;

    public MessagesManager(MSocketConnection connection) {
        this.connection = connection;
        this.connection.setOnSocketMessageListener(this);
        this.jsonParser = new JsonParser();
    }

    @Override
    public void onSocketMessage(String message)
    {
        Utils.log(TAG, "onSocketMessage : "+message);
        if (message == null) return;
        JsonObject jsonObject;
        try {
             // Any parse failure ends handling here, and so does valid JSON that is not an object,
             // such as an array, because the cast throws inside the try.
             jsonObject = (JsonObject) jsonParser.parse(message);
        } catch (Exception e) {
            //ignore wrong json
            return;
        }

        // The static listener and the event listener both get the same raw text. A frame carrying
        // both a method and a request_id also goes on to the bound-listener path below.
        JsonElement method = jsonObject.get("method");
        if (method != null) {
            String methodName = method.getAsString();
            if (methodName != null) {
                MessageListener staticListener = staticListeners.get(methodName);
                if (staticListener != null) {
                    staticListener.onMessage(message);
                }

                if (eventListener != null) {
                    eventListener.onSocketMessage(methodName, message);
                }
            }
        }

        JsonElement tmpId = jsonObject.get("request_id");

        // -1 marks a frame without a request_id, which stops after the method dispatch.
        long reqId = -1;

        if(tmpId != null)
        {
            reqId = tmpId.getAsLong();
        }

        if (reqId == -1) return;
        MessageListener listener;
        // The sparse arrays are not thread-safe: the caller, sender and socket threads all use
        // them under this object's lock.
        synchronized (this) {
            listener = bindedListeners.get(reqId);

            if(listener == null) return;

            bindedListeners.remove(reqId);
        }

        // A listener already marked cancelled gets no callback, but its entry has still been
        // removed above.
        if (listener.isCanceled()) return;

        listener.onMessage(message);
    }

    @Override
    public void onBinaryMessages(byte[] rawData) {

        if(eventListener != null)
        {
            eventListener.onBinaryMessage(rawData);
        }
    }

    @Override
    public void onConnected() {
        Utils.log(TAG, "onConnected");
        for (SocketLifeCycleListener listener : socketLivecycleListeners) {
            listener.onSocketConnected();
        }
    }

    @Override
    public void onDisconnected(boolean closedByServer) {
        Utils.log(TAG, "onDisconnected, by server : "+closedByServer);
        for (SocketLifeCycleListener listener : socketLivecycleListeners) {
            listener.onSocketDisconnected(closedByServer);
        }
    }

    @Override
    public void onError(WebSocketException e) {
        Utils.log(TAG, "onError, by server : "+e.getMessage());
        for (SocketLifeCycleListener listener : socketLivecycleListeners) {
            listener.onSocketError(e);
        }
    }

    /**
     * Drops every queued id, pending message and bound listener without notifying any listener, so
     * the sizes logged afterwards are zero.
     */
    synchronized void clear() {
        bindedListeners.clear();
        sendingOrder.clear();
        messageHashMap.clear();

        DebugUtil.log(TAG, "clear. Listeners size "+bindedListeners.size()+
                ". Sending order size : "+sendingOrder.size()+
                ". Messages count : "+messageHashMap.size());
    }

    /**
     * Posts Errors.UNDECLINED_ERROR to each bound listener. An exception stops the loop and is
     * swallowed, so listeners later in the array may get nothing.
     */
    private synchronized void notifyUndeclinedError() {
        try {
            for (int i = 0; i < bindedListeners.size(); i++) {
                long id = bindedListeners.keyAt(i);
                MessageListener listener = bindedListeners.get(id);
                listener.postError(Errors.UNDECLINED_ERROR);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns false when the queue is empty, the poll fails or it yields null, which is how the
     * sender thread decides whether to stop. A cancelled id with no stored message still returns
     * true, so the loop goes on. When the socket is down, the message is answered locally: a
     * NoConnectionResponseMessage built from its method and id is fed through onSocketMessage, so
     * the bound listener receives it like a normal reply.
     */
    private boolean sendNextMessage() {
        if (sendingOrder.isEmpty()) return false;

        Long id = null;
        try {
            id = sendingOrder.poll();
        } catch (Exception e) {
            notifyUndeclinedError();
            clear();
            return false;
        }

        if (id == null) return false;

        Message message;
        // Reading and removing under the lock keeps a concurrent cancel or send from interleaving
        // with the lookup.
        synchronized (this) {
            message = messageHashMap.get(id);
            messageHashMap.remove(id);
        }
        if(message == null) return true;

        Utils.log(TAG, "sendNextMessage : "+message.getMessage());

        if(connection.isConnected())
        {
            if(message.isBytesMessage())
            {
                connection.send(message.getBytesMessage());
            }else {
                connection.send(message.getMessage());
            }
        }else {
            onSocketMessage(new NoConnectionResponseMessage(message.getMethod(), message.getId()).getMessage());
        }
        return true;
    }

    public void addStaticListener(MessageListener listener) {
        staticListeners.put(listener.getMethod(), listener);
    }

    public void addLifeCylceListener(SocketLifeCycleListener listener)
    {
        socketLivecycleListeners.add(listener);
    }

    /**
     * Starts a new SenderThread when none exists or when the current one has cleared its running
     * flag under this same lock.
     */
    private synchronized void startSending() {
        if (senderThread == null || !senderThread.isRunning()) {
            senderThread = new SenderThread();
            senderThread.startSend();
        }
    }

    /**
     * Swaps the event listener and keeps it registered as a lifecycle listener. The previous one
     * is removed, so it stops getting connect, disconnect and error callbacks.
     */
    public void setEventListener(SocketEventsListener eventListener) {
        if(this.eventListener != null && socketLivecycleListeners.contains(this.eventListener))
        {
            socketLivecycleListeners.remove(this.eventListener);
        }
        this.eventListener = eventListener;
        if(eventListener != null)
            socketLivecycleListeners.add(this.eventListener);
    }

    /**
     * If adding the id to the queue throws, the stored message and listener are removed again, but
     * a SocketCall is still returned and the sender is still started.
     */
    public synchronized SocketCall send(long id, Message message, MessageListener listener)
    {
        if(listener != null)
        {
            bindedListeners.append(id, listener);
        }
        messageHashMap.append(id, message);

        try {
            sendingOrder.add(id);
        } catch (Exception e) {
            messageHashMap.remove(id);
            bindedListeners.remove(id);
        }

        // The call holds only the id, the message and a delegate, so cancelling goes through
        // MessagesManagerDelegate.cancel.
        SocketCall call = new SocketCall(id, message, new MessagesManagerDelegate());
        Utils.log(TAG, "Added message to the queue: "+message.getMessage());
        startSending();

        return call;
    }

    /* package */ class MessagesManagerDelegate {
        /**
         * Removes the pending message so the sender skips it, marks the listener cancelled and
         * unbinds it. All of this runs under the manager's lock, which send and sendNextMessage
         * also take.
         */
        public void cancel(long reqId)
        {
            synchronized (MessagesManager.this) {
                messageHashMap.remove(reqId);
                MessageListener listener = bindedListeners.get(reqId);
                if(listener != null)
                {
                    listener.cancel();
                }
                bindedListeners.remove(reqId);
            }
        }
    }

    /**
     * Calls sendNextMessage in a tight loop, without sleeping or waiting, until an attempt that
     * sends nothing finds the queue empty under the manager's lock.
     */
    private final class SenderThread extends Thread {

        private boolean isRunning;

        public SenderThread() {
        }

        @Override
        public void run() {

            while (isRunning) {
                // Stopping rechecks the queue under the lock that startSending takes, so a message
                // queued just as the queue ran dry is still sent, by this thread or a new one.
                if (!sendNextMessage()) {
                    synchronized (MessagesManager.this) {
                        isRunning = !sendingOrder.isEmpty();
                    }
                }
            }
        }

        public void setRunning(boolean running) {
            isRunning = running;
        }

        public boolean isRunning() {
            return isRunning;
        }

        /**
         * The flag is set before start so the loop in run does not exit at once.
         */
        public void startSend() {
            setRunning(true);
            start();
        }
    }
}
