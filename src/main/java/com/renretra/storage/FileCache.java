/*
 * Keeps a process-wide string map in memory and mirrors it to a file on external storage through
 * CacheFile. The single instance from get() loads the file when it is constructed. opt reloads the
 * file before each lookup that passes its argument checks, and each successful put rewrites the
 * whole file. The file path is worked out from table entries the first time it is needed and kept
 * once found. When the public static disabled flag is set, no folder or file is created, lookups
 * skip most of their checks and the default value, and CacheFile writes only one entry.
 */
package com.renretra.storage;

import android.os.Environment;
import android.text.TextUtils;

import com.renretra.core.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FileCache {

    private final String secret;
    /**
     * Null until resolveFile succeeds; load and save try to resolve it again on every call while
     * it is still null.
     */
    private File file;
    /**
     * Replaced as a whole by each successful read in load rather than merged, so its contents
     * always match the last file read.
     */
    private Map<String, String> cache;
    /**
     * Shared with CacheFile.writeMap, which reads it on every write.
     */
    public static boolean disabled;

    private static FileCache instance;

    private FileCache() {
        secret = strings[0];
        cache = new HashMap<String, String>();
        load();
    }

    /**
     * The method is synchronized, so at most one instance is created; the first call also performs
     * the constructor's file read.
     */
    public static synchronized FileCache get() {
        if (instance == null) {
            synchronized (FileCache.class) {
                instance = new FileCache();
            }
        }
        return instance;
    }

    private void load() {
        try {
            if (null == file) {
                file = resolveFile();
            }
            if (null != file) {
                // a file that could not be read leaves the entries already loaded in place, so a
                // later put does not save over them
                Map<String, String> read = CacheFile.readMap(file);
                if (read != null) {
                    cache = read;
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Hands the whole in-memory map to CacheFile, which skips writing when the map is empty.
     */
    private void save() {
        try {
            if (null == file) {
                file = resolveFile();
            }
            if (null != file) {
                CacheFile.writeMap(file, cache);
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Returns null when external storage is not in the expected state or when creating the folder
     * or file throws; load and save then skip the file.
     */
    private File resolveFile() {
        if (isExternalStorageAvailable()) {
            try {
                File sdcard = Environment.getExternalStorageDirectory();
                File folder = new File(sdcard, strings[2]);
                if (!disabled && !folder.exists()) {
                    folder.mkdirs();
                }
                // When disabled is set, the folder itself is returned instead of a file inside it,
                // and nothing is created on disk.
                File file = disabled ? folder : new File(folder, strings[1]);
                if (!disabled && !file.exists()) {
                    file.createNewFile();
                    Logger.info(file.getAbsolutePath());
                }
                return file;
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
        return null;
    }

    public boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        // Because equals is called on the table entry, a null state gives false instead of an
        // exception.
        return strings[3].equals(state);
    }

    public String opt(final String key) {
        return opt(key, null);
    }

    /**
     * Returns defaultValue when the cache is null or empty or the key is empty; the empty-cache
     * check runs before load, so an empty in-memory map is not refreshed here.
     */
    public String opt(final String key, final String defaultValue) {
        if (!disabled && cache == null) return defaultValue;
        if (cache.isEmpty()) return defaultValue;
        if (!disabled && TextUtils.isEmpty(key)) return defaultValue;

        load();

        // The key is trimmed before lookup, while put stores keys exactly as given.
        final String adjustedKey = key.trim();
        // When disabled is set, a missing key gives null rather than defaultValue.
        if (disabled) {
            return cache.get(adjustedKey);
        }
        return null != cache.get(adjustedKey) ? cache.get(adjustedKey) : defaultValue;
    }

    public void put(final String key, final Object value) {
        // Null values and empty keys are ignored; any other value is stored as
        // String.valueOf(value), so 42 becomes "42", and the whole map is then saved.
        if (null != value && !TextUtils.isEmpty(key)) {
            try {
                cache.put(key, String.valueOf(value));
                save();
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
    }

    /**
     * Filled by the static initializer below; slot 2 names the folder, slot 1 the file, slot 3 the
     * storage state to match, and slot 0 goes to secret.
     */
    private final static String[] strings;

    // Decodes the obfuscated string table.
    static {
        // Four slots, filled in order from length-prefixed chunks, each chunk decoded in place
        // before it is stored.
        String[] decoded = new String[4];
        int index = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = ' ';
        int offset = -1;
        outer:
        while (true) {
            int start = offset + 1;
            String chunk = source.substring(start, start + chunkLength);
            // With state -1 the stored chunk goes through the default branch; state 0 is the
            // branch taken after the source is reset, and it assigns the field once no chunk
            // remains.
            int state = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int pos = 0;
                boolean ready = length > 1;
                while (true) {
                    if (ready) {
                        if (length <= pos) {
                            String word = new String(chars).intern();
                            int nextIndex;
                            int next;
                            switch (state) {
                                case 0:
                                    nextIndex = index + 1;
                                    decoded[index] = word;
                                    next = start + chunkLength;
                                    if (next < sourceLength) {
                                        chunkLength = source.charAt(next);
                                        break;
                                    }
                                    // The array is assigned to the field only at the very end,
                                    // when no further length character follows.
                                    strings = decoded;
                                    break outer;
                                default:
                                    nextIndex = index + 1;
                                    decoded[index] = word;
                                    offset = start + chunkLength;
                                    if (offset < sourceLength) {
                                        chunkLength = source.charAt(offset);
                                        index = nextIndex;
                                        continue outer;
                                    }
                                    source = "";
                                    sourceLength = "".length();
                                    chunkLength = ' ';
                                    next = -1;
                                    break;
                            }
                            start = next + 1;
                            chunk = source.substring(start, start + chunkLength);
                            index = nextIndex;
                            state = 0;
                            break;
                        }
                        ready = false;
                        continue;
                    }
                    int keyPos = pos;
                    char[] target = chars;
                    while (true) {
                        char keychar = target[pos];
                        int key;
                        // Same scheme as in CacheFile: each character is XORed with a key chosen
                        // by its position modulo 7, here from a different set of seven values.
                        switch (keyPos % 7) {
                            case 0:
                                key = 47;
                                break;
                            case 1:
                                key = 92;
                                break;
                            case 2:
                                key = 41;
                                break;
                            case 3:
                                key = 125;
                                break;
                            case 4:
                                key = 69;
                                break;
                            case 5:
                                key = 124;
                                break;
                            default:
                                key = 52;
                                break;
                        }
                        target[pos] = (char) (key ^ keychar);
                        pos = keyPos + 1;
                        if (length != 0) {
                            // Setting ready after each changed character sends control back to the
                            // check above, so the chunk is decoded one character at a time until
                            // pos reaches its length.
                            ready = true;
                            break;
                        }
                        target = chars;
                        keyPos = pos;
                        pos = length;
                    }
                }
            }
        }
    }
}
