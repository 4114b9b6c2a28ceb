/*
 * A stand-in for the catalog server, for tries and tests. It answers the protocol described in
 * PROTOCOL.md from the data in stubs/catalog.txt and serves the placeholder pictures
 * stubs/file-N.png. Run it from the project root: java stubs/CatalogServer.java [port]
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogServer {
    private static final Charset CP1251 = Charset.forName("windows-1251");
    private static final int PAGE_SIZE = 5;
    private static final Path DIR = Paths.get("stubs");
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)=(\"([^\"]*)\"|[^ >]*)");
    private static final Pattern ENTITY = Pattern.compile("&(#\\d{1,5}|amp|lt|gt|quot|apos);");

    /** A region, district, settlement, category, subcategory, speciality, section or subsection. */
    private static class Node {
        int id;
        int parent;
        String name;
    }

    /** A firm, a vacancy or an ad; group is its subcategory, speciality or (sub)section. */
    private static class Entry {
        int id;
        int group;
        int town;
        int picture;
        int map;
        String title;
        String head = "";   // an ad's address, phone and price lines, each ending with "\n"
        String text;
    }

    private final ServerSocket serverSocket;
    private final Map<String, List<Node>> nodes = new HashMap<>();
    private final List<Entry> firms = new ArrayList<>();
    private final List<Entry> vacancies = new ArrayList<>();
    private final List<Entry> ads = new ArrayList<>();   // newest first
    private String news = "";
    private final List<String> received = new ArrayList<>();
    private final Set<Socket> clients = new HashSet<>();
    private int connections;

    public CatalogServer(int port) throws IOException {
        load(DIR.resolve("catalog.txt"));
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void start() {
        daemon(this::acceptLoop);
    }

    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void dropConnections() {
        List<Socket> open;
        synchronized (clients) {
            open = new ArrayList<>(clients);
            clients.clear();
        }
        for (Socket s : open) {
            close(s);
        }
    }

    public synchronized int connectionCount() {
        return connections;
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        dropConnections();
    }

    public static void main(String[] args) throws Exception {
        CatalogServer server = new CatalogServer(args.length > 0 ? Integer.parseInt(args[0]) : 5550);
        server.start();
        System.out.println("CatalogServer listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    // ---- data -------------------------------------------------------------------------------

    private void load(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int n = 0; n < lines.size(); n++) {
            String line = lines.get(n).replace("\uFEFF", "");
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.replace("\\n", "\n").split("\\|", -1);
            try {
                loadRecord(f);
            } catch (RuntimeException e) {
                throw new IOException(file + " line " + (n + 1) + ": " + e, e);
            }
        }
    }

    private void loadRecord(String[] f) {
        String kind = f[0];
        int fields = f.length;
        if (kind.equals("news") && fields == 2) {
            news = f[1];
        } else if (kind.matches("region|cat|prof|sec") && fields == 3
                || kind.matches("district|settlement|subcat|subsec") && fields == 4) {
            Node node = new Node();
            node.id = Integer.parseInt(f[1]);
            node.parent = fields == 4 ? Integer.parseInt(f[2]) : 0;
            node.name = f[fields - 1];
            nodes.computeIfAbsent(kind, k -> new ArrayList<>()).add(node);
        } else if (kind.equals("firm") && fields == 8) {
            Entry e = entry(f[1], f[2], f[3], f[6], f[7]);
            e.picture = Integer.parseInt(f[4]);
            e.map = Integer.parseInt(f[5]);
            firms.add(e);
        } else if (kind.equals("vac") && fields == 6) {
            vacancies.add(entry(f[1], f[2], f[3], f[4], f[5]));
        } else if (kind.equals("ann") && fields == 9) {
            Entry e = entry(f[1], f[2], f[3], f[4], f[8]);
            e.head = line("Адрес: ", f[5]) + line("Телефон: ", f[6]) + line("Цена: ", f[7]);
            ads.add(0, e);
        } else {
            throw new IllegalArgumentException("unknown record or wrong field count");
        }
    }

    private static Entry entry(String id, String group, String town, String title, String text) {
        Entry e = new Entry();
        e.id = Integer.parseInt(id);
        e.group = Integer.parseInt(group);
        e.town = Integer.parseInt(town);
        e.title = title;
        e.text = text;
        return e;
    }

    private static String line(String prefix, String value) {
        return value.isEmpty() ? "" : prefix + value + "\n";
    }

    private List<Node> nodes(String kind) {
        List<Node> list = nodes.get(kind);
        return list != null ? list : new ArrayList<Node>();
    }

    private Node node(String kind, int id) {
        for (Node n : nodes(kind)) {
            if (n.id == id) {
                return n;
            }
        }
        return null;
    }

    private static Entry find(List<Entry> list, int id) {
        for (Entry e : list) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    private static boolean holds(String text, String part) {
        return text.toLowerCase().contains(part.toLowerCase());
    }

    // ---- connections ------------------------------------------------------------------------

    private static void daemon(Runnable task) {
        Thread t = new Thread(task);
        t.setDaemon(true);
        t.start();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                synchronized (this) {
                    connections++;
                }
                synchronized (clients) {
                    clients.add(socket);
                }
                daemon(() -> serve(socket));
            } catch (IOException e) {
                // the server socket was closed by stop()
            }
        }
    }

    /** Reads requests from one connection and answers each; ends when the client goes away. */
    private void serve(Socket socket) {
        int town = 0;   // the town that this connection last named in an id_city attribute
        StringBuilder pending = new StringBuilder();
        byte[] buf = new byte[4096];
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            int n;
            while ((n = in.read(buf)) != -1) {
                pending.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
                String request;
                while ((request = nextRequest(pending)) != null) {
                    synchronized (received) {
                        received.add(request);
                    }
                    String tag = tagName(request);
                    Map<String, String> a = attributes(request);
                    if (tag.equals("file")) {
                        sendFile(a.get("id"), out);
                        return;
                    }
                    if (a.containsKey("id_city")) {
                        town = num(a.get("id_city"));
                    }
                    String reply;
                    synchronized (this) {
                        reply = answer(tag, a, town);
                    }
                    if (reply != null) {
                        out.write(reply.getBytes(CP1251));
                        out.write(1);
                        out.flush();
                    }
                }
            }
        } catch (IOException e) {
            // the client left, or dropConnections() closed the socket
        } finally {
            synchronized (clients) {
                clients.remove(socket);
            }
            close(socket);
        }
    }

    /** Cuts the first complete request off the buffer, or returns null while it is incomplete. */
    private static String nextRequest(StringBuilder pending) {
        int start = pending.indexOf("<");
        pending.delete(0, start < 0 ? pending.length() : start);
        int open = pending.indexOf(">");
        if (open < 0) {
            return null;
        }
        String name = tagName(pending.toString());
        int a = pending.indexOf("</" + name + ">", open);
        int b = pending.indexOf("< /" + name + ">", open);
        int end = a >= 0 && (b < 0 || a < b) ? a + name.length() + 3 : b >= 0 ? b + name.length() + 4 : -1;
        if (end < 0) {
            return null;
        }
        String request = pending.substring(0, end);
        pending.delete(0, end);
        return request;
    }

    private static String tagName(String request) {
        return request.substring(1, request.indexOf('>')).trim().split(" ")[0];
    }

    /** The attributes of the opening tag, their values decoded. */
    private static Map<String, String> attributes(String request) {
        Map<String, String> attrs = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(request.substring(0, request.indexOf('>')));
        while (m.find()) {
            attrs.put(m.group(1), decode(m.group(3) != null ? m.group(3) : m.group(2)));
        }
        return attrs;
    }

    /** Decodes &#N; and the five named entities. */
    private static String decode(String s) {
        StringBuffer sb = new StringBuffer();
        Matcher m = ENTITY.matcher(s);
        while (m.find()) {
            String e = m.group(1);
            String c = e.startsWith("#") ? String.valueOf((char) Integer.parseInt(e.substring(1)))
                    : e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">"
                    : e.equals("quot") ? "\"" : "'";
            m.appendReplacement(sb, Matcher.quoteReplacement(c));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** A file reply: four bytes big-endian length, then the PNG (length 0 for no such file). */
    private static void sendFile(String id, OutputStream out) throws IOException {
        Path png = DIR.resolve("file-" + num(id) + ".png");
        byte[] data = id != null && Files.isRegularFile(png) ? Files.readAllBytes(png) : new byte[0];
        int len = data.length;
        out.write(new byte[] {(byte) (len >>> 24), (byte) (len >>> 16), (byte) (len >>> 8), (byte) len});
        out.write(data);
        out.flush();
    }

    // ---- replies ----------------------------------------------------------------------------

    /** The reply to one main-connection request, or null when it gets none. */
    private String answer(String tag, Map<String, String> a, int connectionTown) {
        int id = num(a.get("id"));
        int city = num(a.get("id_city"));
        int page = Math.max(1, num(a.get("page")));
        String query = text(a, "text");
        StringBuilder items = new StringBuilder();
        List<Entry> found = new ArrayList<>();
        switch (tag) {
            case "news":
                return list(tag, item(0, "Новости", news));
            case "region":
            case "prof":
            case "sec":
                return nodeList(tag, -1);
            case "district":
            case "settlement":
            case "subsec":
                return nodeList(tag, id);
            case "cat":
            case "subcat":
                // only the (sub)categories that have at least one firm in the town
                for (Node n : nodes(tag)) {
                    for (Entry f : firms) {
                        Node sub = node("subcat", f.group);
                        boolean match = tag.equals("cat") ? sub != null && sub.parent == n.id
                                : n.parent == id && f.group == n.id;
                        if (match && f.town == city) {
                            items.append(item(n.id, n.name, ""));
                            break;
                        }
                    }
                }
                return list(tag, items.toString());
            case "firms":
            case "vac":
                for (Entry e : tag.equals("firms") ? firms : vacancies) {
                    if (e.group == id && e.town == city) {
                        found.add(e);
                    }
                }
                return paged(tag, found, page, false);
            case "nameSrch":
            case "vacSrch":
                for (Entry e : tag.equals("nameSrch") ? firms : vacancies) {
                    if (e.town == city && (holds(e.title, query) || tag.equals("vacSrch") && holds(e.text, query))) {
                        found.add(e);
                    }
                }
                return paged(tag, found, page, false);
            case "firm_info": {
                Entry f = find(firms, id);
                if (f != null) {
                    items.append(item(f.picture, f.title, f.text)).append(f.map != 0 ? item(f.map, "Карта", "") : "");
                }
                return list(tag, items.toString());
            }
            case "vac_info":
            case "ann_info": {
                Entry e = find(tag.equals("vac_info") ? vacancies : ads, id);
                return list(tag, e == null ? "" : item(0, e.title, e.head + e.text));
            }
            case "ann": {
                // sec_id: a subsection, or a section meaning all its subsections; district=1: the whole district
                Set<Integer> towns = new HashSet<>();
                towns.add(city);
                Node place = node("settlement", city);
                for (Node s : nodes("settlement")) {
                    if (num(a.get("district")) == 1 && place != null && s.parent == place.parent) {
                        towns.add(s.id);
                    }
                }
                int sec = num(a.get("sec_id"));
                String filter = text(a, "filter");
                for (Entry e : ads) {
                    Node sub = node("subsec", e.group);
                    boolean inSection = !a.containsKey("sec_id") || e.group == sec || sub != null && sub.parent == sec;
                    if (towns.contains(e.town) && inSection && (holds(e.title, filter) || holds(e.text, filter))
                            && (holds(e.title, query) || holds(e.text, query))) {
                        found.add(e);
                    }
                }
                return paged(tag, found, page, true);
            }
            case "ann_add":
                return list(tag, item(0, "Объявление", addAd(a, connectionTown)));
            default:
                return null;   // alive, street and unknown tags get no reply
        }
    }

    /** Files a new ad and says so, or says what is wrong with it. */
    private String addAd(Map<String, String> a, int town) {
        int sec = num(a.get("sec_id"));
        String capt = text(a, "capt").trim();
        String tele = text(a, "tele");
        String text = text(a, "text");
        if (!a.containsKey("sec_id") || node("subsec", sec) == null && node("sec", sec) == null) {
            return "Ошибка: неизвестный раздел";
        } else if (capt.isEmpty()) {
            return "Ошибка: не указан заголовок";
        } else if (tele.replaceFirst("^Телефон:", "").trim().isEmpty()) {
            return "Ошибка: не указан телефон";
        } else if (text.trim().isEmpty()) {
            return "Ошибка: не указан текст";
        } else if (town == 0) {
            return "Ошибка: не выбран город";
        }
        int newId = 1;
        for (Entry e : ads) {
            newId = Math.max(newId, e.id + 1);
        }
        Entry e = entry("" + newId, "" + sec, "" + town, capt, text);
        e.head = line("", text(a, "address")) + line("", tele) + line("", text(a, "price"));
        ads.add(0, e);
        return "Объявление добавлено: " + capt;
    }

    private String nodeList(String kind, int parent) {
        StringBuilder items = new StringBuilder();
        for (Node n : nodes(kind)) {
            if (parent < 0 || n.parent == parent) {
                items.append(item(n.id, n.name, ""));
            }
        }
        return list(kind, items.toString());
    }

    private static String paged(String tag, List<Entry> found, int page, boolean withBody) {
        int pages = (found.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        StringBuilder items = new StringBuilder();
        for (int i = (page - 1) * PAGE_SIZE; i < found.size() && i < page * PAGE_SIZE; i++) {
            Entry e = found.get(i);
            items.append(item(e.id, e.title, withBody ? e.head + e.text : ""));
        }
        return "<" + tag + " pages=\"" + pages + "\">" + items + "</" + tag + ">";
    }

    private static String list(String tag, String items) {
        return "<" + tag + ">" + items + "</" + tag + ">";
    }

    private static String item(int id, String t, String body) {
        return "<i id=\"" + id + "\" t=\"" + escape(t) + "\">" + escape(body) + "</i>";
    }

    /** Escapes the five special characters and drops control characters (a byte 1 ends a reply). */
    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;").replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
    }

    private static String text(Map<String, String> a, String name) {
        String v = a.get(name);
        return v == null ? "" : v;
    }

    private static int num(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
