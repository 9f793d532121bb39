/*
 * Static helpers for debug logging, checking API service interfaces and testing class
 * assignability through superclasses and interfaces.
 */
package beta.framework.android.apirestjson;

import android.util.Log;

import beta.framework.android.exceptions.apirestjson.NotInterfaceException;

final class Utils {

    /**
     * Off until setDebug(true) is called; log writes to Log.i only while this is set.
     */
    private static boolean isDebug;

    public static void setDebug(boolean isDebug) {
        Utils.isDebug = isDebug;
    }

    /* package */
    static void log(String tag, String message) {
        if (!isDebug) return;
        Log.i(tag, message == null ? "null" : message);
    }

    /* package */ static <T> void validateServiceInterface(Class<T> service) {
        if (!service.isInterface()) {
            throw new NotInterfaceException(service.getSimpleName());
        }
        if (service.getInterfaces().length > 0) {
            throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
        }
    }

    /**
     * Walks the superclass chain first and, if that fails, recurses into each directly implemented
     * interface; a null class ends its branch with false. Example with String and CharSequence:
     * the superclass path reaches Object, then null, and fails, and the interface loop then finds
     * CharSequence and returns true.
     */
    public static boolean isSubclassOf(Class<?> claz, Class<?> superClass)
    {
        if (claz == null || superClass == null)
        {
            return false;
        }

        if (claz.equals(superClass))
            return true;

        boolean isSubclass = false;

        //try superclass
        isSubclass = isSubclassOf(claz.getSuperclass(), superClass);

        if (isSubclass == false && claz.getInterfaces() != null)
        {
            for (Class<?> interfaze : claz.getInterfaces())
            {
                if (isSubclassOf(interfaze, superClass))
                    return true;
            }
        }

        return isSubclass;
    }
}
