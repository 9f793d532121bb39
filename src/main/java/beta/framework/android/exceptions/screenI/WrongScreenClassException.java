package beta.framework.android.exceptions.screenI;

/**
 * Unchecked; the screen class is neither an Activity nor a Fragment.
 */
public class WrongScreenClassException extends RuntimeException {

    public WrongScreenClassException() {
        super("Screen class should be an Activity or a Fragment");
    }
}
