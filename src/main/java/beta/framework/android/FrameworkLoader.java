/*
 * Holds one process-wide instance, created by init from an application Context, that captures the
 * package name and version name once at construction. It serves them, along with the context, a
 * locale override and a version-control flag, through static methods. Each of those static methods
 * goes through getInstance, so init must have run first or it throws
 * FrameworkNotInitializedException.
 */
package beta.framework.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import beta.framework.android.R;
import beta.framework.android.exceptions.framework.FrameworkNotInitializedException;

public final class FrameworkLoader{


    private String CURRENT_VERSION,CURRENT_APPLICATION_ID;
    private Context applicationContext;
    private String locale;
    private boolean enableVersionControl;
    private static FrameworkLoader frameworkLoader;

    /**
     * Only the first call creates the instance. Later calls are ignored whatever context they
     * pass, so the first context is the one kept.
     */
    public static void init(Context applicationContext){
        synchronized (FrameworkLoader.class){
            if(frameworkLoader == null){
                synchronized (FrameworkLoader.class){
                    if(frameworkLoader == null){
                        frameworkLoader = new FrameworkLoader(applicationContext);
                    }
                }
            }
        }
    }

    private FrameworkLoader(Context applicationContext){
        this.applicationContext = applicationContext;

        CURRENT_VERSION = getAppVersion(applicationContext);
        CURRENT_APPLICATION_ID = getAppApplicationId(applicationContext);
    }

    /**
     * Reads the applicationContext field rather than the parameter, which works because the
     * constructor assigns that field before calling this.
     */
    private String getAppApplicationId(Context context) {
        return applicationContext.getPackageName();
    }

    /**
     * Returns "" when context is null or the lookup throws; the exception is printed and
     * swallowed. If the lookup succeeds, whatever versionName holds is returned as is.
     */
    private String getAppVersion(Context context) {
        String currentVersion = "";
        try {
            if (context != null) {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                if (info != null) {
                    currentVersion = info.versionName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentVersion;
    }

    public static void enableVersionControl(boolean enableVersionControl){
        getInstance().enableVersionControl = enableVersionControl;
    }

    public static boolean isVersionControlEnalbed(){
        return getInstance().enableVersionControl;
    }

    public static String getAppVersion() throws FrameworkNotInitializedException {
        return getInstance().CURRENT_VERSION;
    }

    public static String getApplicationId() throws FrameworkNotInitializedException {
        return getInstance().CURRENT_APPLICATION_ID;
    }

    public static Context getContext() throws FrameworkNotInitializedException {
        return getInstance().applicationContext;
    }

    /**
     * Until setLocale stores a non-null value this falls back to the R.string.locale resource;
     * calling setLocale(null) brings the fallback back.
     */
    public static String getLocale(){
        FrameworkLoader inst = getInstance();
        return inst.locale == null?inst.applicationContext.getString(R.string.locale):inst.locale;
    }

    public static void setLocale(String locale){
        getInstance().locale = locale;
    }

    /**
     * Throws instead of returning null, so callers never have to null-check the instance.
     */
    public static FrameworkLoader getInstance() throws FrameworkNotInitializedException {
        if(frameworkLoader == null){
            throw new FrameworkNotInitializedException();
        }

        return frameworkLoader;
    }

}
