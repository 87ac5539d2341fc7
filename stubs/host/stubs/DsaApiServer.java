// Stand-in for the bank's DSA API (a server that can't be had here): it answers the calls that the
// app makes, and only those, computing each answer from its own data file (stubs/dsa-data.json):
// agents with their one-time codes and points of sale, products and their goods, each product's
// form, and the loan requests. Files of an accepted send are kept in the upload folder it names.
// Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.DsaApiServer
//        -Dexec.args="PORT [DATA] [UPLOADS]"
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okio.Okio;

public class DsaApiServer {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final Pattern NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject data;
    private final File uploadFolder;
    /** token -> username of the agent it was issued to */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private HttpServer server;

    public DsaApiServer(File dataFile, File uploadFolder) throws IOException {
        this.data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        this.uploadFolder = uploadFolder;
    }

    public static void main(String[] args) throws IOException {
        DsaApiServer server = new DsaApiServer(new File(args.length > 1 ? args[1] : "stubs/dsa-data.json"),
                new File(args.length > 2 ? args[2] : "target/dsa-uploads"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("DSA API stand-in at " + server.url());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public File getUploadFolder() {
        return uploadFolder;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String token = bearer(exchange);
            if (path.equals("/Message")) {
                JsonObject message = new JsonObject();
                message.addProperty("response", data.get("message").getAsString());
                send(exchange, 200, message);
            } else if (path.equals("/login") || path.equals("/Logout")) {
                if (!data.get("loginToken").getAsString().equals(token)) {
                    send(exchange, 401, error("Neispravan token aplikacije"));
                } else if (path.equals("/login")) {
                    send(exchange, 200, login(form(body(exchange))));
                } else {
                    send(exchange, 200, new JsonObject());
                }
            } else if (token == null || !tokens.containsKey(token)) {
                send(exchange, 401, error("Korisnik nije prijavljen"));
            } else if (path.startsWith("/SalesPoint/")) {
                String[] parts = path.split("/");
                send(exchange, 200, salesPoint(parts[2], parts[3]));
            } else if (path.equals("/Requests/Upload")) {
                send(exchange, 200, requests(JsonParser.parseString(body(exchange)).getAsJsonObject()));
            } else if (path.equals("/Products")) {
                JsonObject products = new JsonObject();
                products.add("options", data.get("products"));
                send(exchange, 200, products);
            } else if (path.equals("/Options")) {
                Map<String, String> form = form(body(exchange));
                JsonObject goods = new JsonObject();
                JsonElement list = data.getAsJsonObject("goods").get(String.valueOf(form.get("value")));
                goods.add("options", list == null || !"/goods".equals(form.get("url")) ? new JsonArray() : list);
                send(exchange, 200, goods);
            } else if (path.equals("/Form")) {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
                JsonObject request = findRequest(query.get("request"), query.get("requestId"));
                if (request == null) {
                    sendText(exchange, 500, "Zahtev " + query.get("request") + " nije pronađen");
                } else {
                    send(exchange, 200, formOf(request));
                }
            } else if (path.equals("/Form/Send")) {
                send(exchange, 200, formSend(exchange));
            } else {
                sendText(exchange, 404, "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendText(exchange, 500, String.valueOf(e));
        }
    }

    private JsonObject login(Map<String, String> form) {
        for (JsonElement element : data.getAsJsonArray("agents")) {
            JsonObject agent = element.getAsJsonObject();
            if (agent.get("username").getAsString().equals(form.get("username"))
                    && agent.get("otp").getAsString().equals(form.get("password"))) {
                JsonObject answer = agent.deepCopy();
                answer.remove("otp");
                String token = UUID.randomUUID().toString();
                tokens.put(token, form.get("username"));
                answer.addProperty("authorization", token);
                return answer;
            }
        }
        return error("Pogrešno korisničko ime ili OTP kod");
    }

    private JsonArray salesPoint(String pointOfSalesId, String username) {
        JsonArray errors = new JsonArray();
        boolean owned = false;
        for (JsonElement element : data.getAsJsonArray("agents")) {
            JsonObject agent = element.getAsJsonObject();
            if (agent.get("username").getAsString().equals(username)) {
                for (JsonElement pos : agent.getAsJsonArray("pointsOfSales")) {
                    owned |= pos.getAsJsonObject().get("pointOfSalesId").getAsString().equals(pointOfSalesId);
                }
            }
        }
        if (!owned) {
            errors.add("Prodajno mesto " + pointOfSalesId + " ne pripada agentu " + username);
        } else if (data.getAsJsonArray("closedPointsOfSales").contains(new JsonPrimitive(pointOfSalesId))) {
            errors.add("Prodajno mesto " + pointOfSalesId + " je zatvoreno");
        }
        return errors;
    }

    /**
     * Every filter the app sends narrows the list; a null text or a pointOfSales of 0 is no filter.
     */
    private JsonArray requests(JsonObject filter) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("requests")) {
            JsonObject request = element.getAsJsonObject();
            LocalDate date = LocalDate.now().minusDays(request.get("daysAgo").getAsInt());
            if (filter.has("dateFrom") && date.isBefore(LocalDate.parse(filter.get("dateFrom").getAsString(), DATE))
                    || filter.has("dateTo") && date.isAfter(LocalDate.parse(filter.get("dateTo").getAsString(), DATE))
                    || !matches(filter, "productCode", request.get("productCode"))
                    || !matches(filter, "goods", request.get("goods"))
                    || !matches(filter, "status", request.get("externalStatus"))
                    || !matches(filter, "personalIdNumber", request.get("personalIdNumber"))
                    || !matches(filter, "agentUsername", request.get("username"))
                    || filter.has("pointOfSales") && filter.get("pointOfSales").getAsInt() != 0
                            && filter.get("pointOfSales").getAsInt() != request.get("pointOfSale").getAsInt()) {
                continue;
            }
            JsonObject row = request.deepCopy();
            row.remove("daysAgo");
            row.remove("content");
            row.addProperty("applicationDate", date.format(DATE));
            result.add(row);
        }
        return result;
    }

    private static boolean matches(JsonObject filter, String name, JsonElement value) {
        return !filter.has(name) || filter.get(name).isJsonNull() || filter.get(name).getAsString().equals(value.getAsString());
    }

    private JsonObject findRequest(String idFrontend, String coreId) {
        for (JsonElement element : data.getAsJsonArray("requests")) {
            JsonObject request = element.getAsJsonObject();
            if (request.get("idFrontend").getAsString().equals(idFrontend)
                    || request.get("coreId").getAsString().equals(coreId)) {
                return request;
            }
        }
        return null;
    }

    /**
     * The form of the request's product, with the request's values in its fields.
     */
    private JsonObject formOf(JsonObject request) {
        JsonObject form = data.getAsJsonObject("forms").getAsJsonObject(request.get("productCode").getAsString()).deepCopy();
        form.addProperty("request", request.get("idFrontend").getAsString());
        JsonObject content = request.getAsJsonObject("content");
        for (JsonElement page : form.getAsJsonArray("pages")) {
            for (JsonElement field : page.getAsJsonObject().getAsJsonArray("fields")) {
                String naziv = field.getAsJsonObject().get("naziv").getAsString();
                if (content.has(naziv)) {
                    field.getAsJsonObject().add("content", content.get(naziv));
                }
            }
        }
        return form;
    }

    private JsonObject formSend(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> values = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> documentOfFile = new HashMap<>();
        String boundary = MediaType.get(exchange.getRequestHeaders().getFirst("Content-Type")).parameter("boundary");
        try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(exchange.getRequestBody())), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                Matcher name = NAME.matcher(disposition);
                Matcher filename = FILENAME.matcher(disposition);
                name.find();
                if (filename.find()) {
                    files.put(filename.group(1), part.body().readByteArray());
                    documentOfFile.put(filename.group(1), name.group(1));
                } else {
                    values.put(name.group(1), part.body().readUtf8());
                }
            }
        }

        JsonObject answer = new JsonObject();
        JsonArray validations = new JsonArray();
        answer.add("validate", JsonNull.INSTANCE);
        answer.add("validations", validations);
        JsonObject request = findRequest(query.get("request"), values.get("requestId"));
        if (request == null) {
            answer.addProperty("validate", "Zahtev " + query.get("request") + " nije pronađen");
            return answer;
        }
        if (!request.get("personalIdNumber").getAsString().equals(values.get("JmbgPotvrda"))) {
            validations.add(validation("JmbgPotvrda", "JMBG se ne poklapa sa zahtevom"));
        }
        for (JsonElement page : formOf(request).getAsJsonArray("pages")) {
            for (JsonElement element : page.getAsJsonObject().getAsJsonArray("fields")) {
                JsonObject field = element.getAsJsonObject();
                String naziv = field.get("naziv").getAsString();
                if (!field.has("obavezno") || !field.get("obavezno").getAsBoolean()) {
                    continue;
                }
                if (field.getAsJsonObject("type").get("naziv").getAsString().equals("file")) {
                    if (!documentOfFile.containsValue(naziv)) {
                        validations.add(validation(naziv, "Nedostaje dokument"));
                    }
                } else if (values.get(naziv) == null || values.get(naziv).isEmpty()) {
                    validations.add(validation(naziv, "Obavezno polje"));
                }
            }
        }
        if (validations.size() == 0) {
            File folder = new File(uploadFolder, request.get("idFrontend").getAsString());
            folder.mkdirs();
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                Files.write(new File(folder, file.getKey()).toPath(), file.getValue());
            }
        }
        return answer;
    }

    private static JsonObject validation(String key, String value) {
        JsonObject validation = new JsonObject();
        validation.addProperty("key", key);
        validation.addProperty("value", value);
        return validation;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        return error;
    }

    private static String bearer(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        return authorization == null || !authorization.startsWith("Basic ") ? null : authorization.substring(6);
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] keyValue = pair.split("=", 2);
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    private void send(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(exchange, status, gson.toJson(answer));
    }

    private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        write(exchange, status, text);
    }

    private static void write(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
