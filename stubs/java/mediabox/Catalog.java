// Stand-in for the media box: its catalog (stubs/data/catalog.json) and the Plex-style JSON, DLNA folders
// and search results built from it.
package mediabox;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Reads the catalog JSON into libraries and an id-keyed item map, then runs its build steps in a
 * fixed order, because the later steps read the links made by the first. It links each item to its
 * parent and children, then adds each library's trailer copies of its top-level items (id
 * film×10+n, so film 7 with two trailers gives 71 and 72). It then keeps the channels array and
 * builds the DLNA folder tree. The copies keep the film's library and have no parent, so they
 * count as top-level items in the listings, search and folders built afterwards. Queries read this
 * shared state: Plex-style metadata containers with sorting, a year filter and paging; a search
 * that also matches the grandparent's title; and DIDL-Lite pages of a node's children. Leaf items
 * get synthetic media parts of a fixed size, with part ids of id×10+version+1.
 */
class Catalog {
    static final int PART_SIZE = 256 * 1024;

    static class Library {
        String key, type, title, language;
        long createdAt, updatedAt;
        int trailers;
    }

    static class Item {
        int id, parent, year, index, viewCount;
        String lib, type, title, summary, date;
        long addedAt, duration;
        double rating;
        List<String> genres, actors, directors;
        transient Item up;
        transient List<Item> children = new ArrayList<>();
    }

    /** A DLNA object: a folder, or an item (then item is set). */
    static class Node {
        final String id, parentId, title;
        final Item item;
        final List<Node> children = new ArrayList<>();

        Node(String id, String parentId, String title, Item item) {
            this.id = id;
            this.parentId = parentId;
            this.title = title;
            this.item = item;
        }
    }

    final List<Library> libraries = new ArrayList<>();
    final Map<Integer, Item> items = new LinkedHashMap<>();
    final JsonArray channels;
    final Map<String, Node> nodes = new LinkedHashMap<>();

    Catalog(Reader in) {
        Gson gson = new Gson();
        JsonObject root = new JsonParser().parse(in).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("libraries")) libraries.add(gson.fromJson(e, Library.class));
        for (JsonElement e : root.getAsJsonArray("items")) {
            Item item = gson.fromJson(e, Item.class);
            item.children = new ArrayList<>();
            items.put(item.id, item);
        }
        for (Item item : new ArrayList<>(items.values())) {
            if (item.parent != 0) {
                item.up = items.get(item.parent);
                item.up.children.add(item);
            }
        }
        for (Library lib : libraries) {
            for (Item film : top(lib.key)) {
                for (int n = 1; n <= lib.trailers; n++) {
                    Item t = gson.fromJson(gson.toJson(film), Item.class);
                    t.id = film.id * 10 + n;
                    t.title = film.title + " Trailer " + n;
                    t.summary = "Trailer " + n + " of " + film.title + ".";
                    t.duration = 120000;
                    t.rating = Math.round(film.rating * 10 - n * 5) / 10.0;
                    t.viewCount = n;
                    t.addedAt = film.addedAt - n * 3600;
                    t.children = new ArrayList<>();
                    items.put(t.id, t);
                }
            }
        }
        channels = root.getAsJsonArray("channels");
        buildTree();
    }

    static Catalog load() throws IOException {
        java.nio.file.Path file = Paths.get(System.getProperty("user.dir"), "stubs", "data", "catalog.json");
        try (Reader in = new InputStreamReader(Files.newInputStream(file), "UTF-8")) {
            return new Catalog(in);
        }
    }

    /** The items at the top of a library (films, shows). */
    List<Item> top(String libKey) {
        List<Item> list = new ArrayList<>();
        for (Item item : items.values()) if (libKey.equals(item.lib) && item.up == null) list.add(item);
        return list;
    }

    Library library(Item item) {
        while (item.up != null) item = item.up;
        for (Library lib : libraries) if (lib.key.equals(item.lib)) return lib;
        return null;
    }

    static List<String> tags(Item item, String kind) {
        for (; item != null; item = item.up) {
            List<String> list = kind.equals("genres") ? item.genres : kind.equals("actors") ? item.actors : item.directors;
            if (list != null) return list;
        }
        return Collections.emptyList();
    }

    static String date(Item item) {
        return item.date != null ? item.date : item.year + "-01-01";
    }

    static String thumb(Item item) {
        return "/library/metadata/" + item.id + "/thumb/" + item.addedAt;
    }

    static boolean leaf(Item item) {
        return "movie".equals(item.type) || "episode".equals(item.type) || "track".equals(item.type);
    }

    // ---- Plex-style JSON (port 3030) ----

    JsonObject meta(Item it) {
        JsonObject m = new JsonObject();
        String base = "/library/metadata/" + it.id;
        m.addProperty("key", it.children.isEmpty() ? base : base + "/children");
        m.addProperty("guid", "com.plexapp.agents.mediabox://" + it.id + "?lang=" + library(it).language);
        m.addProperty("type", it.type);
        m.addProperty("title", it.title);
        if (it.summary != null) m.addProperty("summary", it.summary);
        if (it.year != 0) m.addProperty("year", it.year);
        m.addProperty("rating", it.rating);
        m.addProperty("viewCount", it.viewCount);
        if (it.duration != 0) m.addProperty("duration", it.duration);
        if (it.index != 0) m.addProperty("index", it.index);
        m.addProperty("thumb", thumb(it));
        m.addProperty("art", base + "/art/" + it.addedAt);
        if (it.up != null) {
            m.addProperty("parentKey", "/library/metadata/" + it.up.id);
            if (it.up.index != 0) m.addProperty("parentIndex", it.up.index);
        }
        if (!it.children.isEmpty()) {
            m.addProperty("childCount", it.children.size());
            m.addProperty("leafCount", leaves(it));
        }
        tagList(m, "Genre", tags(it, "genres"));
        tagList(m, "Role", tags(it, "actors"));
        tagList(m, "Director", tags(it, "directors"));
        if (leaf(it)) m.add("Media", media(it));
        return m;
    }

    private static int leaves(Item it) {
        int n = leaf(it) ? 1 : 0;
        for (Item child : it.children) n += leaves(child);
        return n;
    }

    private static void tagList(JsonObject m, String name, List<String> values) {
        JsonArray list = new JsonArray();
        for (String value : values) {
            JsonObject tag = new JsonObject();
            tag.addProperty("tag", value);
            list.add(tag);
        }
        m.add(name, list);
    }

    /** Films come in 1080p and SD, episodes in 720p; each part has two subtitles. A track is one audio part. */
    private static JsonArray media(Item it) {
        boolean track = "track".equals(it.type);
        int[][] versions = "movie".equals(it.type) ? new int[][]{{1080, 4000}, {480, 1500}} : track ? new int[][]{{0, 320}} : new int[][]{{720, 2500}};
        JsonArray list = new JsonArray();
        for (int v = 0; v < versions.length; v++) {
            JsonObject media = new JsonObject();
            if (!track) {
                media.addProperty("videoResolution", versions[v][0] == 480 ? "sd" : String.valueOf(versions[v][0]));
                media.addProperty("height", versions[v][0]);
            }
            media.addProperty("bitrate", versions[v][1]);
            JsonObject part = new JsonObject();
            part.addProperty("key", partPath(it, v));
            part.addProperty("size", PART_SIZE);
            JsonArray streams = new JsonArray();
            if (!track) streams.add(stream(1, null, null, null));
            streams.add(stream(2, null, "English", null));
            if (!track) {
                streams.add(stream(3, "/library/streams/" + (it.id * 10 + 1), "English", "srt"));
                streams.add(stream(3, "/library/streams/" + (it.id * 10 + 2), "Arabic", "srt"));
            }
            part.add("Stream", streams);
            JsonArray parts = new JsonArray();
            parts.add(part);
            media.add("Part", parts);
            list.add(media);
        }
        return list;
    }

    /** The file of a version of a leaf: a track's is audio. */
    static String partPath(Item it, int version) {
        return "/library/parts/" + (it.id * 10 + version + 1) + ("track".equals(it.type) ? "/file.mp3" : "/file.mp4");
    }

    private static JsonObject stream(int type, String key, String language, String format) {
        JsonObject s = new JsonObject();
        s.addProperty("streamType", type);
        if (key != null) s.addProperty("key", key);
        if (language != null) s.addProperty("language", language);
        if (format != null) s.addProperty("format", format);
        return s;
    }

    JsonObject container(List<Item> all, int start, int size) {
        JsonObject mc = new JsonObject();
        JsonArray list = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + size); i++) list.add(meta(all.get(i)));
        mc.addProperty("size", list.size());
        mc.addProperty("identifier", "com.plexapp.plugins.library");
        mc.add("Metadata", list);
        JsonObject reply = new JsonObject();
        reply.add("MediaContainer", mc);
        return reply;
    }

    /** /library/sections/<key>/all with sort=field:dir, year>>=YYYY and paging. */
    JsonObject sectionAll(String key, Map<String, String> q) {
        List<Item> list = top(key);
        if (q.containsKey("year>>")) {
            int from = Integer.parseInt(q.get("year>>"));
            list.removeIf(i -> i.year < from);
        }
        String sort = q.containsKey("sort") ? q.get("sort") : "titleSort";
        list.sort(comparator(sort.split(":")[0]));
        if (sort.endsWith(":desc")) Collections.reverse(list);
        return container(list, intParam(q, "X-Plex-Container-Start", 0), intParam(q, "X-Plex-Container-Size", 50));
    }

    /** /hubs/home/recentlyAdded?type=1: the films of every library, newest first. */
    JsonObject recentlyAdded(Map<String, String> q) {
        List<Item> list = new ArrayList<>();
        for (Item item : items.values()) if ("movie".equals(item.type)) list.add(item);
        list.sort(comparator("addedAt"));
        Collections.reverse(list);
        return container(list, intParam(q, "X-Plex-Container-Start", 0), intParam(q, "X-Plex-Container-Size", 50));
    }

    private static Comparator<Item> comparator(String field) {
        switch (field) {
            case "viewCount": return Comparator.comparingInt(i -> i.viewCount);
            case "rating": return Comparator.comparingDouble(i -> i.rating);
            case "originallyAvailableAt": return Comparator.comparing(Catalog::date);
            case "addedAt": return Comparator.comparingLong(i -> i.addedAt);
            default: return Comparator.comparing(i -> i.title);
        }
    }

    static int intParam(Map<String, String> q, String name, int def) {
        return number(q.get(name), def);
    }

    static int number(String text, int def) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ---- search (gateway /api?cmd=search) ----

    JsonObject search(String query) {
        String q = query == null ? "" : query.trim().toLowerCase();
        JsonObject lists = new JsonObject();
        for (String kind : new String[]{"movie", "show", "episode", "artist", "album", "track"}) lists.add(kind, new JsonArray());
        int count = 0;
        for (Item it : items.values()) {
            String grand = it.up != null && it.up.up != null ? it.up.up.title : "";
            boolean hit = !q.isEmpty() && (it.title.toLowerCase().contains(q) || grand.toLowerCase().contains(q));
            if (!hit || !lists.has(it.type)) continue;
            JsonObject r = new JsonObject();
            r.addProperty("rating_key", String.valueOf(it.id));
            r.addProperty("media_type", it.type);
            r.addProperty("title", it.title);
            r.addProperty("year", String.valueOf(it.year));
            r.addProperty("thumb", thumb(it));
            r.addProperty("section_id", library(it).key);
            r.addProperty("library_name", library(it).title);
            r.addProperty("parent_title", it.up != null ? it.up.title : "");
            r.addProperty("grandparent_title", grand);
            r.add("genres", new Gson().toJsonTree(tags(it, "genres")));
            r.add("actors", new Gson().toJsonTree(tags(it, "actors")));
            r.add("directors", new Gson().toJsonTree(tags(it, "directors")));
            lists.getAsJsonArray(it.type).add(r);
            count++;
        }
        JsonObject data = new JsonObject();
        data.addProperty("results_count", count);
        data.add("results_list", lists);
        return data;
    }

    // ---- DLNA folders (port 3040) ----

    private Node add(Node parent, String id, String title, Item item) {
        Node node = new Node(id, parent == null ? "-1" : parent.id, title, item);
        nodes.put(id, node);
        if (parent != null) parent.children.add(node);
        return node;
    }

    /** Root, then Video and Music, then one folder per library, its categories, their folders and items. */
    private void buildTree() {
        Node root = add(null, "0", "Root", null);
        Node video = add(root, "video", "Video", null);
        Node music = add(root, "music", "Music", null);
        for (Library lib : libraries) {
            Node libNode = add("artist".equals(lib.type) ? music : video, "lib" + lib.key, lib.title, null);
            List<Item> byTitle = top(lib.key);
            byTitle.sort(comparator("title"));
            List<Item> added = top(lib.key);
            added.sort(comparator("addedAt"));
            Collections.reverse(added);
            addItems(add(libNode, libNode.id + "/all", "All", null), byTitle);
            addItems(add(libNode, libNode.id + "/added", "Recently Added", null), added);
            for (String kind : new String[]{"genre", "year", "actor"}) {
                Node category = add(libNode, libNode.id + "/" + kind, "By " + Character.toUpperCase(kind.charAt(0)) + kind.substring(1), null);
                TreeSet<String> values = new TreeSet<>();
                for (Item it : byTitle) values.addAll(values(it, kind));
                for (String value : values) {
                    List<Item> matching = new ArrayList<>();
                    for (Item it : byTitle) if (values(it, kind).contains(value)) matching.add(it);
                    addItems(add(category, category.id + "/" + value, value, null), matching);
                }
            }
        }
    }

    private static List<String> values(Item it, String kind) {
        return kind.equals("year") ? Collections.singletonList(String.valueOf(it.year)) : tags(it, kind + "s");
    }

    private void addItems(Node parent, List<Item> list) {
        for (Item it : list) addItems(add(parent, parent.id + "/" + it.id, it.title, it), it.children);
    }

    /** DIDL-Lite of children [start, start+count) of a node; count 0 means all. */
    String didl(Node node, int start, int count, String host) {
        StringBuilder s = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        int end = count == 0 ? node.children.size() : Math.min(node.children.size(), start + count);
        for (int i = start; i < end; i++) {
            Node n = node.children.get(i);
            Item it = n.item;
            boolean folder = it == null || !leaf(it);
            s.append(folder ? "<container" : "<item").append(" id=\"").append(xml(n.id)).append("\" parentID=\"")
                    .append(xml(n.parentId)).append("\" restricted=\"1\"");
            if (folder) s.append(" childCount=\"").append(n.children.size()).append('"');
            s.append("><dc:title>").append(xml(n.title)).append("</dc:title><upnp:class>")
                    .append(upnpClass(it, folder)).append("</upnp:class>");
            if (it != null) {
                s.append("<dc:date>").append(date(it)).append("</dc:date>");
                s.append("<upnp:albumArtURI>").append(xml(photoURL(host, thumb(it)))).append("</upnp:albumArtURI>");
                if (!folder) {
                    s.append("<res protocolInfo=\"http-get:*:").append("track".equals(it.type) ? "audio/mpeg" : "video/mp4").append(":*\" size=\"").append(PART_SIZE).append("\">")
                            .append("http://").append(host).append(":3030").append(partPath(it, 0)).append("</res>");
                }
            }
            s.append(folder ? "</container>" : "</item>");
        }
        return s.append("</DIDL-Lite>").toString();
    }

    /** The upnp:class the app reads: music artists and albums, audio and video items, plain folders. */
    private static String upnpClass(Item it, boolean folder) {
        if (it == null) return "object.container.storageFolder";
        switch (it.type) {
            case "artist": return "object.container.person.musicArtist";
            case "album": return "object.container.album.musicAlbum";
            case "track": return "object.item.audioItem.musicTrack";
            case "movie": return "object.item.videoItem.movie";
            default: return folder ? "object.container.storageFolder" : "object.item.videoItem";
        }
    }

    static String photoURL(String host, String path) {
        try {
            return "http://" + host + ":3030/photo/:/transcode?width=320&height=480&url=" + URLEncoder.encode(path, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
