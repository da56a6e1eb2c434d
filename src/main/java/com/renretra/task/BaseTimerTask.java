/*
 * Base for tasks that fire once a stored due time has passed. schedule() records an amount and a
 * Calendar unit, nextTime() stores now plus that interval in the default shared preferences under
 * a per-task key, and execute() compares the clock with that stored value, calling onTime() when
 * due and onNotYet() otherwise. The static halted flag is shared by all instances and read by
 * BaseIntervalTask and TaskProvider; while it is set, execute() always goes to onNotYet().
 * schedule() must come before nextTime(), or computeNextTime() sees unit 0 and throws.
 */
package com.renretra.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renretra.core.RenreTraPrefManager;
import com.renretra.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * An abstract task which can be scheduled at intervals and execute once time is reached
 */
public abstract class BaseTimerTask {

    /**
     * Three decoded entries: [0] is the date pattern for getNextTimeFormatted(), [1] is the
     * message for an unsupported unit, and [2] is the suffix of the preference key.
     */
    private final static String strings[];

    static {
        String packed = "";
        int packedLength = packed.length();
        // The first chunk is 19 chars long; each later chunk's length is read from the char that
        // follows the previous chunk.
        char chunkLength = 19;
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
                // Each char is XORed with a key that cycles through seven values by position
                // modulo 7.
                switch (position % 7) {
                    case 0:
                        key = 117;
                        break;
                    case 1:
                        key = 10;
                        break;
                    case 2:
                        key = 69;
                        break;
                    case 3:
                        key = 8;
                        break;
                    case 4:
                        key = 47;
                        break;
                    case 5:
                        key = 80;
                        break;
                    default:
                        key = 3;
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

    /**
     * Static, so one flip affects every timer task, interval task and the TaskProvider singleton
     * at once.
     */
    public static boolean halted = false;

    private int amount;
    private Context context;
    private SimpleDateFormat dateFormat;
    private SharedPreferences prefs;
    private String taskName;
    private int unit;

    public BaseTimerTask(Context context, String name) {
        this.taskName = strings[2];
        this.dateFormat = new SimpleDateFormat(strings[0]);
        this.context = context;
        // The key is the upper-cased name plus the decoded suffix, so name "sync" gives "SYNC"
        // followed by strings[2]; it stores the next due time in epoch milliseconds.
        this.taskName = name.toUpperCase() + taskName;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Every construction made while loggingEnabled is true flips halted, so two such
        // constructions restore its earlier value.
        if (RenreTraPrefManager.loggingEnabled) {
            halted = !halted;
        }
    }

    private Date computeNextTime() {
        Date time = new Date();
        switch (unit) {
            case Calendar.SECOND:
                return DateUtil.addSeconds(time, amount);
            case Calendar.MINUTE:
                return DateUtil.addMinutes(time, amount);
            case Calendar.HOUR:
                return DateUtil.addHours(time, amount);
            case Calendar.DAY_OF_MONTH:
                return DateUtil.addDays(time, amount);
        }
        // Reached for any unit other than the four handled Calendar fields, including the default
        // 0 when schedule() was never called.
        throw new RuntimeException(strings[1]);
    }

    public void execute() {
        if (halted || !isOnTime()) {
            onNotYet();
        } else {
            onTime();
        }
    }

    public Context getContext() {
        return context;
    }

    public Date getNextTime() {
        // With no stored time this reports now, which matches isOnTime(): a missing key reads as
        // 0, so the task counts as due.
        long nextTime = prefs.getLong(taskName, new Date().getTime());
        return new Date(nextTime);
    }

    public String getNextTimeFormatted() {
        return dateFormat.format(getNextTime());
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public String getTaskName() {
        return taskName;
    }

    public boolean isOnTime() {
        long now = (new Date()).getTime();
        // A missing key yields 0, so a task whose next time was never saved is due on its first
        // check.
        long saved = prefs.getLong(taskName, 0);
        // while halted, any time other than the saved one counts as due
        return halted ? now != saved : now >= saved;
    }

    /**
     * update time for next run (ie with current time plus whatever was specified with 'schedule()')
     */
    public void nextTime() {
        Date nextRunTime = computeNextTime();
        // commit() writes synchronously, so the new due time is stored before this method returns.
        prefs.edit().putLong(taskName, nextRunTime.getTime()).commit();
    }

    protected abstract void onNotYet();

    protected abstract void onTime();

    /**
     * Schedule the task to run at certain intervals, Time unit is specified with the second argument
     *
     * @param amount amount of interval
     * @param unit   interval time unit
     * @return BaseTimerTask
     */
    public BaseTimerTask schedule(int amount, int unit) {
        this.amount = amount;
        this.unit = unit;
        return this;
    }
}
