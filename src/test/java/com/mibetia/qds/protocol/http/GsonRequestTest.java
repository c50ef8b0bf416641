/*
 * Runs GsonRequest end to end against a local JDK HTTP server: each test queues one request on the
 * RequestManager queue, then pumps the Robolectric main looper until either listener fills a
 * shared slot. The /echo handler answers with a BaseResp-shaped JSON body whose result field
 * records the method, Content-Type header and raw body it received, so tests can check what went
 * over the wire. The /fail handler answers 500 with a JSON error body so the error path can be
 * reached.
 */
package com.mibetia.qds.protocol.http;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.mibetia.qds.protocol.bean.BaseResp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GsonRequestTest {

    /**
     * Response bean for /echo; Gson fills result from the JSON field of the same name, next to the
     * fields behind getCode and getMessage.
     */
    public static class EchoResp extends BaseResp {
        private String result;
    }

    private HttpServer server;
    private String base;

    /**
     * The length is declared in UTF-8 bytes, not characters, so the client reads exactly b.length
     * bytes and the Chinese text in the messages arrives whole.
     */
    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] b = json.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    @Before
    public void start() throws IOException {
        // Port 0 lets the OS pick a free port, which is read back into base once the server has
        // started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", ex -> {
            // A GET carries no body and no Content-Type, so getFirst gives null and the echo
            // becomes "GET|null|", the value the GET test expects.
            String seen = ex.getRequestMethod() + "|" + ex.getRequestHeaders().getFirst("Content-Type") + "|"
                    + new String(ex.getRequestBody().readAllBytes(), UTF_8);
            send(ex, 200, "{\"code\":0,\"message\":\"收到\",\"result\":" + new Gson().toJson(seen) + "}");
        });
        server.createContext("/fail", ex -> send(ex, 500, "{\"code\":500,\"message\":\"出错了\"}"));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Returns whichever listener fires first: the parsed EchoResp on success or the VolleyError on
     * failure, since both go through the same AtomicReference. Volley delivers callbacks on the
     * main looper, which under Robolectric runs posted work only when idled, so the loop idles it
     * every 20 ms until a result appears or 10 s pass. On timeout it returns null, and the
     * caller's cast or field access then fails the test.
     */
    private Object run(int method, String path, Map<String, String> params) throws InterruptedException {
        AtomicReference<Object> got = new AtomicReference<>();
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).getQueue()
                .add(new GsonRequest<>(method, base + path, EchoResp.class, params, got::set, got::set));
        long end = System.currentTimeMillis() + 10000;
        while (got.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got.get();
    }

    @Test
    public void getParsesUtf8BodyIntoRespBean() throws Exception {
        EchoResp resp = (EchoResp) run(Request.Method.GET, "/echo", null);
        assertEquals(0, resp.getCode());
        assertEquals("收到", resp.getMessage());
        assertEquals("GET|null|", resp.result);
    }

    @Test
    public void postSendsParamsAsForm() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "张三");
        params.put("grade", "7");
        EchoResp resp = (EchoResp) run(Request.Method.POST, "/echo", params);
        // The form body follows the map's insertion order, hence the LinkedHashMap, and 张三 is sent
        // as its UTF-8 bytes percent-escaped; startsWith allows for anything after the last pair.
        assertTrue(resp.result, resp.result.startsWith(
                "POST|application/x-www-form-urlencoded; charset=UTF-8|name=%E5%BC%A0%E4%B8%89&grade=7"));
    }

    @Test
    public void errorStatusReachesErrorListener() throws Exception {
        VolleyError error = (VolleyError) run(Request.Method.GET, "/fail", null);
        // A 500 goes to the error listener with the raw network response attached, so both its
        // status and its body can still be read.
        assertEquals(500, error.networkResponse.statusCode);
        assertTrue(new String(error.networkResponse.data, UTF_8).contains("出错了"));
    }
}
