/*
 * Declares an empty public class with no fields or methods.
 */
package beta.framework.android.apirestjson;

public class NotDeclyned
{
}
