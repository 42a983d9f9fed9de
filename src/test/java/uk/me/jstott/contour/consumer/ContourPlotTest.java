/*
 * Checks ContourPlot on 256-pixel tiles whose heights vary only along x, so any contour runs as a
 * vertical line.
 */
package uk.me.jstott.contour.consumer;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ContourPlotTest {
	private ContourPlot plot(int interval, int... column) {
		short[][] zed = new short[column.length][4];
		for (int x = 0; x < column.length; x++)
			java.util.Arrays.fill(zed[x], (short) column[x]);
		ContourPlot plotter = new ContourPlot(256, 256);
		plotter.setContourInterval(interval);
		plotter.setHeightMatrix(zed);
		return plotter;
	}

	@Test
	public void worthPlottingOnlyWhenALevelIsCrossed() {
		// The check is floorDiv(max, 100)*100 > min: 100 > 100 fails, 100 > 110 fails, 100 > 90
		// passes.
		assertFalse(plot(100, 100, 100, 100).isWorthPlotting());
		assertFalse(plot(100, 110, 150, 190).isWorthPlotting());
		assertTrue(plot(100, 90, 100, 110).isWorthPlotting());
	}

	@Test
	public void rampHasItsLineWhereTheLevelCrosses() {
		// heights 0 to 80 left to right: level 50 lies at x = 5/8 of the tile
		BufferedImage tile = plot(50, 0, 10, 20, 30, 40, 50, 60, 70, 80).paintPNGComponent();
		// 159 is round(5 × 255/8); 130 and 190 lie about a grid cell either side.
		for (int y = 0; y < 256; y += 15) {
			assertTrue(tile.getRGB(159, y) >>> 24 > 0);
			assertEquals(0, tile.getRGB(130, y) >>> 24);
			assertEquals(0, tile.getRGB(190, y) >>> 24);
		}
	}
}
