/*
 * Stands in for the event back end that the app reaches through dao/api/ApiService.kt (and the base-URL
 * Retrofit instances of MasterDataManager, LoginDao, ProductDao and LeadDao): an HTTP server on 127.0.0.1
 * that answers each of those calls from stubs/server/seed.json, keeps everything posted in memory, answers
 * later reads from it, and serves the image files (stubs/server/files and uploads) under /files/.
 */
package eventserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public final class EventServer {
    private static final Gson GSON = new Gson();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final String[] PROFILE_FIELDS = {"salutation_id", "first_name", "middle_name", "last_name", "email", "phone",
            "mobile", "age_group_id", "gender", "nationality_id", "address", "zip_code", "p_o_box", "country_id", "state_id",
            "city_id", "industry_id", "industry_job_function_id", "job_title_id", "other_title", "seniority_level_id",
            "entity_id", "entity_name", "entity_type_id", "entity_phone", "entity_fax", "entity_industry_id"};
    // profile key, master list, id key in the list, id key in the registration
    private static final String[][] PROFILE_LINKS = {{"salutation", "salutations", "salutation_id", "salutation_id"},
            {"age_group", "age_groups", "age_group_id", "age_group_id"}, {"nationality", "countries", "country_id", "nationality_id"},
            {"country", "countries", "country_id", "country_id"}, {"state", "states", "state_id", "state_id"},
            {"city", "cities", "city_id", "city_id"}, {"industry", "industries", "industry_id", "industry_id"},
            {"job_function", "job_functions", "job_function_id", "industry_job_function_id"},
            {"job_title", "job_titles", "job_title_id", "job_title_id"},
            {"seniority_level", "seniority_levels", "seniority_level_id", "seniority_level_id"},
            {"entity_type", "entity_types", "entity_type_id", "entity_type_id"},
            {"entity_industry", "industries", "industry_id", "entity_industry_id"}};

    private final Path home;
    private final JsonObject seed;
    private final Map<String, List<JsonObject>> store = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private HttpServer http;

    private interface Route {
        JsonElement run(Call c);
    }

    private static final class Http extends RuntimeException {
        final int code;
        final JsonObject body;

        Http(int code, JsonObject body) {
            super(String.valueOf(body));
            this.code = code;
            this.body = body;
        }
    }

    private EventServer(Path home) throws IOException {
        this.home = home;
        seed = new JsonParser().parse(new String(Files.readAllBytes(home.resolve("seed.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet())
            if (e.getValue().isJsonArray())
                for (JsonElement o : e.getValue().getAsJsonArray()) store(e.getKey()).add(o.getAsJsonObject().deepCopy());
        routes();
    }

    /** Starts on 127.0.0.1 (port 0 = a free port); the data comes from the directory in -Deventserver.home (default stubs/server). */
    public static EventServer start(int port) throws IOException {
        EventServer s = new EventServer(Paths.get(System.getProperty("eventserver.home", "stubs/server")));
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Event server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).url());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The live list of one kind of record, e.g. "favorite_exhibitors", "leads", "agendas", "registrations". */
    public List<JsonObject> store(String name) {
        return store.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private final class Call {
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;

        Call(HttpExchange x) throws IOException {
            String raw = x.getRequestURI().getRawQuery();
            if (raw != null)
                for (String p : raw.split("&")) {
                    int e = p.indexOf('=');
                    if (e > 0) query.put(URLDecoder.decode(p.substring(0, e), "UTF-8"), URLDecoder.decode(p.substring(e + 1), "UTF-8"));
                }
            String text = new String(read(x.getRequestBody()), StandardCharsets.UTF_8).trim();
            JsonElement e;
            try {
                e = text.isEmpty() ? null : new JsonParser().parse(text);
            } catch (JsonParseException ex) {
                throw fail(400, "Bad request");
            }
            body = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        String str(String k) {
            return query.containsKey(k) ? query.get(k) : s(body, k);
        }

        int num(String k) {
            return toInt(str(k));
        }

        boolean has(String k) {
            return body.has(k) && !body.get(k).isJsonNull();
        }
    }

    private void serve(HttpExchange x) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        String path = x.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                String name = path.substring(7);
                Path dir = home.resolve("files").normalize(), file = dir.resolve(name).normalize();
                out = uploads.containsKey(name) ? uploads.get(name)
                        : file.startsWith(dir) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
                if (out == null) throw fail(404, "File not found");
                type = name.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                Route r = routes.get(x.getRequestMethod() + " " + path);
                if (r == null) throw fail(404, "Not found");
                if (i(seed.getAsJsonObject("app"), "status") != 1 && !path.equals("/authenticate_app"))
                    throw fail(503, "App is currently inactive");
                Call c = new Call(x);
                JsonElement res;
                synchronized (this) {
                    res = r.run(c);
                }
                out = GSON.toJson(res).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Http h) {
            code = h.code;
            out = GSON.toJson(h.body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            code = 500;
            out = GSON.toJson(obj("error", String.valueOf(e), "status_code", 500)).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    private void on(String route, Route r) {
        routes.put(route, r);
    }

    // ---------------------------------------------------------------- the calls of ApiService

    private void routes() {
        on("POST /authenticate_app", c -> {
            checkKeys(c, false);
            List<JsonObject> editions = map(store("app_editions"), this::appEdition);
            if (editions.isEmpty()) throw fail(404, "Events not found");
            return obj("app", copy(seed.getAsJsonObject("app"), "access_key", "hash_key"), "app_editions", arr(editions),
                    "storage_url", url() + "files/", "status_code", 200);
        });
        on("POST /authenticate_guest", c -> {
            checkKeys(c, false);
            JsonObject ae = find("app_editions", "id", c.num("app_edition_id"));
            if (ae == null) throw fail(404, "App edition not found");
            return obj("token", newToken(i(ae, "id"), 0), "status_code", 200, "message", "Continue as guest", "app_edition", appEdition(ae));
        });
        on("POST /authenticate_user", c -> {
            checkKeys(c, false);
            String email = c.str("email"), ref = c.str("registration_id");
            if (email == null || email.trim().isEmpty()) throw invalid("email", "The email field is required.");
            JsonObject r = first("registrations", o -> i(o, "app_edition_id") == c.num("app_edition_id") && email.trim().equalsIgnoreCase(s(o, "email")));
            if (r == null) throw fail(404, "Registration not found");
            if (ref == null || !ref.trim().equalsIgnoreCase(s(r, "reference_number"))) throw fail(401, "Invalid credentials");
            JsonObject ex = find("exhibitors", "exhibitor_id", i(r, "exhibitor_id"));
            if (ex != null && i(ex, "status") != 1) return obj("status_code", 101, "error", "Exhibitor is inactive");
            JsonObject reg = copy(r, "reference_number", "app_edition_id", "interested_product_categories", "entity_business_activities");
            if (ex != null) reg.add("exhibitor", exhibitor(ex));
            return obj("status_code", 200, "token", newToken(i(r, "app_edition_id"), i(r, "registration_id")), "registration", reg);
        });
        on("POST /authenticate_send_ref_number", c -> {
            checkKeys(c, true);
            String email = c.str("email");
            if (c.num("app_edition_id") <= 0) throw invalid("app_edition_id", "The app edition id field is required.");
            if (email == null || !EMAIL.matcher(email.trim()).matches()) throw invalid("email", "The email must be a valid email address.");
            JsonObject r = first("registrations", o -> i(o, "app_edition_id") == c.num("app_edition_id") && email.trim().equalsIgnoreCase(s(o, "email")));
            if (r == null) throw fail(404, "Registration not found");
            store("ref_number_requests").add(obj("registration_id", r.get("registration_id"), "email", email.trim(), "created_at", now()));
            return obj("message", "We have e-mailed your reference number to " + email.trim(), "status_code", 200);
        });
        on("POST /logout", c -> {
            store("tokens").remove(session(c));
            for (JsonObject p : all("push_registrations", p -> c.str("fcm_token") != null && c.str("fcm_token").equals(s(p, "fcm_token")))) {
                p.addProperty("status", 0);
                p.addProperty("updated_at", now());
            }
            return obj("message", "Logged out successfully", "success", "Logged out successfully", "status_code", 200);
        });
        on("POST /get_app_modules", c -> {
            JsonObject r = find("registrations", "registration_id", i(session(c), "registration_id"));
            if (c.str("type") == null) throw invalid("type", "The type field is required.");
            boolean exhibitor = "Exhibitor".equals(c.str("type")) && i(r, "exhibitor_app_access") > 0 && i(r, "exhibitor_id") > 0;
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject m : store("app_modules"))
                if ("Visitor".equals(s(m, "type")) || exhibitor && "Exhibitor".equals(s(m, "type")))
                    out.add(obj("id", m.get("id"), "module_order", m.get("order"), "app_module_id", m.get("id"), "app_module",
                            obj("id", m.get("id"), "name", m.get("name"), "type", m.get("type"), "status", m.get("status"))));
            return obj("status_code", 200, "app_edition_modules", arr(out));
        });

        // profile and its master lists
        on("POST /get_profile", c -> obj("status_code", 200, "message", "Profile details", "data", profile(user(c))));
        on("POST /update_profile", c -> {
            JsonObject r = user(c);
            if (c.num("registration_id") != 0 && c.num("registration_id") != i(r, "registration_id")) throw fail(403, "Not your profile");
            if (c.has("email") && !EMAIL.matcher(c.str("email")).matches()) throw invalid("email", "The email must be a valid email address.");
            for (String k : PROFILE_FIELDS) if (c.has(k)) r.add(k, c.body.get(k).deepCopy());
            if (c.has("selected_product_categories"))
                r.add("interested_product_categories", idsOf(c.body.get("selected_product_categories"), "product_category_id"));
            if (c.has("selected_entity_business_activities"))
                r.add("entity_business_activities", idsOf(c.body.get("selected_entity_business_activities"), "industry_business_activity_id"));
            if (c.has("image_path")) {
                String name = "profile_" + i(r, "registration_id") + ".jpg";
                uploads.put(name, decode(c.str("image_path")));
                r.addProperty("image", name);
            }
            r.addProperty("updated_at", now());
            return obj("message", "Profile updated successfully", "data", profile(r));
        });
        master("GET /get_salutations", "salutations", null, null);
        master("GET /get_countries", "countries", null, null);
        master("GET /get_states", "states", "country", "country_id");
        master("GET /get_cities", "cities", "state", "state_id");
        master("GET /get_industries", "industries", null, null);
        master("GET /get_industry_job_functions", "job_functions", "industry", "industry_id");
        master("GET /get_seniority_levels", "seniority_levels", null, null);
        master("GET /get_entity_types", "entity_types", null, null);
        master("GET /get_entities", "entities", null, null);
        master("GET /get_business_activities", "business_activities", "industry_id", "industry_id");
        master("GET /get_job_titles", "job_titles", null, null);
        master("GET /get_age_groups", "age_groups", null, null);
        on("GET /get_industry_job_titles", c -> {
            session(c);
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject t : all("job_titles", t -> i(t, "industry_id") == c.num("industry"))) {
                JsonObject o = copy(t);
                o.add("pivot", obj("industry_id", t.get("industry_id"), "job_title_id", t.get("job_title_id")));
                out.add(o);
            }
            return obj("response", true, "data", arr(out));
        });

        // the edition's content
        on("GET /exhibitors", c -> obj("data", arr(map(ofEdition("exhibitors", edition(c)), this::exhibitor))));
        on("GET /product_categories", c -> {
            session(c);
            return obj("response", true, "message", "Product categories", "data", arr(store("product_categories")));
        });
        on("GET /products", c -> {
            JsonObject r = find("registrations", "registration_id", i(session(c), "registration_id"));
            int own = c.num("exhibitor") > 0 && c.num("exhibitor") == i(r, "exhibitor_id") ? i(r, "exhibitor_id") : -1, ed = edition(c);
            return obj("data", arr(map(all("products", p -> i(p, "edition_id") == ed
                    && (i(p, "exhibitor_id") == own || i(p, "status") == 1 && i(p, "approved") == 1)), this::product)));
        });
        on("GET /speakers", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject sp : ofEdition("speakers", edition(c))) {
                JsonObject o = copy(sp);
                o.add("country", find("countries", "country_id", i(sp, "country_id")));
                o.add("lectures", links("lecture_speakers", "speaker_id", i(sp, "speaker_id"), "lecture_id"));
                o.add("sessions", links("session_speakers", "speaker_id", i(sp, "speaker_id"), "session_id"));
                out.add(o);
            }
            return obj("data", arr(out));
        });
        on("GET /item_sessions", c -> {
            int ed = edition(c);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject it : ofEdition("items", ed)) {
                JsonArray sessions = new JsonArray();
                for (JsonObject se : all("sessions", x -> i(x, "item_id") == i(it, "id"))) {
                    JsonObject so = copy(se);
                    so.add("pivot", obj("session_id", se.get("id"), "item_id", it.get("id")));
                    so.add("speakers", links("session_speakers", "session_id", i(se, "id"), "session_id"));
                    JsonArray lectures = new JsonArray();
                    for (JsonObject lt : all("lectures", x -> i(x, "session_id") == i(se, "id"))) {
                        JsonObject lo = copy(lt);
                        lo.add("speakers", links("lecture_speakers", "lecture_id", i(lt, "id"), "lecture_id"));
                        lectures.add(lo);
                    }
                    so.add("lectures", lectures);
                    sessions.add(so);
                }
                JsonObject io = copy(it);
                io.add("sessions", sessions);
                items.add(io);
            }
            return obj("items", arr(items), "locations", arr(ofEdition("session_locations", ed)), "tracks", arr(ofEdition("session_tracks", ed)));
        });
        on("GET /sponsors", c -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject sp : ofEdition("sponsors", edition(c))) {
                JsonObject o = copy(sp), cat = find("sponsor_categories", "sponsor_category_id", i(sp, "category_id"));
                if (cat != null) {
                    o.add("sponsor_category", cat);
                    o.add("category", cat.get("name"));
                    o.add("category_order", cat.get("order"));
                }
                out.add(o);
            }
            return obj("data", arr(out));
        });
        on("GET /floor-plans", c -> obj("response", true, "data", arr(ofEdition("floor_plans", edition(c)))));

        // agenda
        on("GET /registration_agendas", c -> {
            JsonObject r = user(c);
            List<JsonObject> item = new ArrayList<>(), own = new ArrayList<>();
            for (JsonObject a : all("agendas", a -> i(a, "registration_id") == i(r, "registration_id")))
                (i(a, "can_be_removed") == 0 ? item : own).add(a);
            return obj("status_code", 200, "registration_item_lectures", arr(item), "registration_lectures", arr(own));
        });
        on("POST /add_to_agenda", c -> {
            int reg = i(user(c), "registration_id"), status = c.num("status") == 1 ? 1 : 0;
            JsonObject lecture = find("lectures", "id", c.num("lecture_id"));
            if (lecture == null) throw fail(404, "Lecture not found");
            JsonObject a = first("agendas", x -> i(x, "registration_id") == reg && i(x, "lecture_id") == c.num("lecture_id"));
            if (a != null && i(a, "can_be_removed") == 0 && status == 0) throw invalid("lecture_id", "This lecture belongs to your registration.");
            if (a == null) {
                if (i(lecture, "add_to_agenda") != 1) throw invalid("lecture_id", "This lecture cannot be added to an agenda.");
                a = obj("id", ids.incrementAndGet(), "registration_id", reg, "lecture_id", lecture.get("id"), "can_be_removed", 1,
                        "created_at", now(), "created_by", reg);
                store("agendas").add(a);
            }
            a.addProperty("status", status);
            a.addProperty("updated_at", now());
            return obj("success", status == 1 ? "Lecture added to your agenda" : "Lecture removed from your agenda", "status_code", 200, "data", a);
        });

        // favourites
        on("POST /get_favorite_exhibitors", c -> favorites(c, "favorite_exhibitors"));
        on("POST /get_favorite_products", c -> favorites(c, "favorite_products"));
        on("POST /post_favorite_exhibitors", c -> {
            JsonObject ex = find("exhibitors", "exhibitor_id", c.num("exhibitor_id"));
            if (ex == null) throw fail(404, "Exhibitor not found");
            return postFavorite(c, "favorite_exhibitors", "exhibitor_id", new JsonObject());
        });
        on("POST /post_favorite_products", c -> {
            JsonObject p = find("products", "exhibitor_product_id", c.num("exhibitor_product_id"));
            if (p == null) throw fail(404, "Product not found");
            return postFavorite(c, "favorite_products", "exhibitor_product_id",
                    obj("product_category_id", p.get("product_category_id"), "exhibitor_id", p.get("exhibitor_id")));
        });

        // exhibitor tools: products
        on("POST /add_exhibitor_product", c -> saveProduct(c, false));
        on("POST /update_exhibitor_product", c -> saveProduct(c, true));
        on("POST /set_status_exhibitor_products", c -> {
            JsonObject p = ownProduct(c, exhibitorUser(c));
            int status = c.num("status") == 1 ? 1 : 0;
            p.addProperty("status", status);
            p.addProperty("updated_at", now());
            return obj("response", true, "message", status == 1 ? "Product published" : "Product unpublished", "status", status,
                    "exhibitor_product_id", p.get("exhibitor_product_id"));
        });
        on("DELETE /delete_exhibitor_product", c -> {
            JsonObject p = ownProduct(c, exhibitorUser(c));
            store("products").remove(p);
            return obj("response", true, "exhibitor_product_id", p.get("exhibitor_product_id"), "message", "Product deleted");
        });

        // exhibitor tools: leads
        on("POST /get_exhibitor_leads", c -> {
            JsonObject r = user(c);
            int ex = i(r, "exhibitor_app_access") > 0 ? i(r, "exhibitor_id") : 0;
            return obj("response", true, "data", arr(map(all("leads", l -> ex > 0 && i(l, "exhibitor_id") == ex), this::lead)));
        });
        on("POST /get_exhibitor_lead", c -> {
            int ex = i(exhibitorUser(c), "exhibitor_id"), ed = edition(c);
            JsonObject v = find("registrations", "registration_id", c.num("registration_id"));
            if (v == null || i(v, "edition_id") != ed) return obj("response", false, "message", "Registration not found");
            JsonObject out = obj("response", true, "registration_data", obj("registration_id", v.get("registration_id"),
                    "first_name", v.get("first_name"), "last_name", v.get("last_name"), "email", v.get("email"),
                    "entity_name", v.get("entity_name"), "mobile", v.get("mobile")));
            JsonObject l = first("leads", x -> i(x, "exhibitor_id") == ex && i(x, "registration_id") == i(v, "registration_id"));
            if (l != null) out.add("lead_data", lead(l));
            return out;
        });
        on("POST /post_exhibitor_leads", c -> {
            JsonObject r = exhibitorUser(c);
            int ex = i(r, "exhibitor_id"), leadId = c.num("exhibitor_lead_id"), visitor = c.num("registration_id");
            if (c.num("exhibitor_id") != ex) throw fail(403, "Not your exhibitor");
            if (c.str("name") == null || c.str("name").trim().isEmpty()) throw invalid("name", "The name field is required.");
            JsonObject l = first("leads", x -> i(x, "exhibitor_id") == ex
                    && (leadId > 0 ? i(x, "exhibitor_lead_id") == leadId : visitor > 0 && i(x, "registration_id") == visitor));
            if (leadId > 0 && l == null) throw fail(404, "Lead not found");
            boolean created = l == null;
            if (created) {
                l = obj("exhibitor_lead_id", ids.incrementAndGet(), "exhibitor_id", ex, "edition_id", edition(c), "event_id",
                        editionOf(c).get("event_id"), "created_at", now(), "created_by_registration_id", r.get("registration_id"));
                if (visitor > 0) l.addProperty("registration_id", visitor);
                store("leads").add(l);
            } else {
                l.addProperty("updated_at", now());
                l.add("updated_by_registration_id", r.get("registration_id"));
            }
            for (String k : new String[]{"name", "company", "phone", "email", "lead_status", "note", "status"})
                if (c.has(k)) l.add(k, c.body.get(k).deepCopy());
            if (c.has("selected_exhibitor_products")) {
                JsonArray products = new JsonArray();
                for (JsonElement id : idsOf(c.body.get("selected_exhibitor_products"), "exhibitor_product_id"))
                    if (i(find("products", "exhibitor_product_id", id.getAsInt()), "exhibitor_id") == ex) products.add(id);
                l.add("product_ids", products);
            }
            return obj("response", true, "message", created ? "Lead added" : "Lead updated", "new_record", created,
                    "exhibitor_lead_id", l.get("exhibitor_lead_id"));
        });
        on("POST /delete_exhibitor_lead", c -> {
            int ex = i(exhibitorUser(c), "exhibitor_id");
            JsonObject l = first("leads", x -> i(x, "exhibitor_id") == ex && i(x, "exhibitor_lead_id") == c.num("exhibitor_lead_id"));
            if (l == null) throw fail(404, "Lead not found");
            store("leads").remove(l);
            return obj("message", "Lead deleted", "exhibitor_lead_id", l.get("exhibitor_lead_id"));
        });

        // exhibitor tools: visitor directory and messaging
        on("GET /visitor_directory", c -> {
            int ex = i(exhibitorUser(c), "exhibitor_id");
            return obj("status_code", 200,
                    "visitors_fav_exhibitor", arr(map(all("favorite_exhibitors", f -> i(f, "exhibitor_id") == ex && i(f, "status") == 1), this::withVisitor)),
                    "visitors_fav_products", arr(map(all("favorite_products", f -> i(f, "exhibitor_id") == ex && i(f, "status") == 1), this::withVisitor)));
        });
        on("POST /search_visitor", c -> {
            JsonObject me = user(c);
            String q = c.str("search") == null ? "" : c.str("search").trim().toLowerCase();
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject r : all("registrations", r -> i(r, "app_edition_id") == i(me, "app_edition_id") && i(r, "exhibitor_id") == 0
                    && words(r, "first_name", "last_name", "email", "entity_name").contains(q)))
                out.add(visitorInfo(r));
            return obj("status_code", 200, "data", arr(out));
        });
        on("POST /send_message", c -> {
            JsonObject r = user(c);
            String from = c.str("from"), text = c.str("message");
            int ex = c.num("exhibitor_id"), visitor = c.num("visitor_id");
            if (text == null || text.trim().isEmpty()) throw invalid("message", "The message field is required.");
            if ("Visitor".equals(from) ? visitor != i(r, "registration_id") : !"Exhibitor".equals(from) || ex != i(r, "exhibitor_id"))
                throw fail(403, "You cannot send this message");
            if (find("exhibitors", "exhibitor_id", ex) == null || find("registrations", "registration_id", visitor) == null)
                throw fail(404, "Recipient not found");
            JsonObject m = obj("id", ids.incrementAndGet(), "app_edition_id", editionOf(c).get("id"), "edition_id", edition(c),
                    "event_id", editionOf(c).get("event_id"), "exhibitor_id", ex, "visitor_id", visitor,
                    "exhibitor_registration_id", "Exhibitor".equals(from) ? r.get("registration_id") : null, "from", from,
                    "message", text, "status", 1, "created_at", now(), "updated_at", now());
            store("messages").add(m);
            return obj("status_code", 200, "data", message(m));
        });
        on("POST /get_message", c -> {
            JsonObject r = user(c), m = find("messages", "id", c.num("app_message_id"));
            if (m == null || !party(r, m)) throw fail(404, "Message not found");
            return obj("status_code", 200, "data", message(m));
        });
        on("POST /exhibitor_messages", c -> {
            JsonObject r = user(c);
            int ex = c.num("exhibitor_id"), visitor = c.num("visitor_id"), ed = edition(c);
            List<JsonObject> list = all("messages", m -> i(m, "edition_id") == ed && party(r, m)
                    && (ex == 0 || i(m, "exhibitor_id") == ex) && (visitor == 0 || i(m, "visitor_id") == visitor));
            list.sort((a, b) -> String.valueOf(s(a, "created_at")).compareTo(String.valueOf(s(b, "created_at"))));
            return obj("status_code", 200, "exhibitor_app_messages", arr(map(list, this::message)));
        });

        // inbox, push, support
        on("POST /register_notification_user", c -> {
            JsonObject t = session(c), r = find("registrations", "registration_id", i(t, "registration_id"));
            String fcm = c.str("fcm_token"), device = c.str("device_id");
            if (fcm == null || fcm.isEmpty()) throw invalid("fcm_token", "The fcm token field is required.");
            if (device == null || device.isEmpty()) throw invalid("device_id", "The device id field is required.");
            JsonObject p = first("push_registrations", x -> device.equals(s(x, "device_id")) && i(x, "app_edition_id") == i(t, "app_edition_id"));
            if (p == null) {
                p = obj("id", ids.incrementAndGet(), "device_id", device, "app_edition_id", t.get("app_edition_id"), "created_at", now());
                store("push_registrations").add(p);
            }
            p.add("registration_id", t.get("registration_id"));
            p.addProperty("registration_type", i(r, "registration_category_id"));
            p.addProperty("fcm_token", fcm);
            p.addProperty("device_type", c.str("device_type"));
            p.addProperty("status", c.num("status"));
            p.addProperty("event_id", i(editionOf(c), "event_id"));
            p.addProperty("edition_id", edition(c));
            p.addProperty("updated_at", now());
            return obj("response", true, "message", "Registered successfully", "notification_user", copy(p, "app_edition_id", "status"));
        });
        on("POST /get_notifications", c -> {
            JsonObject t = session(c);
            String from = c.str("from_date"), device = c.str("fcm_token") != null ? c.str("fcm_token") : s(t, "token");
            if (from == null || from.isEmpty()) throw invalid("from_date", "The from date field is required.");
            int type = i(find("registrations", "registration_id", i(t, "registration_id")), "registration_category_id");
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : ofEdition("notifications", edition(c))) {
                if (i(n, "registration_type") != 0 && i(n, "registration_type") != type) continue;
                boolean delivered = first("notification_deliveries", d -> device.equals(s(d, "device")) && i(d, "notification_id") == i(n, "id")) != null;
                if (delivered && String.valueOf(s(n, "created_at")).compareTo(from) < 0) continue;
                if (!delivered) store("notification_deliveries").add(obj("device", device, "notification_id", n.get("id"), "delivered_at", now()));
                out.add(n);
            }
            return obj("response", true, "message", out.size() + " notifications", "notifications", arr(out), "from_date", now());
        });
        on("POST /post_app_support", c -> {
            JsonObject t = session(c);
            String email = c.str("email"), text = c.str("message");
            if (email == null || !EMAIL.matcher(email.trim()).matches()) throw invalid("email", "The email must be a valid email address.");
            if (text == null || text.trim().isEmpty()) throw invalid("message", "The message field is required.");
            store("support_requests").add(obj("id", ids.incrementAndGet(), "app_edition_id", t.get("app_edition_id"),
                    "registration_id", c.body.get("registration_id"), "email", email.trim(), "type", c.str("type"), "message", text, "created_at", now()));
            return obj("message", "Thank you, your request has been sent.");
        });

        // voting
        on("GET /get_subjects", c -> {
            JsonObject t = session(c);
            String device = c.str("device_id");
            int reg = i(t, "registration_id");
            JsonObject participants = new JsonObject();
            List<JsonObject> subjects = new ArrayList<>(), mine = new ArrayList<>();
            for (JsonObject sub : ofEdition("voting_subjects", edition(c))) {
                subjects.add(subject(sub));
                Set<String> who = new HashSet<>();
                for (JsonObject a : all("voting_answers", a -> i(a, "voting_subject_id") == i(sub, "id"))) {
                    who.add(s(a, "device_id"));
                    if (device != null ? device.equals(s(a, "device_id")) : reg > 0 && i(a, "registration_id") == reg) mine.add(a);
                }
                participants.addProperty(s(sub, "id"), who.size());
            }
            return obj("status_code", 200, "participants", participants, "my_answers", arr(mine), "voting_subjects", arr(subjects));
        });
        on("POST /update_answer", c -> {
            JsonObject t = session(c);
            JsonObject sub = find("voting_subjects", "id", c.num("voting_subject_id")), q = find("voting_questions", "id", c.num("voting_question_id")),
                    o = find("voting_options", "id", c.num("voting_option_id"));
            if (sub == null || q == null || o == null || i(q, "voting_subject_id") != i(sub, "id") || i(o, "voting_question_id") != i(q, "id"))
                throw fail(404, "Option not found");
            if (!"In progress".equals(s(sub, "voting_status"))) throw fail(405, "Voting Closed");
            String device = c.str("device_id");
            if (device == null || device.isEmpty()) throw invalid("device_id", "The device id field is required.");
            if (c.num("answer_id") > 0) {
                JsonObject a = first("voting_answers", x -> i(x, "id") == c.num("answer_id") && device.equals(s(x, "device_id")));
                if (a == null) throw fail(404, "Answer not found");
                store("voting_answers").remove(a);
                return obj("status_code", 200, "data", a);
            }
            boolean multi = i(q, "multiselect") == 1;
            JsonObject a = first("voting_answers", x -> device.equals(s(x, "device_id"))
                    && (multi ? i(x, "voting_option_id") == i(o, "id") : i(x, "voting_question_id") == i(q, "id")));
            if (a == null) {
                int reg = i(t, "registration_id");
                a = obj("id", ids.incrementAndGet(), "event_id", sub.get("event_id"), "edition_id", sub.get("edition_id"),
                        "voting_subject_id", sub.get("id"), "voting_question_id", q.get("id"), "device_id", device,
                        "registration_id", reg > 0 ? String.valueOf(reg) : null, "created_at", now());
                store("voting_answers").add(a);
            }
            a.add("voting_option_id", o.get("id"));
            a.addProperty("updated_at", now());
            return obj("status_code", 200, "data", a);
        });
    }

    private void master(String route, String list, String param, String key) {
        on(route, c -> {
            session(c);
            String v = param == null ? null : c.str(param);
            return obj("response", true, "data", arr(all(list, o -> v == null || i(o, key) == toInt(v))));
        });
    }

    // ---------------------------------------------------------------- sessions and rules

    private void checkKeys(Call c, boolean asFieldError) {
        JsonObject app = seed.getAsJsonObject("app");
        for (String k : new String[]{"access_key", "hash_key"})
            if (!String.valueOf(s(app, k)).equals(c.str(k)))
                throw asFieldError ? invalid(k, "The " + k.replace('_', ' ') + " is invalid.") : fail(401, "Invalid app credentials");
    }

    private String newToken(int appEditionId, int registrationId) {
        String token = UUID.randomUUID().toString();
        store("tokens").add(obj("token", token, "app_edition_id", appEditionId, "registration_id", registrationId, "created_at", now()));
        return token;
    }

    private JsonObject session(Call c) {
        String token = c.str("token");
        JsonObject t = token == null ? null : first("tokens", o -> token.equals(s(o, "token")));
        if (t == null) throw fail(401, "Unauthenticated.");
        return t;
    }

    private JsonObject user(Call c) {
        JsonObject r = find("registrations", "registration_id", i(session(c), "registration_id"));
        if (r == null) throw fail(401, "Unauthenticated.");
        return r;
    }

    private JsonObject exhibitorUser(Call c) {
        JsonObject r = user(c);
        if (i(r, "exhibitor_app_access") <= 0 || i(r, "exhibitor_id") <= 0) throw fail(403, "No exhibitor access");
        return r;
    }

    private JsonObject editionOf(Call c) {
        return find("app_editions", "id", i(session(c), "app_edition_id"));
    }

    private int edition(Call c) {
        return i(editionOf(c), "edition_id");
    }

    private List<JsonObject> ofEdition(String list, int edition) {
        return all(list, o -> !o.has("edition_id") || i(o, "edition_id") == edition);
    }

    private boolean party(JsonObject r, JsonObject m) {
        return i(m, "visitor_id") == i(r, "registration_id") || i(r, "exhibitor_id") > 0 && i(m, "exhibitor_id") == i(r, "exhibitor_id");
    }

    private JsonObject favorites(Call c, String list) {
        int reg = i(user(c), "registration_id");
        return obj("response", true, "data", arr(all(list, f -> i(f, "registration_id") == reg && i(f, "status") == 1)));
    }

    private JsonObject postFavorite(Call c, String list, String key, JsonObject extra) {
        int reg = i(user(c), "registration_id"), target = c.num(key);
        JsonObject f = first(list, o -> i(o, "registration_id") == reg && i(o, "id") == c.num("id"));
        if (f == null) f = first(list, o -> i(o, "registration_id") == reg && i(o, key) == target);
        boolean created = f == null;
        if (created) {
            f = obj("id", ids.incrementAndGet(), "registration_id", reg, "event_id", editionOf(c).get("event_id"), "edition_id", edition(c), "created_at", now());
            store(list).add(f);
        }
        f.addProperty(key, target);
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) f.add(e.getKey(), e.getValue());
        f.addProperty("status", c.num("status") == 1 ? 1 : 0);
        f.addProperty("updated_at", now());
        return obj("response", true, "id", f.get("id"), "message", created ? "Favorite saved" : "Favorite updated", "new_record", created);
    }

    private JsonObject ownProduct(Call c, JsonObject r) {
        JsonObject p = find("products", "exhibitor_product_id", c.num("exhibitor_product_id"));
        if (p == null || i(p, "exhibitor_id") != i(r, "exhibitor_id")) throw fail(404, "Product not found");
        return p;
    }

    private JsonElement saveProduct(Call c, boolean update) {
        JsonObject r = exhibitorUser(c), ex = find("exhibitors", "exhibitor_id", i(r, "exhibitor_id"));
        JsonObject p = update ? ownProduct(c, r) : null;
        if ((!update || c.has("name")) && (c.str("name") == null || c.str("name").trim().isEmpty()))
            return obj("response", false, "message", "The name field is required.");
        if ((!update || c.has("product_category_id")) && find("product_categories", "product_category_id", c.num("product_category_id")) == null)
            return obj("response", false, "message", "Select a product category.");
        List<byte[]> images = new ArrayList<>();
        if (c.body.get("image_paths") != null && c.body.get("image_paths").isJsonArray())
            for (JsonElement e : c.body.getAsJsonArray("image_paths")) images.add(decode(s(e.getAsJsonObject(), "img")));
        if (p == null) {
            p = obj("exhibitor_product_id", ids.incrementAndGet(), "exhibitor_id", r.get("exhibitor_id"), "edition_id", edition(c),
                    "status", 0, "product_images", new JsonArray(), "created_at", now());
            store("products").add(p);
        }
        for (String k : new String[]{"name", "description", "product_category_id", "status"}) if (c.has(k)) p.add(k, c.body.get(k).deepCopy());
        p.addProperty("approved", i(ex, "product_need_approval") == 1 ? 0 : 1);
        JsonArray stored = p.getAsJsonArray("product_images");
        if (c.body.get("deleted_images") != null && c.body.get("deleted_images").isJsonArray())
            for (JsonElement d : c.body.getAsJsonArray("deleted_images"))
                for (int n = stored.size() - 1; n >= 0; n--)
                    if (i(stored.get(n).getAsJsonObject(), "product_image_id") == i(d.getAsJsonObject(), "product_image_id")) stored.remove(n);
        for (byte[] image : images) {
            int id = ids.incrementAndGet();
            uploads.put("product_" + id + ".jpg", image);
            stored.add(obj("product_image_id", id, "product_id", p.get("exhibitor_product_id"), "path", "product_" + id + ".jpg",
                    "created_at", now(), "updated_at", now(), "created_by", r.get("registration_id"), "updated_by", r.get("registration_id")));
        }
        p.addProperty("updated_at", now());
        return obj("response", true, "new_record", !update, "message", update ? "Product updated" : "Product added",
                "exhibitor_product_id", p.get("exhibitor_product_id"), "image_paths", stored);
    }

    // ---------------------------------------------------------------- answer shapes

    private JsonObject appEdition(JsonObject ae) {
        JsonObject o = copy(ae);
        o.add("event", seed.get("event").deepCopy());
        return o;
    }

    private JsonObject exhibitor(JsonObject ex) {
        JsonObject o = copy(ex), country = find("countries", "country_id", i(ex, "country_id"));
        if (country != null) {
            o.add("country", country.get("country"));
            o.add("flag_image", country.get("flag_image"));
        }
        return o;
    }

    private JsonObject product(JsonObject p) {
        JsonObject o = copy(p), cat = find("product_categories", "product_category_id", i(p, "product_category_id"));
        o.add("product_category", cat != null ? cat : obj("product_category_id", p.get("product_category_id")));
        return o;
    }

    /** The speaker links of a session or lecture (or the sessions and lectures of a speaker), with their pivot. */
    private JsonArray links(String list, String key, int id, String parentKey) {
        JsonArray out = new JsonArray();
        for (JsonObject l : all(list, l -> i(l, key) == id))
            out.add(obj("id", l.get(parentKey), "speaker_id", l.get("speaker_id"), "role", l.get("role"), "name", l.get("role"),
                    "pivot", obj("id", l.get("id"), parentKey, l.get(parentKey), "speaker_id", l.get("speaker_id"), "speaker_role_id", l.get("speaker_role_id"))));
        return out;
    }

    private JsonObject profile(JsonObject r) {
        JsonObject p = copy(r, "reference_number", "app_edition_id", "interested_product_categories", "entity_business_activities");
        for (String[] link : PROFILE_LINKS) {
            JsonObject m = find(link[1], link[2], i(r, link[3]));
            if (m != null) p.add(link[0], m);
        }
        p.add("interested_product_categories", arr(all("product_categories", o -> contains(r.get("interested_product_categories"), i(o, "product_category_id")))));
        p.add("entity_business_activities", arr(all("business_activities", o -> contains(r.get("entity_business_activities"), i(o, "industry_business_activity_id")))));
        return p;
    }

    private JsonObject visitorInfo(JsonObject r) {
        return obj("registration_id", r.get("registration_id"), "first_name", r.get("first_name"), "middle_name", r.get("middle_name"),
                "last_name", r.get("last_name"), "entity_id", r.get("entity_id"), "entity_name", r.get("entity_name"),
                "job_title_id", r.get("job_title_id"), "job_title", find("job_titles", "job_title_id", i(r, "job_title_id")), "other_title", r.get("other_title"));
    }

    private JsonObject withVisitor(JsonObject f) {
        JsonObject o = copy(f), r = find("registrations", "registration_id", i(f, "registration_id"));
        if (r != null) o.add("registration", visitorInfo(r));
        return o;
    }

    private JsonObject message(JsonObject m) {
        JsonObject o = copy(m), v = find("registrations", "registration_id", i(m, "visitor_id"));
        JsonObject e = find("registrations", "registration_id", i(m, "exhibitor_registration_id"));
        if (e == null) e = first("registrations", x -> i(x, "exhibitor_id") == i(m, "exhibitor_id"));
        if (v != null) o.add("visitor_info", visitorInfo(v));
        if (e != null) o.add("exhibitor_info", obj("registration_id", e.get("registration_id"), "first_name", e.get("first_name"),
                "middle_name", e.get("middle_name"), "last_name", e.get("last_name"), "email", e.get("email")));
        return o;
    }

    private JsonObject lead(JsonObject l) {
        JsonObject o = copy(l, "product_ids");
        JsonArray products = new JsonArray();
        for (JsonObject p : all("products", p -> contains(l.get("product_ids"), i(p, "exhibitor_product_id")))) {
            JsonObject po = copy(p, "product_images");
            po.add("pivot", obj("exhibitor_lead_id", l.get("exhibitor_lead_id"), "exhibitor_product_id", p.get("exhibitor_product_id")));
            products.add(po);
        }
        o.add("exhibitor_lead_products", products);
        for (String k : new String[]{"created_by", "updated_by"}) {
            JsonObject r = find("registrations", "registration_id", i(l, k + "_registration_id"));
            if (r != null) o.add(k + "_registration", obj("registration_id", r.get("registration_id"), "first_name", r.get("first_name"),
                    "last_name", r.get("last_name"), "email", r.get("email")));
        }
        JsonObject v = find("registrations", "registration_id", i(l, "registration_id"));
        if (v != null) o.add("visitor_info", visitorInfo(v));
        return o;
    }

    private JsonObject subject(JsonObject sub) {
        JsonObject o = copy(sub, "category_ids");
        JsonArray questions = new JsonArray(), categories = new JsonArray();
        for (JsonObject q : all("voting_questions", q -> i(q, "voting_subject_id") == i(sub, "id"))) {
            JsonObject qo = copy(q);
            JsonArray options = new JsonArray();
            for (JsonObject op : all("voting_options", op -> i(op, "voting_question_id") == i(q, "id"))) {
                JsonObject oo = copy(op);
                oo.add("voting_subject_id", sub.get("id"));
                oo.addProperty("answers_count", all("voting_answers", a -> i(a, "voting_option_id") == i(op, "id")).size());
                options.add(oo);
            }
            qo.add("options", options);
            qo.addProperty("options_count", options.size());
            qo.addProperty("answers_count", all("voting_answers", a -> i(a, "voting_question_id") == i(q, "id")).size());
            qo.add("event_id", sub.get("event_id"));
            qo.add("edition_id", sub.get("edition_id"));
            questions.add(qo);
        }
        if (sub.get("category_ids") != null && sub.get("category_ids").isJsonArray())
            for (JsonElement cat : sub.getAsJsonArray("category_ids"))
                categories.add(obj("registration_category_id", cat, "pivot",
                        obj("id", i(sub, "id") * 10 + cat.getAsInt(), "subject_id", sub.get("id"), "registration_category_id", cat)));
        o.add("questions", questions);
        o.add("categories", categories);
        return o;
    }

    // ---------------------------------------------------------------- small helpers

    private List<JsonObject> all(String list, Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : store(list)) if (p.test(o)) out.add(o);
        return out;
    }

    private JsonObject first(String list, Predicate<JsonObject> p) {
        for (JsonObject o : store(list)) if (p.test(o)) return o;
        return null;
    }

    private JsonObject find(String list, String key, int id) {
        return id == 0 ? null : first(list, o -> i(o, key) == id);
    }

    private static List<JsonObject> map(List<JsonObject> list, Function<JsonObject, JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list) out.add(f.apply(o));
        return out;
    }

    private static boolean contains(JsonElement ids, int id) {
        if (ids == null || !ids.isJsonArray()) return false;
        for (JsonElement e : ids.getAsJsonArray()) if (e.isJsonPrimitive() && toInt(e.getAsString()) == id) return true;
        return false;
    }

    private static JsonArray idsOf(JsonElement list, String key) {
        JsonArray out = new JsonArray();
        if (list != null && list.isJsonArray())
            for (JsonElement e : list.getAsJsonArray()) if (e.isJsonObject() && i(e.getAsJsonObject(), key) > 0) out.add(i(e.getAsJsonObject(), key));
        return out;
    }

    private static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
        } catch (IllegalArgumentException e) {
            throw invalid("img", "The image is not valid Base64.");
        }
    }

    private static String words(JsonObject o, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) if (s(o, k) != null) sb.append(s(o, k).toLowerCase()).append(' ');
        return sb.toString();
    }

    private static int i(JsonObject o, String k) {
        return toInt(s(o, k));
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static int toInt(String v) {
        try {
            return v == null ? 0 : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < kv.length; n += 2)
            o.add((String) kv[n], kv[n + 1] instanceof JsonElement ? (JsonElement) kv[n + 1] : GSON.toJsonTree(kv[n + 1]));
        return o;
    }

    private static JsonArray arr(Collection<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        for (JsonElement e : list) a.add(e);
        return a;
    }

    private static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String d : drop) c.remove(d);
        return c;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Http fail(int code, String message) {
        return new Http(code, obj("error", message, "status_code", code));
    }

    private static Http invalid(String field, String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        return new Http(422, obj("error", obj(field, messages), "status_code", 422));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
