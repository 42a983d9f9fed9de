package uk.me.jstott.contour.consumer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Plots the contour lines of a height matrix onto a transparent tile, by
 * marching squares. Every fifth level is a major contour.
 */
public class ContourPlot {
	private static final Color LINE_COLOUR = new Color(140, 70, 20);
	private static final BasicStroke MINOR = new BasicStroke(1f);
	private static final BasicStroke MAJOR = new BasicStroke(2f);

	private int width;
	private int height;
	private int interval;
	private short[][] zed;
	private int min;
	private int max;

	/**
	 * @param width
	 *            tile width in pixels
	 * @param height
	 *            tile height in pixels
	 */
	public ContourPlot(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * @param interval
	 *            minor contour interval, in the matrix's units
	 */
	public void setContourInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * @param zed
	 *            heights zed[x][y] spanning the whole tile
	 */
	public void setHeightMatrix(short[][] zed) {
		this.zed = zed;
		min = Short.MAX_VALUE;
		max = Short.MIN_VALUE;
		for (short[] column : zed)
			for (short h : column) {
				min = Math.min(min, h);
				max = Math.max(max, h);
			}
	}

	/**
	 * @return true if some contour level lies above the lowest height and not
	 *         above the highest, so a line gets drawn
	 */
	public boolean isWorthPlotting() {
		return Math.floorDiv(max, interval) * interval > min;
	}

	/**
	 * @return a new tile with the contour lines drawn on it
	 */
	public BufferedImage paintPNGComponent() {
		BufferedImage tile = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = tile.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(LINE_COLOUR);
		for (int level = (Math.floorDiv(min, interval) + 1) * interval; level <= max; level += interval) {
			g.setStroke(level % (5 * interval) == 0 ? MAJOR : MINOR);
			for (Contour line : trace(level)) {
				int[] xs = line.getXs();
				g.drawPolyline(xs, line.getYs(), xs.length);
			}
		}
		g.dispose();
		return tile;
	}

	// line segments where the surface crosses the level: the crossings round
	// each grid cell, taken in pairs
	private ArrayList<Contour> trace(int level) {
		ArrayList<Contour> lines = new ArrayList<Contour>();
		double sx = (width - 1.0) / (zed.length - 1);
		double sy = (height - 1.0) / (zed[0].length - 1);
		for (int x = 0; x + 1 < zed.length; x++)
			for (int y = 0; y + 1 < zed[x].length; y++) {
				int[][] corners = { { x, y }, { x + 1, y }, { x + 1, y + 1 }, { x, y + 1 } };
				Contour line = null;
				for (int k = 0; k < 4; k++) {
					int[] a = corners[k], b = corners[(k + 1) % 4];
					double ha = zed[a[0]][a[1]], hb = zed[b[0]][b[1]];
					if ((ha >= level) == (hb >= level))
						continue;
					if (line == null || line.getXsArrayList().size() == 2) {
						line = new Contour(level);
						lines.add(line);
					}
					double t = (level - ha) / (hb - ha);
					line.getXsArrayList().add((int) Math.round((a[0] + t * (b[0] - a[0])) * sx));
					line.getYsArrayList().add((int) Math.round((a[1] + t * (b[1] - a[1])) * sy));
				}
			}
		return lines;
	}
}
