/*
 * Stand-in for the app's chat socket server (cfg.xml's CHAT_SERVER_ADDRESS and SOCKETPORT). It speaks the
 * protocol of chatNew.YQClient, ClientConServerThread and SendMessage: one JSON message a line,
 * {"type","sender","receiver","content","sendTime","id"}, types as in YQMessageType:
 *   6 login (content: the user id) is answered 0; 40 heartbeat is echoed;
 *   31 my groups -> 32, 33 public groups -> 34, 18 search public groups by {"nick"} -> 19,
 *   24 group info of {"GroupId"} -> 25 (the group with "userilist", its members as JSON text), 42 -> 43 friends;
 *   3 group and 35 team messages (receiver: the group id) go to the group's other connected members, and 3 is
 *   acknowledged to its sender with 45; 20 join requests go to their receiver, the group's creator; the creator's
 *   answer 21 {"result":"yes"|"no","reason","GroupId"} adds the requester to the group and sends the requester 22,
 *   or sends 23, with {"GroupId","GroupName","headimg_url","reason"}; 26 {"userid","GroupId"} dissolves the group
 *   when the creator leaves it, else takes the user out. Messages to users not connected are dropped.
 * The data folder is its input and state: groups.json, an array of groups as the app reads them (account, nick,
 * headimg_url, groupinfo, creatorid, createtime, isOnline, byddy_type, first_word, word, ispublic, limit) each
 * with "members": [{"account","nick","headimg_url"}] (peoplecounts is counted from them; changes are written
 * back), and friends.json, the buddy list answered to 42. Every message received is recorded and printed.
 * Run: java -cp gson.jar:. chatserver.ChatServer PORT DATA_DIR
 */
package chatserver;

import com.google.gson.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class ChatServer {

    private final ServerSocket serverSocket;
    private final File dataDir;
    private final Map<Integer, PrintWriter> online = new ConcurrentHashMap<>();
    /** Join requests (type 20 contents) by "GroupId/account", read when the creator answers. */
    private final Map<String, JsonObject> requests = new ConcurrentHashMap<>();
    private final List<JsonObject> received = new ArrayList<>();

    private ChatServer(ServerSocket serverSocket, File dataDir) {
        this.serverSocket = serverSocket; this.dataDir = dataDir;
    }

    /** Listens on 127.0.0.1:port and serves each connection on its own thread. */
    public static ChatServer start(int port, File dataDir) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress("127.0.0.1", port));
        ChatServer server = new ChatServer(ss, dataDir);
        daemon(() -> {
            try {
                while (true) {
                    Socket s = ss.accept();
                    daemon(() -> server.serve(s));
                }
            } catch (IOException closed) { }
        });
        return server;
    }

    public void stop() throws IOException {
        serverSocket.close();
        for (PrintWriter out : online.values()) out.close();
    }

    /** The messages received so far, oldest first. */
    public synchronized List<JsonObject> received() {
        return new ArrayList<>(received);
    }

    /** The latest message of this type received, or null. */
    public synchronized JsonObject last(int type) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (received.get(i).get("type").getAsInt() == type) return received.get(i);
        }
        return null;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "chatserver");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s) {
        Integer user = null;
        PrintWriter out = null;
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                JsonObject m = JsonParser.parseString(line).getAsJsonObject();
                synchronized (this) { received.add(m); }
                System.out.println("ChatServer: " + line);
                if (m.get("type").getAsInt() == 6) {
                    user = Integer.valueOf(m.get("content").getAsString());
                    online.put(user, out);
                    send(out, message(0, 0, user, ""));
                } else {
                    handle(m, out);
                }
            }
        } catch (Exception e) {
            System.out.println("ChatServer: connection ends: " + e);
        } finally {
            if (user != null) online.remove(user, out);
        }
    }

    private synchronized void handle(JsonObject m, PrintWriter out) throws IOException {
        int type = m.get("type").getAsInt();
        int sender = m.get("sender").getAsInt();
        int receiver = m.has("receiver") ? m.get("receiver").getAsInt() : 0;
        String content = m.get("content").getAsString();
        JsonArray groups = groups();
        switch (type) {
        case 40:
            send(out, message(40, 0, sender, ""));
            break;
        case 31:
        case 33:
        case 18: {
            String nick = type == 18 ? JsonParser.parseString(content).getAsJsonObject().get("nick").getAsString() : "";
            JsonArray list = new JsonArray();
            for (JsonElement g : groups) {
                JsonObject group = g.getAsJsonObject();
                boolean shown = type == 31 ? member(group, sender) != null
                        : group.get("ispublic").getAsInt() == 1 && group.get("nick").getAsString().contains(nick);
                if (shown) list.add(shown(group));
            }
            send(out, message(type + 1, 0, sender, list.toString()));
            break;
        }
        case 42: {
            File friends = new File(dataDir, "friends.json");
            send(out, message(43, 0, sender, friends.isFile() ? Files.readString(friends.toPath()) : "[]"));
            break;
        }
        case 24: {
            JsonObject group = group(groups, JsonParser.parseString(content).getAsJsonObject().get("GroupId").getAsInt());
            if (group == null) break;
            JsonObject info = shown(group);
            info.addProperty("userilist", group.get("members").toString());
            send(out, message(25, 0, sender, info.toString()));
            break;
        }
        case 3:
        case 35: {
            JsonObject group = group(groups, receiver);
            if (group != null) {
                for (JsonElement member : group.getAsJsonArray("members")) {
                    int account = member.getAsJsonObject().get("account").getAsInt();
                    if (account != sender) sendTo(account, relayed(m));
                }
            }
            if (type == 3) send(out, message(45, 0, sender, m.get("id").getAsString()));
            break;
        }
        case 20: {
            JsonObject request = JsonParser.parseString(content).getAsJsonObject();
            requests.put(request.get("GroupId").getAsInt() + "/" + sender, request);
            sendTo(receiver, relayed(m));
            break;
        }
        case 21: {
            JsonObject answer = JsonParser.parseString(content).getAsJsonObject();
            JsonObject group = group(groups, answer.get("GroupId").getAsInt());
            JsonObject request = requests.remove(answer.get("GroupId").getAsInt() + "/" + receiver);
            if (group == null) break;
            boolean yes = "yes".equals(answer.get("result").getAsString());
            if (yes && member(group, receiver) == null) {
                JsonObject member = new JsonObject();
                member.addProperty("account", receiver);
                member.addProperty("nick", request == null ? "" : request.get("nick").getAsString());
                member.addProperty("headimg_url", request == null ? "" : request.get("headimg_url").getAsString());
                group.getAsJsonArray("members").add(member);
                save(groups);
            }
            JsonObject result = new JsonObject();
            result.addProperty("GroupId", group.get("account").getAsInt());
            result.addProperty("GroupName", group.get("nick").getAsString());
            result.addProperty("headimg_url", group.get("headimg_url").getAsString());
            result.addProperty("reason", answer.get("reason").getAsString());
            sendTo(receiver, message(yes ? 22 : 23, sender, receiver, result.toString()));
            break;
        }
        case 26: {
            JsonObject leave = JsonParser.parseString(content).getAsJsonObject();
            int userid = leave.get("userid").getAsInt();
            JsonObject group = group(groups, leave.get("GroupId").getAsInt());
            if (group == null) break;
            if (group.get("creatorid").getAsInt() == userid) groups.remove(group);
            else group.getAsJsonArray("members").remove(member(group, userid));
            save(groups);
            break;
        }
        default:
            break;
        }
    }

    private JsonArray groups() throws IOException {
        File f = new File(dataDir, "groups.json");
        return f.isFile() ? JsonParser.parseString(Files.readString(f.toPath())).getAsJsonArray() : new JsonArray();
    }

    private void save(JsonArray groups) throws IOException {
        Files.writeString(new File(dataDir, "groups.json").toPath(), groups.toString());
    }

    private static JsonObject group(JsonArray groups, int id) {
        for (JsonElement g : groups) {
            if (g.getAsJsonObject().get("account").getAsInt() == id) return g.getAsJsonObject();
        }
        return null;
    }

    private static JsonElement member(JsonObject group, int account) {
        for (JsonElement member : group.getAsJsonArray("members")) {
            if (member.getAsJsonObject().get("account").getAsInt() == account) return member;
        }
        return null;
    }

    /** A group as the app reads it: without its members, with their number. */
    private static JsonObject shown(JsonObject group) {
        JsonObject copy = group.deepCopy();
        copy.remove("members");
        copy.addProperty("peoplecounts", group.getAsJsonArray("members").size());
        return copy;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static JsonObject message(int type, int sender, int receiver, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.addProperty("sender", sender);
        m.addProperty("receiver", receiver);
        m.addProperty("content", content);
        m.addProperty("sendTime", now());
        m.addProperty("id", System.currentTimeMillis());
        return m;
    }

    /** A message passed on as it came, stamped with the server's time. */
    private static JsonObject relayed(JsonObject m) {
        JsonObject copy = m.deepCopy();
        copy.addProperty("sendTime", now());
        return copy;
    }

    private void sendTo(int user, JsonObject m) {
        PrintWriter out = online.get(user);
        if (out != null) send(out, m);
    }

    private static void send(PrintWriter out, JsonObject m) {
        synchronized (out) {
            out.println(m.toString());
            out.flush();
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("ChatServer on 127.0.0.1:" + args[0] + " serving " + args[1]);
        while (true) {
            try { Thread.sleep(Long.MAX_VALUE); } catch (InterruptedException e) { return; }
        }
    }
}
