/*
 * Stores each value as Gson JSON in its own file under one folder. Every method is synchronized on
 * the manager, so one instance never interleaves reads and writes.
 */
package com.syvetor.mizplayer.component;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;

/** Objects kept as Gson JSON files in a cache folder, one file per key. */
public class ObjectCacheManager {
    private final File dir;
    private final Gson gson = new Gson();

    public ObjectCacheManager(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    private File file(String key) {
        // The name is the key's hash in hex plus the key with each character other than letters,
        // digits, '_' and '-' turned into '_'; the hash keeps "a/b" and "a.b", which both become
        // "a_b", in separate files.
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9_-]", "_"));
    }

    public synchronized void put(String key, Object value) {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file(key)), "UTF-8")) {
            gson.toJson(value, out);
        } catch (IOException e) {
            // A failed write deletes the partial file, so get returns null rather than truncated
            // JSON.
            file(key).delete();
        }
    }

    public synchronized boolean exists(String key) {
        return file(key).isFile();
    }

    /** The object kept under key, read back as type, or null when there is none. */
    public synchronized Object get(String key, Type type) {
        try (Reader in = new InputStreamReader(new FileInputStream(file(key)), "UTF-8")) {
            return gson.fromJson(in, type);
        } catch (IOException | RuntimeException e) {
            // A missing file, a read error or bad JSON all yield null.
            return null;
        }
    }

    public synchronized void unset(String key) {
        file(key).delete();
    }

    public synchronized void clear() throws IOException {
        File[] files = dir.listFiles();
        // A null listing means the folder is missing or unreadable.
        if (files == null) {
            throw new IOException("Cannot list " + dir);
        }
        for (File f : files) {
            // Stops at the first file that cannot be deleted, leaving the rest in place.
            if (!f.delete()) {
                throw new IOException("Cannot delete " + f);
            }
        }
    }
}
