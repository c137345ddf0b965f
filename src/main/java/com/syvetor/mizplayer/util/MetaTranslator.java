package com.syvetor.mizplayer.util;

import android.content.Context;

import com.syvetor.mizplayer.R;

/** Display names of the box's media types. */
public class MetaTranslator {

    /** The shown name of a type such as "movie" or "episode"; an unknown type is returned as is. */
    public static String translateMediaType(String type, Context context) {
        // A null type throws a NullPointerException from the string switch. Matching is
        // case-sensitive, so "Movie" is returned unchanged.
        switch (type) {
            case "movie":
                return context.getString(R.string.type_movie);
            case "show":
                return context.getString(R.string.type_show);
            case "episode":
                return context.getString(R.string.type_episode);
            case "artist":
                return context.getString(R.string.type_artist);
            case "track":
                return context.getString(R.string.type_track);
            default:
                return type;
        }
    }
}
