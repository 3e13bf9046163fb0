// Stand-in for the OkGo 3.x HTTP library (not served): logs each request and response through java.util.logging.
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

public class HttpLoggingInterceptor implements Interceptor {
    public enum Level {NONE, BASIC, HEADERS, BODY}

    private final Logger logger;
    private Level printLevel = Level.NONE;
    private java.util.logging.Level colorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        logger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        printLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        colorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        okhttp3.Request request = chain.request();
        if (printLevel == Level.NONE) {
            return chain.proceed(request);
        }
        boolean headers = printLevel == Level.HEADERS || printLevel == Level.BODY;
        boolean body = printLevel == Level.BODY;
        StringBuilder sb = new StringBuilder("--> ").append(request.method()).append(' ').append(request.url());
        if (headers) {
            sb.append('\n').append(request.headers());
        }
        RequestBody rb = request.body();
        if (body && rb != null && isText(rb.contentType())) {
            Buffer buffer = new Buffer();
            rb.writeTo(buffer);
            sb.append('\n').append(buffer.readString(Charset.forName("UTF-8")));
        }
        logger.log(colorLevel, sb.toString());

        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            logger.log(colorLevel, "<-- HTTP FAILED: " + e);
            throw e;
        }
        sb = new StringBuilder("<-- ").append(response.code()).append(' ').append(response.request().url())
                .append(" (").append((System.nanoTime() - start) / 1000000).append("ms)");
        if (headers) {
            sb.append('\n').append(response.headers());
        }
        if (body && response.body() != null && isText(response.body().contentType())) {
            // Logs at most the first 64 KB of a text response body, unlike OkGo's interceptor,
            // which reads the whole body, logs it and rebuilds the response around those bytes.
            sb.append('\n').append(response.peekBody(64 * 1024).string());
        }
        logger.log(colorLevel, sb.toString());
        return response;
    }

    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String s = type.toString().toLowerCase();
        return "text".equals(type.type()) || s.contains("json") || s.contains("xml") || s.contains("x-www-form-urlencoded");
    }
}
