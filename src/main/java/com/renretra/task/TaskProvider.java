/*
 * Lazily created singleton that maps string keys to task classes and builds tasks by reflection.
 * The constructor registers five AbstractTask implementations under decoded keys, and createTask()
 * looks up the class for a key and calls its constructor that takes a Context. The decoded string
 * table also supplies the public key constants and the error-message prefix. Textual static
 * initialiser order guarantees the table is filled before those constants read it.
 */
package com.renretra.task;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides instances of tasks
 */
public final class TaskProvider {

    private final static String strings[];

    static {
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = 10;
        int end = -1;
        int count = 0;
        // The table is filled from two packed strings in turn; the flag marks when the second one
        // has begun.
        boolean secondPart = false;
        // Eleven entries are filled across both packed strings and are used as map keys, public
        // constants and the error prefix.
        strings = new String[11];
        while (true) {
            int start = end + 1;
            String chunk = packed.substring(start, chunkLength + start);

            int position = 0;
            char[] chars = chunk.toCharArray();
            int length = chars.length;
            do {
                int key;
                switch (position % 7) {
                    case 0:
                        key = 53;
                        break;
                    case 1:
                        key = 64;
                        break;
                    case 2:
                        key = 73;
                        break;
                    case 3:
                        key = 65;
                        break;
                    case 4:
                        key = 120;
                        break;
                    case 5:
                        key = 5;
                        break;
                    default:
                        key = '\u0015';
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            } while (length > position);
            strings[count++] = new String(chars).intern();

            // the char after each chunk holds the length of the next one
            end = start + chunkLength;
            if (end < packedLength) {
                chunkLength = packed.charAt(end);
            } else if (!secondPart) {
                // continue with the second packed string
                secondPart = true;
                packed = "";
                packedLength = packed.length();
                // The second packed string starts with a 16-char chunk; end is reset to -1 so the
                // next start is 0.
                chunkLength = 16;
                end = -1;
            } else {
                break;
            }
        }
    }

    public static final String TASK_KEY_1 = strings[1];
    public static final String TASK_KEY_0 = strings[0];
    public static final String TASK_KEY_4 = strings[4];
    public static final String TASK_KEY_9 = strings[9];
    public static final String TASK_KEY_5 = strings[5];
    /**
     * volatile makes the double-checked locking in get() publish a fully constructed instance to
     * other threads.
     */
    private static volatile TaskProvider instance = null;

    private Map<String, Class<? extends AbstractTask>> taskClasses;

    private TaskProvider() {
        this.taskClasses = new ConcurrentHashMap(4);
        this.taskClasses.put(strings[2], IdentityTask.class);
        this.taskClasses.put(strings[6], DeviceInfoTask.class);
        this.taskClasses.put(strings[8], ConfigFetchTask.class);
        this.taskClasses.put(strings[10], ReferrerTask.class);
        this.taskClasses.put(strings[7], TopicSyncTask.class);
    }

    public static TaskProvider get() {
        // while halted, no instance is created
        if (BaseTimerTask.halted) {
            // This returns whatever instance already exists, which is null if get() was never
            // called before halted was set.
            return instance;
        }
        if (instance == null) {
            synchronized (TaskProvider.class) {
                // Checked again under the lock, because another thread may have created the
                // instance between the first check and acquiring the lock.
                if (instance == null) {
                    instance = new TaskProvider();
                }
            }
        }
        return instance;
    }


    public AbstractTask createTask(Context context, String taskKey) {
        AbstractTask task = null;
        // An unknown key throws a NullPointerException whose message is the prefix strings[3]
        // followed by the key.
        if (!this.taskClasses.containsKey(taskKey)) {
            throw new NullPointerException(strings[3] + taskKey);
        }
        try {
            // Any reflective failure, such as a missing Context constructor or an exception thrown
            // inside it, is caught and printed, so callers then get null.
            task = this.taskClasses.get(taskKey).getDeclaredConstructor(new Class[]{Context.class}).newInstance(new Object[]{context});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }
}
