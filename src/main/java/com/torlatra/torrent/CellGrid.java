package com.torlatra.torrent;

/**
 * A square grid that SquareView draws: the cells fill it row by row, and its side is the smallest
 * that holds them all, so 10 cells make a 4 x 4 grid whose last 6 places stay empty.
 */
public class CellGrid {

	private final boolean[] cells;
	private final int size;
	private float cellSize;

	public CellGrid(boolean[] cells) {
		this.cells = cells;
		this.size = cells == null ? 0 : (int) Math.ceil(Math.sqrt(cells.length));
	}

	public int getSize() {
		return size;
	}

	public boolean[] getCells() {
		return cells;
	}

	/**
	 * Splits the given width among the columns.
	 */
	public void setWidth(int width) {
		cellSize = size == 0 ? 0 : width / (float) size;
	}

	public float getCellSize() {
		return cellSize;
	}

	public boolean isFilled(int row, int column) {
		int index = row * size + column;
		return index < cells.length && cells[index];
	}
}
