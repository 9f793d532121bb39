package beta.framework.android.exceptions.framework;

/**
 * Unchecked; thrown when FrameworkLoader is used before it was initialized.
 */
public class FrameworkNotInitializedException extends RuntimeException {

    public FrameworkNotInitializedException() {
        super("Framework is not initialized. Initialize FrameworkLoader first");
    }
}
