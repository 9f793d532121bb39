package support;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import beta.framework.android.FrameworkLoader;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test helpers: Robolectric gives each test a new Application, while the code keeps some
 * process-wide state in static fields; reset() points that state at the new Application.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static Application reset() {
        setStatic(FrameworkLoader.class, "frameworkLoader", null);
        setStatic(com.e.schulte.db.SPManager.class, "defSp", null);
        setStatic(beta.framework.android.util.SharedPreferencesManager.class, "sharedPreferences", null);
        // ButterKnife turns clicks back on with a post that a test ending after a click never runs
        setStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        Application application = RuntimeEnvironment.getApplication();
        FrameworkLoader.init(application);
        return application;
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object getField(Object target, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, for work that other threads post to it.
     */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                Thread.sleep(10);
                ShadowLooper.shadowMainLooper().idle();
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
