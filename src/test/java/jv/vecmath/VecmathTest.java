package jv.vecmath;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Rules of the matrices and coordinates which picking, duplication and auto-rotation rest on.
 */
public class VecmathTest {

	private static final double EPS = 1.e-12;

	/** Apply a homogeneous 4x4 matrix to a 3D point as PvDisplay does. */
	private static PdVector apply(PdMatrix m, PdVector p) {
		PdVector v = new PdVector(p.m_data[0], p.m_data[1], p.m_data[2], 1.);
		v.leftMultMatrix(m);
		v.setSize(3);
		return v;
	}

	private static void assertVec(PdVector expected, PdVector v) {
		assertEquals(expected.toShortString(), 0., PdVector.dist(expected, v), EPS);
	}

	/** A model matrix with rotation, scaling and translation is inverted, also in place. */
	@Test
	public void invert34() {
		PdMatrix model = new PdMatrix(4);
		PuReflect.makeRotation(model, new PdVector(1., 2., 3.), 0.7);
		for (int i = 0; i < 3; i++) {
			model.m_data[0][i] *= 2.;
			model.m_data[i][3] = i+1.;
		}
		PdVector p = new PdVector(-1., 0.5, 4.);
		PdVector world = apply(model, p);

		PdMatrix inv = new PdMatrix(4);
		assertTrue(inv.invert34(model));
		assertVec(p, apply(inv, world));
		// A direction with w = 0 is not translated.
		PdVector dir = new PdVector(0., 0., 1., 0.);
		dir.leftMultMatrix(model);
		dir.leftMultMatrix(inv);
		assertVec(new PdVector(0., 0., 1., 0.), dir);

		assertTrue(model.invert34(model));
		assertVec(p, apply(model, world));

		PdMatrix singular = new PdMatrix(4);
		assertFalse(singular.invert34(singular));
	}

	/** Duplication with 1, 2 or 3 tagged vertices: fixed points, images and orientation. */
	@Test
	public void reflections() {
		PdVector a = new PdVector(1., 2., 3.);
		PdVector b = new PdVector(2., 2., 3.);
		PdVector c = new PdVector(1., 5., 3.);
		PdVector x = new PdVector(0., 0., 7.);

		PdMatrix point = PuReflect.pointReflect(a);
		assertVec(a, apply(point, a));
		assertVec(new PdVector(2., 4., -1.), apply(point, x));
		assertTrue(point.det33() < 0);

		PdMatrix line = PuReflect.rotateLine(a, PdVector.subNew(b, a));
		assertVec(a, apply(line, a));
		assertVec(b, apply(line, b));
		// x rotates by 180 degrees about the line y=2, z=3.
		assertVec(new PdVector(0., 4., -1.), apply(line, x));
		assertTrue(line.det33() > 0);
		assertNull(PuReflect.rotateLine(a, new PdVector(3)));

		PdMatrix plane = PuReflect.planeReflect(a, b, c);
		assertVec(c, apply(plane, c));
		assertVec(new PdVector(0., 0., -1.), apply(plane, x));
		assertTrue(plane.det33() < 0);
		assertNull(PuReflect.planeReflect(a, b, PdVector.blendNew(2., b, -1., a)));
	}

	/** Auto-rotation: makeRotation turns right-handed about the axis, its transpose is the inverse. */
	@Test
	public void rotation() {
		PdMatrix rot = new PdMatrix(4);
		assertTrue(PuReflect.makeRotation(rot, new PdVector(0., 0., 2.), Math.PI/2.));
		assertVec(new PdVector(0., 1., 0.), apply(rot, new PdVector(1., 0., 0.)));
		PdMatrix inv = new PdMatrix(4);
		inv.transpose(rot);
		PdVector p = new PdVector(0.3, -2., 5.);
		assertVec(p, apply(inv, apply(rot, p)));
		assertFalse(PuReflect.makeRotation(rot, new PdVector(3), 1.));
	}

	/** Picking a polygon edge: coordinates of the nearest point of the view ray on the edge. */
	@Test
	public void baryOfEdge() {
		PdVector end0 = new PdVector(1., 1., 0.);
		PdVector end1 = new PdVector(3., 1., 0.);
		PdVector base = new PdVector(1.5, 0., 10.);
		PdVector dir = new PdVector(0., 0., -1.);
		PdVector edge = PdVector.subNew(end1, end0);
		edge.normalize();
		assertEquals(1., PuVectorGeom.distOfLineToLine(base, dir, end0, edge), EPS);
		PdVector hit = new PdVector(3);
		assertEquals(10., PuVectorGeom.intersectionOfLineAndLine(hit, base, dir, end0, edge), EPS);
		assertVec(new PdVector(1.5, 0., 0.), hit);

		PdBary bary = new PdBary(2);
		assertTrue(PdBary.getBary(bary, hit, end0, end1));
		assertEquals(0.75, bary.getEntry(0), EPS);
		assertEquals(0.25, bary.getEntry(1), EPS);
		assertTrue(bary.isInside());
		PdBary.getBary(bary, new PdVector(3.5, 2., 0.), end0, end1);
		assertEquals(1.25, bary.getEntry(1), EPS);
		assertFalse(bary.isInside());
		assertFalse(PdBary.getBary(bary, hit, end0, end0));
	}
}
