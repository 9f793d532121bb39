/*
 * Unchecked exception naming a class that is not an interface; the no-argument form formats an
 * empty name.
 */
package beta.framework.android.exceptions.apirestjson;

public class NotInterfaceException extends RuntimeException {

    public NotInterfaceException(String clazz) {
        super(String.format("%s is not interface", clazz));
    }

    public NotInterfaceException() {
       this("");
    }
}
