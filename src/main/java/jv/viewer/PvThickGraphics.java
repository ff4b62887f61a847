package jv.viewer;

import java.awt.Graphics;

/**
 * Drawing of lines and polygon outlines of a given width in pixels, in the color of the graphics.
 */
public final class PvThickGraphics {
	/**
	 * Draw a line of the given width as filled quadrilateral.
	 * @param g graphics to draw into.
	 * @param width width in pixels.
	 * @param x0 x-coordinate of first point.
	 * @param y0 y-coordinate of first point.
	 * @param x1 x-coordinate of second point.
	 * @param y1 y-coordinate of second point.
	 * @param bMiterEdge if true, the line is extended by half its width at both ends, so that
	 * lines meeting at an end point join without a notch.
	 */
	public static void drawLine(Graphics g, int width, int x0, int y0, int x1, int y1, boolean bMiterEdge) {
		double dx = x1-x0;
		double dy = y1-y0;
		double len = Math.sqrt(dx*dx+dy*dy);
		double h = width/2.;
		// A zero length line draws a square of the width, at least one pixel, so single points
		// remain visible.
		if (len < 1.e-10) {
			int w = Math.max(width, 1);
			g.fillRect(x0-w/2, y0-w/2, w, w);
			return;
		}
		// Unit direction and unit normal scaled by half the width.
		double ux = dx/len, uy = dy/len;
		// The quadrilateral's corners lie at the end points plus and minus this normal.
		double nx = -uy*h, ny = ux*h;
		// Extending each end by half the width fills the outer corner where two mitered lines
		// meet.
		double e = bMiterEdge ? h : 0.;
		double ex = ux*e, ey = uy*e;
		int[] xp = {
			round(x0-ex+nx), round(x1+ex+nx), round(x1+ex-nx), round(x0-ex-nx)};
		int[] yp = {
			round(y0-ey+ny), round(y1+ey+ny), round(y1+ey-ny), round(y0-ey-ny)};
		g.fillPolygon(xp, yp, 4);
	}

	/**
	 * Draw the closed outline of a polygon with mitered corners, see drawLine.
	 * @param g graphics to draw into.
	 * @param width width in pixels.
	 * @param x x-coordinates of the vertices.
	 * @param y y-coordinates of the vertices.
	 * @param n number of vertices.
	 */
	public static void drawPolygon(Graphics g, int width, int[] x, int[] y, int n) {
		drawPolygon(g, width, x, y, n, true);
	}

	/**
	 * Draw the closed outline of a polygon.
	 * @param g graphics to draw into.
	 * @param width width in pixels.
	 * @param x x-coordinates of the vertices.
	 * @param y y-coordinates of the vertices.
	 * @param n number of vertices.
	 * @param bMiterEdge if true, the corners are filled as the lines are extended, see drawLine.
	 */
	public static void drawPolygon(Graphics g, int width, int[] x, int[] y, int n, boolean bMiterEdge) {
		for (int i=0; i<n; i++) {
			// The index wraps to 0 so the outline is closed. With n = 1 a point is drawn, with n =
			// 0 nothing.
			int j = (i+1)%n;
			drawLine(g, width, x[i], y[i], x[j], y[j], bMiterEdge);
		}
	}
	private static int round(double d) {
		// floor(d + 0.5) rounds halves up also for negative values, where a cast would truncate
		// toward zero.
		return (int)Math.floor(d+0.5);
	}
}
