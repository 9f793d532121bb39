/*
 * Retrofit callback that routes each result to onSuccess or onFailure(code) and then onFinally,
 * after ApiHelper has reported any error. Cancelled calls trigger no callback at all. A
 * ResponseErrorInterceptor registered for a code can take over, and onFailure is skipped when
 * intercept returns true. Subclasses can claim non-2xx responses through handleErrorResponse and
 * error codes carried in a body through handleResponseErrorCode.
 */
package beta.framework.android.api;

import android.content.Context;

import beta.framework.android.FrameworkLoader;
import beta.framework.android.model.response.BaseResponseModel;
import beta.framework.android.ui.dialogs.manager.DialogsBuilder;
import beta.framework.android.util.VersionControl;

import java.util.HashSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class MCallBack<T> implements Callback<T> {


    private Context context;
    private RequestTokenUpdater requestTokenUpdater;
    private ResponseErrorInterceptor responseErrorInterceptor;
    private DialogsBuilder.DialogCallback dialogCallback;
    /**
     * Set only by setRecalled and never reset in this class.
     */
    protected boolean recalled;

    public void setRecalled() {
        recalled = true;
    }

    public boolean isRecalled(){
        return recalled;
    }

    public MCallBack(Context context, DialogsBuilder.DialogCallback dialogCallback,RequestTokenUpdater requestTokenUpdater) {
        this(context,dialogCallback);
        this.requestTokenUpdater = requestTokenUpdater;
    }

    public MCallBack(Context context, RequestTokenUpdater requestTokenUpdater) {
        this(context);
        this.requestTokenUpdater = requestTokenUpdater;
    }

    public MCallBack(ResponseErrorInterceptor responseErrorInterceptor, RequestTokenUpdater requestTokenUpdater) {
        this.requestTokenUpdater = requestTokenUpdater;
        this.responseErrorInterceptor = responseErrorInterceptor;
    }

    public MCallBack(RequestTokenUpdater requestTokenUpdater) {
        this.requestTokenUpdater = requestTokenUpdater;
    }

    public MCallBack(Context context,DialogsBuilder.DialogCallback dialogCallback){
        this.context = context;
        this.dialogCallback = dialogCallback;
    }

    public MCallBack(Context context) {
        this.context = context;
    }

    public MCallBack(ResponseErrorInterceptor responseErrorInterceptor) {
        this.responseErrorInterceptor = responseErrorInterceptor;
    }

    public MCallBack() {
    }

    public void setResponseErrorInterceptor(ResponseErrorInterceptor responseErrorInterceptor) {
        this.responseErrorInterceptor = responseErrorInterceptor;
    }


    protected abstract void onSuccess(T t);

    protected void onFailure(int errorCode) {
    }

    protected void onFinally() {
    }

    protected boolean handleErrorResponse(Call<T> call, Response<T> response) {
        return false;
    }

    protected boolean handleResponseErrorCode(Call<T> call, int errorCode) {
        return false;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (call.isCanceled()) {
            return;
        }

        boolean intercepted = false;
        int responseCode = response.code();
        // Any 2xx status counts as a transport success; the body still decides the outcome.
        if (responseCode >= 200 && responseCode < 300) {
            T body = response.body();
            if (body == null) {
                // ApiHelper reports the empty body before the interceptor is asked, so its dialog
                // appears even when the interceptor handles -1.
                ApiHelper.handleError(context, -1, null, dialogCallback);
                if (responseErrorInterceptor != null && responseErrorInterceptor.canIntercept(-1)) {
                    intercepted = responseErrorInterceptor.intercept(response);
                }

                if (!intercepted) {
                    onFailure(-1);
                }

                onFinally();
                return;
            }

            // A 2xx body that is not a BaseResponseModel reaches neither onSuccess nor onFailure,
            // only onFinally.
            if (body instanceof BaseResponseModel) {
                BaseResponseModel responseModel = (BaseResponseModel) body;
                // When version control is on and the check fails, the method returns without
                // calling any callback, onFinally included.
                if(FrameworkLoader.isVersionControlEnalbed() && !VersionControl.checkVersion(responseModel.getVersion())){
                    return;
                }

                if (responseModel.isResponseSuccessful()) {
                    onSuccess(body);
                } else {
                    // The code comes from the body's error object, e.g. -2 when getError() is
                    // null.
                    int error_code = ApiHelper.handleErrorResponse(context, response,dialogCallback);
                    if (responseErrorInterceptor != null && responseErrorInterceptor.canIntercept(error_code)) {
                        intercepted = responseErrorInterceptor.intercept(response);
                    }

                    // This hook runs after the interceptor. If it returns true, neither onFailure
                    // nor onFinally is called, whatever intercept returned.
                    if (handleResponseErrorCode(call, error_code)) {
                        return;
                    } else if (!intercepted) {
                        onFailure(error_code);
                    }
                }
            }
            onFinally();
            return;
        }

        // Non-2xx responses go to the subclass first; claiming one skips the ApiHelper dialog and
        // onFailure but still calls onFinally.
        if (handleErrorResponse(call, response)) {
            onFinally();
            return;
        }

        // The HTTP status, e.g. 404, is used as the error code.
        int error_code = ApiHelper.handleOnResponse(context, response,dialogCallback);
        if (responseErrorInterceptor != null && responseErrorInterceptor.canIntercept(error_code)) {
            intercepted = responseErrorInterceptor.intercept(response);
        }

        if (!intercepted) {
            onFailure(error_code);
        }

        onFinally();

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (call.isCanceled()) {
            return;
        }

        // onFailure receives -41 or -42, and no interceptor is consulted on this path.
        onFailure(ApiHelper.handleOnFailure(context, t));
        onFinally();
    }


    public interface RequestTokenUpdater {
        void updateToken();
    }

    public interface ResponseErrorInterceptor {
        HashSet<Integer> getInterceptedErrors();

        boolean intercept(Response response);

        /**
         * getInterceptedErrors must not return null, or this throws NullPointerException.
         */
        default boolean canIntercept(int errorCode) {
            return getInterceptedErrors().contains(errorCode);
        }
    }
}
