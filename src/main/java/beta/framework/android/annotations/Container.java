/*
 * Annotation, kept at runtime and inherited by subclasses, that carries a screen's layout resource
 * plus top/bottom offsets, a fullscreen switch and status and navigation bar colours and flags.
 * Every int element defaults to the NONE sentinel except layout, which defaults to 0.
 */
package beta.framework.android.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Container {

    public static final int NONE = -1;
    public static final int ROOT = -2;

    int layout() default 0;
    int topOffset() default NONE;
    int bottomOffset() default NONE;
    boolean fullscreen() default false;
    int statusBarColor() default NONE;
    int statusBarFlag() default NONE;
    int statusBarColorL() default NONE;
    int navigationBarColor() default NONE;
    int navigationBarFlag() default NONE;
    int navigationBarColorL() default NONE;
}
