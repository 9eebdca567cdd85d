package app.request;

import android.content.Context;

import app.callback.ResponseCallback;
import com.loopj.android.http.RequestParams;

/**
 * Holds one request's context, parameters, loader and callbacks. send() starts the request, and
 * ResponseHandler reports back through the fields of ApiRequest. The request goes out as a DELETE.
 */
public class RequestTask extends ApiRequest {

    public RequestTask(Context context, String path, RequestParams params, boolean skipLoader, boolean showProgress) {
        super(context, path, params, skipLoader, showProgress);
    }

    @Override
    protected void dispatch(String requestUrl, RequestParams osroot, ResponseHandler handler) {
        client.delete(requestUrl, osroot, handler);
    }

    public void send() {
        execute();
    }

    public void setCallback(ResponseCallback listener) {
        setFailListener(listener);
    }
}
