// Stand-in for the OkGo 3.x HTTP library (not served): the request base; execute() really sends it over okhttp.
package com.lzy.okgo.request.base;

import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected OkHttpClient client;
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();
    protected final LinkedHashMap<String, String> headers = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R client(OkHttpClient client) {
        this.client = client;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (key != null && value != null) {
            headers.put(key, value);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, double value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, boolean value) {
        return params(key, String.valueOf(value));
    }

    /** Builds the okhttp request (url, params, body) without the headers. */
    protected abstract okhttp3.Request.Builder generateRequest();

    /**
     * Sends the request on okhttp's dispatcher. On the main thread the callback then gets
     * onSuccess for a 2xx answer, or onError with the HTTP status for any other answer, with -1
     * when no answer came (timeout, refused connection), followed by onFinish.
     */
    public void execute(final Callback<T> callback) {
        okhttp3.Request request;
        try {
            okhttp3.Request.Builder builder = generateRequest();
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
            if (tag != null) {
                builder.tag(tag);
            }
            request = builder.build();
        } catch (RuntimeException e) {
            Log.w("OkGo", "bad request " + url, e);
            deliver(callback, false, new Response<T>(-1, null));
            return;
        }
        OkHttpClient c = client != null ? client : OkGo.getInstance().getOkHttpClient();
        c.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("OkGo", request.url() + ": " + e);
                deliver(callback, false, new Response<T>(-1, null));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                int code = raw.code();
                try {
                    // Any non-2xx status goes to onError here without calling convertResponse,
                    // unlike OkGo 3, which sends only 404 and 5xx answers to onError and converts
                    // other statuses as usual.
                    if (!raw.isSuccessful()) {
                        String text = raw.body() == null ? null : raw.body().string();
                        Log.w("OkGo", request.url() + ": HTTP " + code + " " + text);
                        deliver(callback, false, new Response<T>(code, null));
                        return;
                    }
                    T body = callback.convertResponse(raw);
                    deliver(callback, true, new Response<T>(code, body));
                } catch (Exception e) {
                    Log.w("OkGo", request.url() + ": " + e);
                    deliver(callback, false, new Response<T>(code, null));
                } finally {
                    raw.close();
                }
            }
        });
    }

    private void deliver(final Callback<T> callback, final boolean success, final Response<T> response) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
