/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server (the JDK's) that
 * answers RestClient's eleven calls and the three multipart uploads, keeping real state in memory,
 * seeded from stubs/server/backend-seed.json. Start it alone with a port as argument (README).
 */
package main.vamsystem.in.vamsystem.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendStub {

    /** The seed: setup, employees and club members. */
    public static class Seed {
        public String company;
        public String gps;
        public String dummykey;
        public String dummykey2;
        public List<String> reasons = new ArrayList<>();
        public List<String> contactpersons = new ArrayList<>();
        public List<Employee> employees = new ArrayList<>();
        public List<ClubMember> club = new ArrayList<>();
    }

    public static class Employee {
        public String code;
        public String name;
        public String rfid;
        public String fingron;
        public String fingrto;
        public byte[] photo;
    }

    public static class ClubMember {
        public String empid;
        public String name;
        public String phone;
        public int totalcount;
        public int dependentcount;
        public int entrycount;
    }

    public static class Visitor {
        public Map<String, String> fields;
        public String otp;
        public byte[] photo;
        public boolean inside = true;
        public byte[] exitPhoto;
    }

    /** One attendance: the fields sent, and the photo for a photo attendance. */
    public static class Attendance {
        public String empid;
        public Map<String, String> fields;
        public byte[] photo;
    }

    public final Seed seed;
    public final List<Visitor> visitors = Collections.synchronizedList(new ArrayList<Visitor>());
    public final List<Attendance> attendance = Collections.synchronizedList(new ArrayList<Attendance>());
    public final List<Map<String, String>> alerts = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> gcmRegistrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final FaceServiceStub faceService = new FaceServiceStub();

    public BackendStub(int port) throws IOException {
        this(port, defaultSeed());
    }

    public BackendStub(int port, Path seedFile) throws IOException {
        try (Reader reader = new InputStreamReader(Files.newInputStream(seedFile), StandardCharsets.UTF_8)) {
            seed = gson.fromJson(reader, Seed.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    static Path defaultSeed() {
        return Paths.get("stubs/server/backend-seed.json");
    }

    public BackendStub start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL for the app's "vamsystem.server" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public FaceServiceStub faceService() {
        return faceService;
    }

    public Employee employee(String code) {
        for (Employee employee : seed.employees) {
            if (employee.code.equals(code)) {
                return employee;
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Requests that carry X-Amz-Target follow the AWS JSON protocol. Here they are
            // answered on this same local port by FaceServiceStub rather than at an AWS endpoint,
            // and only the target and body reach it, so no request signature is checked.
            if (exchange.getRequestHeaders().getFirst("X-Amz-Target") != null) {
                FaceServiceStub.Reply reply = faceService.handle(exchange.getRequestHeaders().getFirst("X-Amz-Target"), body);
                exchange.getResponseHeaders().add("Content-Type", "application/x-amz-json-1.1");
                send(exchange, reply.status, reply.json);
                return;
            }
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] file = null;
            if (contentType != null && contentType.startsWith("multipart/")) {
                file = multipartFile(body, contentType);
            } else if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                query.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
            }
            send(exchange, 200, answer(path, query, file));
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"error\":\"" + e + "\"}");
        }
    }

    private String answer(String path, Map<String, String> query, byte[] file) {
        switch (path) {
            case "check":
                return gson.toJson(setup());
            case "comerupload":
                return gson.toJson(enterVisitor(query, file));
            case "exitcomer":
                return result(exitVisitor(query.get("value"), file));
            case "perdayatt":
                return result(recordAttendance(query.get("empid"), query, null));
            case "perdayattcode":
                return result(recordAttendance(query.get("code"), query, file));
            case "empupload":
                return result(updateEmployee(query, file));
            case "allupdate":
                return gson.toJson(registrations());
            case "tempdata":
                return gson.toJson(seed.club);
            case "emergency":
                alerts.add(query);
                return result(true);
            case "dgcm":
                gcmRegistrations.add(query);
                return result(true);
            case "listuploadcomer":
                return gson.toJson(visitorsInside());
            default:
                throw new IllegalArgumentException("unknown call " + path);
        }
    }

    private JsonObject setup() {
        JsonObject setup = new JsonObject();
        setup.addProperty("company", seed.company);
        setup.addProperty("gps", seed.gps);
        setup.addProperty("dummykey", seed.dummykey);
        setup.addProperty("dummykey2", seed.dummykey2);
        JsonArray reasons = new JsonArray();
        for (String reason : seed.reasons) {
            JsonObject item = new JsonObject();
            item.addProperty("reason", reason);
            reasons.add(item);
        }
        setup.add("reason", reasons);
        JsonArray contacts = new JsonArray();
        for (String name : seed.contactpersons) {
            JsonObject item = new JsonObject();
            item.addProperty("name", name);
            contacts.add(item);
        }
        setup.add("contactperson", contacts);
        JsonArray codes = new JsonArray();
        for (Employee employee : seed.employees) {
            JsonObject item = new JsonObject();
            item.addProperty("code", employee.code);
            item.addProperty("name", employee.name);
            item.addProperty("rfid", employee.rfid);
            codes.add(item);
        }
        setup.add("empcodes", codes);
        return setup;
    }

    private JsonObject enterVisitor(Map<String, String> query, byte[] photo) {
        JsonObject result = new JsonObject();
        String name = query.get("name");
        String phone = query.get("phone");
        if (name == null || name.isEmpty() || phone == null || phone.isEmpty()) {
            result.addProperty("error", 1);
        } else {
            Visitor visitor = new Visitor();
            visitor.fields = query;
            visitor.photo = photo;
            visitor.otp = newOtp();
            visitors.add(visitor);
            result.addProperty("error", 0);
            result.addProperty("name", name);
            result.addProperty("phone", phone);
            result.addProperty("otp", visitor.otp);
            result.addProperty("entorykey", query.get("visitor_key"));
        }
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    private String newOtp() {
        StringBuilder otp = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            otp.append(random.nextInt(10));
        }
        return otp.toString();
    }

    private boolean exitVisitor(String value, byte[] photo) {
        synchronized (visitors) {
            for (Visitor visitor : visitors) {
                if (visitor.inside && value != null
                        && (value.equals(visitor.otp) || value.equals(visitor.fields.get("phone")))) {
                    visitor.inside = false;
                    visitor.exitPhoto = photo;
                    return true;
                }
            }
        }
        return false;
    }

    private boolean recordAttendance(String empid, Map<String, String> query, byte[] photo) {
        if (employee(empid) == null) {
            return false;
        }
        Attendance record = new Attendance();
        record.empid = empid;
        record.fields = query;
        record.photo = photo;
        attendance.add(record);
        return true;
    }

    private boolean updateEmployee(Map<String, String> query, byte[] photo) {
        Employee employee = employee(query.get("empid"));
        if (employee == null) {
            return false;
        }
        employee.fingron = query.get("fingron");
        employee.fingrto = query.get("fingrto");
        if (query.get("rfid") != null && !query.get("rfid").isEmpty()) {
            employee.rfid = query.get("rfid");
        }
        if (photo != null) {
            employee.photo = photo;
        }
        return true;
    }

    private JsonArray registrations() {
        JsonArray employ = new JsonArray();
        for (Employee employee : seed.employees) {
            JsonObject item = new JsonObject();
            item.addProperty("name", employee.name);
            item.addProperty("attendancekey", employee.code);
            item.addProperty("rfid", employee.rfid);
            item.addProperty("fingeridone", employee.fingron);
            item.addProperty("fingeridtow", employee.fingrto);
            employ.add(item);
        }
        JsonObject holder = new JsonObject();
        holder.add("employ", employ);
        JsonArray list = new JsonArray();
        list.add(holder);
        return list;
    }

    private JsonObject visitorsInside() {
        JsonArray inside = new JsonArray();
        synchronized (visitors) {
            for (Visitor visitor : visitors) {
                if (visitor.inside) {
                    JsonObject item = new JsonObject();
                    item.addProperty("name", visitor.fields.get("name"));
                    item.addProperty("phone", visitor.fields.get("phone"));
                    item.addProperty("otp", visitor.otp);
                    item.addProperty("visitor_key", visitor.fields.get("visitor_key"));
                    inside.add(item);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("result", inside);
        return answer;
    }

    private static String result(boolean accepted) {
        return "{\"result\":\"" + (accepted ? "1" : "0") + "\"}";
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(decode(key), decode(value));
        }
        return values;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return text;
        }
    }

    /** The bytes of the first part that carries a file name, or null. */
    static byte[] multipartFile(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0 || !part.substring(0, headersEnd).contains("filename=")) {
                continue;
            }
            String content = part.substring(headersEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        if (exchange.getResponseHeaders().getFirst("Content-Type") == null) {
            exchange.getResponseHeaders().add("Content-Type", "application/json");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendStub backend = new BackendStub(port).start();
        System.out.println("Backend stand-in listening on " + backend.url());
    }
}
