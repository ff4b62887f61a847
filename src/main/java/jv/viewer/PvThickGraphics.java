package jv.viewer;

import java.awt.Graphics;

/**
 * Drawing of lines and polygon outlines of a given width in pixels, in the color of the graphics.
 */
public final class PvThickGraphics {
	/** Miter joins longer than this factor times the width are cut off. */
	private static final double		MITER_LIMIT		= 2.;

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
		if (len < 1.e-10) {
			int w = Math.max(width, 1);
			g.fillRect(x0-w/2, y0-w/2, w, w);
			return;
		}
		// Unit direction and unit normal scaled by half the width.
		double ux = dx/len, uy = dy/len;
		double nx = -uy*h, ny = ux*h;
		double ex = 0., ey = 0.;
		if (bMiterEdge) {
			ex = ux*h;
			ey = uy*h;
		}
		int[] xp = {
			round(x0-ex+nx), round(x1+ex+nx), round(x1+ex-nx), round(x0-ex-nx)};
		int[] yp = {
			round(y0-ey+ny), round(y1+ey+ny), round(y1+ey-ny), round(y0-ey-ny)};
		g.fillPolygon(xp, yp, 4);
	}

	/**
	 * Draw the closed outline of a polygon with mitered corners.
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
	 * @param bMiterEdge if true, the corners are filled up to the intersection of the outer
	 * edges of adjacent lines, cut off at twice the width for sharp corners.
	 */
	public static void drawPolygon(Graphics g, int width, int[] x, int[] y, int n, boolean bMiterEdge) {
		for (int i=0; i<n; i++) {
			int j = (i+1)%n;
			drawLine(g, width, x[i], y[i], x[j], y[j], false);
		}
		if (!bMiterEdge || n < 2)
			return;
		double h = width/2.;
		for (int i=0; i<n; i++) {
			int p = (i+n-1)%n;
			int q = (i+1)%n;
			double[] n0 = unitNormal(x[i]-x[p], y[i]-y[p]);
			double[] n1 = unitNormal(x[q]-x[i], y[q]-y[i]);
			if (n0 == null || n1 == null)
				continue;
			double mx = n0[0]+n1[0], my = n0[1]+n1[1];
			double ml = Math.sqrt(mx*mx+my*my);
			if (ml < 1.e-10)
				continue;
			mx /= ml;
			my /= ml;
			// Distance of the miter point from the vertex, h/cos of half the turning angle.
			double cos = mx*n0[0]+my*n0[1];
			double dist = Math.min(h/cos, MITER_LIMIT*width);
			// Fill the corner on both sides, the inner one is covered by the lines anyway.
			for (int side=-1; side<=1; side+=2) {
				int[] xp = {
					x[i], round(x[i]+side*h*n0[0]), round(x[i]+side*dist*mx), round(x[i]+side*h*n1[0])};
				int[] yp = {
					y[i], round(y[i]+side*h*n0[1]), round(y[i]+side*dist*my), round(y[i]+side*h*n1[1])};
				g.fillPolygon(xp, yp, 4);
			}
		}
	}

	/** Returns the unit normal of a direction, or null for a zero direction. */
	private static double[] unitNormal(double dx, double dy) {
		double len = Math.sqrt(dx*dx+dy*dy);
		if (len < 1.e-10)
			return null;
		return new double[] {-dy/len, dx/len};
	}

	private static int round(double d) {
		return (int)Math.floor(d+0.5);
	}
}
