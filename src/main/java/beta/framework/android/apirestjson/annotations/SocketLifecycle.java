/*
 * A runtime-visible method annotation whose single element, listener, names a class and has no
 * default, so every use must set it.
 */
package beta.framework.android.apirestjson.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface SocketLifecycle {

    Class listener();

}
