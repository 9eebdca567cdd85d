package app.endpoints;

import com.github.kevinsawicki.http.HttpRequest.HttpRequestException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Blocking request for AsyncTasks and worker threads, over com.github.kevinsawicki.http.HttpRequest.
 * addParam sets a header; addParams and setParams fill the body, sent as one JSON object. The verb
 * comes from the call that sends: code() GET, send() DELETE, fetch() and getResponse() POST. A
 * send that fails returns null; code() throws RequestException.
 */
public class HttpRequest {

    public String url;
    public Map<String, String> headers = new HashMap<String, String>();
    public Map<String, Object> params = new HashMap<String, Object>();
    public int statusCode;

    public HttpRequest(String url) {
        this.url = url;
    }

    public static HttpRequest create(String url) {
        return new HttpRequest(url);
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url);
    }

    public HttpRequest addParam(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequest addParams(Map<String, Object> values) {
        params.putAll(values);
        return this;
    }

    public HttpRequest setParams(Map<String, Object> values) {
        params.clear();
        return addParams(values);
    }

    public int code() {
        try {
            statusCode = open(com.github.kevinsawicki.http.HttpRequest.METHOD_GET).code();
        } catch (HttpRequestException e) {
            throw new RequestException(e.getCause());
        }
        return statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String send() {
        return body(com.github.kevinsawicki.http.HttpRequest.METHOD_DELETE);
    }

    public String fetch() {
        return body(com.github.kevinsawicki.http.HttpRequest.METHOD_POST);
    }

    public String getResponse() {
        return fetch();
    }

    public String body(String method) {
        try {
            com.github.kevinsawicki.http.HttpRequest request = open(method);
            statusCode = request.code();
            return request.body();
        } catch (HttpRequestException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Same 10 second timeout as ApiClient and the loopj requests.
    public com.github.kevinsawicki.http.HttpRequest open(String method) {
        com.github.kevinsawicki.http.HttpRequest request = new com.github.kevinsawicki.http.HttpRequest(url, method)
                .connectTimeout(10000).readTimeout(10000).headers(headers);
        if (!params.isEmpty()) {
            request.contentType(com.github.kevinsawicki.http.HttpRequest.CONTENT_TYPE_JSON)
                    .send(new JSONObject(params).toString());
        }
        return request;
    }

    public static class RequestException extends HttpRequestException {
        public RequestException(IOException cause) {
            super(cause);
        }
    }
}
