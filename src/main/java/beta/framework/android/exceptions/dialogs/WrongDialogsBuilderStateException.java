package beta.framework.android.exceptions.dialogs;

/**
 * Unchecked; the dialog uses a custom layout, so its default views can't be changed.
 */
public class WrongDialogsBuilderStateException extends RuntimeException {

    public WrongDialogsBuilderStateException() {
        super("Dialog uses a custom layout, default views can't be changed");
    }
}
