/*
 * Unchecked exception with a fixed message for an invalid host address.
 */
package beta.framework.android.exceptions.apirestjson;

public class InvalidHostException extends RuntimeException {

    public InvalidHostException(){
        super("Host address is invalid");
    }
}
