package com.ralnoro.example;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * A user of the example: starts its server on a free port and drives it over HTTP, keeping the
 * session cookie.
 */
public class ExampleClient implements AutoCloseable {
    private final Server server;

    private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    public final String base;

    public ExampleClient() throws Exception {
        this.server = ExampleServer.start(0);
        this.base = "http://localhost:" + ((ServerConnector) this.server.getConnectors()[0]).getLocalPort();
    }

    private byte[] send(HttpRequest.Builder request) throws Exception {
        HttpResponse<byte[]> response = this.http.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() != 200) {
            throw new AssertionError(response.uri() + " answered " + response.statusCode());
        }
        return response.body();
    }

    private URI uri(String url) {
        return URI.create(url.startsWith("http") ? url : this.base + url);
    }

    /** The bytes at a URL, absolute or from the server's root. */
    public byte[] bytes(String url) throws Exception {
        return send(HttpRequest.newBuilder(uri(url)));
    }

    public String get(String url) throws Exception {
        return new String(bytes(url), "UTF-8");
    }

    /** Posts form data, e.g. "mode=9&map.x=10&map.y=20". */
    public String post(String url, String form) throws Exception {
        return new String(send(HttpRequest.newBuilder(uri(url))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(form))), "UTF-8");
    }

    public BufferedImage image(String url) throws Exception {
        return ImageIO.read(new ByteArrayInputStream(bytes(url)));
    }

    /** The first group of the first match of a pattern in a text. */
    public static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        if (!m.find()) {
            throw new AssertionError("no " + regex + " in " + text);
        }
        return m.group(1);
    }

    public void close() throws Exception {
        this.server.stop();
    }
}
