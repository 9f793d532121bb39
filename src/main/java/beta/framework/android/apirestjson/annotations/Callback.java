/*
 * Marks a method parameter with a runtime-retained annotation that has no elements, so reflection
 * can detect it.
 */
package beta.framework.android.apirestjson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Callback {

}
