/*
 * A runtime-visible method annotation: method has no default and must always be given, while
 * response and staticListener default to NotDeclyned.class when omitted.
 */
package beta.framework.android.apirestjson.annotations;

import beta.framework.android.apirestjson.NotDeclyned;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface CallInfo {

    String method();
    Class response() default NotDeclyned.class;

    Class staticListener() default NotDeclyned.class;

}
