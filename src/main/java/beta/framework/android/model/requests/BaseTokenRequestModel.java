/*
 * Request model that copies the stored auth token into its private field when built, and again
 * whenever updateToken is called through MCallBack.RequestTokenUpdater.
 */
package beta.framework.android.model.requests;

import beta.framework.android.api.MCallBack;
import beta.framework.android.util.SharedPreferencesManager;

/**
 * 基础的需要 Token 的请求 Model
 */
public class BaseTokenRequestModel extends BaseRequestModel implements MCallBack.RequestTokenUpdater {
    private String token;

    public BaseTokenRequestModel() {
        updateToken();
    }

    @Override
    public void updateToken() {
        this.token = SharedPreferencesManager.getAuthToken();
    }
}
