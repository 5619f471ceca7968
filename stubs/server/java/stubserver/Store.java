/*
 * Part of the stand-in for the app's backend (the real server can't be had): everything the server
 * knows, kept in memory, and the JSON views of it that the replies carry.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

class Store {

    static final ObjectMapper JSON = new ObjectMapper();
    static final int ATHLETE = 826, COACH = 751, SPONSOR = 691, STADIUM = 695;
    /** The list sections of the athlete and coach special profiles, with the has* flag of each. */
    static final String[][] SECTIONS = {{"international", "hasIntl"}, {"national", "hasNat"},
            {"state", "hasState"}, {"others", "hasOth"}, {"achievement", "hasAch"}, {"experience", "hasExp"}};

    static class User {
        String id = newId(), token = hex(40), name, email, password, place = "", profilePic = "", coverPic = "";
        int category;
        boolean active;
        ObjectNode basic2 = JSON.createObjectNode();   // gender, sport, dob, userId once saved
        String about = "";
        Map<String, ArrayNode> sections = new LinkedHashMap<>();
        ObjectNode special;                             // sponsor/stadium profile, null until set up
        Set<String> followers = new LinkedHashSet<>(), following = new LinkedHashSet<>();

        ArrayNode section(String name) {
            return sections.computeIfAbsent(name, k -> JSON.createArrayNode());
        }
    }

    static class Post {
        String id = newId(), token = hex(16), text, imageUrl, createdAt;
        User author;
        Set<String> likes = new LinkedHashSet<>();
        List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        String id = newId(), text, createdAt;
        User by;
        Set<String> likes = new LinkedHashSet<>();
    }

    static class Sponsorship {
        String id = newId(), additional, createdAt;
        User poster;
        JsonNode sportList, todoList;
        int amount;
        boolean hide;
    }

    static class Job {
        String id = newId(), createdAt;
        User poster;
        ObjectNode fields;   // title, imageUrl, description, location, type, sport, ctc, email
    }

    static class Notification {
        String id = newId(), text, createdAt;
        User to, from;
    }

    static class Event {
        String id = newId();
        ObjectNode fields;   // title, description, imageUrl, place, sport, date
        User postedBy;
    }

    static class StoredFile {
        final byte[] bytes;
        final String type;
        StoredFile(byte[] bytes, String type) { this.bytes = bytes; this.type = type; }
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final List<Post> posts = new ArrayList<>();
    final List<Sponsorship> sponsorships = new ArrayList<>();
    final List<Job> jobs = new ArrayList<>();
    final List<Notification> notifications = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** The sports catalogue: [{name, roles: [..]}] in Config.nameSport order. */
    final ArrayNode sports;

    Store() {
        sports = (ArrayNode) readCatalogue().path("sports");
    }

    // ---- ids and dates ----

    static String hex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) sb.append(Integer.toHexString(ThreadLocalRandom.current().nextInt(16)));
        return sb.toString();
    }

    /** A Mongo-like id: 24 hex characters. */
    static String newId() {
        // Unlike a MongoDB ObjectId, whose first 8 hex digits hold the creation time in seconds
        // and whose last 6 hold a counter, all 24 digits here are random, so ids don't sort by
        // age; ordering has to go by createdAt, as newestFirst does.
        return hex(24);
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZone(ZoneOffset.UTC);
    private static long lastMillis;

    /** The current time as ISO text (e.g. 2024-05-01T10:00:00.000Z), strictly later than the last one given. */
    static synchronized String now() {
        lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
        return ISO.format(Instant.ofEpochMilli(lastMillis));
    }

    /** A date of the data file ("2024-05-01" or a full ISO instant) as ISO text. */
    static String isoDate(String text) {
        if (text == null || text.isEmpty()) return now();
        if (text.length() == 10) return ISO.format(LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC));
        return ISO.format(Instant.parse(text));
    }

    static <T> List<T> newestFirst(List<T> items, java.util.function.Function<T, String> createdAt) {
        List<T> sorted = new ArrayList<>(items);
        sorted.sort(Comparator.comparing(createdAt).reversed());
        return sorted;
    }

    // ---- lookups ----

    User user(String id) {
        return id == null ? null : users.get(id);
    }

    User userByEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    Post post(String idOrToken) {
        for (Post p : posts) if (p.id.equals(idOrToken) || p.token.equals(idOrToken)) return p;
        return null;
    }

    Comment comment(String id) {
        for (Post p : posts) for (Comment c : p.comments) if (c.id.equals(id)) return c;
        return null;
    }

    Sponsorship sponsorship(String id) {
        for (Sponsorship s : sponsorships) if (s.id.equals(id)) return s;
        return null;
    }

    Job job(String id) {
        for (Job j : jobs) if (j.id.equals(id)) return j;
        return null;
    }

    JsonNode sport(String name) {
        for (JsonNode s : sports) if (s.path("name").asText().equalsIgnoreCase(name.trim())) return s;
        return null;
    }

    User addUser(String name, String email, String password, int category, String place, boolean active) {
        User u = new User();
        u.name = name;
        u.email = email.trim();
        u.password = password;
        u.category = category;
        u.place = place;
        u.active = active;
        users.put(u.id, u);
        return u;
    }

    Notification notify(User to, User from, String text) {
        Notification n = new Notification();
        n.to = to;
        n.from = from;
        n.text = text;
        n.createdAt = now();
        notifications.add(n);
        return n;
    }

    // ---- JSON views ----

    /** A user as the lists show one: followers, likes, notification senders, posters. */
    static ObjectNode summary(User u) {
        return JSON.createObjectNode().put("_id", u.id).put("name", u.name).put("profilePic", u.profilePic)
                .put("email", u.email).put("category", u.category);
    }

    static ObjectNode json(Post p) {
        ObjectNode o = JSON.createObjectNode().put("_id", p.id).put("token", p.token).put("text", p.text)
                .put("imageUrl", p.imageUrl).put("likeCount", p.likes.size())
                .put("commentCount", p.comments.size()).put("createdAt", p.createdAt);
        o.set("postedBy", summary(p.author));
        return o;
    }

    static ObjectNode json(Comment c) {
        ObjectNode o = JSON.createObjectNode().put("_id", c.id).put("text", c.text)
                .put("likeCount", c.likes.size()).put("createdAt", c.createdAt);
        o.set("by", summary(c.by));
        return o;
    }

    static ObjectNode json(Sponsorship s) {
        ObjectNode o = JSON.createObjectNode().put("_id", s.id).put("amount", s.amount)
                .put("additional", s.additional).put("hide", s.hide).put("createdAt", s.createdAt);
        o.set("sportList", s.sportList);
        o.set("todoList", s.todoList);
        o.set("postedBy", summary(s.poster));
        return o;
    }

    static ObjectNode json(Job j) {
        ObjectNode o = JSON.createObjectNode().put("_id", j.id);
        o.setAll(j.fields);
        o.put("createdAt", j.createdAt);
        o.set("postedBy", summary(j.poster));
        return o;
    }

    static ObjectNode json(Notification n) {
        ObjectNode o = JSON.createObjectNode().put("_id", n.id).put("toUser", n.to.id).put("text", n.text)
                .put("createdAt", n.createdAt);
        o.set("from", summary(n.from));
        return o;
    }

    static ObjectNode json(Event e) {
        ObjectNode o = JSON.createObjectNode().put("_id", e.id);
        o.setAll(e.fields);
        o.set("postedBy", JSON.createObjectNode().put("name", e.postedBy.name).put("email", e.postedBy.email));
        return o;
    }

    // ---- catalogue and data file ----

    private static JsonNode readCatalogue() {
        try (InputStream in = Store.class.getResourceAsStream("/sports.json")) {
            if (in != null) return JSON.readTree(in);
            return JSON.readTree(new File("stubs/server/data/sports.json"));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the sports catalogue sports.json", e);
        }
    }

    /** Loads users, posts and events from a data file (format: stubs/server/DATA.md). */
    void load(File file) throws IOException {
        JsonNode root = JSON.readTree(file);
        for (JsonNode n : root.path("users")) {
            User u = addUser(n.path("name").asText(), n.path("email").asText(), n.path("password").asText(),
                    n.path("category").asInt(), n.path("place").asText(""), n.path("active").asBoolean(true));
            if (n.has("gender") || n.has("sport") || n.has("dob")) {
                u.basic2.put("gender", n.path("gender").asText("")).put("sport", n.path("sport").asText(""))
                        .put("dob", n.path("dob").asText("")).put("userId", u.id);
            }
            u.about = n.path("about").asText("");
            if (n.has("special")) {
                u.special = ((ObjectNode) n.get("special")).deepCopy();
                u.special.put("_id", newId());
            }
        }
        for (JsonNode n : root.path("posts")) {
            Post p = new Post();
            p.author = seedUser(n.path("author").asText(), "post");
            p.text = n.path("text").asText("");
            p.imageUrl = n.path("image").asText("");
            p.createdAt = isoDate(n.path("date").asText(""));
            posts.add(p);
        }
        for (JsonNode n : root.path("events")) {
            Event e = new Event();
            e.postedBy = seedUser(n.path("postedBy").asText(), "event");
            e.fields = JSON.createObjectNode();
            for (String key : new String[]{"title", "description", "imageUrl", "place", "sport", "date"}) {
                e.fields.put(key, n.path(key).asText(""));
            }
            events.add(e);
        }
    }

    private User seedUser(String email, String what) {
        User u = userByEmail(email);
        if (u == null) throw new IllegalArgumentException("data file: " + what + " names unknown user " + email);
        return u;
    }
}
