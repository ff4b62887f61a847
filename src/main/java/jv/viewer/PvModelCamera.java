package jv.viewer;

import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

/**
 * Local transformation of the selected geometry by the mouse. Instead of moving the camera,
 * a drag transforms the model matrix (transformation mode 1) or the ambient matrix
 * (transformation mode 2) of the current geometry, in the axes of the screen given by the
 * view of the current camera: orbit in mode 0, scale in mode 1, translate in mode 3 and
 * translate along the view direction in mode 4.
 * <P>
 * In the ambient space of dimension four and higher, and in hyperbolic spaces, orbiting turns
 * the x- and y-axis into the last coordinate axis, with hyperbolic rotations in hyperbolic
 * spaces.
 */
public class PvModelCamera extends PsObject {
	/** Display whose current geometry is transformed. */
	protected PvDisplay				m_display;
	/** Transformation mode, 1 model matrix, 2 ambient matrix. */
	protected int						m_transformationMode;
	/** Current mouse mode of the display. */
	protected int						m_mode;
	/** Inverse of the view of the current camera, giving the axes of the screen. */
	protected PdMatrix				m_viewInv;
	/** Model matrix and its inverse. */
	protected PdMatrix				m_modelMatrix;
	protected PdMatrix				m_modelInvMatrix;
	/** Ambient matrix and its inverse. */
	protected PdMatrix				m_ambientMatrix;
	protected PdMatrix				m_ambientInvMatrix;
	/** Inverse of the model transformation applied at each animation step. */
	public PdMatrix					m_incrModelInv;
	/** Ambient transformation applied at each animation step, and its inverse. */
	protected PdMatrix				m_incrAmbient;
	protected PdMatrix				m_incrAmbientInv;

	/** Size of offscreen image. */
	protected int						m_width;
	protected int						m_height;
	/** Size of the canvas in which the mouse moves. */
	protected int						m_widthPick;
	protected int						m_heightPick;
	/** Last mouse position in canvas pixels. */
	protected int						m_xMouse;
	protected int						m_yMouse;

	/**
	 * Create a model camera of a display.
	 * @param display display whose current geometry is transformed.
	 */
	public PvModelCamera(PvDisplay display) {
		super();
		m_display = display;
		m_modelMatrix		= new PdMatrix(4);
		m_modelInvMatrix	= new PdMatrix(4);
		m_ambientMatrix	= new PdMatrix(4);
		m_ambientInvMatrix	= new PdMatrix(4);
		m_incrModelInv		= new PdMatrix(4);
		m_incrAmbient		= new PdMatrix(4);
		m_incrAmbientInv	= new PdMatrix(4);
		// Subclasses call init themselves after their own construction.
		if (getClass() == PvModelCamera.class)
			init();
	}

	/** Reset model and ambient matrices and the animation increments to the identity. */
	public void init() {
		super.init();
		m_modelMatrix.setIdentity();
		m_modelInvMatrix.setIdentity();
		m_ambientMatrix.setIdentity();
		m_ambientInvMatrix.setIdentity();
		m_incrModelInv.setIdentity();
		m_incrAmbient.setIdentity();
		m_incrAmbientInv.setIdentity();
	}

	/** Set the transformation mode, 1 transforms the model matrix, 2 the ambient matrix. */
	public void setTransformationMode(int mode) {
		m_transformationMode = mode;
	}

	/** Set the mouse mode of the display, e.g. PvDisplay.M_MODE_ORBIT. */
	public void setMode(int mode) {
		m_mode = mode;
	}

	/** Set the view matrix of the current camera and its inverse, the inverse is kept as reference. */
	public void setCurrentView(PdMatrix view, PdMatrix viewInv) {
		// The camera's matrix object is kept, not copied. PvCamera.computeMatrices overwrites it
		// in place, so later camera changes are seen here.
		m_viewInv	= viewInv;
	}

	/** Returns the model matrix. */
	public PdMatrix getModelMatrix() {
		return m_modelMatrix;
	}

	/** Returns the inverse of the model matrix. */
	public PdMatrix getModelInvMatrix() {
		return m_modelInvMatrix;
	}

	/** Copy the model matrix, null sets the identity. */
	public void setModelMatrix(PdMatrix model) {
		if (model == null) {
			m_modelMatrix.setIdentity();
			m_modelInvMatrix.setIdentity();
			return;
		}
		m_modelMatrix.copy(model);
		m_modelInvMatrix.invert34(m_modelMatrix);
	}

	/** Returns the ambient matrix. */
	public PdMatrix getAmbientMatrix() {
		return m_ambientMatrix;
	}

	/** Returns the inverse of the ambient matrix. */
	public PdMatrix getAmbientInvMatrix() {
		return m_ambientInvMatrix;
	}

	/**
	 * Copy the ambient matrix and its inverse. A missing matrix sets the identity of the size of
	 * the homogeneous coordinates of the current geometry.
	 */
	public void setAmbientMatrix(PdMatrix ambient, PdMatrix ambientInv) {
		int n = ambient != null ? ambient.getSize() : m_display.m_currentGeom.getDimOfVertices()+1;
		// New increments of size n replace the old ones, so animation steps match the size of the
		// ambient matrix and restart from the identity.
		m_incrAmbient		= new PdMatrix(n);
		m_incrAmbientInv	= new PdMatrix(n);
		m_incrAmbient.setIdentity();
		m_incrAmbientInv.setIdentity();
		if (ambient == null)
			ambient = ambientInv = m_incrAmbient;
		m_ambientMatrix.copy(ambient);
		m_ambientInvMatrix.copy(ambientInv);
	}

	/**
	 * Set the size of the offscreen image.
	 * @param width width in offscreen pixels.
	 * @param height height in offscreen pixels.
	 */
	public void resizeImage(int width, int height) {
		m_width	= width;
		m_height	= height;
	}

	/**
	 * Set the size of the canvas in which the mouse positions are given.
	 * @param width width in canvas pixels.
	 * @param height height in canvas pixels.
	 */
	public void resizeImagePick(int width, int height) {
		m_widthPick	= width;
		m_heightPick	= height;
	}

	/** Start a drag at the given canvas position. */
	public void mousePressed(int x, int y) {
		m_xMouse = x;
		m_yMouse = y;
	}

	/**
	 * Transform the model or ambient matrix by a mouse drag from the previous position to the
	 * given position.
	 * @param x canvas x position.
	 * @param y canvas y position.
	 * @param bConstrained x or y have been held fixed by the display.
	 */
	public void mouseDragged(int x, int y, boolean bConstrained) {
		double[] from = new double[2];
		double[] to = new double[2];
		PvDisplay.normalizedCoords(from, m_xMouse, m_yMouse, m_widthPick, m_heightPick);
		PvDisplay.normalizedCoords(to, x, y, m_widthPick, m_heightPick);
		double dx = to[0]-from[0];
		double dy = to[1]-from[1];
		double fac = m_widthPick > 0 ? (double)m_width/m_widthPick : 1.;
		// Same pixels per camera unit as PvCamera, so a translation follows the mouse pixel for
		// pixel.
		double pix = Math.max(1, Math.min(m_width, m_height))/(2.*PvCamera.HALF);
		double[] move = null;
		switch (m_mode) {
		case PvDisplay.M_MODE_TRANS:
			// Canvas y points down and camera y up, hence the sign.
			move = new double[] {(x-m_xMouse)*fac/pix, -(y-m_yMouse)*fac/pix, 0.};
			break;
		case PvDisplay.M_MODE_TRANS_Z:
			move = new double[] {0., 0., dy*PvCamera.HALF};
			break;
		default:
			// A drag without motion changes nothing. In orbit mode it also keeps a zero axis from
			// reaching makeRotation and keeps the stored animation increment.
			if (dx == 0. && dy == 0.)
				return;
		}
		m_xMouse = x;
		m_yMouse = y;
		// Only orbits set the animation increment, so the last orbit can keep turning.
		boolean bOrbit = m_mode != PvDisplay.M_MODE_SCALE && move == null;

		// Screen aligned transformation X in world coordinates and its inverse.
		PdMatrix rot = new PdMatrix(4);
		PdMatrix rotInv = new PdMatrix(4);
		rot.setIdentity();
		rotInv.setIdentity();
		double[][] xf = new double[4][4];
		double[][] xfInv = new double[4][4];
		double[] center = new double[3];
		for (int i=0; i<3; i++)
			center[i] = m_viewInv.m_data[i][3];
		if (m_mode == PvDisplay.M_MODE_SCALE) {
			// Dragging right or up enlarges.
			double f = Math.exp(dx+dy);
			for (int i=0; i<3; i++) {
				rot.m_data[i][i] = f;
				rotInv.m_data[i][i] = 1./f;
			}
		} else if (move != null) {
			for (int i=0; i<3; i++) {
				double d = 0.;
				for (int j=0; j<3; j++)
					d += m_viewInv.m_data[i][j]*move[j];
				rot.m_data[i][3] = d;
				rotInv.m_data[i][3] = -d;
			}
		} else {
			PdVector axis = new PdVector(3);
			for (int i=0; i<3; i++)
				axis.m_data[i] = -dy*m_viewInv.m_data[i][0]+dx*m_viewInv.m_data[i][1];
			PuReflect.makeRotation(rot, axis, Math.sqrt(dx*dx+dy*dy)*Math.PI/2.);
			rotInv.transpose(rot);
		}
		if (m_transformationMode == PvDisplayIf.TRANSFORM_AMBIENT) {
			transformAmbient(rot.m_data, rotInv.m_data, bOrbit, dx, dy);
			return;
		}
		// Scale and rotation act around the center of the view.
		around(xf, rot.m_data, center);
		around(xfInv, rotInv.m_data, center);
		// The new step is applied after the existing model matrix. Multiplying the inverse on the
		// right keeps it the inverse, since (X*M)^-1 = M^-1*X^-1.
		PvCamera.mult(m_modelMatrix.m_data, xf, m_modelMatrix.m_data);
		PvCamera.mult(m_modelInvMatrix.m_data, m_modelInvMatrix.m_data, xfInv);
		if (bOrbit)
			for (int i=0; i<4; i++)
				System.arraycopy(xfInv[i], 0, m_incrModelInv.m_data[i], 0, 4);
	}

	/** Apply the transformation of the last orbit or of the auto rotation once. */
	public void mouseAnimate() {
		if (m_transformationMode == PvDisplayIf.TRANSFORM_AMBIENT) {
			PvCamera.mult(m_ambientMatrix.m_data, m_incrAmbient.m_data, m_ambientMatrix.m_data);
			PvCamera.mult(m_ambientInvMatrix.m_data, m_ambientInvMatrix.m_data, m_incrAmbientInv.m_data);
			return;
		}
		PdMatrix incr = new PdMatrix(4);
		incr.invert34(m_incrModelInv);
		PvCamera.mult(m_modelMatrix.m_data, incr.m_data, m_modelMatrix.m_data);
		PvCamera.mult(m_modelInvMatrix.m_data, m_modelInvMatrix.m_data, m_incrModelInv.m_data);
	}

	/**
	 * Transform the ambient matrix. The screen aligned transformation acts on the first
	 * coordinates around the origin, except orbits in spaces of dimension four and more and in
	 * hyperbolic spaces, which turn the x- and y-axis into the last axis.
	 */
	private void transformAmbient(double[][] rot, double[][] rotInv, boolean bOrbit, double dx, double dy) {
		int n = m_ambientMatrix.getSize();
		int dim = n-1;
		int space = m_display != null ? m_display.getAmbientSpace() : PgGeometryIf.AMBIENT_R3_EUCLIDEAN;
		boolean bHyperbolic = space == PgGeometryIf.AMBIENT_H2_HYPERBOLIC
			|| space == PgGeometryIf.AMBIENT_H3_HYPERBOLIC || space == PgGeometryIf.AMBIENT_H4_HYPERBOLIC;
		double[][] a = new double[n][n];
		double[][] aInv = new double[n][n];
		if (bOrbit && (dim >= 4 || bHyperbolic)) {
			double[][] g = new double[n][n];
			double[][] gInv = new double[n][n];
			// Index dim is the homogeneous coordinate, so dim-1 is the last spatial axis.
			int last = dim-1;
			planeMotion(a, 0, last, dx*Math.PI/2., bHyperbolic);
			planeMotion(g, 1, last, dy*Math.PI/2., bHyperbolic);
			// a = P1(dy)*P0(dx), so its inverse is P0(-dx)*P1(-dy), which takes the opposite
			// order.
			PvCamera.mult(a, g, a);
			planeMotion(aInv, 1, last, -dy*Math.PI/2., bHyperbolic);
			planeMotion(gInv, 0, last, -dx*Math.PI/2., bHyperbolic);
			PvCamera.mult(aInv, gInv, aInv);
		} else {
			// For dimension 2 only the 2x2 block is used. The translation from column 3 of the 4x4
			// moves to the homogeneous column dim.
			int m = Math.min(3, dim);
			for (int i=0; i<n; i++)
				a[i][i] = aInv[i][i] = 1.;
			for (int i=0; i<m; i++) {
				for (int j=0; j<m; j++) {
					a[i][j] = rot[i][j];
					aInv[i][j] = rotInv[i][j];
				}
				a[i][dim] = rot[i][3];
				aInv[i][dim] = rotInv[i][3];
			}
		}
		PvCamera.mult(m_ambientMatrix.m_data, a, m_ambientMatrix.m_data);
		PvCamera.mult(m_ambientInvMatrix.m_data, m_ambientInvMatrix.m_data, aInv);
		if (bOrbit) {
			for (int i=0; i<n; i++) {
				System.arraycopy(a[i], 0, m_incrAmbient.m_data[i], 0, n);
				System.arraycopy(aInv[i], 0, m_incrAmbientInv.m_data[i], 0, n);
			}
		}
	}

	/** Store the rotation, or hyperbolic rotation, by angle in the plane of axes i and j. */
	private static void planeMotion(double[][] dest, int i, int j, double angle, boolean bHyperbolic) {
		for (int k=0; k<dest.length; k++)
			for (int l=0; l<dest.length; l++)
				dest[k][l] = k == l ? 1. : 0.;
		if (bHyperbolic) {
			// A hyperbolic rotation keeps x_i² - x_j² fixed. Since cosh is even and sinh odd,
			// negating the angle inverts it.
			dest[i][i] = dest[j][j] = Math.cosh(angle);
			dest[i][j] = dest[j][i] = Math.sinh(angle);
		} else {
			dest[i][i] = dest[j][j] = Math.cos(angle);
			dest[i][j] = -Math.sin(angle);
			dest[j][i] = Math.sin(angle);
		}
	}

	/** Store T(center)*m*T(-center) in dest for a 4x4 matrix m with zero translation or identity part. */
	private static void around(double[][] dest, double[][] m, double[] center) {
		// The translation becomes c - m*c. E.g. scale 2 around c = (1,0,0) gets translation -1, so
		// c stays fixed.
		for (int i=0; i<4; i++)
			System.arraycopy(m[i], 0, dest[i], 0, 4);
		for (int i=0; i<3; i++) {
			double d = center[i];
			for (int j=0; j<3; j++)
				d -= m[i][j]*center[j];
			dest[i][3] += d;
		}
	}
}
