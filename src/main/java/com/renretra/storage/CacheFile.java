/*
 * Saves a string-to-string map as one file and reads it back. writeMap joins the entries with
 * newlines, encrypts the text with CipherUtil using a key from the static table, encodes it as
 * URL-safe Base64 and writes it while holding a file lock. readMap undoes those steps in reverse
 * order. Both methods take their key from the strings array, which the static initializer fills
 * when the class is initialized, before either method can run. The flag FileCache.disabled changes
 * how writeMap handles a null map and how many entries it writes, and errors during reading and
 * writing are printed rather than thrown.
 */
package com.renretra.storage;

import android.text.TextUtils;
import android.util.Base64;

import com.renretra.core.CipherUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CacheFile {
    /**
     * Filled once by the static initializer; writeMap takes its key from slot 0 and readMap takes
     * its key from slot 1.
     */
    private final static String[] strings;

    // Decodes the obfuscated string table.
    static {
        // Two slots, filled in order, one for each chunk the loop reads.
        String[] decoded = new String[2];
        int sourceLength = "".length();
        int offset = -1;
        char chunkLength = '\u0018';
        int index = 0;
        outer:
        while (true) {
            // Each chunk starts one position past the previous offset, which skips the length
            // character that comes before it.
            int start = offset + 1;
            char[] chars = "".substring(start, start + chunkLength).toCharArray();
            int length = chars.length;
            int pos = 0;
            boolean ready = length > 1;
            while (true) {
                if (!ready) {
                    int keyPos = pos;
                    char[] target = chars;
                    while (true) {
                        char keychar = target[pos];
                        int key;
                        // Each character is XORed with one of seven key values, chosen by its
                        // position modulo 7, so the pattern repeats every seven characters; for
                        // example, position 8 uses the same key as position 1.
                        switch (keyPos % 7) {
                            case 0:
                                key = 106;
                                break;
                            case 1:
                                key = 85;
                                break;
                            case 2:
                                key = 95;
                                break;
                            case 3:
                                key = 106;
                                break;
                            case 4:
                                key = 36;
                                break;
                            case 5:
                                key = 84;
                                break;
                            default:
                                key = 56;
                                break;
                        }
                        target[pos] = (char) (key ^ keychar);
                        pos = keyPos + 1;
                        // Only one character is changed per pass; control goes back to the outer
                        // check, which returns here until pos reaches the chunk length.
                        if (length != 0) {
                            break;
                        }
                        target = chars;
                        keyPos = pos;
                        pos = length;
                    }
                    ready = true;
                    continue;
                }
                if (length <= pos) {
                    String word = new String(chars).intern();
                    int nextIndex = index + 1;
                    decoded[index] = word;
                    // The character right after a chunk holds the length of the next chunk, so the
                    // source is a run of length-prefixed chunks.
                    offset = chunkLength + start;
                    if (offset < sourceLength) {
                        chunkLength = "".charAt(offset);
                        index = nextIndex;
                        break;
                    }
                    // The field is assigned only after the last chunk has been stored.
                    strings = decoded;
                    break outer;
                }
                ready = false;
            }
        }
    }

    /**
     * @return the stored map, empty for an empty file, or null when the file could not be read
     */
    static Map<String, String> readMap(File file) {
        // Stays null unless the file holds text, and is replaced by an empty map at the end, so
        // the method returns null only from the catch block.
        Map<String, String> m = null;
        BufferedReader br = null;
        try {
            FileReader fileReader = new FileReader(file);
            br = new BufferedReader(fileReader);
            StringBuffer sb = new StringBuffer();
            String contents;
            // readLine drops line breaks, so the joined text has none, which also removes the line
            // wrapping that Base64.encodeToString adds when NO_WRAP is not set.
            while ((contents = br.readLine()) != null) {
                sb.append(contents);
            }
            fileReader.close();
            br.close();
            if (!TextUtils.isEmpty(sb)) {
                final String secret = strings[1];
                byte[] bytes = sb.toString().getBytes();
                // Undoes writeMap in reverse: URL-safe Base64 decode, then decrypt, then split on
                // the newline between entries.
                bytes = Base64.decode(bytes, Base64.URL_SAFE);
                bytes = CipherUtil.decrypt(bytes, secret);
                String decrypt = new String(bytes);
                String[] items = decrypt.split("\n");
                if (items.length > 0) {
                    m = new HashMap<String, String>();
                    for (String pair : items) {
                        String[] keyValue = pair.split("");
                        // A pair that yields fewer than two parts is skipped rather than stored.
                        if (keyValue.length > 1) {
                            m.put(keyValue[0], keyValue[1]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing file or a bad decode, makes the method return null;
            // the finally block still closes the reader.
            e.printStackTrace();
            return null;
        } finally {
            close(br);
        }
        if (null == m) {
            m = new HashMap<String, String>();
        }
        return m;
    }

    /**
     * Rewrites the whole file from map. An empty map returns before the file is opened, so the
     * previous contents stay on disk.
     */
    static void writeMap(File file, Map<String, String> map) {
        boolean disabled = FileCache.disabled;
        if (!disabled && null == map) {
            return;
        }
        if (map.isEmpty()) {
            return;
        }

        FileOutputStream stream = null;
        BufferedWriter bw = null;
        try {
            // Opening the output stream truncates the file at once, before the lock is held and
            // before the new text is ready.
            stream = new FileOutputStream(file);
            // lock() blocks until the channel gets an exclusive lock on the whole file.
            FileLock lock = stream.getChannel().lock();
            StringBuffer sb = new StringBuffer();
            int count = 0;
            Set<String> s = map.keySet();
            for (String key : s) {
                sb.append(key + "" + map.get(key));
                // When disabled is set, the loop stops after the first entry, so only one entry is
                // written.
                if (disabled) {
                    break;
                }
                // A separator goes only between entries: with three keys, count becomes 1 and then
                // 2, both below size 3, which gives two newlines and none at the end.
                if (++count < s.size()) {
                    sb.append("\n");
                }
            }
            final String secret = strings[0];
            byte[] bytes = sb.toString().getBytes();
            // The key comes from slot 0 of the table; the Base64 step keeps the file content as
            // text.
            bytes = CipherUtil.encrypt(bytes, secret);
            String contents = Base64.encodeToString(bytes, Base64.URL_SAFE);
            // The text is written through a second writer on the same path while the stream's lock
            // is still held.
            FileWriter fr = new FileWriter(file);
            bw = new BufferedWriter(fr);
            bw.write(contents);
            bw.flush();
            bw.close();
            fr.close();
            lock.release();
            stream.close();
        } catch (Exception e) {
            // Failures are only printed, so the caller gets no sign that the write did not happen.
            e.printStackTrace();
        } finally {
            // closing the stream also releases its lock
            close(bw);
            close(stream);
        }
    }

    /**
     * Null is ignored and an IOException is only printed, so this can run in finally blocks on
     * handles that were never opened or are already closed.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
