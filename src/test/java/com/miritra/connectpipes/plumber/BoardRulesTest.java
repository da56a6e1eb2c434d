/*
 * Robolectric tests of the pipe puzzle's rules. They cover how each tile kind routes water at each
 * rotation, how PipeBoard's trace reports closed, open and looping paths, and the hint budget with
 * its frozen cells and saved replay. They also check points by move count, level states kept in
 * shared preferences, and that every bundled level is unsolved as shipped but solved by its own
 * segments. Boards come from the board helper, built from a grid of tile codes and flat segment
 * triples, so each test writes its layout inline.
 */
package com.miritra.connectpipes.plumber;

import static com.miritra.connectpipes.plumber.board.Direction.DOWN;
import static com.miritra.connectpipes.plumber.board.Direction.LEFT;
import static com.miritra.connectpipes.plumber.board.Direction.NO_WAY;
import static com.miritra.connectpipes.plumber.board.Direction.RIGHT;
import static com.miritra.connectpipes.plumber.board.Direction.UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miritra.connectpipes.plumber.LevelProgress.LevelState;
import com.miritra.connectpipes.plumber.board.ConnectResult;
import com.miritra.connectpipes.plumber.board.CornerTube;
import com.miritra.connectpipes.plumber.board.CrossTube;
import com.miritra.connectpipes.plumber.board.EmptyTile;
import com.miritra.connectpipes.plumber.board.StraightTube;
import com.miritra.connectpipes.plumber.board.TeeTube;
import com.miritra.connectpipes.plumber.board.TileType;
import com.miritra.connectpipes.plumber.board.ValveTile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The rules the game screen rests on: tiles, the trace, hints, points, level states, level files. */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {

	/**
	 * The application context from Robolectric, used for preferences, saved progress and reading
	 * level files.
	 */
	private final Context app = org.robolectric.RuntimeEnvironment.getApplication();

	/**
	 * Every three ints become one Segment, so the count must be a multiple of three: four ints
	 * would read past the end. The grid needs at least one row, because its first row gives the
	 * column count.
	 */
	static PipeBoard board(int[][] grid, int... segments) {
		ArrayList<Segment> list = new ArrayList<Segment>();
		for (int i = 0; i < segments.length; i += 3)
			list.add(new Segment(segments[i], segments[i + 1], segments[i + 2]));
		return new PipeBoard(grid, list, grid.length, grid[0].length);
	}

	@Test
	public void tileExitsPerKindAndRotation() {
		// getExit gives the side a tile passes water to for a given side, or NO_WAY when that side
		// is closed; the rotation number changes which sides are open.
		assertEquals(DOWN, new StraightTube(0).getExit(UP));
		assertEquals(RIGHT, new StraightTube(1).getExit(LEFT));
		assertEquals(NO_WAY, new StraightTube(1).getExit(UP));
		assertEquals(RIGHT, new CornerTube(0).getExit(UP));
		assertEquals(UP, new CornerTube(0).getExit(RIGHT));
		assertEquals(LEFT, new CornerTube(2).getExit(DOWN));
		assertEquals(NO_WAY, new CornerTube(2).getExit(UP));
		// The tee passes water on from each open side to one other side rather than splitting it:
		// UP goes to RIGHT, RIGHT to DOWN and DOWN to UP, while LEFT is closed at rotation 0.
		assertEquals(RIGHT, new TeeTube(0).getExit(UP));
		assertEquals(DOWN, new TeeTube(0).getExit(RIGHT));
		assertEquals(UP, new TeeTube(0).getExit(DOWN));
		assertEquals(NO_WAY, new TeeTube(0).getExit(LEFT));
		assertEquals(RIGHT, new TeeTube(1).getExit(LEFT));
		// The cross leads straight through: LEFT exits RIGHT and DOWN exits UP.
		assertEquals(RIGHT, new CrossTube(0).getExit(LEFT));
		assertEquals(UP, new CrossTube(3).getExit(DOWN));
		// The valve takes NO_WAY as its input and sends water out on the side its rotation picks;
		// water arriving at it from LEFT goes nowhere.
		assertEquals(LEFT, new ValveTile(3).getExit(NO_WAY));
		assertEquals(NO_WAY, new ValveTile(3).getExit(LEFT));
		assertEquals(NO_WAY, new EmptyTile(0).getExit(UP));
		CornerTube t = new CornerTube(3);
		// After one rotate call, the test checks the stored state and that the tile is still a
		// TUBE.
		t.rotate();
		assertEquals(20, t.getState());
		assertEquals(TileType.TUBE, t.getType());
	}

	@Test
	public void theTraceOnClosedOpenAndOffBoardPaths() {
		PipeBoard closed = board(new int[][] { { 51, 11, 63 } });
		// Rotating cell (0,0) answers with a trace result rather than ROTATED; the path holds one
		// entry per cell, and the last cell is entered from LEFT.
		assertEquals(ConnectResult.PATH_FOUND, closed.rotateTile(0, 0));
		assertEquals(3, closed.getPath().size());
		assertEquals(LEFT, closed.getPath().get(2).from);
		// Cell (0,2) refuses to turn, and (1,0) lies off this one-row board, so both give
		// CANNOT_ROTATE.
		assertEquals(ConnectResult.CANNOT_ROTATE, closed.rotateTile(0, 2));
		assertEquals(ConnectResult.CANNOT_ROTATE, closed.rotateTile(1, 0));

		// Turning the middle cell breaks the path, so the next trace from (0,0) finds none.
		assertEquals(ConnectResult.ROTATED, closed.rotateTile(0, 1));
		assertEquals(ConnectResult.NO_PATH_FOUND, closed.rotateTile(0, 0));
		// Two two-cell rows built from other codes give no path either.
		assertEquals(ConnectResult.NO_PATH_FOUND, board(new int[][] { { 51, 11 } }).rotateTile(0, 0));
		assertEquals(ConnectResult.NO_PATH_FOUND, board(new int[][] { { 50, 63 } }).rotateTile(0, 0));

		// The water runs round a ring back into the tee and on into the valve: the trace ends.
		PipeBoard ring = board(new int[][] { { 21, 22 }, { 30, 23 }, { 50, 70 } });
		assertEquals(ConnectResult.NO_PATH_FOUND, ring.rotateTile(2, 0));
		// The trace that runs round the ring ends with an entry whose isPrefixSegment is false.
		assertFalse(ring.getPath().get(ring.getPath().size() - 1).isPrefixSegment);
	}

	@Test
	public void hintBudgetFrozenCellsAndTheirReplay() {
		// One row of eight cells, with one segment for each cell.
		int[][] grid = { { 51, 11, 10, 10, 10, 10, 10, 63 } };
		int[] path = { 0, 0, 1, 0, 1, 1, 0, 2, 1, 0, 3, 1, 0, 4, 1, 0, 5, 1, 0, 6, 1, 0, 7, 3 };
		PipeBoard b = board(grid, path);
		// Budget 8 / 4 = 2: the matching valve and (0,1) are free, (0,2) and (0,3) cost one each.
		assertEquals(4, b.advanceCorrect().size());
		// The first hint freezes the cells up to (0,3) and sets each to its segment's rotation, 1
		// at (0,3), leaving (0,4) free.
		assertTrue(b.isFrozen(0, 3));
		assertFalse(b.isFrozen(0, 4));
		assertEquals(1, b.getTile(0, 3).getRotation());
		// The second and third calls use up the remaining segments, after which the trace from
		// (0,0) closes.
		b.advanceCorrect();
		assertEquals("the source counts but is not returned", 1, b.advanceCorrect().size());
		assertFalse(b.hasMoreSegments());
		assertEquals(ConnectResult.PATH_FOUND, b.rotateTile(0, 0));
		// Saves the progress with 42 seconds. A new board from the same grid and path loads it,
		// and replayCorrect freezes the cells again through (0,6).
		b.saveProgress(app, 42);

		PipeBoard reopened = board(grid, path);
		reopened.loadProgress(app);
		reopened.replayCorrect();
		assertEquals(42, reopened.getSeconds());
		assertTrue(reopened.isFrozen(0, 6));
		assertFalse(reopened.hasMoreSegments());
		assertEquals(ConnectResult.PATH_FOUND, reopened.rotateTile(0, 0));

		// A 2x2 board with only three segments.
		PipeBoard few = board(new int[][] { { 51, 62 }, { 11, 10 } }, 0, 0, 1, 0, 1, 3);
		assertFalse("fewer than four segments give no path hint", few.hasMoreSegments());
		// With no path hint available, the test checks each of the three listed cells' tile types
		// after revealHint.
		few.revealHint();
		assertEquals(TileType.VALVE, few.getTile(0, 0).getType());
		assertEquals(TileType.END, few.getTile(0, 1).getType());
		assertEquals(TileType.EMPTY, few.getTile(1, 0).getType());
	}

	@Test
	public void pointsFromMoves() {
		// With 4 passed in, the loop traces the scoring: 1 to 4 moves give 3 points, 5 to 8 give
		// 2, and the ninth move gives 1.
		PuzzleStats stats = new PuzzleStats(app, 4);
		for (int moves = 1; moves <= 9; moves++) {
			stats.countMove();
			assertEquals(moves <= 4 ? 3 : moves <= 8 ? 2 : 1, stats.getPoints());
		}
	}

	@Test
	public void levelStates() {
		// On fresh preferences, level 0 starts unlocked and level 1 locked until a state is set.
		LevelProgress p = LevelProgress.getInstance(app);
		assertEquals(LevelState.UNLOCKED, p.getLevelState(0));
		assertEquals(LevelState.LOCKED, p.getLevelState(1));
		p.setLevelState(1, LevelState.POINTS2);
		assertEquals(LevelState.POINTS2, p.getLevelState(1));

		// Marking daily level 2 passed leaves daily level 7 unlocked.
		p.setDailyLevelPassed(2);
		LevelState[] daily = p.getDailyLevelStates();
		assertEquals(LevelState.PASSED, daily[2]);
		assertEquals(LevelState.UNLOCKED, daily[7]);
		// A new day removes the key; the states are read again.
		app.getSharedPreferences("com.miritra.connectpipes.plumber.preferences", 0).edit()
				.remove("com.miritra.connectpipes.plumber.DAILY_LEVELS_STATES_PREF").apply();
		assertEquals(LevelState.UNLOCKED, p.getDailyLevelState(2));
	}

	@Test
	public void everyLevelFileLoadsAndSolvesOnlyWithItsPath() {
		// Eight daily files and the first five simple ones, 13 in all.
		ArrayList<String> files = new ArrayList<String>();
		for (int n = 1; n <= 8; n++) {
			files.add("levels/daily/1/" + n + ".txt");
			if (n <= 5)
				files.add("levels/simple/" + n + ".txt");
		}
		for (String file : files) {
			LevelFile level = new LevelFile(app, file);
			assertTrue(file, level.load());
			LevelData d = level.getLevelData();
			PipeBoard b = new PipeBoard(d.getGrid(), d.getSegments(), d.getRows(), d.getCols());
			Segment valve = d.getSegments().get(0);
			// Each level as shipped is unsolved, so the trace from the first segment's cell finds
			// no path.
			assertEquals(file, ConnectResult.NO_PATH_FOUND, b.rotateTile(valve.getRow(), valve.getCol()));
			// Turning every segment's cell to that segment's rotation puts the level's solution on
			// the board.
			for (Segment s : d.getSegments())
				b.getTile(s.getRow(), s.getCol()).setRotation(s.getRotation());
			assertEquals(file, ConnectResult.PATH_FOUND, b.rotateTile(valve.getRow(), valve.getCol()));
			// Every bundled level has enough segments to offer a path hint, unlike the
			// three-segment board above.
			assertTrue(file, b.hasMoreSegments());
		}
		// A level file that doesn't exist makes load return false instead of throwing.
		assertFalse(new LevelFile(app, "levels/simple/99.txt").load());
	}
}
