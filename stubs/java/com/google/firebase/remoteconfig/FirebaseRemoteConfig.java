// Stand-in for Firebase Remote Config: answers the defaults the app sets from res/xml; nothing is fetched.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> values = new ConcurrentHashMap<>();

    /**
     * Works before FirebaseApp.initializeApp, unlike Firebase, which throws IllegalStateException
     * then.
     */
    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** Reads a {@code <defaultsMap><entry><key/><value/></entry>...} file; needs FirebaseApp.initializeApp first. */
    public void setDefaults(int xmlResId) {
        XmlResourceParser parser = FirebaseApp.getInstance().getApplicationContext().getResources().getXml(xmlResId);
        try {
            String key = null;
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev != XmlPullParser.START_TAG) continue;
                if ("key".equals(parser.getName())) key = parser.nextText().trim();
                else if ("value".equals(parser.getName()) && key != null) values.put(key, parser.nextText().trim());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad Remote Config defaults file", e);
        } finally {
            parser.close();
        }
    }

    public String getString(String key) {
        String v = values.get(key);
        return v == null ? "" : v;
    }

    public boolean getBoolean(String key) {
        return getString(key).toLowerCase().matches("1|true|t|yes|y|on");
    }
}
