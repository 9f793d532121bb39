/*
 * Builds a failed response for a given method and request id, carrying the no-connection error
 * code and a localized message from the app's string resources.
 */
package beta.framework.android.apirestjson.models;

import beta.framework.android.FrameworkLoader;
import beta.framework.android.R;
import beta.framework.android.apirestjson.Errors;

public class NoConnectionResponseMessage extends ResponseMessage {

    public NoConnectionResponseMessage(String method, long id) {
        super(method, id);

        // error is assigned directly because getError returns a throwaway Error when the field is
        // null, and a message set on that would be lost.
        error = new Error();
        error.code = Errors.NO_CONNECTION_ERROR;
        getError().setMsg(FrameworkLoader.getContext().getResources().getString(R.string.no_internet_err));

    }

}
