package beta.framework.android.exceptions.bundlefactory;

/**
 * Unchecked; the message names the passed value type and the declared type.
 */
public class ArgumentClassMissmatchInstanceException extends RuntimeException {

    public ArgumentClassMissmatchInstanceException(String valueType, String expectedType) {
        super(String.format("Argument of type %s does not match declared type %s", valueType, expectedType));
    }
}
