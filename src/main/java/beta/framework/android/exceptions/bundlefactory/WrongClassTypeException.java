package beta.framework.android.exceptions.bundlefactory;

/**
 * Unchecked; the message names the class that can't be put into a Bundle.
 */
public class WrongClassTypeException extends RuntimeException {

    public WrongClassTypeException(String className) {
        super(String.format("%s can't be put into a Bundle", className));
    }
}
