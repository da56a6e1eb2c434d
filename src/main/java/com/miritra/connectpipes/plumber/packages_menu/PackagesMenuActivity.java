/*
 * Lists the levels asset folder, drops the daily folder and adds a styled button for each
 * remaining pack, labelled with its name capitalised. Each button counts its pack's files once,
 * when the menu is built. A tap starts the game screen with the pack name and a level number
 * clamped to that count. An IOException while listing stops adding buttons and is only printed.
 */
package com.miritra.connectpipes.plumber.packages_menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.miritra.connectpipes.plumber.GamePrefs;
import com.miritra.connectpipes.plumber.PlumberGamePlay;
import com.miritra.connectpipes.plumber.R;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * One button per level pack under the assets' levels/ (the daily levels are not a pack). A pack
 * opens at the level the player has reached.
 */
public class PackagesMenuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.packages_menu);
		LinearLayout packagesLayout = (LinearLayout) findViewById(R.id.packages_layout);
		try {
			// Some asset managers list the nested files too ("simple/1.txt"): each pack once.
			LinkedHashSet<String> packs = new LinkedHashSet<String>();
			for (String name : getAssets().list("levels"))
				packs.add(name.split("/")[0]);
			packs.remove("daily");
			for (final String pack : packs) {
				// The file count serves as the pack's last level number, matching files named
				// 1.txt to n.txt.
				final int levelCount = getAssets().list("levels/" + pack).length;
				Button button = new Button(this);
				button.setBackgroundResource(R.drawable.button_bg);
				button.setText(pack.substring(0, 1).toUpperCase() + pack.substring(1));
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PackagesMenuActivity.this, PlumberGamePlay.class);
						intent.putExtra("com.miritra.connectpipes.plumber.levelgroup", pack);
						// Past the pack's last level, its last level opens again.
						intent.putExtra("com.miritra.connectpipes.plumber.levelnum",
								Math.min(GamePrefs.getCurrentLevel(PackagesMenuActivity.this), levelCount));
						startActivity(intent);
					}
				});
				packagesLayout.addView(button);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
