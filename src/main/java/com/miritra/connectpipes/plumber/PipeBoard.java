/*
 * Builds a grid of tile objects from a code grid and answers taps on it: a tube tap rotates the
 * tube, and a valve tap walks the pipe chain from the valve into path. A list of solution segments
 * drives two hints: advanceCorrect freezes and sets the next run of solution tiles, and revealHint
 * blanks cells outside the solution. saveProgress stores lastIndex, the two hint flags and a time
 * count, and loadProgress reads them back; replayCorrect then reapplies the segments already
 * revealed.
 */
package com.miritra.connectpipes.plumber;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.miritra.connectpipes.plumber.board.ConnectResult;
import com.miritra.connectpipes.plumber.board.CornerTube;
import com.miritra.connectpipes.plumber.board.CrossTube;
import com.miritra.connectpipes.plumber.board.Direction;
import com.miritra.connectpipes.plumber.board.EmptyTile;
import com.miritra.connectpipes.plumber.board.PathStep;
import com.miritra.connectpipes.plumber.board.SourceTile;
import com.miritra.connectpipes.plumber.board.StraightTube;
import com.miritra.connectpipes.plumber.board.TeeTube;
import com.miritra.connectpipes.plumber.board.Tile;
import com.miritra.connectpipes.plumber.board.TileType;
import com.miritra.connectpipes.plumber.board.ValveTile;

import java.util.ArrayList;

public class PipeBoard {

	private int seconds;
	private boolean emptyHintUsed = false;
	private boolean constructPathHintUsed = false;
	private int rows;
	private int cols;
	private Tile[][] tiles;
	private ArrayList<PathStep> path;
	private ArrayList<Segment> segments;
	private boolean[][] frozen;
	private int valveRow;
	private int valveCol;
	private int lastIndex = 0;

	public PipeBoard(final int[][] grid, final ArrayList<Segment> segments,
			final int rows, final int cols) {
		super();
		this.rows = rows;
		this.cols = cols;
		tiles = new Tile[this.rows][this.cols];
		path = new ArrayList<PathStep>();
		this.segments = segments;
		frozen = new boolean[this.rows][this.cols];

		for (int i = 0; i < this.rows; i++) {
			for (int j = 0; j < this.cols; j++) {

				// tens digit selects the tile kind, units digit its rotation
				final int code = grid[i][j];
				// The tens digit picks the tile class and the units digit its rotation, so 23
				// becomes a CornerTube with rotation 3; a tens digit outside 1 to 7 leaves the
				// cell null.
				switch (code / 10) {
				case 1:
					tiles[i][j] = new StraightTube(code % 10);
					break;
				case 2:
					tiles[i][j] = new CornerTube(code % 10);
					break;
				case 3:
					tiles[i][j] = new TeeTube(code % 10);
					break;
				case 4:
					tiles[i][j] = new CrossTube(code % 10);
					break;
				case 5:
					tiles[i][j] = new ValveTile(code % 10);
					// With several valve codes, the last one in row-major order is kept.
					valveRow = i;
					valveCol = j;
					break;
				case 6:
					tiles[i][j] = new SourceTile(code % 10);
					break;
				case 7:
					tiles[i][j] = new EmptyTile(code % 10);
					break;
				}
			}
		}

	}

	/**
	 * Only the stored values are reset; this board's own flags, lastIndex and tiles keep their
	 * current values.
	 */
	public void resetProgress(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.miritra.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean("com.miritra.connectpipes.plumber.EMPTY_HINT_USED", false);
		prefsEditor.putBoolean("com.miritra.connectpipes.plumber.CONSTRUCT_PATH_HINT_USED", false);
		prefsEditor.putInt("com.miritra.connectpipes.plumber.LAST_INDEX", 0);
		prefsEditor.putInt("com.miritra.connectpipes.plumber.SECONDS", 0);
		prefsEditor.apply();
	}

	/**
	 * Restores the counters only; tile rotations and frozen marks are left as they are for
	 * replayCorrect to rebuild from lastIndex.
	 */
	public void loadProgress(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.miritra.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
		emptyHintUsed = prefs
				.getBoolean("com.miritra.connectpipes.plumber.EMPTY_HINT_USED", false);
		constructPathHintUsed = prefs.getBoolean(
				"com.miritra.connectpipes.plumber.CONSTRUCT_PATH_HINT_USED", false);
		lastIndex = prefs.getInt("com.miritra.connectpipes.plumber.LAST_INDEX", 0);
		seconds = prefs.getInt("com.miritra.connectpipes.plumber.SECONDS", 0);
	}

	public ArrayList<Segment> getSegments() {
		return segments;
	}

	public int getSeconds() {
		return seconds;
	}

	/**
	 * Asks each tile for its exit given the side the chain came in from and records each cell with
	 * that entry side. It returns true on reaching an END tile and false when a tile has no exit
	 * or the chain leaves the grid; for example, a start tile at (2,0) that exits RIGHT leads to
	 * (2,1), entered from LEFT.
	 */
	private boolean tracePath(final int row, final int col) {
		int currentRow = row;
		int currentCol = col;
		// path is the list getPath hands out, so each trace replaces the previous result.
		path.clear();
		Log.i("New Vertex:", currentRow + " " + currentCol);
		path.add(new PathStep(currentRow, currentCol, tiles[currentRow][currentCol].getState(),
				Direction.NO_WAY, true));
		Direction dir = Direction.NO_WAY;
		while ((currentRow >= 0 && currentRow < rows) && (currentCol >= 0 && currentCol < cols)) {
			final Direction exit = tiles[currentRow][currentCol].getExit(dir);
			switch (exit) {
			case UP:
				currentRow--;
				break;
			case DOWN:
				currentRow++;
				break;
			case RIGHT:
				currentCol++;
				break;
			case LEFT:
				currentCol--;
				break;
			case NO_WAY:
				return false;
			}
			// Set to false when the cell is already on path, so a chain that crosses itself marks
			// its second visit.
			boolean isPrefixSegment = true;
			for (final PathStep ps : path) {
				if (ps.row == currentRow && ps.col == currentCol) {
					isPrefixSegment = false;
					break;
				}
			}
			// Returning here before tiles is indexed means the while test never ends the loop
			// itself.
			if (!((currentRow >= 0 && currentRow < rows) && (currentCol >= 0 && currentCol < cols)))
				return false;
			path.add(new PathStep(currentRow, currentCol, tiles[currentRow][currentCol].getState(),
					oppositeDirection(exit), isPrefixSegment));
			if (tiles[currentRow][currentCol].getType() == TileType.END) {
				return true;
			}
			dir = oppositeDirection(exit);
			Log.i("New Vertex:", currentRow + " " + currentCol + " We came from " + dir);
		}
		return false;
	}

	/**
	 * Needs at least four segments, because advanceCorrect's budget is size / 4, and some left
	 * past lastIndex; three segments give 3 / 4 = 0 and so false.
	 */
	public boolean hasMoreSegments() {
		return (segments.size() / 4 > 0 && lastIndex < segments.size());
	}

	/**
	 * Leading segments whose rotation already matches the tile cost nothing; the first mismatch
	 * and each segment after it cost one of size / 4 hints. With 12 segments, lastIndex 0 and the
	 * first two already right, indexes 0 and 1 are free, 2 to 4 use the three hints, and lastIndex
	 * ends at 5. Each non-END segment passed, free or paid, is frozen, set to its rotation and
	 * returned.
	 */
	public ArrayList<Segment> advanceCorrect() {
		final ArrayList<Segment> list = new ArrayList<Segment>();
		int tubeHints = segments.size() / 4;
		int index;
		boolean isPrefixSegment = true;
		for (index = lastIndex; tubeHints > 0 && index < segments.size(); index++) {
			Log.i("Correct", "index = " + index);

			final int row = segments.get(index).getRow();
			final int col = segments.get(index).getCol();
			if (!isPrefixSegment) {
				Log.i("Correct", "!isPrefixSegment");
				tubeHints--;
			} else if (segments.get(index).getRotation() != tiles[row][col].getRotation()) {
				Log.i("Correct", "Need rotation");
				--tubeHints;
				isPrefixSegment = false;
			}
			Log.i("Correct", "Valve Type " + tiles[row][col].getType());
			// An END tile still uses budget when reached, but it is neither frozen nor rotated.
			if (tiles[row][col].getType() != TileType.END) {
				frozen[row][col] = true;
				tiles[row][col].setRotation(segments.get(index).getRotation());
				list.add(new Segment(row, col, segments.get(index).getRotation()));
			}
		}
		// The next call resumes after the last segment handled; with a zero budget the loop never
		// runs and lastIndex stays the same, yet the hint flag is still set.
		lastIndex = index;
		constructPathHintUsed = true;
		return list;
	}

	/**
	 * Applies segments 0 to lastIndex - 1 again without any budget, for example after
	 * loadProgress, up to the end of segments.
	 */
	public ArrayList<Segment> replayCorrect() {
		final ArrayList<Segment> list = new ArrayList<Segment>();
		int index;
		boolean isPrefixSegment = true;
		// Both bounds limit the loop, so a stored lastIndex of 9 with 6 segments applies indexes 0
		// to 5 and leaves lastIndex at 6.
		for (index = 0; index < lastIndex && index < segments.size(); index++) {
			Log.i("Correct", "index = " + index);

			final int row = segments.get(index).getRow();
			final int col = segments.get(index).getCol();
			if (!isPrefixSegment) {
				Log.i("Correct", "!isPrefixSegment");
			} else if (segments.get(index).getRotation() != tiles[row][col].getRotation()) {
				Log.i("Correct", "Need rotation");
				isPrefixSegment = false;
			}
			Log.i("Correct", "Valve Type " + tiles[row][col].getType());
			if (tiles[row][col].getType() != TileType.END) {
				frozen[row][col] = true;
				tiles[row][col].setRotation(segments.get(index).getRotation());
				list.add(new Segment(row, col, segments.get(index).getRotation()));
			}
		}
		lastIndex = index;
		constructPathHintUsed = true;
		return list;
	}

	public boolean isConstructPathHintUsed() {
		return constructPathHintUsed;
	}

	/**
	 * Puts an EmptyTile(0) in each cell for which segments.contains finds no match for the probe
	 * Segment(i, j, 0), and reports SUCCEED in every case; frozen marks stay as they were.
	 */
	public HintResult revealHint() {
		int count = 0;
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++) {
				if (!segments.contains(new Segment(i, j, 0))) {
					tiles[i][j] = new EmptyTile(0);
					count++;
				}
			}
		Log.i("Hint", "" + count);
		emptyHintUsed = true;
		return HintResult.SUCCEED;
	}

	/**
	 * NO_WAY maps to NO_WAY.
	 */
	private Direction oppositeDirection(final Direction dir) {
		Direction opposite = Direction.NO_WAY;
		switch (dir) {
		case UP:
			opposite = Direction.DOWN;
			break;
		case DOWN:
			opposite = Direction.UP;
			break;
		case LEFT:
			opposite = Direction.RIGHT;
			break;
		case RIGHT:
			opposite = Direction.LEFT;
			break;
		default:
			break;

		}
		return opposite;
	}

	/**
	 * Taps outside the grid and on END tiles are refused, tubes are rotated, and a valve tap runs
	 * tracePath instead of rotating; any other tile type is refused.
	 */
	public ConnectResult rotateTile(final int row, final int col) {

		if (!((row >= 0 && row < rows) && (col >= 0 && col < cols)))
			return ConnectResult.CANNOT_ROTATE;

		if (tiles[row][col].getType() == TileType.TUBE) {
			tiles[row][col].rotate();
			return ConnectResult.ROTATED;
		} else if (tiles[row][col].getType() == TileType.END) {
			return ConnectResult.CANNOT_ROTATE;
		} else if (tiles[row][col].getType() == TileType.VALVE) {
			if (tracePath(row, col))
				return ConnectResult.PATH_FOUND;
			else
				return ConnectResult.NO_PATH_FOUND;
		}
		return ConnectResult.CANNOT_ROTATE;
	}

	/**
	 * Returns the live list, which the next valve tap clears and refills.
	 */
	public ArrayList<PathStep> getPath() {
		return path;
	}

	/**
	 * No bounds check, so indexes outside the grid throw.
	 */
	public Tile getTile(final int row, final int col) {
		return tiles[row][col];
	}

	public boolean isFrozen(final int row, final int col) {

		Log.i("Freezed ", rows + " " + cols);
		return frozen[row][col];
	}

	public void unfreeze(final int row, final int col) {
		frozen[row][col] = false;
	}

	public boolean isEmptyHintUsed() {
		return emptyHintUsed;
	}

	/**
	 * Stores the time passed in as sec; the seconds field is set only by loadProgress and is not
	 * written here.
	 */
	public void saveProgress(Context context, int sec) {
		SharedPreferences prefs = context.getSharedPreferences(
				"com.miritra.connectpipes.plumber.preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean("com.miritra.connectpipes.plumber.EMPTY_HINT_USED", isEmptyHintUsed());
		prefsEditor.putBoolean("com.miritra.connectpipes.plumber.CONSTRUCT_PATH_HINT_USED", isConstructPathHintUsed());
		prefsEditor.putInt("com.miritra.connectpipes.plumber.LAST_INDEX", lastIndex);
		prefsEditor.putInt("com.miritra.connectpipes.plumber.SECONDS", sec);
		prefsEditor.apply();
	}
}
