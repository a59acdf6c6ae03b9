/*
 * Replaces the library's global connection factory with one that opens connections without a
 * proxy. It also passes the Date header of each byte body to SecurityTimeUtil.
 */
package com.quatetec.plugin.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * The http-request library's request under the plugin's name: while the proxy block is on (the
 * start state) connections bypass any proxy, and each reply's Date sets the server time.
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {
    /**
     * Both forms open the connection with Proxy.NO_PROXY, so a proxy passed in is ignored.
     */
    private static final ConnectionFactory NO_PROXY = new ConnectionFactory() {
        @Override
        public HttpURLConnection create(URL url) throws IOException {
            return (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        }

        @Override
        public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
            return create(url);
        }
    };

    static {
        setProxyBlock(true);
    }

    public HttpRequest(CharSequence url, String method) throws HttpRequestException {
        super(url, method);
    }

    public static HttpRequest get(CharSequence url) throws HttpRequestException {
        return new HttpRequest(url, METHOD_GET);
    }

    public static void setProxyBlock(boolean block) {
        // The factory is static in the library, so this switches every request the process makes
        // through it.
        setConnectionFactory(block ? NO_PROXY : ConnectionFactory.DEFAULT);
    }

    @Override
    public HttpRequest useCaches(boolean useCaches) {
        // The covariant return keeps a call chain typed as this class.
        super.useCaches(useCaches);
        return this;
    }

    @Override
    public byte[] bytes() throws HttpRequestException {
        byte[] body = super.bytes();
        long date = date();
        // A reply without a usable Date leaves the server time as it was.
        if (date > 0) {
            SecurityTimeUtil.setServerDate(date);
        }
        return body;
    }
}
