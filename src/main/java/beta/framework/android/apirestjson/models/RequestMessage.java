/*
 * An empty class with no fields or behavior; it only supplies a type.
 */
package beta.framework.android.apirestjson.models;

public class RequestMessage {

}
