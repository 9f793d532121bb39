/*
 * Turns a failed network call into an integer code and, unless a custom ErrorHandler is set, shows
 * at most one info dialog at a time for it; it also supplies the language segment placed in Api
 * base URLs. Negative codes are produced locally: -41 is a failure while a network exists, -42 no
 * network, -1 an empty body, -2 a body without an error object and -5 a body that is not a
 * BaseResponseModel. HTTP statuses and server error codes pass through unchanged. Codes -1 to -5
 * and -41 show nothing, -42 shows a fixed message and every other code shows msg.
 */
package beta.framework.android.api;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;

import beta.framework.android.R;
import beta.framework.android.model.response.BaseResponseModel;
import beta.framework.android.ui.dialogs.manager.DialogsBuilder;
import beta.framework.android.ui.dialogs.manager.DialogsManager;
import beta.framework.android.util.GeneralUtils;
import beta.framework.android.util.InternetUtils;
import beta.framework.android.util.PermissionsUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit2.Response;

public class ApiHelper {

    /**
     * When set, it receives every handleError call and the built-in dialogs are skipped entirely.
     */
    private static ErrorHandler errorHandler;
    /**
     * Built once from supportedLanguagesCodes on the first getMultilingualPath call, so languages
     * added after that call are never seen.
     */
    private static volatile HashMap<String,String> supportedLanguages;
    private static final HashMap<String,String> supportedLanguagesCodes = new HashMap<>();
    /**
     * Last dialog shown, kept so that a second one is not opened while it is still visible.
     */
    private static Dialog dialog;

    public static void setErrorHandler(ErrorHandler errorHandler){
        ApiHelper.errorHandler = errorHandler;
    }

    protected static void addLanguage(String language,String code){
        supportedLanguagesCodes.put(language,code);
    }

    public static int handleOnFailure(Context context, Throwable t){
        return handleOnFailure(context,t,null);
    }

    public static int handleOnFailure(Context context, Throwable t, DialogsBuilder.DialogCallback dialogCallback) {
        int errorCode = -41;
        // The code becomes -42 only if the app holds ACCESS_NETWORK_STATE and no network is
        // enabled; without that permission an offline failure is still reported as -41.
        if (PermissionsUtils.mCheckPermissions(context, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}) && !InternetUtils.isAnyNetworkEnabled()) {
            errorCode = -42;
        }

        // The throwable is forwarded so a custom ErrorHandler can inspect it.
        handleError(context, errorCode, null, null, t, dialogCallback);
        return errorCode;
    }


    public static int handleOnResponse(Context context, Response response){
        return handleOnResponse(context,response,null);
    }

    public static int handleOnResponse(Context context, Response response, DialogsBuilder.DialogCallback dialogCallback) {
        int errorCode = response.code();
        // No message is passed, so for an HTTP status such as 500 the default path opens a dialog
        // with a null msg.
        handleError(context, errorCode, null, dialogCallback);
        return errorCode;
    }

    public static int handleErrorResponse(Context context, Response response) {
        return handleErrorResponse(context,response,null);
    }

    public static int handleErrorResponse(Context context, Response response, DialogsBuilder.DialogCallback dialogCallback) {
        Object body = response.body();
        if(body == null){
            int errorCode = -1;
            handleError(context, errorCode, null, dialogCallback);
            return errorCode;
        }

        if (!(body instanceof BaseResponseModel)) {
            int errorCode = -5;
            handleError(context, errorCode, null, dialogCallback);
            return errorCode;
        }

        BaseResponseModel.Error err = ((BaseResponseModel) body).getError();
        // A missing error object yields -2 and no message. Otherwise the server's own code and
        // message are used, so a code like 1003 reaches the default branch and its msg is shown.
        int errorCode = err == null ? -2 : err.getCode();
        handleError(context, errorCode, err, err != null ? err.getMsg() : null, dialogCallback);
        return errorCode;
    }

    public static void handleError(Context context, Integer errorCode,String msg,DialogsBuilder.DialogCallback dialogCallback){
        handleError(context,errorCode,null,msg,null,dialogCallback);
    }

    public static void handleError(Context context, Integer errorCode, BaseResponseModel.Error err,String msg, DialogsBuilder.DialogCallback dialogCallback) {
        handleError(context,errorCode,err,msg,null,dialogCallback);
    }

    public static void handleError(Context context, Integer errorCode, BaseResponseModel.Error err, String msg, Throwable t, DialogsBuilder.DialogCallback dialogCallback) {
        if (errorHandler != null) {
            errorHandler.handleError(context, errorCode, err, msg, t,dialogCallback);
            return;
        }

        boolean handleError = false;
        // errorCode is unboxed here, so a null Integer throws NullPointerException.
        switch (errorCode){
            case -1:
            case -2:
            case -3:
            case -4:
            case -5:
            case -41:
                break;
            case -42:
                showInfoDialog(context,R.string.no_internet_err,dialogCallback);
                break;
            default:
                handleError = true;
        }
        if(handleError){
            showInfoDialog(context,msg,dialogCallback);
        }
    }

    protected static void showInfoDialog(Context context,int msg){
        showInfoDialog(context,msg,null);
    }

    protected static void showInfoDialog(Context context,String msg){
        showInfoDialog(context,msg,null);
    }

    protected static void showInfoDialog(Context context,String msg,DialogsBuilder.DialogCallback dialogCallback){
        // A message that arrives while the dialog is showing is dropped, not queued.
        if(dialog != null && dialog.isShowing()){
            return;
        }

        dialog = DialogsManager.showInfoDialog(context, msg, dialogCallback);
    }

    protected static void showInfoDialog(Context context,int msg,DialogsBuilder.DialogCallback dialogCallback){
        if(dialog != null && dialog.isShowing()){
            return;
        }

        dialog = DialogsManager.showInfoDialog(context, msg, dialogCallback);
    }


    public static String getMultilingualPath(){
        if(supportedLanguages == null){
            supportedLanguages = generateSupportedLanguages();
        }

        // Example: after addLanguage("EN", "en-us"), the key is stored as "en", so a device
        // language of "en" yields "en-us/".
        String defaultLanguage = Locale.getDefault().getLanguage();
        if(supportedLanguages.containsKey(defaultLanguage)){
            return supportedLanguages.get(defaultLanguage) + "/";
        }

        // With getDefaultLanguage returning "", an unmatched device language yields an empty
        // segment and the URL is just domain plus end.
        return GeneralUtils.isNullOrEmpty(getDefaultLanguage())?"":getDefaultLanguage() + "/";
    }

    private static HashMap<String,String> generateSupportedLanguages(){
        // Filled before getMultilingualPath publishes it, so no thread reads a half-filled map.
        HashMap<String,String> languages = new HashMap<>();
        Set<Map.Entry<String,String>> entrySet = supportedLanguagesCodes.entrySet();
        for(Map.Entry<String,String> e:entrySet){
            String language = e.getKey();
            String code = e.getValue();
            // Entries with a null or empty language or code are skipped.
            if(GeneralUtils.isNullOrEmpty(code) || GeneralUtils.isNullOrEmpty(language)){
                continue;
            }

            // Passing the key through Locale normalizes it to Locale's own form of the language,
            // e.g. lowercase, so it matches Locale.getDefault().getLanguage().
            language = new Locale(e.getKey()).getLanguage();
            if(GeneralUtils.isNullOrEmpty(language)){
                continue;
            }

            languages.put(language,code);
        }

        return languages;
    }

    protected static String getDefaultLanguage(){return "";}

    /**
     * Replaces the whole built-in handling; it receives the server error object, message and
     * throwable when they exist.
     */
    public interface ErrorHandler {
        void handleError(Context context, Integer errorCode, BaseResponseModel.Error error, String msg,Throwable t, DialogsBuilder.DialogCallback dialogCallback);
    }
}
