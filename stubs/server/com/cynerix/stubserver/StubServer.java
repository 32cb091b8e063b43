// Backend replacement (a stand-in for the real backend, which can't be had): a small HTTP server
// that speaks the app's protocol with state kept while it runs. Start it with
// main (port from the first argument or -Dstubserver.port, default 8080) or StubServer.start(port).
package com.cynerix.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    /** One endpoint: reads a Req, returns a Map (status 200) or a Reply. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** An area of endpoints; further APIs (older /android_*, SDK paths) plug in the same way. */
    public interface Module {
        void register(StubServer s);
    }

    /** A reply with a status other than 200 whose body is not an error (KarmaTime's scheme). */
    public record Reply(int status, Map<String, Object> body) { }

    private record Route(Codec codec, Handler h) { }

    public final State state;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    public StubServer(State state) {
        this.state = state;
        for (Module m : List.of(new AccountApi(), new ProfileApi(), new OfferApi(), new RewardApi(), new InviteApi(), new BonusApi(),
                new KarmaTimeRecordApi(), new ScanApi(), new LegacyApi(), new FaqApi(), new FusionApi(),
                new AdminApi())) {
            m.register(this);
        }
    }

    /** A path of the current API; a first segment "*" matches any (the app name), a segment "{id}" any number. */
    public void route(String path, Handler h) {
        route(path, Codec.MAIN, h);
    }

    public void route(String path, Codec codec, Handler h) {
        routes.put(path, new Route(codec, h));
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(State.load(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::serve);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    @SuppressWarnings("unchecked")
    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            Route rt = routes.get(path);
            if (rt == null && path.indexOf('/', 1) > 0) {
                rt = routes.get("/*" + path.substring(path.indexOf('/', 1)));
            }
            if (rt == null) {
                rt = routes.get(path.replaceAll("/\\d+(?=/|$)", "/{id}"));
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            Codec c = rt == null ? Codec.MAIN : rt.codec;
            Req r = new Req(ex.getRequestMethod(), path, state);
            int status = 200;
            Map<String, Object> reply;
            byte[] out;
            synchronized (state) {
                try {
                    if (rt == null) {
                        throw new ApiError(404, "Unknown path " + path);
                    }
                    c.read(ex, body, r);
                    Object res = rt.h.handle(r);
                    if (res instanceof Reply rp) {
                        status = rp.status;
                        reply = rp.body;
                    } else {
                        reply = (Map<String, Object>) res;
                    }
                } catch (ApiError e) {
                    status = e.status;
                    reply = c.error(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    status = 500;
                    reply = c.error(new ApiError(500, "Server error: " + e));
                }
                try {
                    out = c.write(r, reply);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", 8080);
        StubServer s = start(port);
        System.out.println("Backend replacement listening on http://" + s.server.getAddress().getHostString() + ":" + s.port());
    }
}
