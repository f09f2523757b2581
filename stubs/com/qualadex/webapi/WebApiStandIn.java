/*
 * Stand-in for the Qualadex web API (and for the drug-data and MathML services the app calls), which
 * can't be reached here. A plain JDK HTTP server on 127.0.0.1 and a free port: it keeps users, their
 * uploaded states, questionnaire answers and discussions in memory, checks the X-User-Email and
 * X-User-Token headers NetworkClient sends, and serves the content of stubs/webapi/sample-content.json.
 * Every answer is computed from what it holds and what it was sent. The app is pointed at it with the
 * system property qualadex.api.base = getBaseUrl() (read in NetworkClient).
 */
package com.qualadex.webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public final class WebApiStandIn {

    /** The sample content, relative to the project root (the working directory of Maven's tests). */
    public static final String SAMPLE_CONTENT = "stubs/webapi/sample-content.json";

    /** Records per page when the app asks for pages (HLT-Paging) without a limit: small, so that its paging runs. */
    private static final int PAGE_SIZE = 3;

    /** The user's own collections (the states the app uploads and downloads); every other collection is content. */
    private static final List<String> STATES = Arrays.asList("flashcard_states", "category_states", "user_states",
            "topic_states", "asset_association_states", "attachment_states", "purchase_receipts", "bookmarks",
            "highlights", "notes", "user_quizzes", "user_certifications");

    /** Collections the app stores anew on each sync (its models with deltas = false): answered whole, whatever the since-time. */
    private static final List<String> WHOLE = Arrays.asList("classifications", "user_profile_configurations");

    /** Paths that answer only the signed-in user (besides STATES). */
    private static final List<String> USER_PATHS = Arrays.asList("user", "user_profile", "user_data", "user_stats",
            "searches", "discussions");

    /** The user's fields the app may change (PUT user). */
    private static final List<String> USER_FIELDS = Arrays.asList("email", "first_name", "phone", "classification",
            "institution", "estimated_test_date", "expected_graduation_date");

    /** The user's fields that are dates: milliseconds on the user, the day ("yyyy-MM-dd") as a user-profile column. */
    private static final List<String> USER_DATES = Arrays.asList("estimated_test_date", "expected_graduation_date");

    /** The MathML service renders an image; the stand-in's is blank (an SVG: the app inlines it into HTML). */
    private static final String BLANK_SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"1\" height=\"1\"></svg>";

    private final HttpServer mServer;
    private final JsonObject mContent;
    private final JsonObject mDrugs;
    private final JsonArray mQuestionnaires;
    private final JsonArray mDiscussions;
    /** Users; hidden members (not sent) start with "_": _password, _reset_token, _user_profile, _data, _known. */
    private final JsonArray mUsers;
    /** "userId/collection" -> the user's states, each with the time it was stored in "_at" (ms). */
    private final Map<String, JsonArray> mStates = new HashMap<>();
    /** "questionnaireId/userId" -> the user's questionnaire_user_state. */
    private final Map<String, JsonObject> mQuestionnaireStates = new HashMap<>();
    private int mNextId = 1000000;

    private WebApiStandIn(JsonObject sample) throws IOException {
        mContent = sample.getAsJsonObject("content");
        mDrugs = sample.getAsJsonObject("drugs");
        mQuestionnaires = sample.getAsJsonArray("questionnaires");
        mDiscussions = sample.getAsJsonArray("discussions");
        mUsers = sample.getAsJsonArray("users");
        for (JsonObject user : objects(mUsers)) {
            user.add("_password", user.remove("password"));
            user.addProperty("authentication_token", UUID.randomUUID().toString());
            // What the user did before (on the website or another device): states and questionnaire answers
            JsonObject before = user.has("states") ? user.remove("states").getAsJsonObject() : new JsonObject();
            for (Map.Entry<String, JsonElement> collection : before.entrySet()) {
                for (JsonObject state : objects(collection.getValue().getAsJsonArray())) {
                    state.addProperty("_at", 0);
                }
                mStates.put(str(user, "id") + "/" + collection.getKey(), collection.getValue().getAsJsonArray());
            }
            JsonObject answered = user.has("questionnaire_user_states") ? user.remove("questionnaire_user_states").getAsJsonObject() : new JsonObject();
            for (Map.Entry<String, JsonElement> questionnaire : answered.entrySet()) {
                JsonObject userState = questionnaire.getValue().getAsJsonObject();
                userState.addProperty("user_id", str(user, "id"));
                userState.add("hlt_user_id", user.get("id"));
                mQuestionnaireStates.put(questionnaire.getKey() + "/" + str(user, "id"), userState);
            }
        }
        // Content changed at its updated_at (seconds), or has always been there.
        for (Map.Entry<String, JsonElement> collection : mContent.entrySet()) {
            for (JsonObject record : objects(collection.getValue().getAsJsonArray())) {
                record.addProperty("_at", record.has("updated_at") ? record.get("updated_at").getAsLong() * 1000 : 0);
            }
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts the stand-in on 127.0.0.1 and a free port with the sample content. */
    public static WebApiStandIn start() throws IOException {
        String sample = new String(Files.readAllBytes(Paths.get(SAMPLE_CONTENT)), StandardCharsets.UTF_8);
        return new WebApiStandIn(JsonParser.parseString(sample).getAsJsonObject());
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Qualadex web API stand-in: " + start().getBaseUrl()
                + " (point the app at it with -Dqualadex.api.base=<that address>)");
    }

    /** The address to give the app (system property qualadex.api.base), e.g. http://127.0.0.1:40123. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    // ================================================================================
    // Requests
    // ================================================================================

    private static final class Call {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        Headers headers;
        JsonObject body;
        JsonObject user;
        boolean tokenSent;

        boolean is(String name) {
            return method.equals(name);
        }

        /** The HLT-Last-Updated-At header (seconds) in ms; 0 without it. */
        long since() {
            String value = headers.getFirst("HLT-Last-Updated-At");
            return value == null || value.isEmpty() ? 0 : Long.parseLong(value.trim()) * 1000;
        }
    }

    private static final class Reply {
        final int status;
        final String body;
        final String type;

        Reply(int status, JsonElement json) {
            this(status, json == null ? null : json.toString(), "application/json; charset=utf-8");
        }

        Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call();
            URI uri = exchange.getRequestURI();
            call.method = exchange.getRequestMethod();
            call.path = uri.getPath();
            call.headers = exchange.getRequestHeaders();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    call.query.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
                }
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonElement json = body.isEmpty() ? null : JsonParser.parseString(body);
            call.body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            String email = call.headers.getFirst("X-User-Email");
            String token = call.headers.getFirst("X-User-Token");
            call.tokenSent = token != null && !token.isEmpty();
            JsonObject user = byEmail(email);
            call.user = call.tokenSent && user != null && token.equals(str(user, "authentication_token")) ? user : null;
            reply = route(call);
        } catch (RuntimeException e) {
            reply = new Reply(400, errors("Bad request: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.body == null) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(reply.status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private Reply route(Call c) {
        // The content parameter is never read here, so every formula gets the same blank image,
        // unlike the MathML service, which renders the formula it is sent.
        if (c.path.equals("/") && c.query.containsKey("content")) {
            return new Reply(200, BLANK_SVG, "image/svg+xml");
        }
        if (c.path.startsWith("/v1/apps/1/")) {
            // Drug-data service: {"<path>": [all records]}
            String name = c.path.substring("/v1/apps/1/".length());
            return mDrugs.has(name) ? ok(member(name, visible(objects(mDrugs.getAsJsonArray(name))))) : notFound();
        }
        if (!c.path.startsWith("/api/v3/")) {
            return notFound();
        }
        String[] parts = c.path.substring("/api/v3/".length()).split("/");
        String name = parts[0];
        switch (name) {
            case "sessions":
                return c.is("POST") ? signIn(c) : notAllowed();
            case "registrations":
                return c.is("POST") ? signUp(c) : notAllowed();
            case "send_reset_email":
                return c.is("POST") ? sendResetEmail(c) : notAllowed();
            case "passwords":
                return passwords(c);
            case "questionnaires":
                return questionnaires(c);
            case "questionnaire":
                return parts.length == 3 && c.is("GET") ? questionnaireUserState(parts[1], c.query.get("hlt_user_id")) : notFound();
            case "flashcard_meta_data":
                return parts.length == 2 && c.is("GET") ? flashcardMetaData(parts[1]) : notFound();
            default:
                break;
        }
        if (c.user == null && (c.tokenSent || USER_PATHS.contains(name) || STATES.contains(name))) {
            return new Reply(401, errors("You need to sign in or sign up before continuing."));
        }
        switch (name) {
            case "user":
                return parts.length == 2 && parts[1].equals("reset") && c.is("POST") ? resetUser(c.user) : user(c);
            case "user_profile":
                return userProfile(c);
            case "user_data":
                return c.is("POST") ? userData(c) : notAllowed();
            case "user_stats":
                return c.is("GET") ? userStats(c.user) : notAllowed();
            case "searches":
                return c.is("GET") ? search(c) : notAllowed();
            case "discussions":
                return discussions(c);
            default:
                return STATES.contains(name) ? states(c, name, parts) : content(c, name, parts);
        }
    }

    // ================================================================================
    // Account
    // ================================================================================

    private Reply signIn(Call c) {
        JsonObject form = object(c.body, "user");
        if (str(c.body, "access_token") != null && str(form, "email") == null) {
            // No account is linked to a Facebook token here: the app reads an id of 0 as "no account matched".
            return ok(new JsonObject());
        }
        JsonObject user = byEmail(str(form, "email"));
        if (user == null || str(form, "password") == null || !str(form, "password").equals(str(user, "_password"))) {
            return new Reply(401, errors("Invalid email or password."));
        }
        return ok(userJson(user));
    }

    private Reply signUp(Call c) {
        JsonObject form = object(c.body, "user");
        String email = str(form, "email") == null ? "" : str(form, "email").trim();
        String error = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Email is invalid"
                : byEmail(email) != null ? "Email has already been taken"
                : passwordError(str(form, "password"), str(form, "password_confirmation"));
        if (error != null) {
            return new Reply(422, errors(error));
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", mNextId++);
        user.addProperty("email", email);
        user.addProperty("first_name", str(form, "first_name"));
        user.addProperty("_password", str(form, "password"));
        user.addProperty("authentication_token", UUID.randomUUID().toString());
        mUsers.add(user);
        return new Reply(201, userJson(user));
    }

    private Reply sendResetEmail(Call c) {
        JsonObject user = byEmail(str(object(c.body, "user"), "email"));
        if (user == null) {
            return new Reply(404, errors("Email not found"));
        }
        // The token would go out by email.
        user.addProperty("_reset_token", UUID.randomUUID().toString());
        // This stub sends no email, though its reply says the instructions were sent, unlike the
        // web API, which mails the reset token. Here the token is only kept on the user, for a
        // later PUT passwords to match.
        return ok(member("message", "Reset password instructions were sent to " + str(user, "email")));
    }

    /** POST (signed in): a token to change the password with; PUT: the new password for a token. */
    private Reply passwords(Call c) {
        if (c.is("POST")) {
            if (c.user == null) {
                return new Reply(401, errors("You need to sign in or sign up before continuing."));
            }
            c.user.addProperty("_reset_token", UUID.randomUUID().toString());
            return ok(member("reset_password_token", str(c.user, "_reset_token")));
        }
        if (!c.is("PUT")) {
            return notAllowed();
        }
        JsonObject form = object(c.body, "user");
        JsonObject user = null;
        for (JsonObject candidate : objects(mUsers)) {
            if (str(candidate, "_reset_token") != null && str(candidate, "_reset_token").equals(str(form, "reset_password_token"))) {
                user = candidate;
            }
        }
        String error = user == null ? "Reset password token is invalid"
                : passwordError(str(form, "password"), str(form, "password_confirmation"));
        if (error != null) {
            return new Reply(422, errors(error));
        }
        user.addProperty("_password", str(form, "password"));
        user.remove("_reset_token");
        user.addProperty("authentication_token", UUID.randomUUID().toString());
        return ok(userJson(user));
    }

    private Reply user(Call c) {
        if (c.is("GET")) {
            return ok(userJson(c.user));
        }
        if (c.is("DELETE")) {
            mUsers.remove(c.user);
            mStates.keySet().removeIf(key -> key.startsWith(str(c.user, "id") + "/"));
            return new Reply(204, (JsonElement) null);
        }
        if (!c.is("PUT")) {
            return notAllowed();
        }
        JsonObject changes = object(c.body, "user");
        JsonObject other = byEmail(str(changes, "email"));
        if (other != null && other != c.user) {
            return new Reply(422, errors("Email has already been taken"));
        }
        JsonObject known = hidden(c.user, "_known");
        for (String field : USER_FIELDS) {
            // A field sent as the app last got it is no change (the user profile may have set it since)
            if (changes.has(field) && !Objects.equals(plain(changes.get(field)), plain(known.get(field)))) {
                c.user.add(field, changes.get(field));
            }
        }
        return ok(userJson(c.user));
    }

    /** Resets the user's progress: drops the states and sets last_reset_at (seconds). */
    private Reply resetUser(JsonObject user) {
        mStates.keySet().removeIf(key -> key.startsWith(str(user, "id") + "/"));
        user.addProperty("last_reset_at", System.currentTimeMillis() / 1000);
        return ok(userJson(user));
    }

    private Reply userProfile(Call c) {
        JsonObject profile = hidden(c.user, "_user_profile");
        if (c.is("PUT")) {
            for (Map.Entry<String, JsonElement> entry : object(c.body, "user_profile").entrySet()) {
                // A column named like a field of the user is that field: one value, the last one set
                if (USER_FIELDS.contains(entry.getKey())) {
                    c.user.add(entry.getKey(), USER_DATES.contains(entry.getKey()) ? millis(entry.getValue()) : entry.getValue());
                } else {
                    profile.add(entry.getKey(), entry.getValue());
                }
            }
        } else if (!c.is("GET")) {
            return notAllowed();
        }
        // Each column configured for the user's classification, with its value or null (so that it can be set)
        JsonObject json = profile.deepCopy();
        for (JsonObject classification : records("classifications")) {
            if (!Objects.equals(str(classification, "name"), str(c.user, "classification"))) {
                continue;
            }
            for (JsonObject configuration : records("user_profile_configurations")) {
                String column = str(configuration, "user_profile_column_name");
                if (!str(classification, "id").equals(str(configuration, "classification_id"))) {
                    continue;
                }
                if (USER_FIELDS.contains(column)) {
                    JsonElement value = c.user.has(column) ? c.user.get(column) : JsonNull.INSTANCE;
                    json.add(column, USER_DATES.contains(column) ? day(value) : value);
                } else if (!json.has(column)) {
                    json.add(column, JsonNull.INSTANCE);
                }
            }
        }
        return ok(member("user_profile", json));
    }

    private Reply userData(Call c) {
        JsonObject data = hidden(c.user, "_data");
        for (Map.Entry<String, JsonElement> entry : object(c.body, "data").entrySet()) {
            data.add(entry.getKey(), entry.getValue());
        }
        return new Reply(201, member("data", data.deepCopy()));
    }

    /** The questions the user answered per day (UTC), from the uploaded flashcard states. */
    private Reply userStats(JsonObject user) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonObject state : objects(states(user, "flashcard_states"))) {
            if (!bool(state, "deleted") && str(state, "mobile_created_at") != null) {
                counts.merge(format.format(new Date(state.get("mobile_created_at").getAsLong())), 1, Integer::sum);
            }
        }
        JsonArray answerCounts = new JsonArray();
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            JsonObject entry = member("date", count.getKey());
            entry.addProperty("count", count.getValue());
            answerCounts.add(entry);
        }
        return ok(member("answer_counts", answerCounts));
    }

    /** The day ("yyyy-MM-dd") of a date in milliseconds, where the stand-in runs (as the app reads it); null without a date. */
    private static JsonElement day(JsonElement millis) {
        return plain(millis) == null ? JsonNull.INSTANCE
                : new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis.getAsLong())));
    }

    /** The milliseconds of a day ("yyyy-MM-dd"), its start where the stand-in runs; null without a day. */
    private static JsonElement millis(JsonElement day) {
        try {
            return plain(day) == null ? JsonNull.INSTANCE
                    : new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day.getAsString()).getTime());
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The value of a field as compared: null when absent, null, empty or 0 (the app sends 0 for a date not set). */
    private static String plain(JsonElement value) {
        String text = value == null || value.isJsonNull() ? null : value.getAsString();
        return text == null || text.isEmpty() || text.equals("0") ? null : text;
    }

    /**
     * The user as the API sends it: without hidden members, longest_streak from the uploaded user states. The
     * fields sent are remembered as the ones the app knows.
     */
    private JsonObject userJson(JsonObject user) {
        JsonObject known = hidden(user, "_known");
        for (String field : USER_FIELDS) {
            known.add(field, user.has(field) ? user.get(field) : JsonNull.INSTANCE);
        }
        JsonObject json = visible(user);
        int longestStreak = json.has("longest_streak") ? json.get("longest_streak").getAsInt() : 0;
        for (JsonObject state : objects(states(user, "user_states"))) {
            if (str(state, "longest_streak") != null) {
                longestStreak = Math.max(longestStreak, state.get("longest_streak").getAsInt());
            }
        }
        json.addProperty("longest_streak", longestStreak);
        return json;
    }

    private static String passwordError(String password, String confirmation) {
        if (password == null || password.length() < 6) {
            return "Password is too short (minimum is 6 characters)";
        }
        return password.equals(confirmation) ? null : "Password confirmation doesn't match Password";
    }

    // ================================================================================
    // States and content
    // ================================================================================

    private Reply states(Call c, String name, String[] parts) {
        JsonArray mine = states(c.user, name);
        if (c.is("GET")) {
            // Custom quizzes come whole (the app drops the ones missing); other states from the given time on.
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject record : objects(mine)) {
                record = name.equals("user_certifications") ? userCertification(c.user, record) : record;
                if (name.equals("user_quizzes") ? !bool(record, "deleted") : record.get("_at").getAsLong() >= c.since()) {
                    records.add(record);
                }
            }
            return list(c, name, records);
        }
        if (!c.is("POST") && !c.is("DELETE")) {
            return notAllowed();
        }
        if (parts.length == 2) {
            // DELETE user_quizzes/<id>
            JsonObject record = byId(objects(mine), parts[1]);
            if (record == null) {
                return notFound();
            }
            record.addProperty("deleted", true);
            record.addProperty("_at", System.currentTimeMillis());
            return ok(visible(record));
        }
        // The body holds the states under one member: {"flashcard_states": [...]} or {"bookmark": {...}}.
        List<JsonObject> sent = new ArrayList<>();
        for (Map.Entry<String, JsonElement> member : c.body.entrySet()) {
            if (sent.isEmpty() && member.getValue().isJsonArray()) {
                sent.addAll(objects(member.getValue().getAsJsonArray()));
            } else if (sent.isEmpty() && member.getValue().isJsonObject()) {
                sent.add(member.getValue().getAsJsonObject());
            }
        }
        for (JsonObject receipt : name.equals("purchase_receipts") ? sent : new ArrayList<JsonObject>()) {
            // No payment can be verified here: only free purchase orders are granted.
            JsonObject order = byId(records("purchase_orders"), str(receipt, "purchase_order_id"));
            if (order == null || !bool(order, "is_free")) {
                return new Reply(422, errors("Purchase could not be verified"));
            }
        }
        List<JsonObject> stored = new ArrayList<>();
        for (JsonObject record : sent) {
            record = record.deepCopy();
            if (c.is("DELETE")) {
                record.addProperty("deleted", true);
            }
            if (name.equals("user_quizzes") && (str(record, "id") == null || record.get("id").getAsInt() == 0)) {
                // A new custom quiz gets its id and its category.
                record.addProperty("id", mNextId++);
                record.addProperty("category_id", mNextId++);
            }
            if (name.equals("purchase_receipts") && (str(record, "starts_at") == null || record.get("starts_at").getAsLong() == 0)) {
                record.add("starts_at", record.get("purchased_at"));
            }
            record.addProperty("_at", System.currentTimeMillis());
            // The same state again (same id of a quiz, same mobile_created_at, or the same values) replaces it.
            String key = name.equals("user_quizzes") ? "id" : "mobile_created_at";
            for (int i = mine.size() - 1; i >= 0; i--) {
                JsonObject old = mine.get(i).getAsJsonObject();
                if (str(record, key) != null ? Objects.equals(record.get(key), old.get(key)) : sameValues(record, old)) {
                    mine.remove(i);
                }
            }
            mine.add(record);
            stored.add(record);
        }
        return new Reply(201, visible(stored));
    }

    /**
     * The user certification with what the server counts from the user's flashcard states in the certification's
     * category: the delivered questions answered, and those whose last answer is correct (the credits earned). It
     * changes when those states do.
     */
    private JsonObject userCertification(JsonObject user, JsonObject record) {
        JsonObject certification = byId(records("certifications"), str(record, "certification_id"));
        Map<String, JsonObject> last = new HashMap<>();
        for (JsonObject state : objects(states(user, "flashcard_states"))) {
            JsonObject before = last.get(str(state, "flashcard_id"));
            if (certification != null && !bool(state, "deleted") && str(state, "correct") != null
                    && str(certification, "category_id").equals(str(state, "category_id"))
                    && (before == null || createdAt(before) <= createdAt(state))) {
                last.put(str(state, "flashcard_id"), state);
            }
        }
        int answered = 0;
        int earned = 0;
        long at = record.get("_at").getAsLong();
        for (JsonObject question : record.has("questions_delivered") ? objects(record.getAsJsonArray("questions_delivered")) : new ArrayList<JsonObject>()) {
            JsonObject state = last.get(str(question, "id"));
            answered += state == null ? 0 : 1;
            earned += state != null && bool(state, "correct") ? 1 : 0;
            at = state == null ? at : Math.max(at, state.get("_at").getAsLong());
        }
        JsonObject json = record.deepCopy();
        json.addProperty("number_of_answered_questions", answered);
        json.addProperty("number_of_earned_credits", earned);
        json.addProperty("_at", at);
        return json;
    }

    private static long createdAt(JsonObject state) {
        return str(state, "mobile_created_at") == null ? 0 : state.get("mobile_created_at").getAsLong();
    }

    private Reply content(Call c, String name, String[] parts) {
        if (!c.is("GET")) {
            return notAllowed();
        }
        if (parts.length == 2) {
            JsonObject record = byId(records(name), parts[1]);
            return record == null ? notFound() : ok(visible(record));
        }
        // Deltas (changed since HLT-Last-Updated-At; or whole) filtered by the query: flashcard_id=..., resource_id=...
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject record : records(name)) {
            if ((WHOLE.contains(name) || record.get("_at").getAsLong() >= c.since()) && matches(record, c.query)) {
                records.add(record);
            }
        }
        return list(c, name, records);
    }

    /** Whether the record has the value of each query parameter (but limit and offset). */
    private static boolean matches(JsonObject record, Map<String, String> query) {
        for (Map.Entry<String, String> parameter : query.entrySet()) {
            String key = parameter.getKey();
            if (!key.equals("limit") && !key.equals("offset") && !parameter.getValue().equals(str(record, key))) {
                return false;
            }
        }
        return true;
    }

    // ================================================================================
    // Search, flashcard meta data, discussions
    // ================================================================================

    /** Categories, topics (subtopics with show_subtopics=true) and monographs whose names hold the query. */
    private Reply search(Call c) {
        String query = c.query.containsKey("q") ? c.query.get("q").trim().toLowerCase(Locale.ROOT) : "";
        boolean subtopics = "true".equals(c.query.get("show_subtopics"));
        String[][] kinds = {{"category", "categories", "name"}, {"topic", "topics", "title"},
                {"monograph", "monographs", "generic_name", "trade_names"}};
        JsonArray results = new JsonArray();
        String suggestion = null;
        int best = Math.max(1, query.length() / 3) + 1;
        for (String[] kind : kinds) {
            for (JsonObject record : records(kind[1])) {
                if (bool(record, "deleted") || kind[0].equals("topic") && !subtopics && record.has("parent_id") && record.get("parent_id").getAsInt() != 0) {
                    continue;
                }
                for (int i = 2; i < kind.length; i++) {
                    String text = str(record, kind[i]);
                    if (text == null || query.isEmpty()) {
                        continue;
                    }
                    if (text.toLowerCase(Locale.ROOT).contains(query)) {
                        JsonObject result = member("type", kind[0]);
                        result.add("id", record.get("id"));
                        results.add(result);
                        break;
                    }
                    int distance = distance(query, text.toLowerCase(Locale.ROOT));
                    if (distance < best) {
                        best = distance;
                        suggestion = text;
                    }
                }
            }
        }
        JsonObject json = new JsonObject();
        json.add("suggest", results.size() == 0 && suggestion != null ? new JsonPrimitive(suggestion) : JsonNull.INSTANCE);
        json.add("results", results);
        return ok(json);
    }

    /** Edit distance, for the suggestion when nothing matched. */
    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            row[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }

    /** How all users answered a flashcard, from their uploaded flashcard states. */
    private Reply flashcardMetaData(String flashcardId) {
        if (byId(records("flashcards"), flashcardId) == null) {
            return notFound();
        }
        int answered = 0;
        int correct = 0;
        Map<String, Integer> chosen = new HashMap<>();
        for (Map.Entry<String, JsonArray> entry : mStates.entrySet()) {
            for (JsonObject state : entry.getKey().endsWith("/flashcard_states") ? objects(entry.getValue()) : new ArrayList<JsonObject>()) {
                if (bool(state, "deleted") || !flashcardId.equals(str(state, "flashcard_id"))) {
                    continue;
                }
                answered++;
                correct += bool(state, "correct") ? 1 : 0;
                if (state.has("answer_ids") && state.get("answer_ids").isJsonArray()) {
                    for (JsonElement answerId : state.getAsJsonArray("answer_ids")) {
                        chosen.merge(answerId.getAsString(), 1, Integer::sum);
                    }
                }
            }
        }
        JsonArray stats = new JsonArray();
        for (JsonObject answer : records("answers")) {
            if (flashcardId.equals(str(answer, "flashcard_id"))) {
                JsonObject stat = new JsonObject();
                stat.add("answer_id", answer.get("id"));
                stat.addProperty("percentage", answered == 0 ? 0 : Math.round(100f * chosen.getOrDefault(str(answer, "id"), 0) / answered));
                stats.add(stat);
            }
        }
        JsonObject json = new JsonObject();
        json.addProperty("num_answered", answered);
        json.addProperty("num_answered_correctly", correct);
        json.add("answer_stats", stats);
        return ok(json);
    }

    /** GET: the discussions of a resource (resource_type, resource_id); POST: a new one or a reply (parent_id). */
    private Reply discussions(Call c) {
        if (c.is("GET")) {
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject discussion : objects(mDiscussions)) {
                if (matches(discussion, c.query)) {
                    records.add(discussion);
                }
            }
            return ok(visible(records));
        }
        if (!c.is("POST")) {
            return notAllowed();
        }
        JsonObject sent = c.body;
        if (str(sent, "message") == null || str(sent, "message").trim().isEmpty()
                || str(sent, "resource_type") == null || str(sent, "resource_id") == null) {
            return new Reply(422, errors("Message can't be blank"));
        }
        JsonObject parent = str(sent, "parent_id") == null ? null : byId(objects(mDiscussions), str(sent, "parent_id"));
        if (str(sent, "parent_id") != null && parent == null) {
            return notFound();
        }
        int id = mNextId++;
        JsonObject discussion = new JsonObject();
        discussion.addProperty("id", id);
        discussion.add("user_id", c.user.get("id"));
        discussion.add("resource_id", sent.get("resource_id"));
        discussion.add("resource_type", sent.get("resource_type"));
        discussion.add("message", sent.get("message"));
        discussion.addProperty("path", parent == null ? String.valueOf(id) : str(parent, "path") + "." + id);
        discussion.add("parent_id", parent == null ? JsonNull.INSTANCE : parent.get("id"));
        discussion.add("user_first_name", c.user.get("first_name"));
        discussion.add("user_last_name", c.user.get("last_name"));
        discussion.addProperty("created_at", System.currentTimeMillis());
        discussion.addProperty("updated_at", System.currentTimeMillis());
        mDiscussions.add(discussion);
        return new Reply(201, discussion);
    }

    // ================================================================================
    // Questionnaires
    // ================================================================================

    /** GET (signed in): the questionnaires with the user's state; POST: an answer, giving the next question. */
    private Reply questionnaires(Call c) {
        if (c.is("GET")) {
            if (c.user == null) {
                return new Reply(401, errors("You need to sign in or sign up before continuing."));
            }
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject questionnaire : objects(mQuestionnaires)) {
                records.add(questionnaireJson(questionnaire, str(c.user, "id")));
            }
            return ok(visible(records));
        }
        if (!c.is("POST")) {
            return notAllowed();
        }
        // The body is the app's Question: {id, user_id, hlt_user_id, response: {"<question id>": answer}, ...}
        JsonObject questionnaire = byId(objects(mQuestionnaires), str(c.body, "id"));
        String userId = str(c.body, "hlt_user_id") != null ? str(c.body, "hlt_user_id") : str(c.body, "user_id");
        if (questionnaire == null || userId == null) {
            return notFound();
        }
        JsonObject userState = mQuestionnaireStates.computeIfAbsent(str(questionnaire, "id") + "/" + userId, key -> {
            JsonObject state = new JsonObject();
            state.addProperty("user_id", userId);
            state.addProperty("hlt_user_id", Integer.parseInt(userId));
            state.add("state", new JsonArray());
            return state;
        });
        JsonArray states = userState.getAsJsonArray("state");
        String answered = null;
        for (Map.Entry<String, JsonElement> response : object(c.body, "response").entrySet()) {
            answered = response.getKey();
            for (int i = states.size() - 1; i >= 0; i--) {
                if (answered.equals(str(states.get(i).getAsJsonObject(), "question_id"))) {
                    states.remove(i);
                }
            }
            JsonObject state = new JsonObject();
            state.addProperty("question_id", Integer.parseInt(answered));
            state.addProperty("timestamp", System.currentTimeMillis());
            state.addProperty("response", response.getValue().isJsonPrimitive() ? response.getValue().getAsString() : response.getValue().toString());
            states.add(state);
        }
        // Next: the question after the one answered (the first one without an answer), 0 at the end.
        List<JsonObject> questions = objects(questionnaire.getAsJsonArray("questions"));
        int next = answered == null && !questions.isEmpty() ? questions.get(0).get("question_id").getAsInt() : 0;
        String classification = null;
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).get("question_id").getAsString().equals(answered) && i + 1 < questions.size()) {
                next = questions.get(i + 1).get("question_id").getAsInt();
            }
            for (JsonObject state : objects(states)) {
                JsonObject classifications = object(questions.get(i), "classifications");
                if (str(questions.get(i), "question_id").equals(str(state, "question_id")) && str(classifications, str(state, "response")) != null) {
                    classification = str(classifications, str(state, "response"));
                }
            }
        }
        userState.addProperty("last_delivered_question_id", next == 0 ? -1 : next);
        JsonObject question = new JsonObject();
        question.addProperty("id", str(questionnaire, "id"));
        question.addProperty("user_id", userId);
        question.addProperty("hlt_user_id", Integer.parseInt(userId));
        question.addProperty("next_question", next);
        question.addProperty("classification", classification);
        question.add("current_state", states.deepCopy());
        return ok(question);
    }

    private Reply questionnaireUserState(String questionnaireId, String userId) {
        JsonObject questionnaire = byId(objects(mQuestionnaires), questionnaireId);
        return questionnaire == null || userId == null ? notFound() : ok(questionnaireJson(questionnaire, userId));
    }

    private JsonObject questionnaireJson(JsonObject questionnaire, String userId) {
        JsonObject json = new JsonObject();
        json.add("id", questionnaire.get("id"));
        json.add("name", questionnaire.get("name"));
        JsonObject userState = mQuestionnaireStates.get(str(questionnaire, "id") + "/" + userId);
        json.add("questionnaire_user_state", userState == null ? JsonNull.INSTANCE : userState.deepCopy());
        return json;
    }

    // ================================================================================
    // Helpers
    // ================================================================================

    /**
     * A list of content or states (the app's sync pages through them): all records, or with the HLT-Paging header
     * one page from offset: {"total_records": n, name: [...]}. Lists the app reads in one request are not paged.
     */
    private static Reply list(Call c, String name, List<JsonObject> records) {
        if (!"true".equalsIgnoreCase(c.headers.getFirst("HLT-Paging"))) {
            return ok(visible(records));
        }
        int offset = c.query.containsKey("offset") ? Integer.parseInt(c.query.get("offset")) : 0;
        int limit = c.query.containsKey("limit") ? Integer.parseInt(c.query.get("limit")) : PAGE_SIZE;
        JsonObject json = new JsonObject();
        json.addProperty("total_records", records.size());
        json.add(name, visible(records.subList(Math.min(offset, records.size()), Math.min(offset + limit, records.size()))));
        return ok(json);
    }

    private List<JsonObject> records(String name) {
        return mContent.has(name) ? objects(mContent.getAsJsonArray(name)) : new ArrayList<>();
    }

    private JsonArray states(JsonObject user, String name) {
        return mStates.computeIfAbsent(str(user, "id") + "/" + name, key -> new JsonArray());
    }

    private JsonObject byEmail(String email) {
        for (JsonObject user : objects(mUsers)) {
            if (email != null && email.trim().equalsIgnoreCase(str(user, "email"))) {
                return user;
            }
        }
        return null;
    }

    private static JsonObject byId(List<JsonObject> records, String id) {
        for (JsonObject record : records) {
            if (id != null && id.equals(str(record, "id"))) {
                return record;
            }
        }
        return null;
    }

    /** Equal apart from deleted and the time stored. */
    private static boolean sameValues(JsonObject a, JsonObject b) {
        JsonObject x = a.deepCopy();
        JsonObject y = b.deepCopy();
        for (String key : new String[]{"deleted", "_at"}) {
            x.remove(key);
            y.remove(key);
        }
        return x.equals(y);
    }

    private static JsonObject hidden(JsonObject user, String name) {
        if (!user.has(name)) {
            user.add(name, new JsonObject());
        }
        return user.getAsJsonObject(name);
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> objects = new ArrayList<>();
        for (JsonElement element : array) {
            objects.add(element.getAsJsonObject());
        }
        return objects;
    }

    /** A copy without the hidden members (those starting with "_"). */
    private static JsonObject visible(JsonObject record) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> member : record.entrySet()) {
            if (!member.getKey().startsWith("_")) {
                copy.add(member.getKey(), member.getValue().deepCopy());
            }
        }
        return copy;
    }

    private static JsonArray visible(List<JsonObject> records) {
        JsonArray array = new JsonArray();
        for (JsonObject record : records) {
            array.add(visible(record));
        }
        return array;
    }

    private static JsonObject object(JsonObject json, String name) {
        return json != null && json.has(name) && json.get(name).isJsonObject() ? json.getAsJsonObject(name) : new JsonObject();
    }

    /** The member as a string; null when absent or null. */
    private static String str(JsonObject json, String name) {
        JsonElement value = json == null || name == null ? null : json.get(name);
        return value == null || value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static boolean bool(JsonObject json, String name) {
        return "true".equals(str(json, name));
    }

    private static JsonObject member(String name, Object value) {
        JsonObject json = new JsonObject();
        if (value instanceof JsonElement) {
            json.add(name, (JsonElement) value);
        } else {
            json.addProperty(name, (String) value);
        }
        return json;
    }

    private static JsonObject errors(String message) {
        JsonArray errors = new JsonArray();
        errors.add(message);
        return member("errors", errors);
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply ok(JsonElement json) {
        return new Reply(200, json);
    }

    private static Reply notFound() {
        return new Reply(404, errors("Not found"));
    }

    private static Reply notAllowed() {
        return new Reply(405, errors("Method not allowed"));
    }
}
