/*
 * Runs the game screen unchanged but shows the instructions text. On each pass it also sets a
 * tutorial flag in the preferences file.
 */
package com.miritra.connectpipes.plumber;

import android.os.Bundle;
import android.view.View;

/**
 * The first level of the "simple" pack with a line of instructions. Passing it records the
 * tutorial as passed; the level-passed dialog leads on to level 2.
 */
public class TrainingScreenGamePlay extends PlumberGamePlay {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.instructions_text).setVisibility(View.VISIBLE);
	}

	@Override
	protected void saveLevelResult() {
		// The usual scoring and unlocking happen first, and the flag is set on every pass, not
		// only the first.
		super.saveLevelResult();
		getSharedPreferences("com.miritra.connectpipes.plumber.preferences", MODE_PRIVATE).edit()
				.putBoolean("com.miritra.connectpipes.plumber.TUTORIAL_ALREADY_PASSED", true).apply();
	}
}
