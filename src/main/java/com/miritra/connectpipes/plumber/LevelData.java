/*
 * Holds one level: the grid size, the grid of tile codes, the solution segments and a last index.
 * The constructor stores them as given and the getters return the same array and list objects, so
 * a change made through one getter is seen by every other reader.
 */
package com.miritra.connectpipes.plumber;

import java.util.ArrayList;

public class LevelData {
	
	private int rows;
	private int cols;
	private int[][] grid;
	private ArrayList<Segment> segments;
	private int lastIndex;
	
	public LevelData(int rows, int cols, int[][] grid, ArrayList<Segment> segments, int lastIndex) {
		this.grid = grid;
		this.cols = cols;
		this.rows = rows;
		this.segments = segments;
		this.lastIndex = lastIndex;
	}

	public int getCols() {
		return cols;
	}

	public int getRows() {
		return rows;
	}

	public int[][] getGrid() {
		return grid;
	}
	
	public int getLastIndex(){
		return lastIndex;
	}
	
	public ArrayList<Segment> getSegments(){
		return segments;
	}
	
}
