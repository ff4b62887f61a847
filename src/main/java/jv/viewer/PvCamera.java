package jv.viewer;

import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

/**
 * Camera of a display. The camera looks from its eye along the view direction onto the
 * point of interest, which lies at the given distance in front of the eye. The projection is
 * parallel: the distance sets the zoom, a ball of diameter dist around the interest fills the
 * shorter side of the image.
 * <P>
 * Camera coordinates have x to the right, y up and z towards the viewer, the interest at the
 * origin and the eye at z = 2*HALF. Offscreen coordinates of m_trans have x to the right, y down
 * and z = 1000 times the camera z, so larger z is nearer to the viewer.
 * <P>
 * Type 0 is the perspective camera whose view direction the mouse may orbit freely. The types
 * 1, 2 and 3 are the projections onto the X-Y, X-Z and Y-Z planes. They keep their view
 * direction, orbiting turns the image within the plane.
 */
public class PvCamera extends PsObject implements PvCameraIf {
	/** Half of the shorter image side in camera units. */
	protected static final double	HALF			= 2.5;
	/** Screen z units per camera z unit. */
	protected static final double	Z_SCALE		= 1000.;

	/** Display this camera belongs to. */
	protected PvDisplay				m_display;
	/** Type of camera, 0 perspective, 1 X-Y, 2 X-Z, 3 Y-Z projection. */
	protected int						m_projMode;
	/** Current mouse mode of the display. */
	protected int						m_mode;

	/** Point the camera looks at. */
	protected PdVector				m_interest;
	/** Unit direction from the eye to the interest. */
	protected PdVector				m_viewDir;
	/** Unit up direction, orthogonal to the view direction, before the roll. */
	protected PdVector				m_upVector;
	/** Distance of the eye from the interest. */
	protected double					m_dist;
	/** Roll angle in degrees around the view direction. */
	public PuDouble					m_roll;

	/** Clipping is enabled. */
	public boolean						m_bEnableClip;
	/** Near clip plane in camera z, larger than the far clip plane. */
	public PuDouble					m_nearClip;
	/** Far clip plane in camera z. */
	public PuDouble					m_farClip;

	/** World to camera coordinates, including the zoom, and its inverse. */
	public PdMatrix					m_view;
	public PdMatrix					m_viewInv;
	/** Camera to offscreen coordinates, and its inverse. */
	public PdMatrix					m_proj;
	public PdMatrix					m_projInv;
	/** World to offscreen coordinates m_proj*m_view, and its inverse. */
	public PdMatrix					m_trans;
	public PdMatrix					m_transInv;
	/** Rotation of the scene in world coordinates applied at each animation step, and its inverse. */
	public PdMatrix					m_incrView;
	public PdMatrix					m_incrViewInv;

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
	 * Create a camera of a display.
	 * @param display display using this camera.
	 * @param type 0 perspective, 1 X-Y, 2 X-Z, 3 Y-Z projection.
	 */
	public PvCamera(PvDisplay display, int type) {
		super();
		m_display	= display;
		m_projMode	= type;
		m_interest	= new PdVector(3);
		m_viewDir	= new PdVector(3);
		m_upVector	= new PdVector(3);
		m_view		= new PdMatrix(4);
		m_viewInv	= new PdMatrix(4);
		m_proj		= new PdMatrix(4);
		m_projInv	= new PdMatrix(4);
		m_trans		= new PdMatrix(4);
		m_transInv	= new PdMatrix(4);
		m_incrView	= new PdMatrix(4);
		m_incrViewInv	= new PdMatrix(4);
		m_roll = new PuDouble(PsConfig.getMessage(false, 24000, "roll"), this);
		m_roll.setDefBounds(-180., 180., 1., 10.);
		m_roll.setDefValue(0.);
		m_nearClip = new PuDouble(PsConfig.getMessage(false, 24000, "nearClip"), this);
		// Default near plane 2*HALF is the eye, far plane -2*HALF lies as far behind the interest;
		// both stay within ±4*HALF.
		m_nearClip.setDefBounds(-4.*HALF, 4.*HALF, 0.02, 1.);
		m_nearClip.setDefValue(2.*HALF);
		m_farClip = new PuDouble(PsConfig.getMessage(false, 24000, "farClip"), this);
		m_farClip.setDefBounds(-4.*HALF, 4.*HALF, 0.02, 1.);
		m_farClip.setDefValue(-2.*HALF);
		// Subclasses call init themselves, once their own fields exist, so init runs only once and
		// never on a half built object.
		if (getClass() == PvCamera.class)
			init();
	}

	/** Reset interest, view direction, distance, roll and clipping to the defaults of the type. */
	public void init() {
		super.init();
		m_interest.setConstant(0.);
		switch (m_projMode) {
		case PvDisplayIf.CAMERA_ORTHO_XZ:
			m_viewDir.set(0., 1., 0.);
			m_upVector.set(0., 0., 1.);
			break;
		case PvDisplayIf.CAMERA_ORTHO_YZ:
			m_viewDir.set(-1., 0., 0.);
			m_upVector.set(0., 0., 1.);
			break;
		default:
			m_viewDir.set(0., 0., -1.);
			m_upVector.set(0., 1., 0.);
		}
		m_dist = 10.;
		m_roll.init();
		m_nearClip.init();
		m_farClip.init();
		m_bEnableClip = false;
		m_incrView.setIdentity();
		m_incrViewInv.setIdentity();
		// The matrices depend on every field reset above, so they are computed last.
		computeMatrices();
	}

	/** Recompute the matrices, inform the display and refresh the panels. */
	public boolean update(Object event) {
		computeMatrices();
		m_display.update(this);
		updatePanels(this);
		return true;
	}

	/** Returns the camera type, 0 perspective, 1 X-Y, 2 X-Z, 3 Y-Z projection. */
	public int getProjectionMode() {
		return m_projMode;
	}

	/** Set the mouse mode of the display, e.g. PvDisplay.M_MODE_ORBIT. */
	public void setMode(int mode) {
		m_mode = mode;
	}

	/** Returns the point of interest. */
	public PdVector getInterest() {
		return m_interest;
	}

	/** Set the point of interest, only the first three coordinates are used. */
	public void setInterest(PdVector interest) {
		for (int i=0; i<3; i++)
			m_interest.m_data[i] = interest.m_data[i];
		computeMatrices();
	}

	/** Returns the unit view direction from eye to interest. */
	public PdVector getViewDir() {
		return m_viewDir;
	}

	/** Set the view direction from eye to interest, the up vector is kept orthogonal to it. */
	public void setViewDir(PdVector viewDir) {
		// Works on a copy of the first three coordinates, so the caller's vector is not normalized
		// in place. A zero vector keeps the previous direction.
		PdVector dir = new PdVector(viewDir.m_data[0], viewDir.m_data[1], viewDir.m_data[2]);
		if (!dir.normalize()) {
			PsDebug.warning("zero view direction");
			return;
		}
		m_viewDir.copy(dir);
		// Up must be made orthogonal again after every change of the view direction, or
		// getRotation yields no rotation.
		orthoUp(m_upVector);
		computeMatrices();
	}

	/** Returns the up vector, orthogonal to the view direction. */
	public PdVector getUpVector() {
		return m_upVector;
	}

	/** Set the up vector, only its part orthogonal to the view direction is used. */
	public void setUpVector(PdVector upVector) {
		// The copy keeps orthoUp from changing the caller's vector.
		orthoUp(new PdVector(upVector.m_data[0], upVector.m_data[1], upVector.m_data[2]));
		computeMatrices();
	}

	/** Returns the distance of the eye from the interest. */
	public double getDist() {
		return m_dist;
	}

	/** Set the distance of the eye from the interest, which zooms the view. */
	public void setDist(double dist) {
		// The zoom scale is 2*HALF/m_dist, so zero would divide by zero and a negative value would
		// mirror the image.
		if (dist <= 0.) {
			PsDebug.warning("distance must be positive, dist = "+dist);
			return;
		}
		m_dist = dist;
		computeMatrices();
	}

	/** Returns the roll angle in degrees. */
	public double getRoll() {
		return m_roll.getValue();
	}

	/** Set the roll angle in degrees around the view direction. */
	public void setRoll(double roll) {
		m_roll.setValue(roll);
		computeMatrices();
	}

	/**
	 * Set the distance such that a ball of the given diameter around the interest fills
	 * the shorter side of the image.
	 */
	public void fit(double diameter) {
		// The scale is 2*HALF/dist, so a ball of diameter dist maps to diameter 2*HALF, the
		// shorter image side. E.g. dist 4 gives scale 1.25, and 4*1.25 = 5.
		setDist(diameter);
	}

	/**
	 * Returns the minimum and maximum of the box of the scene bounds in camera coordinates.
	 * The z coordinates are on the scale of the clip planes.
	 */
	public PdVector[] getBounds() {
		PdVector[] bb = m_display.m_scene.getBounds();
		PdVector[] box = {new PdVector(3), new PdVector(3)};
		box[0].setConstant(Double.MAX_VALUE);
		box[1].setConstant(-Double.MAX_VALUE);
		double[] p = new double[3];
		// Bit j of k picks the minimum or maximum bound in coordinate j, e.g. k = 5 is (max x, min
		// y, max z).
		for (int k=0; k<8; k++) {
			for (int j=0; j<3; j++)
				p[j] = bb[(k>>j)&1].m_data[j];
			for (int i=0; i<3; i++) {
				// Only the first three rows of m_view are used, so z stays in zoomed camera units
				// like the clip planes.
				double[] row = m_view.m_data[i];
				double c = row[0]*p[0]+row[1]*p[1]+row[2]*p[2]+row[3];
				box[0].m_data[i] = Math.min(box[0].m_data[i], c);
				box[1].m_data[i] = Math.max(box[1].m_data[i], c);
			}
		}
		return box;
	}

	/**
	 * Set the size of the offscreen image.
	 * @param width width in offscreen pixels.
	 * @param height height in offscreen pixels.
	 */
	public void resizeImage(int width, int height) {
		m_width	= width;
		m_height	= height;
		computeMatrices();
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
	 * Move the camera by a mouse drag from the previous position to the given position:
	 * scale in mode 1 (zoom in when dragging right or up), translate in the view plane in
	 * mode 3, translate along the view direction in mode 4, orbit in all other modes.
	 * @param x canvas x position.
	 * @param y canvas y position.
	 * @param bConstrained x or y have been held fixed by the display.
	 */
	public void mouseDragged(int x, int y, boolean bConstrained) {
		double[] from = new double[2];
		double[] to = new double[2];
		PvDisplay.normalizedCoords(from, m_xMouse, m_yMouse, m_widthPick, m_heightPick);
		PvDisplay.normalizedCoords(to, x, y, m_widthPick, m_heightPick);
		switch (m_mode) {
		case PvDisplay.M_MODE_SCALE:
			// Dragging right or up zooms in.
			m_dist *= Math.exp(from[0]-to[0]+from[1]-to[1]);
			break;
		case PvDisplay.M_MODE_TRANS: {
			// Move the interest against the mouse, so that the scene follows the mouse.
			double fac = m_widthPick > 0 ? (double)m_width/m_widthPick : 1.;
			double dx = (x-m_xMouse)*fac;
			double dy = (y-m_yMouse)*fac;
			for (int i=0; i<3; i++)
				m_interest.m_data[i] -= m_transInv.m_data[i][0]*dx+m_transInv.m_data[i][1]*dy;
			break;
		}
		case PvDisplay.M_MODE_TRANS_Z: {
			// Moving up moves eye and interest forward along the view direction.
			double len = (to[1]-from[1])*m_dist/2.;
			for (int i=0; i<3; i++)
				m_interest.m_data[i] += len*m_viewDir.m_data[i];
			break;
		}
		default:
			if (m_projMode == PvDisplayIf.CAMERA_PERSPECTIVE) {
				// The scene turns around the axis in the screen orthogonal to the motion.
				double dx = to[0]-from[0];
				double dy = to[1]-from[1];
				double len = Math.sqrt(dx*dx+dy*dy);
				if (len > 0.)
					rotate(-dy/len, dx/len, 0., len*Math.PI/2.);
			} else {
				// Projections turn the scene within the image plane around the image center.
				double angle = Math.atan2(to[1], to[0])-Math.atan2(from[1], from[0]);
				rotate(0., 0., 1., angle);
			}
		}
		m_xMouse = x;
		m_yMouse = y;
		computeMatrices();
	}

	/** Apply the incremental rotation of the last orbit or of the auto rotation once. */
	public void mouseAnimate() {
		// Turning the scene by m_incrView is the same as turning the camera by its inverse.
		m_viewDir.leftMultMatrix(m_incrViewInv);
		m_upVector.leftMultMatrix(m_incrViewInv);
		// Renormalizing keeps rounding errors from adding up over many animation steps.
		m_viewDir.normalize();
		orthoUp(m_upVector);
		computeMatrices();
	}

	/** Increment the auto rotation of the view by one step. */
	public void mouseAnimateGeometry() {
		mouseAnimate();
	}

	/**
	 * Turn the scene around the interest. The axis is given in camera coordinates.
	 * The rotation is stored in m_incrView as rotation of the scene in world coordinates.
	 */
	private void rotate(double ax, double ay, double az, double angle) {
		double[][] rot = getRotation();
		PdVector axis = new PdVector(3);
		for (int j=0; j<3; j++)
			axis.m_data[j] = ax*rot[0][j]+ay*rot[1][j]+az*rot[2][j];
		PuReflect.makeRotation(m_incrView, axis, angle);
		// A rotation's inverse is its transpose.
		m_incrViewInv.transpose(m_incrView);
		mouseAnimate();
	}

	/**
	 * Returns the rows of the rotation from world to camera coordinates:
	 * right, up (both turned by the roll) and the negative view direction.
	 */
	protected double[][] getRotation() {
		double[] d = m_viewDir.m_data;
		double[] u = m_upVector.m_data;
		// Right vector r = d × u. For the default d = (0,0,-1), u = (0,1,0) this is (1,0,0).
		double[] r = {d[1]*u[2]-d[2]*u[1], d[2]*u[0]-d[0]*u[2], d[0]*u[1]-d[1]*u[0]};
		double a = Math.PI*m_roll.getValue()/180.;
		double c = Math.cos(a), s = Math.sin(a);
		double[][] rot = new double[3][3];
		for (int j=0; j<3; j++) {
			// The roll turns right and up within their plane. The third row -d makes camera z
			// point to the viewer.
			rot[0][j] = c*r[j]+s*u[j];
			rot[1][j] = -s*r[j]+c*u[j];
			rot[2][j] = -d[j];
		}
		return rot;
	}

	/** Compute view, projection and transformation matrices and their inverses. */
	protected void computeMatrices() {
		double[][] rot = getRotation();
		// Zoom scale; the default dist 10 gives 0.5.
		double s = 2.*HALF/m_dist;
		double[] c = m_interest.m_data;
		double[][] v = m_view.m_data;
		double[][] vi = m_viewInv.m_data;
		m_view.setIdentity();
		m_viewInv.setIdentity();
		for (int i=0; i<3; i++) {
			for (int j=0; j<3; j++) {
				v[i][j] = s*rot[i][j];
				// Translation -s*rot*c, which maps the interest to the origin.
				v[i][3] -= v[i][j]*c[j];
				// The inverse of s*rot is rot transposed divided by s.
				vi[j][i] = rot[i][j]/s;
			}
		}
		for (int i=0; i<3; i++)
			vi[i][3] = c[i];

		// Offscreen pixels per camera unit; 400x300 gives 300/5 = 60. The max keeps it positive
		// before the size is known.
		double pix = Math.max(1, Math.min(m_width, m_height))/(2.*HALF);
		double cx = m_width/2.;
		double cy = m_height/2.;
		m_proj.setIdentity();
		m_proj.m_data[0][0] = pix;
		m_proj.m_data[0][3] = cx;
		// The negative scale makes offscreen y point down.
		m_proj.m_data[1][1] = -pix;
		m_proj.m_data[1][3] = cy;
		m_proj.m_data[2][2] = Z_SCALE;
		m_projInv.setIdentity();
		m_projInv.m_data[0][0] = 1./pix;
		m_projInv.m_data[0][3] = -cx/pix;
		m_projInv.m_data[1][1] = -1./pix;
		m_projInv.m_data[1][3] = cy/pix;
		m_projInv.m_data[2][2] = 1./Z_SCALE;
		// Forward is proj*view, so the inverse is viewInv*projInv in reverse order.
		mult(m_trans.m_data, m_proj.m_data, m_view.m_data);
		mult(m_transInv.m_data, m_viewInv.m_data, m_projInv.m_data);
	}

	/** Make up orthogonal to the view direction and store it as up vector. */
	private void orthoUp(PdVector up) {
		// Removes the component of up along the unit view direction.
		up.blendBase(up, -PdVector.dot(up, m_viewDir), m_viewDir);
		if (!up.normalize()) {
			// Up parallel to the view direction: take the coordinate axis most orthogonal to it.
			double[] d = m_viewDir.m_data;
			// Choose the axis e_k where |d[k]| is smallest. Then e_k - d[k]*d is orthogonal to the
			// unit d and not zero.
			int k = 0;
			for (int i=1; i<3; i++)
				if (Math.abs(d[i]) < Math.abs(d[k]))
					k = i;
			for (int i=0; i<3; i++)
				up.m_data[i] = (i == k ? 1. : 0.)-d[k]*d[i];
			up.normalize();
		}
		m_upVector.copy(up);
	}

	/** Store the product a*b of two square matrices in dest. */
	static void mult(double[][] dest, double[][] a, double[][] b) {
		int n = dest.length;
		// The temporary result lets dest be the same array as a or b, as several callers pass it.
		double[][] res = new double[n][n];
		for (int i=0; i<n; i++)
			for (int j=0; j<n; j++)
				for (int k=0; k<n; k++)
					res[i][j] += a[i][k]*b[k][j];
		for (int i=0; i<n; i++)
			System.arraycopy(res[i], 0, dest[i], 0, n);
	}
}
