// Stand-in for the push client library (vendor/private; not served): a real TCP client for the push
// stand-in (stubs/server PushServer). Wire: one compact JSON object per line (UTF-8), field "kind" =
// ONLINE{appKey,deviceId,heartbeat} / ONLINE_RESULT{code} / BIND{alias} / BIND_RESULT{code} / PING / PONG /
// PUSH{msgId,messageType,title,content} / OFFLINE. Answers reach ConnectionManager's listeners on the main thread.
package com.netty.client.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import sg.wormwood.apps.dec.netty.server.protoc.DecPushProtoc;

public class NettyConnectionClient {
    private static final String TAG = "NettyClient";
    private static final long RETRY_MS = 5000;

    private final String appKey;
    private final String deviceId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ScheduledThreadPoolExecutor io = new ScheduledThreadPoolExecutor(1, r -> {
        Thread t = new Thread(r, "push-io");
        t.setDaemon(true);
        return t;
    });
    private volatile String host;
    private volatile int port;
    private volatile long heartbeat = 60000;
    private volatile boolean debug;
    private volatile boolean wanted;
    private volatile Socket socket;
    private volatile Writer out;
    private Thread reader;

    public NettyConnectionClient(Context context, String appKey) {
        this.appKey = appKey == null ? "" : appKey;
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException ignored) {
        }
        deviceId = id != null && !id.isEmpty() ? id : UUID.randomUUID().toString();
        io.setKeepAliveTime(10, TimeUnit.SECONDS);
        io.allowCoreThreadTimeOut(true);
    }

    public void setHostPost(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setHeartbeatPeriod(long millis) {
        heartbeat = millis > 0 ? millis : 60000;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Connects in the background (and again after a drop, every 5 s) and sends ONLINE. */
    public synchronized void online() {
        wanted = true;
        if (reader != null && reader.isAlive()) return;
        reader = new Thread(this::run, "push-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public void bindingAliasToDevice(String alias) {
        JsonObject f = frame("BIND");
        f.addProperty("alias", alias == null ? "" : alias);
        io.execute(() -> write(f));
    }

    /** Drops the connection; the client connects again and sends ONLINE anew. */
    public synchronized void reRegister() {
        if (reader != null && reader.isAlive()) closeSocket();
        else online();
    }

    public synchronized void offline() {
        wanted = false;
        if (reader != null) reader.interrupt();
        io.execute(() -> {
            write(frame("OFFLINE"));
            closeSocket();
        });
    }

    private void run() {
        while (wanted) {
            Socket s = new Socket();
            socket = s;
            ScheduledFuture<?> ping = null;
            try {
                s.connect(new InetSocketAddress(host, port), 10000);
                s.setSoTimeout((int) Math.min(Integer.MAX_VALUE, heartbeat * 5 / 2 + 5000));
                out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
                if (debug) Log.i(TAG, "connected to " + host + ":" + port);
                JsonObject on = frame("ONLINE");
                on.addProperty("appKey", appKey);
                on.addProperty("deviceId", deviceId);
                on.addProperty("heartbeat", heartbeat);
                io.execute(() -> write(on));
                ping = io.scheduleAtFixedRate(() -> write(frame("PING")), heartbeat, heartbeat, TimeUnit.MILLISECONDS);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) handle(line);
            } catch (IOException | RuntimeException e) {
                if (wanted) Log.w(TAG, "push connection to " + host + ":" + port + " lost: " + e);
            } finally {
                if (ping != null) ping.cancel(false);
                out = null;
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
            if (!wanted) break;
            try {
                Thread.sleep(RETRY_MS);
            } catch (InterruptedException e) {
                // offline() interrupts; the loop condition decides
            }
        }
    }

    private void handle(String line) {
        JsonObject f;
        try {
            f = JsonParser.parseString(line).getAsJsonObject();
        } catch (RuntimeException e) {
            Log.w(TAG, "bad frame: " + line);
            return;
        }
        if (debug) Log.i(TAG, "<- " + line);
        String kind = str(f, "kind");
        if (kind.equals("ONLINE_RESULT") || kind.equals("BIND_RESULT")) {
            DecPushProtoc.ResultCode code = "SUCCESS".equals(str(f, "code"))
                    ? DecPushProtoc.ResultCode.SUCCESS : DecPushProtoc.ResultCode.FAILED;
            if (kind.equals("ONLINE_RESULT")) main.post(() -> ConnectionManager.online(code));
            else main.post(() -> ConnectionManager.binding(code));
        } else if (kind.equals("PUSH")) {
            JsonElement type = f.get("messageType");
            DecPushProtoc.PushMessage m = DecPushProtoc.PushMessage.newBuilder()
                    .setMsgId(str(f, "msgId"))
                    .setMessageType(type == null || type.isJsonNull() ? 0 : type.getAsInt())
                    .setTitle(str(f, "title"))
                    .setContent(DecPushProtoc.ByteString.copyFromUtf8(str(f, "content")))
                    .build();
            main.post(() -> ConnectionManager.message(m));
        }
    }

    /** Runs on the io thread only. */
    private void write(JsonObject f) {
        Writer w = out;
        if (w == null) return;
        try {
            w.write(f.toString());
            w.write('\n');
            w.flush();
            if (debug) Log.i(TAG, "-> " + f);
        } catch (IOException e) {
            Log.w(TAG, "push send failed: " + e);
            closeSocket();
        }
    }

    private void closeSocket() {
        Socket s = socket;
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    private static JsonObject frame(String kind) {
        JsonObject f = new JsonObject();
        f.addProperty("kind", kind);
        return f;
    }

    private static String str(JsonObject f, String key) {
        JsonElement e = f.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
