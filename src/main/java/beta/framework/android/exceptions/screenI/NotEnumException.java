package beta.framework.android.exceptions.screenI;

/**
 * Unchecked; ScreenI is implemented by something other than an enum.
 */
public class NotEnumException extends RuntimeException {

    public NotEnumException() {
        super("ScreenI should be implemented by an enum");
    }
}
