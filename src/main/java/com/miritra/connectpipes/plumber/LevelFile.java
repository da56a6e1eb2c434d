/*
 * Reads one level file from the app's assets into a LevelData when load is called. load opens the
 * asset, reads the size and the grid codes, then reads segment triples until no integer follows,
 * and stores the result. getLevelData returns null until a load has succeeded.
 */
package com.miritra.connectpipes.plumber;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * A level read from the assets: "rows cols", then rows lines of grid codes (tens digit the kind,
 * units digit the rotation), then one "row col rotation" line per segment of the solution path,
 * from the valve to the source.
 */
public class LevelFile {

	private final Context context;
	private final String assetPath;
	private LevelData levelData;

	public LevelFile(Context context, String assetPath) {
		this.context = context;
		this.assetPath = assetPath;
	}

	/**
	 * True when the file was there and parsed.
	 */
	public boolean load() {
		try (InputStream in = context.getAssets().open(assetPath)) {
			Scanner scanner = new Scanner(in);
			int rows = scanner.nextInt();
			int cols = scanner.nextInt();
			int[][] grid = new int[rows][cols];
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					grid[i][j] = scanner.nextInt();
			ArrayList<Segment> segments = new ArrayList<Segment>();
			// If the numbers left over are not a multiple of three, the last nextInt throws and
			// the whole load returns false.
			while (scanner.hasNextInt())
				segments.add(new Segment(scanner.nextInt(), scanner.nextInt(), scanner.nextInt()));
			levelData = new LevelData(rows, cols, grid, segments, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public LevelData getLevelData() {
		return levelData;
	}
}
