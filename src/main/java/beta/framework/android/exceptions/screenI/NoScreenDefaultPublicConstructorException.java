package beta.framework.android.exceptions.screenI;

/**
 * Unchecked; the screen class has no public no-arg constructor.
 */
public class NoScreenDefaultPublicConstructorException extends RuntimeException {

    public NoScreenDefaultPublicConstructorException() {
        super("Screen class should have a default public constructor");
    }
}
