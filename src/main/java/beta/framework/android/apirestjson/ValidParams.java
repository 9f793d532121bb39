/*
 * Bundles a parameter value with its annotations; the constructor leaves isCallback false.
 */
package beta.framework.android.apirestjson;

import java.lang.annotation.Annotation;

class ValidParams {
    Object param;
    Annotation[] annotations;
    boolean isCallback;

    public ValidParams(Object param, Annotation[] annotations) {
        this.param = param;
        this.annotations = annotations;
    }
}
