// Stand-in for the PHP shopping and payment portal that the app calls (http://www.shop-portal.example/android/...,
// http://www.pay-portal.example/mdadmin/forgot.php). The app reaches it as its HTTP proxy, so requests are answered
// by path. Users live in memory; the SMS gateway is not rebuilt: the SMS is printed.
// Start: java stubs/portal/PortalStub.java PORT [APP_VERSION]
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalStub implements HttpHandler {
    static class User {
        String id, mobile, mpass;
        BigDecimal cwallet = new BigDecimal("0.00"), iwallet = new BigDecimal("0.00");
        List<String> entries = new ArrayList<>();
        int forgotten;
    }

    final Map<String, User> byMobile = new HashMap<>(), byId = new HashMap<>();
    final int version;

    PortalStub(int version) {
        this.version = version;
    }

    public static HttpServer start(int port, int version) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new PortalStub(version));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 1);
    }

    public synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : (body + "&" + (query == null ? "" : query)).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) f.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Connection", "close");
        byte[] out = answer(ex.getRequestURI().getPath(), f).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    String answer(String path, Map<String, String> f) {
        if (path.endsWith("/registerlatest.php")) {
            for (String v : f.values()) if (v.contains("'")) return "2";
            String mobile = f.getOrDefault("mobile", ""), sponsor = f.getOrDefault("sponsor", "");
            if (byMobile.containsKey(mobile)) return "3";
            if (!sponsor.isEmpty() && !byMobile.containsKey(sponsor)) return "0";
            User u = new User();
            u.id = "MD" + (10001 + byId.size());
            u.mobile = mobile;
            u.mpass = f.get("mpass");
            byMobile.put(mobile, u);
            byId.put(u.id, u);
            return u.id;
        }
        if (path.endsWith("/forgot.php")) {
            User u = byMobile.get(f.get("mobile"));
            if (u == null) return "0";
            if (++u.forgotten > 10) return "10";
            System.out.println("SMS to " + u.mobile + ": your user ID is " + u.id + ", your password is " + u.mpass);
            return "sms";
        }
        User u = byId.get(f.get("userid"));
        boolean in = u != null && u.mpass.equals(f.get("mpass"));
        if (path.endsWith("/login.php")) return in ? "1" : "0";
        if (!in) return "0";
        if (path.endsWith("/getbalance.php"))
            return "{\"details\":[{\"version\":" + version + ",\"cwallet\":\"" + u.cwallet + "\",\"iwallet\":\"" + u.iwallet + "\"}]}";
        if (path.endsWith("/getaccounts.php")) return "{\"accounts\":[" + String.join(",", u.entries) + "]}";
        boolean add = path.endsWith("/addmoney.php");
        if (!add && !path.endsWith("/withdraw.php")) return "";
        BigDecimal amount;
        try {
            amount = new BigDecimal(f.get("amount")).setScale(2);
        } catch (RuntimeException e) {
            return "0";
        }
        if (amount.signum() <= 0 || (!add && u.cwallet.compareTo(amount) < 0)) return "0";
        u.cwallet = add ? u.cwallet.add(amount) : u.cwallet.subtract(amount);
        u.entries.add("{\"epoints\":\"" + amount + "\",\"source\":\"" + (add ? "Add Money" : "Withdraw")
                + "\",\"jdate\":\"" + LocalDate.now() + "\",\"balance\":\"" + u.cwallet + "\"}");
        return "1";
    }
}
