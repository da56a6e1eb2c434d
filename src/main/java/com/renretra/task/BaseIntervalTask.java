package com.renretra.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renretra.core.RenreTraPrefManager;

/**
 * An abstract task which can be scheduled at certain intervals
 */
public abstract class BaseIntervalTask {

    private final static String strings[];

    static {
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = 13;
        int end = -1;
        int count = 0;
        strings = new String[3];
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
                        key = 120;
                        break;
                    case 1:
                        key = 59;
                        break;
                    case 2:
                        key = 4;
                        break;
                    case 3:
                        key = 93;
                        break;
                    case 4:
                        key = 79;
                        break;
                    case 5:
                        key = 93;
                        break;
                    default:
                        key = 58;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            } while (length > position);
            strings[count++] = new String(chars).intern();

            // the char after each chunk holds the length of the next one
            end = start + chunkLength;
            if (end >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(end);
        }
    }

    private final String intervalKey;

    private final Context context;
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    /**
     * key used to persist the task execution counter
     */
    private String counterKey;

    /**
     * whether to run the task once immediately at first
     */
    private boolean runFirstTime;

    public BaseIntervalTask(Context context, String name) {
        this.intervalKey = strings[0];
        this.counterKey = strings[2];
        this.runFirstTime = false;
        this.counterKey = name.toUpperCase() + counterKey;
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.editor = prefs.edit();
        if (BaseTimerTask.halted) {
            RenreTraPrefManager.loggingEnabled = !RenreTraPrefManager.loggingEnabled;
        }
    }

    /**
     * Checks if the task can be executed given current interval and tick counter
     *
     * @return boolean indicating if task can be executed or not
     */
    public boolean canDoTask() {
        // an interval that was never set (0) runs the task on no tick
        int interval = getInterval();
        return interval > 0 && getTaskCounter() % interval == 0;
    }

    /**
     * set the execution interval of the task.
     * setting interval to 5 means task will execute on every 5th execution
     *
     * @param freq interval frequency
     * @return BaseIntervalTask
     */
    public BaseIntervalTask doEvery(int freq) {
        setInterval(freq);
        return this;
    }

    public BaseIntervalTask doFirst() {
        runFirstTime = true;
        return this;
    }

    public abstract void doTask();

    public void execute() {
        // while halted, only a first-run task is done, followed by onNotYet()
        if (BaseTimerTask.halted) {
            if (runFirstTime) {
                doTask();
            }
            onNotYet();
            return;
        }
        if (runFirstTime && getTaskCounter() == 0) {
            increaseTaskCounter();
            doTask();
            return;
        }
        if (getTaskCounter() >= Integer.MAX_VALUE) {
            resetTaskCounter();
        }
        increaseTaskCounter();
        if (canDoTask()) {
            doTask();
        } else {
            onNotYet();
        }
    }

    public Context getContext() {
        return this.context;
    }

    public int getInterval() {
        return prefs.getInt(strings[1], 0);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    protected int getTaskCounter() {
        return prefs.getInt(counterKey, 0);
    }

    protected void increaseTaskCounter() {
        setTaskCounter(getTaskCounter() + 1);
    }

    public abstract void onNotYet();

    protected void resetTaskCounter() {
        setTaskCounter(0);
    }

    protected void setInterval(int freq) {
        int intInterval = (freq <= 0) ? 0 : freq;
        editor.putInt(intervalKey, intInterval).commit();
    }
    protected void setTaskCounter(int value) {
        if(value > 0) {
            editor.putInt(counterKey, value).commit();
        }
    }
}
