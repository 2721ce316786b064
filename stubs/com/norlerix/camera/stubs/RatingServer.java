/*
 * Binds a loopback port picked by the system. It decodes each request body as a URL-encoded form,
 * dropping pairs without '=' or with an empty key, adds the form to forms and answers 200 with no
 * body.
 */
package com.norlerix.camera.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the rating service: a small HTTP server on 127.0.0.1 that decodes each posted
 * form, keeps it and answers 200. start() also makes it the JVM's HTTP proxy, so the app's fixed
 * address reaches it unchanged.
 */
public class RatingServer
{
    public final List<Map<String, String>> forms = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public RatingServer() throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody())
            {
                forms.add(decode(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
    }

    public RatingServer start()
    {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    static Map<String, String> decode(String body)
    {
        Map<String, String> form = new LinkedHashMap<>();

        for (String pair : body.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }

        return form;
    }
}
