/*
 * Api turns an annotated service interface into a dynamic proxy that sends messages over one
 * websocket connection and routes replies and socket events back to listeners. Builder collects
 * host, SSL, security, proxy and interceptor settings, and constructing the Api opens the
 * connection at once. create first registers the static and lifecycle listeners declared on the
 * interface. Each proxied call then checks its @Body and @Callback arguments and goes through
 * call, which runs the interceptors in order and hands the message to MessagesManager under its
 * id. Socket events come back through the inner SocketEL, which forwards each one to the optional
 * SocketEventsListener first and then to the listener sets kept here.
 */
package beta.framework.android.apirestjson;

import beta.framework.android.apirestjson.annotations.Body;
import beta.framework.android.apirestjson.annotations.CallInfo;
import beta.framework.android.apirestjson.annotations.Callback;
import beta.framework.android.apirestjson.annotations.SocketLifecycle;
import beta.framework.android.apirestjson.models.Message;
import beta.framework.android.exceptions.apirestjson.NoAnnotationExcpetion;
import beta.framework.android.util.GeneralUtils;

import com.google.gson.Gson;
import com.neovisionaries.ws.client.WebSocketException;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.net.ssl.SSLContext;

public final class Api {

    private static final String TAG = "Api";
    private final String host;
    private final MSocketConnection mSocketConnection;
    private final ArrayList<Interceptor> mInterceptors = new ArrayList<>();
    private final SocketEventsListener eventListener = new SocketEL();
    private final SocketEventsListener socketEventsListener;
    private final HashSet<SocketLifeCycleListener> sll = new HashSet<>();
    private final HashSet<BinaryMessageListener> bml = new HashSet<>();
    /**
     * Message listeners keyed by method name; SocketEL.onSocketMessage looks up the incoming
     * method name here to find who receives the text.
     */
    private final HashMap<String ,HashSet<MessageListener>> ml = new HashMap<>();
    private boolean debug;
    private final MessagesManager messagesManager;

    /**
     * The order matters here: MessagesManager is given SocketEL before openConnection, so events
     * that come once the socket opens already have a receiver. SocketEL reads socketEventsListener
     * when an event fires, not at construction.
     */
    private Api(String host, boolean debug, SocketEventsListener socketEventsListener, SSLContext sslContext, SecurityOperator securityOperator, MProxySettings mProxySettings) {
        this.host = host;
        this.debug = debug;
        Utils.setDebug(debug);
        this.mSocketConnection = new MSocketConnection(host, sslContext, securityOperator, mProxySettings);
        this.messagesManager = new MessagesManager(this.mSocketConnection);
        this.messagesManager.setEventListener(eventListener);
        this.socketEventsListener = socketEventsListener;
        // The socket is opened here, so every Api, including one from Builder.build, starts
        // connecting as soon as it exists; reconnect calls the same method again later.
        this.mSocketConnection.openConnection();
        if(debug){
            gson = new Gson();
        }
    }

    public boolean isConnected(){
        return mSocketConnection.isConnected();
    }

    public Api(String host, boolean debug, SocketEventsListener listener) throws URISyntaxException {
        this(host, debug, listener, null, null, null);
    }

    private Api(String host, boolean debug) throws URISyntaxException {
        this(host, debug, null, null, null, null);
    }

    private void addInterceptors(ArrayList<Interceptor> interceptors){
        mInterceptors.addAll(interceptors);
    }

    private void debug(boolean d){
        debug = d;
    }

//    region LISTENERS

    public void subscribeBinaryMessageListener(BinaryMessageListener listener){
        if(listener == null) return;
        bml.add(listener);
    }

    public void unsubscribeBinaryMessageListener(BinaryMessageListener listener){
        if(listener == null) return;
        bml.remove(listener);
    }

    /**
     * Removing a listener leaves its set in the map even when the set becomes empty, so the key
     * still matches in onSocketMessage.
     */
    public void unsubscribeMessages(String func, MessageListener messageListener){
        if(messageListener == null) return;
        if(!ml.containsKey(func)) return;
        HashSet<MessageListener> mls = ml.get(func);
        mls.remove(messageListener);
    }

    /**
     * The set for func is created on first subscription; adding the same listener twice keeps one
     * entry, because HashSet relies on the listener's equality.
     */
    public void subscribeOnMessages(String func, MessageListener messageListener){
        if(messageListener == null) return;
        HashSet<MessageListener> mls = ml.containsKey(func) ? ml.get(func) : new HashSet<MessageListener>();
        mls.add(messageListener);
        ml.put(func, mls);
    }

    public void subscribeOnLifecycle(SocketLifeCycleListener lifeCycleListener){
        if(lifeCycleListener == null) return;
        sll.add(lifeCycleListener);
    }

    public void unsubscribeLifecycle(SocketLifeCycleListener lifeCycleListener){
        if(lifeCycleListener == null) return;
        sll.remove(lifeCycleListener);
    }

//    endregion

    private synchronized SocketCall call(final String method, Class<?> response, ValidParams... params){
        Message message = new Message<>(method);
        MessageListener messageListener = null;
        Object data = null;
        if(params != null)
            for(ValidParams param : params){
                if(param.isCallback){
                    messageListener = (MessageListener) param.param;
                    messageListener.setResponseClass(response);
                    messageListener.setDebug(debug);
                }
                else {
                    data = param.param;
                }
            }
        message.setData(data);
        if(!mInterceptors.isEmpty()){
            for (Interceptor interceptor : mInterceptors) {
                interceptor.intercept(method, message);
            }
        }
        return messagesManager.send(message.getId(), message, messageListener);
    }

    @SuppressWarnings("unchecked")
    public <T> T create(final Class<T> service){
        Utils.validateServiceInterface(service);
        addStaticListeners(service);
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[] { service },
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
                        // Methods declared by Object, such as toString, are not remote calls and
                        // skip all annotation checks.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(this, objects);
                        }
                        CallInfo call = method.getAnnotation(CallInfo.class);
                        if (call == null) throw new NoAnnotationExcpetion(method.getName());
                        boolean isAssignableFrom = Utils.isSubclassOf(call.response(), Message.class);
                        if (!isAssignableFrom) {
                            throw new IllegalArgumentException(String.format("%s response should be instance of Message", method.getName()));
                        }
                        Annotation[][] paramsAnnotations = method.getParameterAnnotations();
                        // A call with no arguments gives null objects, hence the zero-length
                        // array; each argument is paired by index with its own parameter
                        // annotations.
                        ValidParams[] valid = new ValidParams[objects == null ? 0 : objects.length];
                        for (int i = 0; i < valid.length; i++) {
                            valid[i] = new ValidParams(objects[i], paramsAnnotations[i]);
                        }
                        validateParams(method.getName(), valid, hasStaticListner(call));
                        return call(call.method(), call.response(), valid);
                    }
                });
    }

    private boolean hasStaticListner(CallInfo info){
        return !info.staticListener().equals(NotDeclyned.class);
    }

    private void validateParams(final String method, ValidParams params[], boolean hasStaticListener) {
        int callbacks = hasStaticListener ? 1 : 0;
        int body = 0;
        for (ValidParams param : params) {
            boolean hasOnlyOneAnnotation = param.annotations != null && param.annotations.length != 0 &&
                    param.annotations.length <= 1;
            if(!hasOnlyOneAnnotation)
                throw new IllegalArgumentException(String.format("%s must have only annotated fields, with one type of annotation: Body or Callback", method));
            Class<? extends Annotation> clazz = param.annotations[0].annotationType();
            if (!clazz.equals(Body.class) && !clazz.equals(Callback.class))
                throw new IllegalArgumentException(String.format("%s must have only annotated fields, with one type of annotation: Body or Callback", method));
            if (clazz.equals(Callback.class)){
                if(hasStaticListener) throw new IllegalArgumentException(String.format("%s must either have staticListener or Callback", method));
                callbacks++;
                param.isCallback = true;
            }
            if (clazz.equals(Body.class))
                body++;
        }
        if(callbacks == 0  || callbacks > 1 || body > 1)
            throw new IllegalArgumentException(String.format("%s must either have one staticListener or Callback and not more then one Body parameter", method));
    }

    private void addStaticListeners(Class service) {
        for (Method method : service.getMethods()) {
            CallInfo call = method.getAnnotation(CallInfo.class);
            SocketLifecycle lifeCycleListener = method.getAnnotation(SocketLifecycle.class);
            if(lifeCycleListener != null && call != null){
                throw new IllegalArgumentException(String.format("%s should be annotated either with @CallInfo or @SocketLifecycle", method.getName()));
            }
            if(lifeCycleListener != null){
                if(!Utils.isSubclassOf(lifeCycleListener.listener(), SocketLifeCycleListener.class)){
                    throw new IllegalArgumentException(String.format("%s SocketLifecycle must be instance of SocketLifeCycleListener", method.getName()));
                }
                SocketLifeCycleListener listener = null;
                try {
                    listener = (SocketLifeCycleListener) lifeCycleListener.listener().newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if(listener != null)
                    messagesManager.addLifeCylceListener(listener);

            }else if (call == null) throw new NoAnnotationExcpetion(method.getName());
            else if (hasStaticListner(call)) {

                String mmethod = call.method();
                if (GeneralUtils.isNullOrEmpty(mmethod)) {
                    throw new IllegalArgumentException(String.format("%s CallInfo method can't be NULL or empty", method.getName()));
                }

                Class listener = call.staticListener();
                boolean isMessageListener = Utils.isSubclassOf(listener, MessageListener.class);
                if (!isMessageListener) {
                    throw new IllegalArgumentException(String.format("%s CallInfo staticListener should be instance of TextMessageListener", method.getName()));
                }

                MessageListener messageListener = null;
                try {
                    messageListener = (MessageListener) listener.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    // Without its listener every response to this method would be dropped.
                    throw new IllegalArgumentException(String.format("%s CallInfo staticListener needs an accessible no-argument constructor", method.getName()), e);
                }

                if (messageListener != null) {
                    messageListener.setMethod(mmethod);
                    messageListener.setResponseClass(call.response());
                    messageListener.setStatic(true);
                    messageListener.setDebug(debug);
                    messagesManager.addStaticListener(messageListener);
                }
            }
        }
    }

    public void reconnect(){
        if(mSocketConnection != null)
            mSocketConnection.openConnection();
    }

    public void disconnect(){
        if(mSocketConnection != null){
            mSocketConnection.closeConnection();
        }
    }

    public void cancelAllMessages(){
        messagesManager.clear();
    }

    private Gson gson = new Gson();

    /**
     * The single listener handed to MessagesManager; each callback goes first to the Builder's
     * SocketEventsListener, if one was set, and then to the matching subscriber set.
     */
    private class SocketEL extends SocketEventsListener {

        @Override
        public void onSocketError(WebSocketException ex) {
            if(socketEventsListener != null)
                socketEventsListener.onSocketError(ex);
            for (SocketLifeCycleListener listener : sll) {
                listener.onSocketError(ex);
            }
        }

        @Override
        public void onSocketDisconnected(boolean closedByServer) {
            if(socketEventsListener != null)
                socketEventsListener.onSocketDisconnected(closedByServer);
            for (SocketLifeCycleListener listener : sll) {
                listener.onSocketDisconnected(closedByServer);
            }
        }

        @Override
        public void onSocketConnected() {
            if(socketEventsListener != null)
                socketEventsListener.onSocketConnected();
            for (SocketLifeCycleListener listener : sll) {
                listener.onSocketConnected();
            }
        }

        @Override
        public void onBinaryMessage(byte[] binary) {
            if(socketEventsListener != null)
                socketEventsListener.onBinaryMessage(binary);
            for (BinaryMessageListener binaryMessageListener : bml) {
                binaryMessageListener.onBinaryMessage(binary);
            }
        }

        @Override
        public void onSocketMessage(String method, String msg) {
            if(socketEventsListener != null)
                socketEventsListener.onSocketMessage(method, msg);
            // Text reaches only listeners subscribed under this exact method name; for any other
            // name the message stops after the global listener.
            if(!ml.containsKey(method))
                return;
            // A copy, so a listener may unsubscribe itself in onMessage.
            HashSet<MessageListener>  mls = new HashSet<>(ml.get(method));
            for (MessageListener listener : mls) {
                listener.onMessage(msg);
            }
        }
    }

    public static class Builder {

        private String host;
        private boolean debug;
        private SecurityOperator securityOperator;
        private final ArrayList<Interceptor> mInterceptors = new ArrayList<>();
        private SSLContext sslContext;
        private MProxySettings mProxySettings;
        private SocketEventsListener eventsListener;

        public Builder() {
        }

        public Builder(String host) {
            this.host = host;
        }

        public Builder setHost(String host){
            this.host = host;
            return this;
        }

        /**
         * Constructing the Api opens the socket before the interceptors are added, so the
         * interceptors apply to calls made later on the returned Api.
         */
        public Api build(){
            Api api = new Api(host, debug, eventsListener, sslContext, securityOperator, mProxySettings);
            api.addInterceptors(mInterceptors);
            return api;
        }

        public Builder setProxySettings(MProxySettings mProxySettings) {
            this.mProxySettings = mProxySettings;
            return this;
        }

        /**
         * Holds a single listener; calling this again replaces the earlier one.
         */
        public Builder addEventListener(SocketEventsListener listener){
            this.eventsListener = listener;
            return this;
        }

        public Builder setSecurityOperator(SecurityOperator securityOperator){
            this.securityOperator = securityOperator;
            return this;
        }

        public Builder setSSLContext(SSLContext context){
            this.sslContext = context;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor){
            this.mInterceptors.add(interceptor);
            return this;
        }

        public Builder debug(boolean d){
            this.debug = d;
            return this;
        }
    }
}
