package beta.framework.android.exceptions.api;

/**
 * Unchecked; the Api subclass declared no api interface class.
 */
public class ApiInterfaceCreateException extends RuntimeException {

    public ApiInterfaceCreateException() {
        super("Can't create api interface: onDeclareApiInterfaceClass returned null");
    }
}
