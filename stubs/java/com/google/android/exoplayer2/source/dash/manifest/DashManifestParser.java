// Stand-in for ExoPlayer 2.9's dash.manifest.DashManifestParser: reads periods, adaptation sets and representations of an MPD.
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;
import android.util.Xml;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DashManifestParser implements ParsingLoadable.Parser<DashManifest> {
  private static final Pattern DURATION =
      Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?");

  @Override
  public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
    InputStream in = new BufferedInputStream(inputStream);
    in.mark(4096);
    int first;
    do {
      first = in.read();
    } while (first == ' ' || first == '\n' || first == '\r' || first == '\t' || first == 0xEF
        || first == 0xBB || first == 0xBF);
    in.reset();
    if (first != '<') {
      throw new ParserException("Not a DASH manifest: " + uri);
    }
    try {
      XmlPullParser xml = Xml.newPullParser();
      xml.setInput(in, null);
      int event = xml.next();
      while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
        event = xml.next();
      }
      if (event != XmlPullParser.START_TAG || !"MPD".equals(xml.getName())) {
        throw new ParserException("Not a DASH manifest: " + uri);
      }
      long durationMs = parseDuration(xml.getAttributeValue(null, "mediaPresentationDuration"));
      List<Period> periods = new ArrayList<>();
      List<AdaptationSet> sets = null;
      List<Representation> representations = null;
      String setMimeType = null;
      long nextStartMs = 0;
      for (event = xml.next(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
        String name = xml.getName();
        if (event == XmlPullParser.START_TAG && "Period".equals(name)) {
          // Only day, hour, minute and second parts are read, so a value with years or months
          // gives C.TIME_UNSET, whereas the library's xs:duration parsing accepts them.
          long startMs = parseDuration(xml.getAttributeValue(null, "start"));
          startMs = startMs == C.TIME_UNSET ? nextStartMs : startMs;
          long periodMs = parseDuration(xml.getAttributeValue(null, "duration"));
          nextStartMs = periodMs == C.TIME_UNSET ? startMs : startMs + periodMs;
          sets = new ArrayList<>();
          periods.add(new Period(startMs, sets));
        } else if (event == XmlPullParser.START_TAG && "AdaptationSet".equals(name) && sets != null) {
          setMimeType = xml.getAttributeValue(null, "mimeType");
          representations = new ArrayList<>();
          sets.add(new AdaptationSet(representations));
        } else if (event == XmlPullParser.START_TAG && "Representation".equals(name)
            && representations != null) {
          String mimeType = xml.getAttributeValue(null, "mimeType");
          // Only mimeType falls back to the adaptation set, whereas the library also takes codecs,
          // size, language and other attributes from the set when the representation lacks them;
          // segment and base URL elements are not read at all.
          representations.add(new Representation(parseFormat(xml, mimeType != null ? mimeType : setMimeType)));
        }
      }
      return new DashManifest(durationMs, periods);
    } catch (XmlPullParserException e) {
      throw new ParserException("Not a DASH manifest: " + e.getMessage());
    }
  }

  private static Format parseFormat(XmlPullParser xml, String mimeType) {
    String id = xml.getAttributeValue(null, "id");
    String codecs = xml.getAttributeValue(null, "codecs");
    int bitrate = parseInt(xml.getAttributeValue(null, "bandwidth"));
    int height = parseInt(xml.getAttributeValue(null, "height"));
    String containerMimeType = mimeType != null ? mimeType : "";
    if (containerMimeType.startsWith("video/") || height != Format.NO_VALUE) {
      return Format.createVideoContainerFormat(id, null, containerMimeType, null, codecs, bitrate,
          parseInt(xml.getAttributeValue(null, "width")), height, Format.NO_VALUE, null, 0);
    }
    return Format.createAudioContainerFormat(id, null, containerMimeType, null, codecs, bitrate,
        Format.NO_VALUE, Format.NO_VALUE, null, 0, xml.getAttributeValue(null, "lang"));
  }

  private static int parseInt(String value) {
    try {
      return value != null ? Integer.parseInt(value) : Format.NO_VALUE;
    } catch (NumberFormatException e) {
      return Format.NO_VALUE;
    }
  }

  private static long parseDuration(String value) {
    Matcher m = value != null ? DURATION.matcher(value) : null;
    if (m == null || !m.matches()) {
      return C.TIME_UNSET;
    }
    double seconds = (m.group(1) != null ? Long.parseLong(m.group(1)) * 86400 : 0)
        + (m.group(2) != null ? Long.parseLong(m.group(2)) * 3600 : 0)
        + (m.group(3) != null ? Long.parseLong(m.group(3)) * 60 : 0)
        + (m.group(4) != null ? Double.parseDouble(m.group(4)) : 0);
    return (long) (seconds * 1000);
  }
}
