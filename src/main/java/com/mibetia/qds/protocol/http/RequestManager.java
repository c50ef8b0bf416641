package com.mibetia.qds.protocol.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * One Volley queue for the whole app, built on the application context.
 */
public class RequestManager {

    private static RequestManager instance;
    private final RequestQueue queue;

    private RequestManager(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack() {
            // As Android's HttpURLConnection does (the JVM's does not): characters beyond ASCII in the
            // url, e.g. a Chinese filter value in the query, go out percent-encoded as UTF-8.
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                try {
                    return super.createConnection(new URL(new URI(url.toString()).toASCIIString()));
                } catch (URISyntaxException e) {
                    return super.createConnection(url);
                }
            }
        });
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public RequestQueue getQueue() {
        return queue;
    }
}
