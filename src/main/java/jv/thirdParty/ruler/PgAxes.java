package jv.thirdParty.ruler;

import java.awt.Color;
import java.math.BigDecimal;
import java.math.RoundingMode;

import jv.project.PgGeometry;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;

/**
 * Coordinate axes with ticks, tick labels and titles along edges of a box.
 * Each axis is a geometry of its own, see getAxes(), with the axis line and the ticks as
 * polygons. The axes object itself holds the titles as labelled vertices at the axis ends.
 */
public class PgAxes extends PgJvxSrc {
	/** Titles of the axes. */
	protected static final String[]	TITLES			= {"X", "Y", "Z"};
	/** Colors of the axes. */
	protected static final Color[]	COLORS			= {Color.red, new Color(0, 128, 0), Color.blue};
	/** Length of ticks relative to the diameter of the box. */
	protected static final double		TICK_LENGTH		= 0.02;

	/** Geometries of the single axes. */
	protected PgJvxSrc[]				m_axes;
	/** Flag whether titles are shown. */
	protected boolean					m_bShowTitles;

	/**
	 * Create axes.
	 * @param dim number of axes and dimension of vertices.
	 */
	public PgAxes(int dim) {
		super(dim);
		// The dimension must be at most 3: TITLES and COLORS have three entries, and score reads
		// three coordinates.
		m_axes = new PgJvxSrc[dim];
		for (int i=0; i<dim; i++) {
			m_axes[i] = new PgJvxSrc(dim);
			m_axes[i].setName(TITLES[i]+"-Axis");
		}
		// init runs here only for PgAxes itself, so a subclass can set up its own fields first. A
		// subclass must then call init itself.
		if (getClass() == PgAxes.class)
			init();
	}

	/** Reset axes to the unit box. */
	public void init() {
		super.init();
		setDefaultLabelEnabled(false);
		setGlobalVertexSize(0.);
		showTitles(false);
		for (int i=0; i<m_axes.length; i++) {
			m_axes[i].init();
			m_axes[i].setDefaultLabelEnabled(false);
			m_axes[i].setGlobalVertexSize(0.);
			m_axes[i].showVertices(true);
			m_axes[i].showIndices(true);
			m_axes[i].showPolygons(true);
			m_axes[i].setGlobalPolygonSize(1.);
			m_axes[i].setGlobalPolygonColor(COLORS[i]);
		}
		PdVector[] box = {new PdVector(getDimOfVertices()), new PdVector(getDimOfVertices())};
		box[0].setConstant(-1.);
		box[1].setConstant(1.);
		setBox(box, null);
	}

	/** Returns the geometries of the single axes. */
	public PgGeometry[] getAxes() {
		return m_axes;
	}

	/** Returns whether titles of the axes are shown. */
	public boolean isShowingTitles() {
		return m_bShowTitles;
	}

	/** Show or hide the titles of the axes. */
	public void showTitles(boolean flag) {
		m_bShowTitles = flag;
		showVertices(flag);
		showIndices(flag);
	}

	/**
	 * Place the axes along edges of the box with ticks at round values.
	 * For each axis the edge is chosen which lies lowest and leftmost on the screen,
	 * and nearest to the viewer among equal ones.
	 * @param box minimum and maximum corner of the box.
	 * @param view world to camera transformation, or null to take the minimum corner.
	 */
	protected void setBox(PdVector[] box, double[][] view) {
		int dim = m_axes.length;
		// For the unit box from -1 to 1 in 3D, diam is 2√3 ≈ 3.46, giving ticks of about 0.069.
		double diam = PdVector.dist(box[0], box[1]);
		double tick = TICK_LENGTH*diam;
		setNumVertices(dim);
		double[] base = new double[dim];
		for (int i=0; i<dim; i++) {
			// Choose the edge along axis i from the corners of the other coordinates.
			int others = dim-1;
			double best = Double.MAX_VALUE;
			int bestCorner = 0;
			// An axis has 2^(dim-1) parallel edges; in 3D each axis chooses among 4.
			for (int c=0; c<(1<<others); c++) {
				corner(base, box, i, c);
				// Each edge is scored at its midpoint. With no view, the score is c itself, so
				// corner 0, the minimum corner, wins. Strict < keeps the first of equal scores.
				base[i] = (box[0].m_data[i]+box[1].m_data[i])/2.;
				double score = view == null ? c : score(view, base);
				if (score < best) {
					best = score;
					bestCorner = c;
				}
			}
			// Recomputed for the winning edge, because base still holds the last corner tried.
			corner(base, box, i, bestCorner);
			// Ticks point outwards in the direction of the first other axis.
			int j = i == 0 ? 1 : 0;
			// Ticks point away from the box: toward smaller j if the edge lies on the minimum side
			// in j.
			double sign = base[j] == box[0].m_data[j] ? -1. : 1.;

			double min = box[0].m_data[i];
			double max = box[1].m_data[i];
			// Aims at about four intervals. From -1 to 1, the step is 0.5 and ticks run from -2 to
			// 2, five ticks labelled -1.0 to 1.0 with one decimal.
			double step = niceStep((max-min)/4.);
			// The 1e-9 tolerance keeps end ticks that lie on min or max despite rounding in the
			// division.
			int first = (int)Math.ceil(min/step-1.e-9);
			int last = (int)Math.floor(max/step+1.e-9);
			int numTicks = Math.max(0, last-first+1);
			int decimals = Math.max(0, (int)-Math.floor(Math.log(step)/Math.log(10.)+1.e-9));

			PgJvxSrc axis = m_axes[i];
			// Vertices 0 and 1 are the axis ends. Tick t uses vertex 2+2t on the edge and labelled
			// vertex 3+2t at its outer end.
			axis.setNumVertices(2+2*numTicks);
			axis.setDimOfPolygons(2);
			axis.setNumPolygons(1+numTicks);
			base[i] = min;
			setPoint(axis.getVertex(0), base, null);
			base[i] = max;
			setPoint(axis.getVertex(1), base, null);
			axis.getPolygon(0).set(0, 1);
			for (int t=0; t<numTicks; t++) {
				double value = (first+t)*step;
				base[i] = value;
				setPoint(axis.getVertex(2+2*t), base, null);
				base[j] += sign*tick;
				setPoint(axis.getVertex(3+2*t), base, format(value, decimals, step));
				// The offset is undone so the next tick starts on the edge again.
				base[j] -= sign*tick;
				axis.getPolygon(1+t).set(2+2*t, 3+2*t);
			}
			// Title beyond the maximum end of the axis.
			base[i] = max+3.*tick;
			setPoint(getVertex(i), base, TITLES[i]);
		}
	}

	/** Set base to the corner of the box whose coordinates other than axis are given by bits of c. */
	private static void corner(double[] base, PdVector[] box, int axis, int c) {
		for (int k=0, bit=0; k<base.length; k++) {
			if (k == axis)
				continue;
			// Bit b of c selects the minimum (0) or maximum (1) of the b-th coordinate other than
			// axis. For axis 1 in 3D, c=2 gives x minimum and z maximum.
			base[k] = box[(c>>bit)&1].m_data[k];
			bit++;
		}
	}

	/** Returns x+y-z/1000 of the point in camera coordinates, small for lower left front points. */
	private static double score(double[][] view, double[] p) {
		double[] cam = new double[3];
		for (int i=0; i<3; i++) {
			// view is read as a 3x4 affine matrix whose column 3 is the translation.
			cam[i] = view[i][3];
			for (int j=0; j<3; j++)
				cam[i] += view[i][j]*p[j];
		}
		// The tiny depth weight only breaks ties between points at equal screen x+y.
		return cam[0]+cam[1]-0.001*cam[2];
	}

	/** Copy coordinates and name into a vertex. */
	private static void setPoint(PdVector v, double[] p, String name) {
		for (int k=0; k<p.length; k++)
			v.m_data[k] = p[k];
		v.setName(name);
	}

	/** Returns 1, 2 or 5 times a power of ten close to the given step. */
	private static double niceStep(double raw) {
		// A box with no extent along the axis gets step 1.
		if (raw <= 0.)
			return 1.;
		// For raw 37, p is 10 and f is 3.7, giving 50. For raw 0.5, p is 0.1 and f is 5, giving
		// 0.5.
		double p = Math.pow(10., Math.floor(Math.log(raw)/Math.log(10.)));
		double f = raw/p;
		if (f < 1.5)
			return p;
		else if (f < 3.5)
			return 2.*p;
		else if (f < 7.5)
			return 5.*p;
		return 10.*p;
	}

	/** Returns the value with the given number of decimals. */
	private static String format(double value, int decimals, double step) {
		if (Math.abs(value) < 1.e-6*step)
			value = 0.;
		return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
	}
}
