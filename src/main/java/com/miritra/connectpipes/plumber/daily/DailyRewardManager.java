/*
 * Checks once per call whether the player gets today's coin reward, using a time fetched from a
 * remote server rather than the device clock. checkDailyReward starts RewardTimeTask; its
 * background step stores the server's milliseconds in the shared serverTime field, and
 * onPostExecute on the main thread compares that day of year with values saved in
 * SharedPreferences. A new day clears the daily puzzle progress, and the day gap since the last
 * reward either grants the next streak amount, resets the streak to its start, or grants nothing.
 * grantReward casts the context to MainMenu, so rewards need a MainMenu context.
 */
package com.miritra.connectpipes.plumber.daily;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.miritra.connectpipes.plumber.CoinWallet;
import com.miritra.connectpipes.plumber.MainMenu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONObject;

public class DailyRewardManager {

    private SharedPreferences prefs;
    /**
     * Coins per streak step, indexed by rewardDay: day 0 pays 10 and the fifth and later
     * consecutive days pay 100.
     */
    private static final int[] rewardAmounts = {10, 25, 50, 75, 100};
    /**
     * Streak index from 0 to 4, loaded from preferences and saved again after each grant.
     */
    private int rewardDay = 0;

    /**
     * Server time in milliseconds; 0 means no time was obtained, and onPostExecute then does
     * nothing.
     */
    private long serverTime = 0L;

    private CoinWallet wallet;
    private Context context;
    private RewardTimeTask timeTask;

    public DailyRewardManager(Context context, CoinWallet wallet) {
        prefs = context.getSharedPreferences("com.miritra.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
        rewardDay = prefs.getInt("com.miritra.connectpipes.plumber.REWARD_DAY", 0);
        System.out.println("DATE__ currentDay = " + rewardDay);
        this.wallet = wallet;
        this.context = context;
    }

    public void checkDailyReward() {
        // Cleared before each request so that, if this request fails, a time from an earlier check
        // is not reused.
        serverTime = 0L;
        timeTask = new RewardTimeTask();
        timeTask.execute();
    }
    /**
     * Reloads the wallet, adds the amount for the current streak index and reports that index to
     * MainMenu, then saves the next index unless the last entry is already reached. For example,
     * rewardDay 2 adds 50 coins and stores 3, while rewardDay 4 adds 100 and stays 4.
     */
    private void grantReward(){
        wallet.loadCoins();
        wallet.addCoins(rewardAmounts[rewardDay]);
        ((MainMenu) context).setCurrentDay(rewardDay);
        if (rewardDay!=rewardAmounts.length-1) {
            System.out.println("dailyrewardDialog");
            prefs.edit().putInt("com.miritra.connectpipes.plumber.REWARD_DAY", ++rewardDay).apply();
        }
    }
    private class RewardTimeTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void... params) {
            OutputStream os = null;
            BufferedReader bufferedReader = null;

                /* Send request */
            try {
                // The URL comes from preferences, with a built-in fallback when none is stored.
                URL url = new URL(prefs.getString("com.miritra.connectpipes.plumber.TIME_SERVER_URL", "https://www.time-server.example/php/time.php"));
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setConnectTimeout(1000);

                // The request body is an empty JSON object.
                JSONObject dataToSend = new JSONObject();

                String str = dataToSend.toString();
                byte[] outputInBytes = str.getBytes("UTF-8");
                os = httpURLConnection.getOutputStream();
                os.write(outputInBytes);

                InputStream inputStream = httpURLConnection.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            /* Receive response */
                String line = bufferedReader.readLine();
                // Only the first response line is parsed, and it must be a JSON object with a long
                // "time" used later as epoch milliseconds.
                JSONObject dataToReceive = new JSONObject(line);
                serverTime = dataToReceive.getLong("time");
                Log.d("TIME_LOCAL", "from server: " + serverTime);
            } catch (Exception e) {
                // Any connection, read or parse failure ends here and leaves serverTime at 0.
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (serverTime == 0) {
                    Log.d("TIME_LOCAL", "local: " + serverTime);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Without a server time, neither the puzzle reset nor the reward runs.
            if (serverTime != 0L) {
                Calendar current = Calendar.getInstance();
                current.setTimeInMillis(serverTime);
                // Day of year in the device's default time zone.
                int days = current.get(Calendar.DAY_OF_YEAR);
                // The stored day defaults to -1, so the first successful check always clears the
                // daily puzzle state.
                if (days != prefs.getInt("com.miritra.connectpipes.plumber.DAILY_DAYS_BETWEEN", -1)) {
                    prefs.edit().remove("com.miritra.connectpipes.plumber.DAILY_LEVELS_STATES_PREF").apply();
                    prefs.edit().remove("com.miritra.connectpipes.plumber.DAILY_PUZZLES_COMPLETE").apply();
                    prefs.edit().putInt("com.miritra.connectpipes.plumber.DAILY_DAYS_BETWEEN", days).apply();
                }
                if (context instanceof MainMenu) {
                    ((MainMenu) context).showDailyPuzzles(days);
                }

                long lastTime = prefs.getLong("com.miritra.connectpipes.plumber.LAST_REWARD_TIME", 0);
                Calendar lastCalendar = Calendar.getInstance();
                lastCalendar.setTimeInMillis(lastTime);
                int currentDay = current.get(Calendar.DAY_OF_YEAR);
                int lastDay = lastCalendar.get(Calendar.DAY_OF_YEAR);
                int lastRewardDay = prefs.getInt("com.miritra.connectpipes.plumber.DAILY_LAST_REWARD_DAY", -1);

                // First reward ever: the time and day are recorded and the current streak step is
                // paid.
                if (lastTime == 0 || lastRewardDay == -1) {
                    prefs.edit().putLong("com.miritra.connectpipes.plumber.LAST_REWARD_TIME", serverTime).putInt("com.miritra.connectpipes.plumber.DAILY_LAST_REWARD_DAY", currentDay).apply();
                    grantReward();
                } else {
                    // Examples: last day 100 and current day 101 give 1, a consecutive day; last
                    // day 365 and current day 1 give -364, treated as consecutive across the new
                    // year. A diff of 0 or -1 matches no branch, so no reward is paid.
                    long diff = currentDay - lastDay;
                    if (diff == 1 || Math.abs(diff) >= 364) { //совсем близкие дни или предыдущий год и текущий - 365
                        // Prevents a second reward when the check runs again on a day already
                        // rewarded.
                        if (lastRewardDay != currentDay) {
                            prefs.edit().putLong("com.miritra.connectpipes.plumber.LAST_REWARD_TIME", serverTime).putInt("com.miritra.connectpipes.plumber.DAILY_LAST_REWARD_DAY", currentDay).apply();
                            grantReward();
                        }
                    } else if (Math.abs(diff) > 1) {
                        // A longer gap, for example day 100 to day 103 (diff 3), restarts the
                        // streak, so grantReward pays 10 coins and then stores 1.
                        rewardDay = 0;
                        prefs.edit().putLong("com.miritra.connectpipes.plumber.LAST_REWARD_TIME", serverTime).putInt("com.miritra.connectpipes.plumber.DAILY_LAST_REWARD_DAY", currentDay).putInt("com.miritra.connectpipes.plumber.REWARD_DAY", 0).apply();
                        grantReward();
                    }
                }
            }
        }
    }
}
