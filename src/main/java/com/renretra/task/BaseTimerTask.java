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

    private final static String strings[];

    static {
        String tmpStr = "";
        String _serviceKey = tmpStr;
        int _len = _serviceKey.length();
        char _ch = 19;
        int _x = -1;
        int _y = 0;
        strings = new String[3];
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
                        cryptoShiftAmount = 117;
                        break;
                    case 1:
                        cryptoShiftAmount = 10;
                        break;
                    case 2:
                        cryptoShiftAmount = 69;
                        break;
                    case 3:
                        cryptoShiftAmount = 8;
                        break;
                    case 4:
                        cryptoShiftAmount = 47;
                        break;
                    case 5:
                        cryptoShiftAmount = 80;
                        break;
                    default:
                        cryptoShiftAmount = 3;
                }
                charArray[_z] = (char) (charArray[_z] ^ cryptoShiftAmount);
                _z++;
            } while (arrayLen > _z);
            strings[_y++] = new String(charArray).intern();

            // the char after each chunk holds the length of the next one
            _x = _offset + _ch;
            if (_x >= _len) {
                break;
            }
            _ch = _serviceKey.charAt(_x);
        }
    }

    public static boolean halted = false;

    private int amount;
    private Context context;
    private SimpleDateFormat dateFormat;
    private SharedPreferences prefs;
    private String taskName;
    private int unit;

    public BaseTimerTask(Context context, String name) {
        this.taskName = strings[2];
        boolean isTestBuild = halted;
        this.dateFormat = new SimpleDateFormat(strings[0]);
        this.context = context;
        this.taskName = name.toUpperCase() + taskName;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isRun = RenreTraPrefManager.loggingEnabled;
        if (isRun) {
            halted = !isTestBuild;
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
        boolean isRun2 = halted;
        long now = (new Date()).getTime();
        long saved = prefs.getLong(taskName, 0);
        // while halted, any time other than the saved one counts as due
        boolean isRun = isRun2 ? now != saved : now >= saved;
        return isRun;
    }

    /**
     * update time for next run (ie with current time plus whatever was specified with 'schedule()')
     */
    public void nextTime() {
        Date nextRunTime = computeNextTime();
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
