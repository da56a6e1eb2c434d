/*
 * Shows a three-column grid of other games listed by a remote server and opens a game's web link
 * when its tile is tapped. onCreate sizes the grid and title, reads the device language and starts
 * GameListTask, which shows a cancelable spinner while it posts a table name, parses the
 * "game_images" array, keeps entries for that language or "no_locale" whose package is not
 * installed, and downloads each icon. onPostExecute sorts the list by probability, highest first,
 * and gives it to GameGridAdapter, which builds the tiles. When the request or parsing fails, the
 * task is cancelled and onCancelled shows an error toast and closes the screen.
 */
package com.miritra.connectpipes.plumber.housing_ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miritra.connectpipes.plumber.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreGames extends Activity {
    public String packageName;
    /**
     * Tile side length in pixels, a third of the screen width, set in setupGrid and read by
     * applyTileSize.
     */
    private static int columnWidth;
    /**
     * Set in setupTitleLogo and applied to every tile title.
     */
    private float titleTextSize;
    private GridView gridView;
    private int spacing;
    private ProgressDialog loadingDialog;
    /**
     * Set to false only when loading throws, so onCancelled can tell a failed load from other
     * cancellation.
     */
    private boolean loadSucceeded = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_games_layout);

        packageName = this.getPackageName();

        gridView = (GridView) findViewById(R.id.imageGridView);
        setupGrid();

        String language;
        // Locale lists exist from API 24; older versions read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            language = getResources().getConfiguration().locale.getLanguage();
        }
        // The task's constructor builds the loading dialog, so the task must be created on the
        // main thread.
        GameListTask loadGameListTask = new GameListTask(language);
        loadGameListTask.execute();
        // Runs before onPostExecute can, because that callback is posted to the main thread and
        // runs only after onCreate returns, so titleTextSize is ready before any tile is built.
        setupTitleLogo();
    }

    private void setupTitleLogo() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.titleLogoLayout).getLayoutParams();
        layoutParams.height = ScreenUtil.percentOfWidthSafe(25.0F);
        layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.titleLogo).getLayoutParams();
        layoutParams.width = ScreenUtil.percentOfWidth(50.0F);
        layoutParams.height = ScreenUtil.percentOfWidthSafe(10.0F);
        layoutParams.topMargin = ScreenUtil.percentOfWidthSafe(3.0F);
        titleTextSize = ScreenUtil.scaledTextSize(getWindowManager(), 14);

    }

    private void setupGrid() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            spacing = 1;
        } else {
            spacing = gridView.getHorizontalSpacing();
        }

        // Integer division: a 1080-pixel width gives 360 per column, while 1081 gives 360 with 1
        // pixel left over.
        columnWidth = width / 3;

        // pixels left over after three equal columns
        spacing = width - columnWidth * 3;

        gridView.setNumColumns(3);
    }


    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, which gives
     * false; otherwise the result is true.
     */
    private boolean isPackageInstalled(String appPackageName) {
        PackageManager packageManager = getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException exc) {
            installed = false;
        }
        return installed;
    }


    private class GameListTask extends AsyncTask<Void, Void, ArrayList<MoreGameInfo>> {
        /**
         * Reused for the list request and then for each icon request, so the finally block
         * disconnects whichever was opened last.
         */
        private HttpURLConnection connection;
        private String language;

        public GameListTask(String language) {
            this.language = language;
            // Kept in an activity field so onBackPressed and onPostExecute can dismiss it.
            loadingDialog = new ProgressDialog(MoreGames.this);
            loadingDialog.setCancelable(true);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(getString(R.string.loading_game_list));
            // Cancelling the dialog closes the activity, but the background task is not cancelled
            // here.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    MoreGames.this.finish();
                }
            });
        }

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected ArrayList<MoreGameInfo> doInBackground(Void... params) {
            ArrayList<MoreGameInfo> moreGameInfos = null;
            try {
                JSONObject dataToSend = new JSONObject();
                // The body names the server table whose entries should be listed.
                dataToSend.put("table_name", "com_mobiloids_plumber_new");
                Log.i("JSON__", dataToSend.toString());


                connection = (HttpURLConnection) new URL(getSharedPreferences("com.miritra.connectpipes.plumber.preferences", MODE_PRIVATE)
                        .getString("com.miritra.connectpipes.plumber.MORE_GAMES_URL", "https://www.time-server.example/php/more_games.php")).openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                OutputStream os = connection.getOutputStream();
                // getBytes uses the platform default charset.
                os.write(dataToSend.toString().getBytes());
                os.flush();
                os.close();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                // Lines are joined without separators and then parsed as a single JSON object.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                connection.disconnect();
                String serverResponse = response.toString();
                Log.d("LOG__json", serverResponse);

                JSONArray jr = new JSONObject(serverResponse).getJSONArray("game_images");

                moreGameInfos = new ArrayList<>();
                for (int i = 0; i < jr.length(); i++) {
                    JSONObject jo = jr.getJSONObject(i);
                    String locale = jo.getString("lang").trim();
                    // An entry is kept when its "lang" equals the device language code, such as
                    // "en", or is "no_locale".
                    if (!locale.equals(language) && !locale.equals("no_locale")) {
                        continue;
                    }
                    String webUrl = jo.getString("web_url").trim();
                    // The package name is the text after the first '=':
                    // "...details?id=com.example.game" gives "com.example.game". Without '=',
                    // indexOf returns -1 and the whole URL is used.
                    String packageName = webUrl.substring(webUrl.indexOf('=') + 1).trim();
                    if (isPackageInstalled(packageName)) {
                        continue;
                    }
                    MoreGameInfo moreGameInfo = new MoreGameInfo();
                    moreGameInfo.pictureUrl = jo.getString("picture_url").trim();
                    moreGameInfo.largePictureUrl = jo.getString("large_picture_url").trim();
                    moreGameInfo.webUrl = webUrl;
                    moreGameInfo.gameName = jo.getString("game_name").trim();
                    moreGameInfo.probability = Integer.parseInt(jo.getString("probability").trim());
                    // Icons are downloaded one at a time on the background thread, so the grid
                    // appears only after all of them arrive; decodeStream returns null for data it
                    // cannot decode.
                    connection = (HttpURLConnection) new URL(moreGameInfo.pictureUrl).openConnection();
                    InputStream iconStream = connection.getInputStream();
                    try {
                        moreGameInfo.icon = BitmapFactory.decodeStream(iconStream);
                    } finally {
                        iconStream.close();
                        connection.disconnect();
                    }


                    moreGameInfos.add(moreGameInfo);
                }
            } catch (IOException | JSONException exc) {
                // Set before cancel so onCancelled sees the failure.
                loadSucceeded = false;
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the null
                // list is never sorted or shown.
                cancel(true);
                exc.printStackTrace();
                moreGameInfos = null;
            } finally {
                // Releases the last connection, also that of a request that failed.
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return moreGameInfos;
        }

        @Override
        protected void onPostExecute(ArrayList<MoreGameInfo> moreGameInfo) {
            super.onPostExecute(moreGameInfo);
            // Descending order by subtraction: probability 70 sorts before 30 because 30 - 70 is
            // negative.
            Collections.sort(moreGameInfo, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByProbability((MoreGameInfo) o1, (MoreGameInfo) o2);
                }

                public int compareByProbability(MoreGameInfo lhs, MoreGameInfo rhs) {
                    return rhs.probability - lhs.probability;
                }
            });
            gridView.setAdapter(new GameGridAdapter(moreGameInfo));
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Error toast and finish only follow a failed load.
            if (!loadSucceeded) {
                Toast.makeText(getApplicationContext(), getString(R.string.server_some_error), Toast.LENGTH_LONG).show();
                MoreGames.this.finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes the activity; the dialog is then dismissed so it does
        // not outlive it.
        super.onBackPressed();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private class GameGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<MoreGameInfo> games;

        public GameGridAdapter(ArrayList<MoreGameInfo> games) {
            this.games = games;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return games.size();
        }

        @Override
        public Object getItem(int position) {
            // Tiles read their data from games by position, so no item object is returned.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A recycled view is reused; only a missing one is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_element_layout, parent, false);
            }
            AbsListView.LayoutParams layoutParams = ((AbsListView.LayoutParams) convertView.getLayoutParams());
            // Every tile is forced to a square of columnWidth by columnWidth.
            applyTileSize(layoutParams);
            convertView.setLayoutParams(layoutParams);

            // The font is loaded from assets again on every getView call.
            Typeface customFont = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Helvetica.ttf");

            ImageView imageView = (ImageView) convertView.findViewById(R.id.appIconImageView);
            TextView textView = (TextView) convertView.findViewById(R.id.appTitleTxt);
            textView.setText(games.get(position).gameName);
            textView.setTypeface(customFont, Typeface.BOLD);
            textView.setTextSize(titleTextSize);
            imageView.setImageBitmap(games.get(position).icon);
            // The click opens the entry's full web URL with ACTION_VIEW; when no app can handle
            // it, the exception is only logged.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent=new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(games.get(position).webUrl));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

        /**
         * Width and height are the same, so tiles are square.
         */
        private void applyTileSize(AbsListView.LayoutParams layoutParams) {
            layoutParams.width = columnWidth;
            layoutParams.height = columnWidth;
        }

    }


}
