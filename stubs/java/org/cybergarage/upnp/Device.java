// Stand-in for CyberLink UPnP's Device (part of the DLNA replacement): parses a UPnP device
// description and answers the members the app and BrowseClient call.
package org.cybergarage.upnp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class Device {
    private final String friendlyName, udn, urlBase, presentationURL;
    private final Map<String, String> controlURLs = new LinkedHashMap<>();
    private String location;

    public Device(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(in);
            Element root = doc.getDocumentElement();
            Element device = (Element) root.getElementsByTagNameNS("*", "device").item(0);
            if (device == null) throw new IOException("no device element");
            urlBase = text(root, "URLBase");
            friendlyName = text(device, "friendlyName");
            udn = text(device, "UDN");
            presentationURL = text(device, "presentationURL");
            NodeList services = device.getElementsByTagNameNS("*", "service");
            for (int i = 0; i < services.getLength(); i++) {
                Element service = (Element) services.item(i);
                controlURLs.put(text(service, "serviceType"), text(service, "controlURL"));
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        } finally {
            in.close();
        }
    }

    private static String text(Element parent, String name) {
        NodeList list = parent.getElementsByTagNameNS("*", name);
        return list.getLength() == 0 ? "" : list.item(0).getTextContent().trim();
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getUDN() {
        return udn;
    }

    public String getUUID() {
        return udn.startsWith("uuid:") ? udn.substring(5) : udn;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getURLBase() {
        return urlBase;
    }

    public String getPresentationURL() {
        return presentationURL;
    }

    public String getHost() {
        try {
            return new URL(location).getHost();
        } catch (Exception e) {
            return "";
        }
    }

    public int getHTTPPort() {
        try {
            return new URL(location).getPort();
        } catch (Exception e) {
            return -1;
        }
    }

    public int getSSDPPort() {
        // Always 1900, the standard SSDP multicast port, whatever the description says; in
        // CyberLink the value comes from the device's stored data, which starts at 1900 but can be
        // changed through setSSDPPort.
        return 1900;
    }

    /** Resolves against the location first, as the app resets it to the address it fetched from. */
    public String getAbsoluteURL(String url) {
        String base = location != null ? location : urlBase;
        try {
            return new URL(new URL(base), url).toString();
        } catch (Exception e) {
            return url;
        }
    }

    /** Absolute control URL of the first service whose type starts with typePrefix, or null. */
    public String getControlURL(String typePrefix) {
        for (Map.Entry<String, String> entry : controlURLs.entrySet()) {
            if (entry.getKey().startsWith(typePrefix)) return getAbsoluteURL(entry.getValue());
        }
        return null;
    }
}
