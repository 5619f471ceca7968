/*
 * A stand-in for the app's backend, which can't be had: one program, all data in memory, serving on
 * one port both the socket.io events (netty-socketio) and the JSON API (Api) with the uploaded
 * pictures. Usage: StubServer [--port N (default 18089)] [--data FILE (format: stubs/server/DATA.md)]
 */
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.handler.ClientHead;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.corundumstudio.socketio.transport.NamespaceClient;
import com.fasterxml.jackson.databind.JsonNode;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.EventLoop;
import io.netty.handler.codec.http.HttpRequest;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class StubServer {

    private static final int MAX_UPLOAD = 20 * 1024 * 1024;

    private final Store store;
    private final SocketIOServer server;
    /** Which user each joined socket belongs to. */
    private final Map<UUID, String> joined = new ConcurrentHashMap<>();

    private StubServer(int port, Store store) {
        this.store = store;
        Configuration config = new Configuration();
        config.setPort(port);
        config.setAllowCustomRequests(true);
        config.setMaxHttpContentLength(MAX_UPLOAD);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        server = new SocketIOServer(config);

        final Api api = new Api(store, "http://localhost:" + port);
        // The socket.io pipeline already aggregates each HTTP request (up to MAX_UPLOAD) into a
        // FullHttpRequest; the API sits just before the handler that would answer 400 to other paths.
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void initChannel(Channel ch) throws Exception {
                super.initChannel(ch);
                ch.pipeline().addBefore(SocketIOChannelInitializer.WRONG_URL_HANDLER, "api", api);
                // A websocket request for a session starts the NOOPs that see its upgrade through (noops).
                ch.pipeline().addAfter(SocketIOChannelInitializer.HTTP_AGGREGATOR, "upgradeNoops", new ChannelInboundHandlerAdapter() {
                    @Override
                    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
                        if (msg instanceof HttpRequest) {
                            QueryStringDecoder query = new QueryStringDecoder(((HttpRequest) msg).uri());
                            List<String> sid = query.parameters().get("sid"), transport = query.parameters().get("transport");
                            if (sid != null && transport != null && transport.contains("websocket")) {
                                noops(ctx.channel().eventLoop(), UUID.fromString(sid.get(0)), 50);
                            }
                        }
                        super.channelRead(ctx, msg);
                    }
                });
            }
        });

        server.addDisconnectListener(client -> joined.remove(client.getSessionId()));
        server.addEventListener("join", JsonNode.class, (client, data, ack) -> {
            synchronized (store) {
                if (store.user(data.path("id").asText()) != null) joined.put(client.getSessionId(), data.path("id").asText());
            }
        });
        server.addEventListener("like", JsonNode.class, (client, data, ack) -> {
            synchronized (store) {
                Store.Post post = store.post(data.path("postId").asText());
                // The app emits "like" after both a like and an unlike: only a standing like is told.
                if (post != null && post.likes.contains(data.path("current").asText())) {
                    tell(data.path("target").asText(), data.path("current").asText(), "%s liked your post");
                }
            }
        });
        server.addEventListener("comment", JsonNode.class, (client, data, ack) -> {
            synchronized (store) {
                tell(data.path("target").asText(), data.path("current").asText(), "%s commented on your post");
            }
        });
        server.addEventListener("follow", JsonNode.class, (client, data, ack) -> {
            synchronized (store) {
                tell(data.path("target").asText(), data.path("current").asText(), "%s started following you");
            }
        });
        server.addEventListener("new Job", JsonNode.class, (client, data, ack) -> {
            synchronized (store) {
                tellEveryone(client, data.asText() + " posted a new job offer");
            }
        });
        server.addEventListener("new Sponsorship", JsonNode.class, (client, data, ack) -> {
            synchronized (store) {
                Store.Sponsorship s = store.sponsorship(data.asText());
                if (s != null) tellEveryone(client, s.poster.name + " posted a new sponsorship");
            }
        });
    }

    /**
     * While a client upgrades to a websocket, it waits for its pending poll to be answered before it
     * sends anything more. netty-socketio answers with one NOOP, which an earlier poll may take: the
     * client then held every emit until it timed out. Like the node server, NOOPs go on (every 100 ms,
     * at most count) until the upgrade is done.
     */
    private void noops(EventLoop loop, UUID sid, int count) {
        SocketIOClient client = server.getClient(sid);
        if (count == 0 || client == null) return;
        ClientHead head = ((NamespaceClient) client).getBaseClient();
        if (head.getCurrentTransport() == Transport.WEBSOCKET) return;
        head.send(new Packet(PacketType.NOOP), Transport.POLLING);
        loop.schedule(() -> noops(loop, sid, count - 1), 100, TimeUnit.MILLISECONDS);
    }

    /** Stores a notification for target from sender (text: %s is the sender's name) and pushes it. */
    private void tell(String targetId, String senderId, String text) {
        Store.User target = store.user(targetId), sender = store.user(senderId);
        if (target == null || sender == null || target == sender) return;
        push(store.notify(target, sender, String.format(text, sender.name)));
    }

    /** Stores a notification for every user but the one whose socket sent the event, and pushes them. */
    private void tellEveryone(SocketIOClient client, String text) {
        Store.User sender = store.user(joined.get(client.getSessionId()));
        if (sender == null) return;
        for (Store.User u : store.users.values()) {
            if (u != sender) push(store.notify(u, sender, text));
        }
    }

    /** Sends a stored notification as event "notification" (the object /api/notification/get lists). */
    private void push(Store.Notification n) {
        for (SocketIOClient c : server.getAllClients()) {
            if (n.to.id.equals(joined.get(c.getSessionId()))) c.sendEvent("notification", Store.json(n));
        }
    }

    /** Starts the server on the port, preloading the data file when given; returns once it listens. */
    public static StubServer start(int port, String dataFile) {
        Store store = new Store();
        if (dataFile != null) {
            File file = new File(dataFile);
            if (!file.isFile()) {
                System.out.println("[stub server] data file " + dataFile + " not found; starting empty");
            } else {
                try {
                    store.load(file);
                } catch (IOException e) {
                    throw new IllegalArgumentException("cannot read data file " + dataFile, e);
                }
            }
        }
        StubServer s = new StubServer(port, store);
        try {
            s.server.start();
        } catch (Exception e) {   // e.g. the port is taken: free the threads, then fail
            s.server.stop();
            throw e;
        }
        System.out.println("[stub server] listening on http://localhost:" + port);
        return s;
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = 18089;
        String data = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = args[i + 1];
            else throw new IllegalArgumentException("usage: StubServer [--port N] [--data FILE]");
        }
        StubServer s = start(port, data);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
