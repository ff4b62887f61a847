package jv.project;

import jv.vecmath.PdVector;

/**
 * Listener of pick events of a display, e.g. a project. The display sends
 * picked, dragged and marked vertices, and picks of the display itself.
 */
public interface PvPickListenerIf
{
	/** Name of the listener. */
	public String getName();
	/** A vertex of a geometry was picked; index is -1 if no vertex was hit. */
	public void pickVertex(PgGeometryIf geom, int index, PdVector loc);
	/** A vertex of a geometry is dragged. */
	public void dragVertex(PgGeometryIf geom, int index, PdVector loc);
	/** Initial pick of a geometry or of the display. */
	public void pickInitial(PvPickEvent event);
	/** Drag after an initial pick. */
	public void dragInitial(PvPickEvent event);
	/** Pick in the display, not at a geometry. */
	public void pickDisplay(PvPickEvent event);
	/** Drag in the display, not at a geometry. */
	public void dragDisplay(PvPickEvent event);
	/** Vertices inside the mark box of the event were marked. */
	public void markVertices(PvPickEvent event);
	/** Vertices inside the mark box of the event were unmarked. */
	public void unmarkVertices(PvPickEvent event);
}
