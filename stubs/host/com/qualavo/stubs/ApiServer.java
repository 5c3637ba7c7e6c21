/*
 * Serves an in-memory account API over HTTP on a loopback port that the system picks at start;
 * getUrl reports that port. Each request goes through handle, which is synchronized, so requests
 * run one at a time. It merges the query string and the form body into one map, with body values
 * replacing query values of the same name, then routes on method plus path. Accounts are keyed by
 * their trimmed, lower-cased email, and signing in maps a fresh random token to the account. A
 * Refusal becomes its own status, a missing field or a bad number or day becomes 400, and any
 * other runtime failure becomes 500, each with a JSON message.
 */
package com.qualavo.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * A stand-in for the QualaVo API server, written for this project (the real one can't be had):
 * a JDK HttpServer on 127.0.0.1 that keeps accounts, tokens, programmes, diaries, stories and
 * pictures in memory. Paths and fields are those XLSApiImpl sends; requests are form-encoded,
 * replies JSON, refusals 4xx with {"message": ...}. Weights arrive in kg; users carry them in
 * grams, their weights list in kg. A profile value absent, empty or "null" keeps what is stored;
 * a diary day takes the fields a request carries.
 */
public class ApiServer {

    private static final String[] TEXT = {"firstname", "lastname", "gender", "dob", "mobile",
            "security_question", "security_answer", "height_measurement_preference", "height",
            "weight_measurement_preference", "reason", "duration", "optin_email_support",
            "optin_newsletter", "othermedication", "otherproducts", "support_optin",
            "promotional_code", "country_code", "language_code"};
    private static final String[] USER_TEXT = {"firstname", "lastname", "mobile", "gender", "dob",
            "security_question", "othermedication", "height", "height_measurement_preference",
            "weight_measurement_preference", "reason", "duration"};
    private static final String[] DIARY = {"breakfast", "lunch", "dinner", "breakfast_product",
            "lunch_product", "dinner_product", "mood", "feelings", "type"};
    private static final int WEEKS = 12;

    private final HttpServer mServer;
    private final Gson mGson = new Gson();
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, Account> mTokens = new HashMap<>();

    private static class Account {
        int id;
        String email;
        String password;
        final Map<String, String> fields = new HashMap<>();
        double start, target, current;
        LocalDate startDate;
        final TreeMap<Integer, Double> weights = new TreeMap<>();
        final Map<String, Map<String, Object>> diary = new HashMap<>();
        final List<String[]> stories = new ArrayList<>();
        byte[] image;
        LocalDate imageDay;
    }

    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private ApiServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** For tests: moves the user's programme start to the given yyyy-MM-dd day. */
    public synchronized void setStartDate(String email, String day) {
        mAccounts.get(email.toLowerCase(Locale.ROOT)).startDate = LocalDate.parse(day);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object body;
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            body = route(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), p);
        } catch (Refusal r) {
            code = r.code;
            body = Collections.singletonMap("message", r.getMessage());
        } catch (IllegalArgumentException | DateTimeParseException e) {
            code = 400;
            body = Collections.singletonMap("message", "Malformed request");
        } catch (RuntimeException e) {
            code = 500;
            body = Collections.singletonMap("message", "Server error");
        }
        byte[] out = mGson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(String route, Map<String, String> p) {
        Account a;
        switch (route) {
            case "POST /login":
                a = mAccounts.get(key(need(p, "email")));
                if (a == null || !a.password.equals(need(p, "password"))) {
                    throw new Refusal(401, "Wrong email or password");
                }
                return signIn(a);
            case "POST /forgot":
                a = mAccounts.get(key(need(p, "email")));
                if (a == null || !need(p, "security_question").equals(a.fields.get("security_question"))
                        || !need(p, "security_answer").trim().equalsIgnoreCase(
                        String.valueOf(a.fields.get("security_answer")).trim())) {
                    throw new Refusal(401, "Wrong security question or answer");
                }
                return signIn(a);
            case "GET /checkEmail":
                if (mAccounts.containsKey(key(need(p, "email")))) {
                    throw new Refusal(422, "This email is already registered");
                }
                return Collections.singletonMap("message", "free");
            case "POST /reqister":
                a = new Account();
                a.email = need(p, "email");
                a.password = need(p, "password");
                if (mAccounts.containsKey(key(a.email))) {
                    throw new Refusal(422, "This email is already registered");
                }
                restart(a, p);
                a.id = mAccounts.size() + 1;
                mAccounts.put(key(a.email), a);
                return signIn(a);
            case "GET /user":
                return userReply(auth(p));
            case "POST /status":
                a = auth(p);
                update(a, p);
                return userReply(a);
            case "POST /start":
                a = auth(p);
                need(p, "weight_start");
                need(p, "weight_target");
                restart(a, p);
                return userReply(a);
            case "GET /diary":
                return Collections.singletonMap("entries", weeks(auth(p)));
            case "POST /diary":
                return Collections.singletonMap("entry", saveDay(auth(p), p));
            case "POST /image":
                a = auth(p);
                a.image = Base64.getDecoder().decode(need(p, "image"));
                a.imageDay = LocalDate.now();
                return userReply(a);
            case "POST /story":
                auth(p).stories.add(new String[]{need(p, "motivation"), need(p, "story")});
                return Collections.singletonMap("message", "ok");
            case "POST /logout":
                auth(p);
                mTokens.remove(p.get("token"));
                return Collections.singletonMap("message", "ok");
            default:
                throw new Refusal(404, "Not found");
        }
    }

    private Map<String, Object> signIn(Account a) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, a);
        Map<String, Object> reply = userReply(a);
        reply.put("token", token);
        return reply;
    }

    private Account auth(Map<String, String> p) {
        Account a = p.get("token") == null ? null : mTokens.get(p.get("token"));
        if (a == null) {
            throw new Refusal(401, "Not signed in");
        }
        return a;
    }

    /** A new programme from today: the start weight becomes the current one and week 1's. */
    private void restart(Account a, Map<String, String> p) {
        a.startDate = LocalDate.now();
        a.weights.clear();
        update(a, p);
        a.current = a.start;
        a.weights.put(1, a.start / 1000);
    }

    private void update(Account a, Map<String, String> p) {
        // Numbers are checked first, so a malformed request changes nothing.
        for (String k : new String[]{"height", "weight_start", "weight_target", "weight_current"}) {
            if (value(p, k) != null) {
                Double.parseDouble(value(p, k));
            }
        }
        for (String k : new String[]{"security_question", "otherproducts"}) {
            if (value(p, k) != null) {
                Integer.parseInt(value(p, k));
            }
        }
        String email = value(p, "email");
        if (email != null && !key(email).equals(key(a.email))) {
            if (mAccounts.containsKey(key(email))) {
                throw new Refusal(422, "This email is already registered");
            }
            mAccounts.remove(key(a.email));
            mAccounts.put(key(email), a);
            a.email = email;
        }
        if (value(p, "password") != null) {
            a.password = value(p, "password");
        }
        for (String k : TEXT) {
            if (value(p, k) != null) {
                a.fields.put(k, value(p, k));
            }
        }
        if (value(p, "weight_start") != null) {
            a.start = grams(value(p, "weight_start"));
        }
        if (value(p, "weight_target") != null) {
            a.target = grams(value(p, "weight_target"));
        }
        if (value(p, "weight_current") != null) {
            a.current = grams(value(p, "weight_current"));
            a.weights.put(week(a), a.current / 1000);
        }
    }

    private Map<String, Object> userReply(Account a) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("email", a.email);
        for (String k : USER_TEXT) {
            u.put(k, a.fields.get(k));
        }
        u.put("optin_email_support", flag(a.fields.get("optin_email_support")));
        u.put("optin_newsletter", flag(a.fields.get("optin_newsletter")));
        u.put("otherproducts", Integer.parseInt(a.fields.getOrDefault("otherproducts", "0")));
        u.put("weight_start", a.start);
        u.put("weight_target", a.target);
        u.put("weight_current", a.current);
        u.put("week", week(a));
        u.put("weeks", WEEKS);
        u.put("bmi_start", String.format(Locale.US, "%.1f", bmi(a, a.start)));
        u.put("bmi_current", (float) bmi(a, a.current));
        List<Map<String, Object>> weights = new ArrayList<>();
        for (Map.Entry<Integer, Double> w : a.weights.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("week", w.getKey());
            m.put("weight", w.getValue());
            weights.add(m);
        }
        u.put("weights", weights);
        if (a.image != null) {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("type", "secondary");
            image.put("day", a.imageDay.toString());
            image.put("image_url", imageUrl(a));
            u.put("image", image);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("user", u);
        return reply;
    }

    /** The days from the start date to today, 7 a week, each with what was recorded. */
    private List<List<Map<String, Object>>> weeks(Account a) {
        List<List<Map<String, Object>>> weeks = new ArrayList<>();
        LocalDate today = LocalDate.now();
        for (LocalDate d = a.startDate; !d.isAfter(today); d = d.plusDays(1)) {
            if (ChronoUnit.DAYS.between(a.startDate, d) % 7 == 0) {
                weeks.add(new ArrayList<>());
            }
            Map<String, Object> entry = a.diary.get(d.toString());
            weeks.get(weeks.size() - 1).add(
                    entry != null ? entry : Collections.singletonMap("day", d.toString()));
        }
        return weeks;
    }

    private Map<String, Object> saveDay(Account a, Map<String, String> p) {
        String day = LocalDate.parse(need(p, "day")).toString();
        Map<String, Object> entry = a.diary.computeIfAbsent(day, k -> new LinkedHashMap<>());
        entry.put("day", day);
        for (String k : DIARY) {
            String v = p.get(k);
            if (v != null) {
                entry.put(k, k.endsWith("_product") ? flag(v) : k.equals("mood") ? Integer.valueOf(v) : v);
            }
        }
        return entry;
    }

    private static int week(Account a) {
        return (int) (ChronoUnit.DAYS.between(a.startDate, LocalDate.now()) / 7) + 1;
    }

    private static double bmi(Account a, double grams) {
        String height = a.fields.get("height");
        double m = height == null ? 0 : Double.parseDouble(height) / 100;
        return m > 0 ? grams / 1000 / (m * m) : 0;
    }

    private static String imageUrl(Account a) {
        return "/images/" + a.id + ".jpg";
    }

    private static double grams(String kg) {
        return Double.parseDouble(kg) * 1000;
    }

    private static boolean flag(String v) {
        return "1".equals(v) || "true".equalsIgnoreCase(v);
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String value(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    private static String need(Map<String, String> p, String k) {
        String v = value(p, k);
        if (v == null) {
            throw new IllegalArgumentException(k);
        }
        return v;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }
}
