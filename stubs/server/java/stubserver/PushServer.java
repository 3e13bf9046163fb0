// Stand-in for the push server behind the Netty push channel (not available): plain
// TCP on 127.0.0.1. Wire (same as the client stand-in com.netty.client.api.NettyConnectionClient): one
// compact JSON object per line, UTF-8, field "kind":
//   client -> server: ONLINE{appKey,deviceId,heartbeat(ms)}, BIND{alias}, PING, OFFLINE
//   server -> client: ONLINE_RESULT{code}, BIND_RESULT{code}, PONG, PUSH{msgId,messageType,title,content}
// code is "SUCCESS" or "FAILED". A connection silent for 2.5 heartbeats (the period ONLINE gave, else 60 s) is dropped.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PushServer {
    private final ServerSocket server;
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private volatile boolean running = true;

    private PushServer(ServerSocket server) {
        this.server = server;
    }

    /** Listens on 127.0.0.1:port (0 = a free port). */
    public static PushServer start(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        PushServer p = new PushServer(ss);
        daemon(p::acceptLoop, "push-accept").start();
        return p;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) c.close();
    }

    /** Sends the message to every connection bound to alias; true if at least one got it. */
    public boolean push(String alias, String msgId, int messageType, String title, String content) {
        JsonObject f = frame("PUSH");
        f.addProperty("msgId", msgId);
        f.addProperty("messageType", messageType);
        f.addProperty("title", title);
        f.addProperty("content", content);
        boolean sent = false;
        for (Conn c : conns) {
            if (alias != null && alias.equals(c.alias) && c.send(f)) sent = true;
        }
        return sent;
    }

    public int boundCount(String alias) {
        int n = 0;
        for (Conn c : conns) if (alias != null && alias.equals(c.alias)) n++;
        return n;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Conn c = new Conn(server.accept());
                conns.add(c);
                daemon(c::serve, "push-conn").start();
            } catch (IOException e) {
                if (running) System.err.println("PushServer accept: " + e);
            }
        }
    }

    private final class Conn {
        final Socket socket;
        final Writer out;
        volatile boolean online;
        volatile String alias;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void serve() {
            try {
                socket.setSoTimeout(150000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    JsonObject f;
                    try {
                        f = JsonParser.parseString(line).getAsJsonObject();
                    } catch (RuntimeException e) {
                        continue;
                    }
                    String kind = str(f, "kind");
                    if (kind.equals("ONLINE")) {
                        online = !str(f, "appKey").isEmpty();
                        JsonElement hb = f.get("heartbeat");
                        long beat = hb == null || hb.isJsonNull() ? 60000 : Math.max(100, hb.getAsLong());
                        socket.setSoTimeout((int) Math.min(Integer.MAX_VALUE, beat * 5 / 2));
                        send(result("ONLINE_RESULT", online));
                    } else if (kind.equals("BIND")) {
                        if (online) alias = str(f, "alias");
                        send(result("BIND_RESULT", online));
                    } else if (kind.equals("PING")) {
                        send(frame("PONG"));
                    } else if (kind.equals("OFFLINE")) {
                        break;
                    }
                }
            } catch (IOException e) {
                // timed out (missed heartbeats) or closed
            } finally {
                close();
            }
        }

        synchronized boolean send(JsonObject f) {
            try {
                out.write(f.toString());
                out.write('\n');
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static JsonObject result(String kind, boolean ok) {
        JsonObject f = frame(kind);
        f.addProperty("code", ok ? "SUCCESS" : "FAILED");
        return f;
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

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }
}
