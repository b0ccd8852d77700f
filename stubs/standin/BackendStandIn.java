/*
 * Backend stand-in: a small working replacement for the salon's backend, which can't be had.
 * It serves the calls the app's requests make (GET /office/mobileApi/<call>) from one data file
 * (data.json; pictures/<id>.png beside it) and keeps sessions, customers, reservations and
 * bookings in memory. Start: java standin.BackendStandIn [port] (default 18089); the data file is
 * the system property "standin.data" (default stubs/standin/data.json).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendStandIn {

    private static final String PREFIX = "/office/mobileApi/";
    private static final int STEP_MINUTES = 15;
    private static final int HOLD_MINUTES = 15;
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter DAY_MONTH = DateTimeFormatter.ofPattern("dd.MM.");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter FOR_DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy'T'HH:mm");
    private static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyMMddHHmm");
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static BackendStandIn running;
    private static volatile String lastConfirmationLink;

    private final HttpServer server;
    private final Path pictures;
    private final String baseURL;
    private final Data data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<Appointment> appointments = new ArrayList<>();
    private int nextAppointmentId = 1;

    static class Data {
        int maxInactiveInterval;
        List<Store> stores;
        List<Service> services;
        List<JsonObject> startElements, questions, news, additionalCustomerFields;
        List<Customer> customers;
    }

    static class Store {
        int id, image;
        String name, address;
        List<Integer> gallery;
        boolean forbidFreetextMessage;
        Map<String, List<String>> openingHours;
        List<Servicer> servicers;
    }

    static class Servicer {
        int id, imageID;
        String firstName;
        List<Integer> services;
    }

    static class Service {
        int id, duration;
        String name;
        BigDecimal price;
    }

    static class Customer {
        String email, password, firstName, lastName;
        boolean confirmed;
        transient String token;
    }

    static class Session {
        long lastAccess;
        Customer customer;
    }

    static class Appointment {
        int id;
        Customer customer;
        Store store;
        Servicer servicer;
        List<Service> services;
        LocalDateTime from, until;
        long heldUntil;
        boolean booked;
        String freeText;
        Map<String, String> fields;
    }

    /** Ends a call with a status other than 200. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private BackendStandIn(int port, Path dataFile) throws IOException {
        data = GSON.fromJson(Files.readString(dataFile), Data.class);
        pictures = dataFile.resolveSibling("pictures");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseURL = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    /** Stops a running stand-in, then starts one with fresh state from the data file. */
    public static synchronized BackendStandIn start(int port) {
        if (running != null) {
            running.stop();
        }
        lastConfirmationLink = null;
        try {
            running = new BackendStandIn(port, Paths.get(System.getProperty("standin.data", "stubs/standin/data.json")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return running;
    }

    public void stop() {
        server.stop(0);
        synchronized (BackendStandIn.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    public static String lastConfirmationLink() {
        return lastConfirmationLink;
    }

    public static void main(String[] args) {
        BackendStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
        System.out.println("Backend stand-in listening on " + standIn.baseURL);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String call = exchange.getRequestURI().getPath().substring(PREFIX.length());
            Object answer = answer(exchange, call, query(exchange));
            if (answer != null) {
                send(exchange, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(UTF_8));
            }
        } catch (RuntimeException e) {
            int status = e instanceof Refusal ? ((Refusal) e).status : 400;
            send(exchange, status, "text/plain; charset=UTF-8", String.valueOf(e.getMessage()).getBytes(UTF_8));
        }
    }

    /** Returns the object to send as JSON, or null when the call sent its answer itself. */
    private Object answer(HttpExchange exchange, String call, Map<String, String> q) throws IOException {
        switch (call) {
            case "init":
                openSession(exchange);
                return map("maxInactiveInterval", data.maxInactiveInterval);
            case "login":
                return login(sessionOrNew(exchange), q.get("email"), q.get("password"));
            case "register":
                sessionOrNew(exchange);
                return register(q);
            case "confirm":
                confirm(exchange, q.get("token"));
                return null;
            case "picture":
                Path file = pictures.resolve(Integer.parseInt(q.get("id")) + ".png");
                if (!Files.isRegularFile(file)) {
                    throw new Refusal(404, "Kein Bild " + q.get("id"));
                }
                send(exchange, 200, "image/png", Files.readAllBytes(file));
                return null;
            case "additionalCustomerFields":
                return data.additionalCustomerFields;
        }
        Session session = session(exchange);
        if (session == null) {
            throw new Refusal(401, "Sitzung unbekannt oder abgelaufen");
        }
        Customer customer = session.customer;
        if (customer == null && (call.startsWith("newAppointment/") || call.equals("myAppointments"))) {
            throw new Refusal(403, "Nicht angemeldet");
        }
        switch (call) {
            case "stores":
                return map("stores", data.stores.stream().map(this::storeJson).toList());
            case "news":
                return map("news", data.news);
            case "startDialogs":
                return map("startDialogs", map("startElementObjects", data.startElements),
                        "services", data.services.stream().map(s -> map("id", s.id, "name", s.name, "duration", s.duration,
                                "price", price(List.of(s)), "dependencies", List.of())).toList(),
                        "questions", data.questions);
            case "myAppointments":
                return myAppointments(customer);
            case "newAppointment/servicerCandidates":
                return map("servicers", candidates(store(q.get("servicerGroupId")), services(q.get("serviceIds"))).stream()
                        .map(s -> map("id", s.id, "displayName", s.firstName)).toList());
            case "newAppointment/calcServicers":
                Store store = store(q.get("servicerGroupId"));
                boolean invalid = candidates(store, services(q.get("selectedProducts"))).isEmpty();
                return map("invalidSelection", invalid, "message", invalid ? "In " + store.name
                        + " bietet kein Mitarbeiter alle gewählten Leistungen zusammen an. Bitte ändern Sie Ihre Auswahl." : null);
            case "newAppointment/dayCandidates":
                String date = q.get("date");
                boolean free = !freeStartTimes(servicer(q.get("servicerId")), services(q.get("serviceIds")),
                        LocalDate.parse(date, DAY)).isEmpty();
                return map("days", free ? List.of(date) : List.of());
            case "newAppointment/timeCandidates":
                return map("times", map("timeCandidateList", freeStartTimes(servicer(q.get("servicerId")),
                        services(q.get("serviceIds")), LocalDate.parse(q.get("date"), DAY)).stream()
                        .map(time -> map("startDate", time)).toList()));
            case "newAppointment/reserve":
                return reserve(customer, q);
            case "newAppointment/book":
                return book(customer, q);
            case "newAppointment/cancel":
                int internalID = Integer.parseInt(q.get("id"));
                return map("cancelled", appointments.removeIf(a -> internalID(a) == internalID && a.customer == customer && !a.booked));
        }
        throw new Refusal(404, "Unbekannter Aufruf " + call);
    }

    private Session session(HttpExchange exchange) {
        String id = null;
        for (String cookie : String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")).split(";\\s*")) {
            if (cookie.startsWith("JSESSIONID=")) {
                id = cookie.substring("JSESSIONID=".length());
            }
        }
        Session session = sessions.get(id);
        long now = System.currentTimeMillis();
        if (session != null && now - session.lastAccess > data.maxInactiveInterval * 1000L) {
            sessions.remove(id);
            return null;
        }
        if (session != null) {
            session.lastAccess = now;
        }
        return session;
    }

    private Session openSession(HttpExchange exchange) {
        String id = UUID.randomUUID().toString();
        Session session = new Session();
        session.lastAccess = System.currentTimeMillis();
        sessions.put(id, session);
        exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
        return session;
    }

    private Session sessionOrNew(HttpExchange exchange) {
        Session session = session(exchange);
        return session != null ? session : openSession(exchange);
    }

    private Customer customer(String email) {
        return data.customers.stream().filter(c -> c.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private Object login(Session session, String email, String password) {
        Customer customer = customer(email);
        int result = customer == null || !customer.password.equals(password) ? 0 : customer.confirmed ? 1 : 2;
        session.customer = result == 1 ? customer : null;
        return map("result", result);
    }

    private Object register(Map<String, String> q) {
        String email = q.getOrDefault("email", "").trim();
        String password = q.getOrDefault("password", "");
        if (email.isEmpty() || password.isEmpty()) {
            return map("success", false, "message", "Bitte geben Sie E-Mail-Adresse und Passwort an.");
        }
        if (customer(email) != null) {
            return map("success", false, "message", "Diese E-Mail-Adresse ist bereits registriert.");
        }
        Customer customer = new Customer();
        customer.email = email;
        customer.password = password;
        customer.firstName = q.get("firstName");
        customer.lastName = q.get("lastName");
        customer.token = UUID.randomUUID().toString();
        data.customers.add(customer);
        lastConfirmationLink = baseURL + PREFIX + "confirm?token=" + customer.token;
        System.out.println("Mail an " + email + ": Bitte bestätigen Sie Ihre Registrierung: " + lastConfirmationLink);
        return map("success", true, "message", "Vielen Dank für Ihre Registrierung! Bitte bestätigen Sie Ihre "
                + "E-Mail-Adresse über den Link, den wir Ihnen geschickt haben.");
    }

    private void confirm(HttpExchange exchange, String token) throws IOException {
        Customer customer = data.customers.stream().filter(c -> token.equals(c.token)).findFirst().orElseThrow();
        customer.confirmed = true;
        customer.token = null;
        exchange.getResponseHeaders().set("Location", "obnebex://registration/confirmed");
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private Object storeJson(Store store) {
        List<Object> hours = new ArrayList<>();
        for (DayOfWeek day : DayOfWeek.values()) {
            List<String> open = store.openingHours.get(weekday(day));
            hours.add(map("day", weekday(day), "time", open == null ? "geschlossen" : open.get(0) + " - " + open.get(1)));
        }
        return map("id", store.id, "name", store.name, "image", "/pictures/" + store.image,
                "gallery", store.gallery.stream().map(id -> "/pictures/" + id).toList(),
                "currentBusinessHours", hours,
                "servicers", store.servicers.stream().map(s -> map("id", s.id, "imageID", s.imageID, "firstName", s.firstName))
                        .toList(),
                "forbidFreetextMessage", store.forbidFreetextMessage, "address", store.address);
    }

    private Store store(String id) {
        return data.stores.stream().filter(s -> String.valueOf(s.id).equals(id)).findFirst().orElseThrow();
    }

    private Store storeOf(Servicer servicer) {
        return data.stores.stream().filter(s -> s.servicers.contains(servicer)).findFirst().orElseThrow();
    }

    private Servicer servicer(String id) {
        return data.stores.stream().flatMap(s -> s.servicers.stream()).filter(s -> String.valueOf(s.id).equals(id))
                .findFirst().orElseThrow();
    }

    /** The services of a comma-separated id list. */
    private List<Service> services(String ids) {
        return Arrays.stream(ids.split(",")).filter(id -> !id.isEmpty()).map(id -> data.services.stream()
                .filter(s -> String.valueOf(s.id).equals(id)).findFirst().orElseThrow()).toList();
    }

    /** The store's servicers who offer every one of the services. */
    private static List<Servicer> candidates(Store store, List<Service> services) {
        return store.servicers.stream().filter(s -> services.stream().allMatch(service -> s.services.contains(service.id)))
                .toList();
    }

    /**
     * The start times (every STEP_MINUTES from opening) of the date, still ahead, where the services
     * fit before closing without overlapping a booking or a held reservation of the servicer.
     */
    private List<String> freeStartTimes(Servicer servicer, List<Service> services, LocalDate date) {
        List<String> times = new ArrayList<>();
        List<String> open = storeOf(servicer).openingHours.get(weekday(date.getDayOfWeek()));
        if (open == null) {
            return times;
        }
        int length = length(services);
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime close = date.atTime(LocalTime.parse(open.get(1)));
        for (LocalDateTime start = date.atTime(LocalTime.parse(open.get(0))); !start.plusMinutes(length).isAfter(close);
                start = start.plusMinutes(STEP_MINUTES)) {
            if (start.isAfter(now) && isFree(servicer, start, start.plusMinutes(length))) {
                times.add(start.format(CLOCK));
            }
        }
        return times;
    }

    private boolean isFree(Servicer servicer, LocalDateTime from, LocalDateTime until) {
        long now = System.currentTimeMillis();
        return appointments.stream().noneMatch(a -> a.servicer == servicer && (a.booked || a.heldUntil > now)
                && a.from.isBefore(until) && from.isBefore(a.until));
    }

    private Object reserve(Customer customer, Map<String, String> q) {
        Servicer servicer = servicer(q.get("servicerId"));
        List<Service> services = services(q.get("serviceIds"));
        LocalDateTime from = LocalDateTime.parse(q.get("forDay"), FOR_DAY);
        if (!freeStartTimes(servicer, services, from.toLocalDate()).contains(from.format(CLOCK))) {
            throw new Refusal(409, "Dieser Termin ist nicht mehr frei.");
        }
        Appointment a = new Appointment();
        a.id = nextAppointmentId++;
        a.customer = customer;
        a.store = storeOf(servicer);
        a.servicer = servicer;
        a.services = services;
        a.from = from;
        a.until = from.plusMinutes(length(services));
        a.heldUntil = System.currentTimeMillis() + HOLD_MINUTES * 60_000L;
        appointments.add(a);
        return map("appointment", map("id", a.id, "internalID", internalID(a), "fromDate", a.from.format(COMPACT),
                "untilDate", a.until.format(COMPACT), "fromDateDayMonth", a.from.format(DAY_MONTH),
                "fromDateWeekDay", weekday(a.from.getDayOfWeek()), "fromDateClock", a.from.format(CLOCK),
                "length", length(services) + " min", "price", price(services)));
    }

    /** Books the customer's held reservation; every parameter besides secret, id and freeText is a field value. */
    private Object book(Customer customer, Map<String, String> q) {
        Appointment a = appointments.stream().filter(x -> String.valueOf(x.id).equals(q.get("id")) && x.customer == customer
                && !x.booked && x.heldUntil > System.currentTimeMillis()).findFirst()
                .orElseThrow(() -> new Refusal(409, "Keine gültige Reservierung " + q.get("id")));
        a.booked = true;
        a.freeText = q.get("freeText");
        a.fields = new LinkedHashMap<>(q);
        a.fields.keySet().removeAll(List.of("secret", "id", "freeText"));
        System.out.println("Booked " + a.id + ": freeText " + a.freeText + ", fields " + a.fields);
        return map("message", "Ihr Termin am " + weekday(a.from.getDayOfWeek()) + ", " + a.from.format(DAY) + " um "
                + a.from.format(CLOCK) + " Uhr bei " + a.servicer.firstName + " in " + a.store.name + " ist verbindlich gebucht.");
    }

    private Object myAppointments(Customer customer) {
        return map("appointments", appointments.stream().filter(a -> a.booked && a.customer == customer)
                .sorted(Comparator.comparing((Appointment a) -> a.from))
                .map(a -> map("id", a.id, "date", a.from.format(DAY), "time", a.from.format(CLOCK), "store", a.store.name,
                        "services", a.services.stream().map(s -> s.name).collect(Collectors.joining(", ")),
                        "servicer", a.servicer.firstName))
                .toList());
    }

    private static int internalID(Appointment a) {
        return 1000 + a.id;
    }

    private static int length(List<Service> services) {
        return services.stream().mapToInt(s -> s.duration).sum();
    }

    private static String price(List<Service> services) {
        return String.format(Locale.GERMANY, "%.2f", services.stream().map(s -> s.price).reduce(BigDecimal.ZERO, BigDecimal::add));
    }

    private static String weekday(DayOfWeek day) {
        return day.getDisplayName(TextStyle.FULL, Locale.GERMAN);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The app URL-encodes its parameter values as ISO-8859-1, as the salon's backend reads them. */
    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] keyValue = pair.split("=", 2);
            q.put(URLDecoder.decode(keyValue[0], ISO_8859_1), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], ISO_8859_1) : "");
        }
        return q;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
