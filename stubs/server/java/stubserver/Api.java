/*
 * Part of the stand-in for the app's backend (the real server can't be had): the JSON API under
 * /api/ and the uploaded pictures under /files/. Request bodies and reply fields are the ones the
 * app's callers send and read; every reply is {"success": true|false, ...}, a refusal has "message".
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;
import io.netty.handler.codec.http.multipart.Attribute;
import io.netty.handler.codec.http.multipart.DefaultHttpDataFactory;
import io.netty.handler.codec.http.multipart.FileUpload;
import io.netty.handler.codec.http.multipart.HttpPostRequestDecoder;
import io.netty.handler.codec.http.multipart.InterfaceHttpData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static stubserver.Store.JSON;

@ChannelHandler.Sharable
class Api extends SimpleChannelInboundHandler<FullHttpRequest> {

    private final Store store;
    private final String baseUrl;

    Api(Store store, String baseUrl) {
        this.store = store;
        this.baseUrl = baseUrl;
    }

    /** Thrown by a handler to refuse: becomes {"success": false, "message": ...}. */
    private static class Refusal extends RuntimeException {
        Refusal(String message) { super(message); }
    }

    /** Answered with HTTP 404: an unknown path, or (with a message) an unknown post asked for by link. */
    private static class NotFound extends RuntimeException {
        NotFound() { }
        NotFound(String message) { super(message); }
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) {
        String path = new QueryStringDecoder(req.uri()).path();
        if (path.startsWith("/files/")) {
            Store.StoredFile file;
            synchronized (store) {
                file = store.files.get(path.substring("/files/".length()));
            }
            if (file == null) send(ctx, req, HttpResponseStatus.NOT_FOUND, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            else send(ctx, req, HttpResponseStatus.OK, file.bytes, file.type);
            return;
        }
        if (!path.startsWith("/api/")) {
            ctx.fireChannelRead(req.retain());
            return;
        }
        HttpResponseStatus status = HttpResponseStatus.OK;
        ObjectNode reply;
        try {
            synchronized (store) {
                reply = route(path.substring("/api/".length()), req);
            }
        } catch (Refusal r) {
            reply = refuse(r.getMessage());
        } catch (NotFound e) {
            status = HttpResponseStatus.NOT_FOUND;
            reply = refuse(e.getMessage() != null ? e.getMessage() : "No such endpoint: " + path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = HttpResponseStatus.INTERNAL_SERVER_ERROR;
            reply = refuse("Server error: " + e);
        }
        send(ctx, req, status, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(ChannelHandlerContext ctx, FullHttpRequest req, HttpResponseStatus status, byte[] body, String type) {
        FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status, Unpooled.wrappedBuffer(body));
        res.headers().set(HttpHeaderNames.CONTENT_TYPE, type).setInt(HttpHeaderNames.CONTENT_LENGTH, body.length);
        boolean keepAlive = HttpUtil.isKeepAlive(req);
        if (keepAlive) res.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
        ChannelFuture f = ctx.writeAndFlush(res);
        if (!keepAlive) f.addListener(ChannelFutureListener.CLOSE);
    }

    // ---- helpers ----

    private static ObjectNode ok() {
        return JSON.createObjectNode().put("success", true);
    }

    private static ObjectNode refuse(String message) {
        return JSON.createObjectNode().put("success", false).put("message", message);
    }

    private static ObjectNode data(JsonNode data) {
        ObjectNode o = ok();
        o.set("data", data);
        return o;
    }

    private static ObjectNode body(FullHttpRequest req) {
        try {
            JsonNode n = JSON.readTree(req.content().toString(StandardCharsets.UTF_8));
            return n instanceof ObjectNode ? (ObjectNode) n : JSON.createObjectNode();
        } catch (IOException e) {
            return JSON.createObjectNode();
        }
    }

    private static String text(JsonNode body, String key) {
        return body.path(key).asText("");
    }

    private Store.User user(String id) {
        Store.User u = store.user(id);
        if (u == null) throw new Refusal("User not found");
        return u;
    }

    private Store.Post post(String idOrToken) {
        Store.Post p = store.post(idOrToken);
        if (p == null) throw new Refusal("Post not found");
        return p;
    }

    private static int category(String segment) {
        try {
            return Integer.parseInt(segment);
        } catch (NumberFormatException e) {
            throw new Refusal("Unknown category " + segment);
        }
    }

    // ---- routes ----

    private ObjectNode route(String route, FullHttpRequest req) {
        String[] seg = route.split("/");
        String area = seg[0];
        String rest = route.substring(area.length()).replaceFirst("^/", "");
        switch (area) {
            case "user": return user(seg, req);
            case "sports": return sports(rest, req);
            case "post": return posts(rest, req);
            case "notification": return notifications(rest, body(req));
            case "sponsorship": return sponsorships(rest, body(req));
            case "jobs": return jobs(rest, body(req));
            case "file": return upload(rest, req);
            case "events":
                if (!rest.equals("all")) throw new NotFound();
                ArrayNode events = JSON.createArrayNode();
                for (Store.Event e : store.events) events.add(Store.json(e));
                return data(events);
            default: throw new NotFound();
        }
    }

    private ObjectNode user(String[] seg, FullHttpRequest req) {
        ObjectNode b = body(req);
        String op = seg.length > 1 ? seg[1] : "";
        String arg = seg.length > 2 ? seg[2] : null;
        switch (op) {
            case "register": {
                String email = text(b, "email").trim(), password = text(b, "password");
                if (email.isEmpty() || password.isEmpty()) throw new Refusal("Email and password are required");
                if (store.userByEmail(email) != null) throw new Refusal("This email is already registered");
                Store.User u = store.addUser(text(b, "name"), email, password, b.path("category").asInt(),
                        text(b, "place"), false);
                System.out.println("[stub mail] to " + u.email + ": verify your account at " + baseUrl + "/api/user/verify/" + u.id);
                return account(u);
            }
            case "verify": {
                Store.User u = store.user(arg);
                if (u == null) throw new Refusal("This verification link is not valid");
                u.active = true;
                return ok().put("message", "Email verified. You can log in now.");
            }
            case "login": {
                Store.User u = store.userByEmail(text(b, "email"));
                if (u == null || !u.password.equals(text(b, "password"))) throw new Refusal("Wrong email or password");
                return account(u);
            }
            case "active":
                return ok().put("active", user(text(b, "user_id")).active);
            case "basic":
                return data(basic(user(text(b, "user_id")), arg != null, null));
            case "editBasic": {
                Store.User u = user(text(b, "user_id"));
                if (arg == null) {
                    u.name = text(b, "name");
                    u.place = text(b, "place");
                    return data(JSON.createObjectNode().put("name", u.name).put("place", u.place));
                }
                JsonNode b1 = b.path("basic1"), b2 = b.path("basic2");
                u.name = text(b1, "name");
                u.place = text(b1, "place");
                u.basic2 = JSON.createObjectNode().put("gender", text(b2, "gender")).put("sport", text(b2, "sport"))
                        .put("dob", text(b2, "dob")).put("userId", u.id);
                return ok().put("message", "Profile updated");
            }
            case "other":   // other/basic[/category]
                if (!"basic".equals(arg)) throw new NotFound();
                return data(basic(user(text(b, "user_id")), seg.length > 3, text(b, "current_id")));
            case "special":
                return special(user(text(b, "user_id")), category(arg));
            case "athlete":
            case "coach":
                return addToProfile(user(text(b, "user_id")), arg == null ? "" : arg, b);
            case "setup":
            case "editSpecial": {
                Store.User u = user(text(b, "userId"));
                ObjectNode special = b.deepCopy();
                special.remove("userId");
                special.put("_id", u.special != null ? u.special.path("_id").asText() : Store.newId());
                u.special = special;
                return ok().put("message", "Profile saved");
            }
            case "follow": {
                Store.User current = user(text(b, "current_user")), target = user(text(b, "target_user"));
                if (current == target) throw new Refusal("You cannot follow yourself");
                boolean follow = !target.followers.contains(current.id);
                if (follow) {
                    target.followers.add(current.id);
                    current.following.add(target.id);
                } else {
                    target.followers.remove(current.id);
                    current.following.remove(target.id);
                }
                return ok().put("follow", follow).put("numFollowers", target.followers.size());
            }
            case "get": {   // get/followers, get/following
                Store.User u = user(text(b, "user_id"));
                if ("followers".equals(arg)) return data(people(u.followers, "numFollowers", "followers"));
                if ("following".equals(arg)) return data(people(u.following, "numFollowing", "following"));
                throw new NotFound();
            }
            default:
                throw new NotFound();
        }
    }

    /** What register and login reply: the keys the app stores at login. */
    private static ObjectNode account(Store.User u) {
        return ok().put("id", u.id).put("token", u.token).put("name", u.name).put("email", u.email)
                .put("category", u.category).put("active", u.active);
    }

    /**
     * The header of a profile: split in basic1/basic2 (athlete and coach screens, which put the category
     * in the path) or flat (sponsor and stadium). With a viewer, adds the follow counts and imfollowing.
     */
    private ObjectNode basic(Store.User u, boolean split, String viewerId) {
        ObjectNode b1 = JSON.createObjectNode().put("name", u.name).put("place", u.place)
                .put("profilePic", u.profilePic).put("coverPic", u.coverPic);
        if (viewerId != null) {
            b1.put("numFollowers", u.followers.size()).put("numFollowing", u.following.size())
                    .put("imfollowing", u.followers.contains(viewerId));
        }
        if (!split) return b1;
        ObjectNode o = JSON.createObjectNode();
        o.set("basic1", b1);
        o.set("basic2", u.basic2);
        return o;
    }

    private ObjectNode special(Store.User u, int category) {
        if (category == Store.SPONSOR || category == Store.STADIUM) {
            ObjectNode o = ok().put("edit", u.special != null);
            if (u.special != null) o.set("data", u.special);
            return o;
        }
        if (category != Store.ATHLETE && category != Store.COACH) throw new Refusal("Unknown category " + category);
        ObjectNode d = JSON.createObjectNode().put("about", u.about);
        for (String[] s : Store.SECTIONS) {
            if (s[0].equals("experience") && category != Store.COACH) continue;
            ArrayNode list = u.section(s[0]);
            d.put(s[1], list.size() > 0);
            d.set(s[0], list);
        }
        return data(d);
    }

    private static final Map<String, String> ADD_OPS = new HashMap<>();
    static {
        ADD_OPS.put("addInternational", "international");
        ADD_OPS.put("addNational", "national");
        ADD_OPS.put("addState", "state");
        ADD_OPS.put("addOthers", "others");
        ADD_OPS.put("addAchievement", "achievement");
        ADD_OPS.put("addExperience", "experience");
    }

    /** athlete|coach/{addX, aboutMe}: saves one entry of the special profile. */
    private ObjectNode addToProfile(Store.User u, String op, ObjectNode b) {
        if (op.equals("aboutMe")) {
            u.about = text(b, "about");
            return ok().put("about", u.about);
        }
        String section = ADD_OPS.get(op);
        if (section == null) throw new NotFound();
        ObjectNode entry = b.deepCopy();
        entry.remove("user_id");
        entry.put("_id", Store.newId());
        u.section(section).add(entry);
        return data(entry);
    }

    private ObjectNode people(Iterable<String> ids, String countKey, String listKey) {
        ArrayNode list = JSON.createArrayNode();
        for (String id : ids) list.add(Store.summary(store.user(id)));
        ObjectNode o = JSON.createObjectNode().put(countKey, list.size());
        o.set(listKey, list);
        return o;
    }

    private ObjectNode sports(String rest, FullHttpRequest req) {
        if (rest.equals("all")) {
            ArrayNode names = JSON.createArrayNode();
            for (JsonNode s : store.sports) names.add(JSON.createObjectNode().put("name", s.path("name").asText()));
            return data(names);
        }
        if (rest.equals("roles/all")) {
            JsonNode sport = store.sport(text(body(req), "sport_name"));
            if (sport == null) throw new Refusal("Unknown sport");
            return data(sport);
        }
        throw new NotFound();
    }

    private ObjectNode posts(String rest, FullHttpRequest req) {
        if (rest.startsWith("get/")) {
            // AppLinkActivity tells "Could not load post" only on an HTTP error, as for a missing page.
            Store.Post p = store.post(rest.substring(4));
            if (p == null) throw new NotFound("Post not found");
            return data(Store.json(p));
        }
        ObjectNode b = body(req);
        switch (rest) {
            case "user": {
                String author = text(b, "user_id");
                ArrayNode list = JSON.createArrayNode();
                for (Store.Post p : Store.newestFirst(store.posts, p -> p.createdAt)) {
                    if (p.author.id.equals(author)) list.add(Store.json(p));
                }
                return data(list);
            }
            case "like": {
                Store.Post p = post(text(b, "id"));
                Store.User u = user(text(b, "user_id"));
                boolean liked = p.likes.add(u.id);
                if (!liked) p.likes.remove(u.id);
                return ok().put("likes", p.likes.size()).put("liked", liked);
            }
            case "likes": {
                ArrayNode list = JSON.createArrayNode();
                for (String id : post(text(b, "id")).likes) list.add(Store.summary(store.user(id)));
                return data(list);
            }
            case "delete": {
                Store.Post p = post(text(b, "post_id"));
                if (!p.author.id.equals(text(b, "user_id"))) throw new Refusal("Only the author can delete this post");
                store.posts.remove(p);
                return ok().put("message", "Post deleted");
            }
            case "comment/all": {
                ArrayNode list = JSON.createArrayNode();
                for (Store.Comment c : post(text(b, "post_id")).comments) list.add(Store.json(c));
                return data(list);
            }
            case "comment/new": {
                Store.Post p = post(text(b, "post_id"));
                Store.User u = user(text(b, "user_id"));
                String commentText = text(b, "text").trim();
                if (commentText.isEmpty()) throw new Refusal("Comment cannot be empty");
                Store.Comment c = new Store.Comment();
                c.by = u;
                c.text = commentText;
                c.createdAt = Store.now();
                p.comments.add(c);
                return data(Store.json(c));
            }
            case "comment/like": {
                Store.Comment c = store.comment(text(b, "id"));
                if (c == null) throw new Refusal("Comment not found");
                Store.User u = user(text(b, "user_id"));
                boolean liked = c.likes.add(u.id);
                if (!liked) c.likes.remove(u.id);
                return ok().put("likes", c.likes.size()).put("liked", liked);
            }
            default:
                throw new NotFound();
        }
    }

    private ObjectNode notifications(String rest, ObjectNode b) {
        if (rest.equals("get")) {
            String to = text(b, "toUser");
            ArrayNode list = JSON.createArrayNode();
            for (Store.Notification n : Store.newestFirst(store.notifications, n -> n.createdAt)) {
                if (n.to.id.equals(to)) list.add(Store.json(n));
            }
            return data(list);
        }
        if (rest.equals("clearAll")) {
            String id = text(b, "id");
            store.notifications.removeIf(n -> n.to.id.equals(id));
            return ok().put("message", "Notifications cleared");
        }
        throw new NotFound();
    }

    private ObjectNode sponsorships(String rest, ObjectNode b) {
        switch (rest) {
            case "all":
            case "all/user": {
                String poster = rest.equals("all") ? null : text(b, "user_id");
                ArrayNode list = JSON.createArrayNode();
                for (Store.Sponsorship s : Store.newestFirst(store.sponsorships, s -> s.createdAt)) {
                    if (poster == null ? !s.hide : s.poster.id.equals(poster)) list.add(Store.json(s));
                }
                return data(list);
            }
            case "new": {
                Store.Sponsorship s = new Store.Sponsorship();
                s.poster = user(text(b, "postedBy"));
                try {
                    s.amount = Integer.parseInt(text(b, "amount").trim());
                } catch (NumberFormatException e) {
                    throw new Refusal("Amount must be a number");
                }
                s.sportList = b.path("sportList").isArray() ? b.get("sportList") : JSON.createArrayNode();
                s.todoList = b.path("todoList").isArray() ? b.get("todoList") : JSON.createArrayNode();
                s.additional = text(b, "additional");
                s.createdAt = Store.now();
                store.sponsorships.add(s);
                return ok().put("id", s.id);
            }
            case "delete":
            case "setvisibility": {
                Store.Sponsorship s = store.sponsorship(text(b, "sponsorship_id"));
                if (s == null) throw new Refusal("Sponsorship not found");
                if (!s.poster.token.equals(text(b, "token"))) throw new Refusal("Only the poster can change this sponsorship");
                if (rest.equals("delete")) {
                    store.sponsorships.remove(s);
                    return ok().put("message", "Sponsorship deleted");
                }
                s.hide = b.path("status").asBoolean();
                return ok().put("hide", s.hide);
            }
            default:
                throw new NotFound();
        }
    }

    private static final String[] JOB_FIELDS = {"title", "imageUrl", "description", "location", "type", "sport", "ctc", "email"};

    private ObjectNode jobs(String rest, ObjectNode b) {
        switch (rest) {
            case "all":
            case "user": {
                String poster = rest.equals("all") ? null : text(b, "user_id");
                ArrayNode list = JSON.createArrayNode();
                for (Store.Job j : Store.newestFirst(store.jobs, j -> j.createdAt)) {
                    if (poster == null || j.poster.id.equals(poster)) list.add(Store.json(j));
                }
                return data(list);
            }
            case "new":
            case "update": {
                Store.Job j;
                if (rest.equals("new")) {
                    j = new Store.Job();
                    j.poster = user(text(b, "postedBy"));
                    j.createdAt = Store.now();
                } else {
                    j = ownJob(text(b, "_id"), text(b, "postedBy"));
                }
                j.fields = JSON.createObjectNode();
                for (String key : JOB_FIELDS) j.fields.put(key, text(b, key));
                if (rest.equals("new")) store.jobs.add(j);
                return ok().put("id", j.id);
            }
            case "delete":
                store.jobs.remove(ownJob(text(b, "job_id"), text(b, "user_id")));
                return ok().put("message", "Job deleted");
            default:
                throw new NotFound();
        }
    }

    private Store.Job ownJob(String jobId, String userId) {
        Store.Job j = store.job(jobId);
        if (j == null) throw new Refusal("Job not found");
        if (!j.poster.id.equals(userId)) throw new Refusal("Only the poster can change this job");
        return j;
    }

    /** file/jobs/upload and file/user/upload: multipart part "avatar", header user_id. */
    private ObjectNode upload(String rest, FullHttpRequest req) {
        if (!rest.equals("jobs/upload") && !rest.equals("user/upload")) throw new NotFound();
        Store.User u = user(req.headers().get("user_id"));
        Map<String, String> texts = new HashMap<>();
        FileUpload picture = null;
        HttpPostRequestDecoder decoder;
        try {
            decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), req);
        } catch (HttpPostRequestDecoder.ErrorDataDecoderException e) {
            throw new Refusal("Not a multipart upload");
        }
        try {
            for (InterfaceHttpData part : decoder.getBodyHttpDatas()) {
                if (part instanceof FileUpload && part.getName().equals("avatar")) picture = (FileUpload) part;
                else if (part instanceof Attribute) texts.put(part.getName(), ((Attribute) part).getValue());
            }
            if (picture == null) throw new Refusal("No picture in part 'avatar'");
            String name = Store.newId() + extension(picture.getFilename());
            String type = picture.getContentType() == null ? "application/octet-stream" : picture.getContentType();
            String path = baseUrl + "/files/" + name;
            if (rest.equals("user/upload")) {
                String kind = texts.getOrDefault("type", "");
                if (kind.equals("273")) u.profilePic = path;
                else if (kind.equals("735")) u.coverPic = path;
                else throw new Refusal("Unknown picture type " + kind);
            }
            store.files.put(name, new Store.StoredFile(picture.get(), type));
            return ok().put("path", path);
        } catch (IOException e) {
            throw new Refusal("Could not read the upload");
        } finally {
            decoder.destroy();
        }
    }

    private static String extension(String filename) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        return dot < 0 ? ".jpg" : filename.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
    }
}
