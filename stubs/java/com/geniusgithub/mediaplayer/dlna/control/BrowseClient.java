// Part of the DLNA replacement (stands in for the DLNA library's control point): sends a
// ContentDirectory Browse (SOAP over HTTP) and turns the DIDL-Lite reply into MediaItems.
package com.geniusgithub.mediaplayer.dlna.control;

import com.geniusgithub.mediaplayer.dlna.control.model.MediaItem;

import org.cybergarage.upnp.Device;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

public class BrowseClient {
    private static final String SERVICE = "urn:schemas-upnp-org:service:ContentDirectory:1";

    public static class Result {
        public final List<MediaItem> items;
        /** TotalMatches of the reply, -1 when the server gave none. */
        public final int total;

        Result(List<MediaItem> items, int total) {
            this.items = items;
            this.total = total;
        }
    }

    public static Result browse(Device device, String objectId, int startIndex, int count) throws IOException {
        String controlURL = device.getControlURL("urn:schemas-upnp-org:service:ContentDirectory:");
        if (controlURL == null) throw new IOException("No ContentDirectory service");
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:Browse xmlns:u=\"" + SERVICE + "\"><ObjectID>" + escape(objectId) + "</ObjectID>"
                + "<BrowseFlag>BrowseDirectChildren</BrowseFlag><Filter>*</Filter>"
                + "<StartingIndex>" + startIndex + "</StartingIndex><RequestedCount>" + count + "</RequestedCount>"
                + "<SortCriteria></SortCriteria></u:Browse></s:Body></s:Envelope>").getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(controlURL).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            conn.setRequestProperty("SOAPACTION", "\"" + SERVICE + "#Browse\"");
            conn.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Browse " + objectId + ": HTTP " + conn.getResponseCode());
            }
            Element reply;
            try (InputStream in = conn.getInputStream()) {
                reply = parse(new InputSource(in));
            }
            String total = text(reply, "TotalMatches");
            return new Result(parseDidl(text(reply, "Result")), total.isEmpty() ? -1 : Integer.parseInt(total));
        } finally {
            conn.disconnect();
        }
    }

    private static List<MediaItem> parseDidl(String didl) throws IOException {
        List<MediaItem> items = new ArrayList<>();
        if (didl.isEmpty()) return items;
        NodeList children = parse(new InputSource(new StringReader(didl))).getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) continue;
            Element object = (Element) node;
            MediaItem item = new MediaItem();
            item.setStringid(object.getAttribute("id"));
            item.setTitle(text(object, "title"));
            item.setObjectClass(text(object, "class"));
            item.setRes(text(object, "res"));
            String art = text(object, "albumArtURI");
            if (!art.isEmpty()) item.setAlbumUri(art);
            String date = text(object, "date");
            if (date.length() >= 4) {
                item.setLongDescription(date.substring(0, 4));
                item.setDate(parseDate(date));
            }
            items.add(item);
        }
        return items;
    }

    private static long parseDate(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(date.length() >= 10 ? "yyyy-MM-dd" : "yyyy", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(date.substring(0, Math.min(10, date.length()))).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static Element parse(InputSource source) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(source);
            return doc.getDocumentElement();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String text(Element parent, String localName) {
        NodeList list = parent.getElementsByTagNameNS("*", localName);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
