/*
 * A Volley request that turns the HTTP body into an instance of a given class. Volley calls
 * getParams to build the body, then parseNetworkResponse with the raw bytes, then deliverResponse
 * with the parsed object; failures reach the error listener given to the constructor.
 */
package com.mibetia.qds.protocol.http;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Parses the response body (charset from its headers, UTF-8 when none is given) with Gson into T.
 * Params, when given, are sent as the form body.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * One Gson shared by every request; a Gson instance can be reused across threads.
     */
    private static final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> params;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(method, url, clazz, null, listener, errorListener);
    }

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> params, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // Null when built with the five-argument constructor, in which case Volley sends no form
        // body.
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // Any failure, including a Gson syntax error or an unknown charset name, becomes a
            // ParseError for the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
