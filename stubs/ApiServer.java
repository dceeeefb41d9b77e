// A small working replacement of the app's API server, for this machine: not the real server.
// Form fields in, {"status": "true"|"false", "result": ...} out. Users live in memory, seeded from
// stubs/users.csv. Start: java stubs/ApiServer.java [port], from the project folder (port 8080 by default).
import com.sun.net.httpserver.HttpServer;

import java.math.BigDecimal;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {
    static final List<Map<String, String>> users = new ArrayList<>();
    static final Set<String> transfers = new HashSet<>();

    public static void main(String[] args) throws Exception {
        List<String> lines = Files.readAllLines(Path.of("stubs/users.csv"));
        String[] columns = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",", -1);
            Map<String, String> user = new HashMap<>();
            for (int i = 0; i < columns.length; i++) user.put(columns[i], values[i]);
            users.add(user);
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> fields = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) fields.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
            }
            String answer;
            synchronized (users) {
                answer = answer(exchange.getRequestURI().getPath().substring(1), fields);
            }
            byte[] body = answer.getBytes(UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("API server replacement on http://localhost:" + port + "/");
    }

    static String answer(String endpoint, Map<String, String> f) {
        Map<String, String> user = find("cus_id", f.get("cus_id"));
        BigDecimal number = amount(f.get("amount"));
        String amount = number == null ? null : number.toPlainString();
        switch (endpoint) {
            case "register": {
                if (find("mobile", f.get("mobile")) != null)
                    return message(false, "Mobile " + f.get("mobile") + " is already registered");
                Map<String, String> added = new HashMap<>(f);
                added.put("cus_id", String.valueOf(users.size() + 1));
                added.put("cus_name", f.get("name"));
                added.put("clbal", "0");
                added.put("parent", "");
                users.add(added);
                return message(true, "Registered " + f.get("name") + ", please log in");
            }
            case "login": {
                Map<String, String> found = find("mobile", f.get("mobile"));
                if (found == null || found.get("password").isEmpty() || !found.get("password").equals(f.get("password")))
                    return message(false, "Wrong mobile or password");
                return reply(true, json(found));
            }
            case "user_list": {
                List<String> list = users.stream().filter(u -> u.get("parent").equals(f.get("cus_id")))
                        .map(ApiServer::json).collect(Collectors.toList());
                if (list.isEmpty()) return message(false, "No customers under this user");
                return reply(true, "[" + String.join(",", list) + "]");
            }
            case "user":
                return user == null ? message(false, "Unknown user") : reply(true, json(user));
            case "same_fund_transfer":
                if (amount != null && transfers.contains(f.get("cus_id") + ">" + f.get("user_id") + ":" + amount))
                    return message(true, "You already sent " + amount + " to " + find("cus_id", f.get("user_id")).get("cus_name"));
                return message(false, "No earlier transfer of this amount to this customer");
            case "fund_transfer": {
                Map<String, String> sender = find("cus_id", f.get("dis_id"));
                if (number == null || number.signum() <= 0) return message(false, "Enter an amount above zero");
                if (user == null || sender == null) return message(false, "Unknown customer");
                BigDecimal balance = new BigDecimal(sender.get("clbal"));
                if (number.compareTo(balance) > 0)
                    return message(false, "Amount is above your balance of " + balance.toPlainString());
                sender.put("clbal", balance.subtract(number).toPlainString());
                user.put("clbal", new BigDecimal(user.get("clbal")).add(number).toPlainString());
                transfers.add(sender.get("cus_id") + ">" + user.get("cus_id") + ":" + amount);
                return message(true, "Sent " + amount + " to " + user.get("cus_name") + ", whose balance is now " + user.get("clbal"));
            }
            default:
                return message(false, "Unknown endpoint " + endpoint);
        }
    }

    static Map<String, String> find(String column, String value) {
        return users.stream().filter(u -> u.get(column).equals(value)).findFirst().orElse(null);
    }

    /** The amount's plainest form (100.50 as 100.5), or null if no number. */
    static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text).stripTrailingZeros();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String json(Map<String, String> user) {
        return "{" + Arrays.stream(new String[]{"cus_id", "cus_name", "mobile", "email", "clbal"})
                .map(k -> quote(k) + ":" + quote(user.get(k))).collect(Collectors.joining(",")) + "}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String message(boolean status, String text) {
        return reply(status, quote(text));
    }

    static String reply(boolean status, String result) {
        return "{\"status\":\"" + status + "\",\"result\":" + result + "}";
    }
}
