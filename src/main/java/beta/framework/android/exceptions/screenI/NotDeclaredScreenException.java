package beta.framework.android.exceptions.screenI;

/**
 * Unchecked; the screen enum constant lacks a ScreenHolder annotation.
 */
public class NotDeclaredScreenException extends RuntimeException {

    public NotDeclaredScreenException() {
        super("Screen is not declared. Annotate the screen enum constant with ScreenHolder");
    }
}
