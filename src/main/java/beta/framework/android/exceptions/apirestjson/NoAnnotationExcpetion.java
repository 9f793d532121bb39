/*
 * Unchecked exception whose message starts with the method lacking the CallInfo annotation.
 */
package beta.framework.android.exceptions.apirestjson;

public class NoAnnotationExcpetion extends  RuntimeException {
    public NoAnnotationExcpetion(String methodName) {
        super(String.format("%s Method should be annotated with CallInfo annotation", methodName));
    }
}
