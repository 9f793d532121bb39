/*
 * Serializes token refreshes and replays the requests that wait on them. Each caller queues its
 * request, and at most one refresh call runs at a time. When that call's onFinally runs, every
 * queued request is cloned and enqueued again. The instance from getInstance holds the shared
 * queue, the in-flight flag and the time of the last successful refresh. If a refresh succeeded
 * less than the minimum interval ago, queued requests are replayed at once with no new refresh,
 * and logout cancels the running refresh and drops the waiting requests.
 */
package beta.framework.android.util;

import beta.framework.android.api.MCallBack;
import beta.framework.android.model.response.BaseResponseModel;

import java.util.ArrayDeque;
import java.util.Queue;

import retrofit2.Call;
import retrofit2.Callback;

public class TokenRefresher {

    /**
     * In milliseconds, because it is compared against differences of System.currentTimeMillis, so
     * 60000 is one minute.
     */
    public static final long MINIMUM_DELTA_TIME_BETWEEN_REFRESH = 60000;


    private static TokenRefresher tokenRefresher;

    /**
     * A template request that is never run itself. Each refresh runs a clone of it, since a
     * Retrofit Call can be executed only once.
     */
    private Call refreshCall;
    /**
     * The clone currently in flight, kept so that logout can cancel it.
     */
    private Call refreshCallCurrent;

    private long deltaTimeBetweenRefreshes = MINIMUM_DELTA_TIME_BETWEEN_REFRESH;
    /**
     * Set only in onSuccess, so only a successful refresh starts the waiting interval. It starts
     * at 0, so with the default interval the first refreshToken starts a refresh. A failed refresh
     * leaves it unchanged, so the next caller may refresh again at once.
     */
    private long lastRefreshTime;

    private volatile boolean isRefreshing;

    private volatile Queue<RefreshItem> queue = new ArrayDeque<>();

    private final TokenRefreshCallback tokenRefreshCallback;

    public TokenRefresher(Call<? extends BaseResponseModel> refreshCall, TokenRefreshCallback callback) {
        this.refreshCall = refreshCall;
        this.tokenRefreshCallback = callback;
    }

    /**
     * The arguments are used only by the call that creates the instance; later calls return the
     * existing one and ignore theirs.
     */
    public static TokenRefresher getInstance(Call<? extends BaseResponseModel> call, TokenRefreshCallback callback) {
        if (tokenRefresher == null) {
            synchronized (TokenRefresher.class) {
                if (tokenRefresher == null) {
                    tokenRefresher = new TokenRefresher(call, callback);
                }
            }
        }
        return tokenRefresher;
    }

    public void setMinRefreshDeltaTime(long deltaTime) {
        this.deltaTimeBetweenRefreshes = deltaTime;
    }


    public synchronized <T> void refreshToken(Call<T> recall, Callback<T> callback) {
        refreshToken(recall, callback, null);
    }


    /**
     * The request is queued before any branch is chosen, so it is replayed either way: by the
     * running refresh's onFinally, straight away when the last success is recent, or by the
     * refresh started here. Example with the default interval: a success at time t and a call at
     * t+30000 give 30000 < 60000, so the queue is replayed with no new refresh.
     */
    public synchronized <T, E extends BaseResponseModel> void refreshToken(Call<T> recall, Callback<T> callback, MCallBack.RequestTokenUpdater tokenUpdater) {
        queue.add(new RefreshItem<>(recall, callback, tokenUpdater));
        if (isRefreshing) {
            return;
        } else if (System.currentTimeMillis() - lastRefreshTime < deltaTimeBetweenRefreshes) {
            notifyAllRefreshes();
            return;
        } else {
            isRefreshing = true;
            refreshCallCurrent = refreshCall.clone();
            refreshCallCurrent.enqueue(new MCallBack<E>(){
                @Override
                protected void onSuccess(E body) {
                    tokenRefreshCallback.onRefreshSuccess(body.getData());
                    lastRefreshTime = System.currentTimeMillis();
                }

                @Override
                protected void onFinally() {
                    super.onFinally();
                    // The queue is drained here whether or not onSuccess ran, so the waiting
                    // requests are resent after a failed refresh too.
                    isRefreshing = false;
                    notifyAllRefreshes();
                }

                @Override
                protected void onFailure(int errorCode) {
                    super.onFailure(errorCode);
                    tokenRefreshCallback.onRefreshFailure(errorCode);
                }
            });
        }
    }


    /**
     * Resets the flag and empties the queue, so requests queued before logout are never replayed.
     */
    public void logout() {
        if (refreshCallCurrent != null && !refreshCallCurrent.isCanceled()) {
            refreshCallCurrent.cancel();
        }
        isRefreshing = false;
        queue.clear();
    }

    /**
     * Polls until the queue is empty. Being synchronized, it cannot interleave with refreshToken
     * adding an item.
     */
    protected synchronized void notifyAllRefreshes() {
        RefreshItem item = null;
        do {
            item = queue.poll();
            if (item != null) {
                item.recall();
            }
        } while (item != null);
    }


    protected class RefreshItem<T> {
        final Call<T> call;
        final Callback<T> callback;
        final MCallBack.RequestTokenUpdater updater;

        public RefreshItem(Call<T> call, Callback<T> callback, MCallBack.RequestTokenUpdater updater) {
            this.call = call;
            this.callback = callback;
            this.updater = updater;
        }

        /**
         * Skips an item that has no call or callback, or whose original call was cancelled. The
         * updater runs before cloning, and the clone is what gets enqueued, leaving the original
         * call as it was. Exceptions are printed and swallowed, so one bad item does not stop
         * notifyAllRefreshes from draining the rest.
         */
        protected void recall() {
            if (call == null || callback == null || call.isCanceled()) {
                return;
            }
            try {
                if (updater != null) {
                    updater.updateToken();
                }
                Call<T> clonedCall = call.clone();
                if (callback instanceof MCallBack) {
                    ((MCallBack) callback).setRecalled();
                }
                clonedCall.enqueue(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface TokenRefreshCallback {

        <D extends BaseResponseModel.Data> void onRefreshSuccess(D data);

        /**
         * Does nothing by default, so implementers need only handle success.
         */
        default void onRefreshFailure(int status) {}
    }
}
