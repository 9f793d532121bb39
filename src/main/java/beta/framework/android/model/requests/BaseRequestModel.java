package beta.framework.android.model.requests;

/**
 * 基础请求 Model，其中不包含请求 Token
 */
public class BaseRequestModel {
}
