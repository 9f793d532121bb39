/*
 * Runtime-retained field annotation that marks an enum constant as a screen: value names the class
 * ScreenI instantiates, and the boolean flags are read back through ScreenI's accessors.
 */
package beta.framework.android.controls.screencontrols;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface ScreenHolder {

	Class<?> value();

	boolean dontAddToBackstack() default false;

	boolean unique() default false;

	boolean shouldCleanBackStack() default false;

	boolean ignoreOverrideScreen() default false;

	boolean alwaysStartForResult() default false;
}
