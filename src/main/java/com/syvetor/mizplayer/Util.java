/*
 * Stateless helpers: version-string comparison, Java serialization to and from byte arrays, small
 * string formatting, URL building for the media box on port 3030, an MD5 digest, and two Gson
 * deserializers. buildTranscodedURL takes its host from SyvetorApplication (the current device, or
 * the saved or gateway address), so it needs the application to exist; buildURL is handed its
 * host. The deserializers turn unevenly shaped library replies into typed lists. Every top-level
 * entry becomes a MediaContainer, and a part's streams become a list whether they arrive as one
 * object or as an array.
 */
package com.syvetor.mizplayer;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.syvetor.mizplayer.api.plex.MediaContainer;
import com.syvetor.mizplayer.api.plex.Metadata;
import com.syvetor.mizplayer.api.plex.Stream;
import com.syvetor.mizplayer.component.ConnectionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Util {

    /** -1, 0 or 1 as version a is older than, equal to or newer than b, compared number by number. */
    public static int versionCompare(String a, String b) {
        // Splits on literal dots, and a missing part counts as 0, so "1.2" equals "1.2.0".
        // Example: "1.10" against "1.9" compares 10 with 9 and returns 1, where a string
        // comparison would order them the other way.
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parseVersionPart(pa[i]) : 0;
            int vb = i < pb.length ? parseVersionPart(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseVersionPart(String part) {
        // Keeps only the leading digits: "3beta2" gives 3, and "rc1" leaves "", which gives 0.
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static byte[] serializeObject(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the buffered bytes, so it has to come before toByteArray or the array
        // would be incomplete.
        out.close();
        return bytes.toByteArray();
    }

    public static Object deserializeObject(byte[] data) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        // The finally block closes the stream even when readObject throws. The caller casts the
        // result.
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public static String formatMediaName(String title, String year) {
        // Example: "Heat" and "1995" give "Heat (1995)". A null or empty year returns the title
        // alone.
        return year != null && !year.isEmpty() ? title + " (" + year + ")" : title;
    }

    /** The box's resized copy of a poster path, as an absolute URL. */
    public static String buildTranscodedURL(String thumbPath) {
        if (thumbPath == null) {
            return null;
        }
        // A discovered device takes priority; otherwise the saved or Wi-Fi gateway address is
        // used.
        String host = SyvetorApplication.CURRENT_DEVICE != null ? SyvetorApplication.CURRENT_DEVICE.getHost()
                : SyvetorApplication.getDefaultServerAddress(SyvetorApplication.getInstance());
        // The poster path is percent-encoded so that its slashes and "?" stay inside the url
        // parameter. The requested size is always 320 by 480.
        return "http://" + host + ":3030/photo/:/transcode?width=320&height=480&url=" + Uri.encode(thumbPath);
    }

    /** Drops the ", " a joined list ends with. */
    public static String removeLastStringDelimiter(String list) {
        // Removes only one trailing ", ": "a, b, " gives "a, b", and a string without it comes
        // back unchanged.
        return list.endsWith(", ") ? list.substring(0, list.length() - 2) : list;
    }

    /** The same list request with only its paging parameters, for a box that refused the filters. */
    public static String optimizeURLVersion(String url) {
        Uri uri = Uri.parse(url);
        // The query is cleared and only parameters whose names start with X-Plex-Container- are
        // added back. Each such name appears once, with its first value. Example:
        // "?type=1&X-Plex-Container-Start=0" becomes "?X-Plex-Container-Start=0".
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (name.startsWith("X-Plex-Container-")) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }
        return builder.build().toString();
    }

    public static String getIPAddress(boolean useIPv4) {
        return ConnectionManager.getIPAddress(useIPv4);
    }

    public static byte[] md5(String text) {
        try {
            // Java guarantees both MD5 and UTF-8, so the checked exceptions are rethrown
            // unchecked. The digest is always 16 bytes.
            return MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** kind 0: a media part path signed with the access token; kind 1: a subtitle stream saved under fileName. */
    public static String buildURL(String path, String host, String tokenOrFileName, int kind) {
        String base = "http://" + host + ":3030" + path;
        return kind == 0 ? base + "?access=" + Uri.encode(tokenOrFileName) : base + "/" + tokenOrFileName;
    }

    public static class MediaContainerList {
        private final List<MediaContainer<Metadata>> mediaContainers;

        MediaContainerList(List<MediaContainer<Metadata>> mediaContainers) {
            this.mediaContainers = mediaContainers;
        }

        public List<MediaContainer<Metadata>> getMediaContainers() {
            return mediaContainers;
        }
    }

    /** Reads every top-level entry of a reply (e.g. "MediaContainer") as one container. */
    public static class MediaContainerListDeserializer implements JsonDeserializer<MediaContainerList> {
        @Override
        public MediaContainerList deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            List<MediaContainer<Metadata>> containers = new ArrayList<>();
            // The TypeToken keeps the Metadata type argument, which a plain MediaContainer.class
            // would lose to erasure.
            java.lang.reflect.Type containerType = new TypeToken<MediaContainer<Metadata>>() {}.getType();
            // getAsJsonObject throws if the reply is not a JSON object. Entry names are ignored,
            // and containers follow the object's entry order.
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                containers.add(context.<MediaContainer<Metadata>>deserialize(entry.getValue(), containerType));
            }
            return new MediaContainerList(containers);
        }
    }

    public static class StreamList implements Serializable {
        private final List<Stream> streamList;

        StreamList(List<Stream> streamList) {
            this.streamList = streamList;
        }

        public List<Stream> getStreamList() {
            return streamList;
        }
    }

    /** A part's "Stream" is an array, or a single object when the part has one stream. */
    public static class StreamListDeserializer implements JsonDeserializer<StreamList> {
        @Override
        public StreamList deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            List<Stream> streams = new ArrayList<>();
            // Null or a primitive matches neither branch and yields an empty list, not an error.
            if (json.isJsonArray()) {
                for (JsonElement element : json.getAsJsonArray()) {
                    streams.add(context.<Stream>deserialize(element, Stream.class));
                }
            } else if (json.isJsonObject()) {
                streams.add(context.<Stream>deserialize(json, Stream.class));
            }
            return new StreamList(streams);
        }
    }
}
