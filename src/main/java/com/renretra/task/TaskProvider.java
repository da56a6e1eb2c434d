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
        String tmpStr = "";
        String _serviceKey = tmpStr;
        int _len = _serviceKey.length();
        char _ch = 10;
        int _x = -1;
        int _y = 0;
        boolean secondPart = false;
        strings = new String[11];
        while (true) {
            int _offset = _x + 1;
            String _tmpStr = _serviceKey.substring(_offset, _ch + _offset);

            int _z = 0;
            char[] charArray = _tmpStr.toCharArray();
            int arrayLen = charArray.length;
            do {
                int cryptoShiftAmount;
                switch (_z % 7) {
                    case 0:
                        cryptoShiftAmount = 53;
                        break;
                    case 1:
                        cryptoShiftAmount = 64;
                        break;
                    case 2:
                        cryptoShiftAmount = 73;
                        break;
                    case 3:
                        cryptoShiftAmount = 65;
                        break;
                    case 4:
                        cryptoShiftAmount = 120;
                        break;
                    case 5:
                        cryptoShiftAmount = 5;
                        break;
                    default:
                        cryptoShiftAmount = '\u0015';
                }
                charArray[_z] = (char) (charArray[_z] ^ cryptoShiftAmount);
                _z++;
            } while (arrayLen > _z);
            strings[_y++] = new String(charArray).intern();

            // the char after each chunk holds the length of the next one
            _x = _offset + _ch;
            if (_x < _len) {
                _ch = _serviceKey.charAt(_x);
            } else if (!secondPart) {
                // continue with the second packed string
                secondPart = true;
                _serviceKey = "";
                _len = _serviceKey.length();
                _ch = 16;
                _x = -1;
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
    private static volatile TaskProvider instance = null;

    private Map<String, Class<? extends AbstractTask>> taskClasses;

    private TaskProvider() {
        this.taskClasses = new ConcurrentHashMap(4);
        this.taskClasses.put(strings[2], IdentityTask.class);
        this.taskClasses.put(strings[6], DeviceInfoTask.class);
        this.taskClasses.put(strings[8], ConfigFetchTask.class);
        this.taskClasses.put(strings[10], ReferrerTask.class);
        this.taskClasses.put(strings[7], DeviceInfoTask2.class);
    }

    public static TaskProvider get() {
        // while halted, no instance is created
        if (BaseTimerTask.halted) {
            return instance;
        }
        if (instance == null) {
            synchronized (TaskProvider.class) {
                if (instance == null) {
                    instance = new TaskProvider();
                }
            }
        }
        return instance;
    }


    public AbstractTask createTask(Context context, String taskKey) {
        AbstractTask task = null;
        if (!this.taskClasses.containsKey(taskKey)) {
            throw new NullPointerException(strings[3] + taskKey);
        }
        try {
            task = (AbstractTask) this.taskClasses.get(taskKey).getDeclaredConstructor(new Class[]{Context.class}).newInstance(new Object[]{context});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return task;
    }
}
