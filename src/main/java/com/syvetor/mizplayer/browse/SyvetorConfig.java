/*
 * Static settings shared by the browse screens: a browse count of 21, category name lists, and two
 * six-entry arrays that pair tab titles with XML file names by index.
 */
package com.syvetor.mizplayer.browse;

public class SyvetorConfig {

    public static int BROWSE_COUNT = 21;
    public static String[] KODI_MAIN_CATEGORIES = {"movies","tv shows"};
    public static String[] PLEX_MAIN_CATEGORIES = {"movies","music","clips","series"};
    public static CharSequence[] PLEX_CATEGORIES_TITLES = {"All","Added", "Genre", "Year", "Actor"};
    /**
     * Holds the same entries as the list above, with "Added" moved to the front.
     */
    public static CharSequence[] PLEX_CATEGORIES_ADDED = {"Added","All", "Genre", "Year", "Actor"};
    public static CharSequence[] KODI_CATEGORIES_TITLES = {"Added", "Title", "Genre", "Year", "Actor", "Country"};
    /**
     * Each entry pairs by index with the six titles above, e.g. index 2 is "Genre" and
     * "genres.xml", so both arrays must change together.
     */
    public static String[] KODI_CATEGORIES_VALUES = {"added.xml", "titles.xml", "genres.xml", "years.xml", "actors.xml", "country.xml"};

}
