// Stand-in replacement of the app's news server for local runs and tests: listens on 127.0.0.1 only,
// serves the three Retrofit interfaces and the published JSON files from seed.json plus in-memory state.
package cn.kf.newsclient.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NewsServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;

    private NewsServer(HttpServer http, ExecutorService pool, Api api) {
        this.http = http;
        this.pool = pool;
        this.api = api;
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static NewsServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            Api api = new Api(new Store("http://127.0.0.1:" + http.getAddress().getPort()));
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "news-server");
                t.setDaemon(true);
                return t;
            });
            http.createContext("/", api::handle);
            http.setExecutor(pool);
            http.start();
            return new NewsServer(http, pool, api);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The code of the last captcha made (authcode or authCode.png). */
    public String lastCaptcha() { return api.lastCaptcha(); }

    /** The last SMS or e-mail verification code sent to this mobile or e-mail, or null. */
    public String lastCode(String mobileOrEmail) { return api.lastCode(mobileOrEmail); }

    /** Test-only: the department answers letter id: replies with the file attached, or (reply null) sends it back for the reason. */
    public void answerLetter(String id, String reply, String file, String reason) { api.answerLetter(id, reply, file, reason); }

    /** An order's (its "scene" number's) payment status: "N" unpaid, "" when there is no such order; nothing here pays one. */
    public String paymentStatus(String orderNo) { return api.paymentStatus(orderNo); }

    /** Test-only: ends this session as a sign-in on another device does; the server then answers it with otherDeviceLogin 1. */
    public void signInElsewhere(String token) { api.signInElsewhere(token); }

    public static void main(String[] args) {
        NewsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[news-server] listening on " + s.getBaseUrl());
    }
}
