package beta.framework.android.controls.screencontrols;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the arguments of a screen enum constant. Keys and types pair up by index and
 * ScreenI.createBundleArgs reads them by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface BundleArgs {

    String[] keys();

    Class<?>[] types();
}
