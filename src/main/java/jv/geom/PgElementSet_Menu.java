/*
 * Builds and drives the element-set menus of a geometry object: init adds labeled items to the
 * Info, Show, Mark, Delete, Color, Modeling and Texture menus, applyMethod maps a clicked label
 * back to its index in m_elementSetMethod and runs the matching operation on the element set, and
 * update copies the set's display flags back into the checkbox states. All three also defer to
 * PgPointSet_Menu: applyMethod and init call it first, update calls it last. init must run before
 * the other two, since it stores the element set they act on. Element marks are kept as tag 1 on
 * each element. The interactive mark and unmark commands save a display mode that the removal
 * command restores.
 */
package jv.geom;

import java.awt.CheckboxMenuItem;
import java.awt.MenuItem;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

public class PgElementSet_Menu extends PgPointSet_Menu {
    /**
     * Each constant is the position of its label in m_elementSetMethod, so reordering either one
     * without the other makes applyMethod run the wrong case and init add the wrong label.
     */
    public static final int MTHD_CLOSE_BOUNDARY = 0;
    public static final int MTHD_CONSTRAIN_BOUNDARY = 1;
    public static final int MTHD_CHECK_NEIGHBOUR = 2;
    public static final int MTHD_MAKE_NEIGHBOUR = 3;
    public static final int MTHD_MAKE_VERTEX_NORMALS = 4;
    public static final int MTHD_MAKE_ELEMENT_NORMALS = 5;
    public static final int MTHD_REMOVE_UNUSED_VERTICES = 6;
    public static final int MTHD_MARK_ELEMENTS = 7;
    public static final int MTHD_UNMARK_ELEMENTS = 8;
    public static final int MTHD_REMOVE_MARKED_ELEMENTS = 9;
    public static final int MTHD_SHOW_MARKED_ELEMENTS = 10;
    public static final int MTHD_MARK_EDGES = 11;
    public static final int MTHD_UNMARK_EDGES = 12;
    public static final int MTHD_REMOVE_MARKED_EDGES = 13;
    public static final int MTHD_SHOW_MARKED_EDGES = 14;
    public static final int MTHD_MARK_BOUNDARIES = 15;
    public static final int MTHD_UNMARK_BOUNDARIES = 16;
    public static final int MTHD_REMOVE_MARKED_BOUNDARIES = 17;
    public static final int MTHD_SHOW_MARKED_BOUNDARIES = 18;
    public static final int MTHD_SHOW_BACKFACE = 19;
    public static final int MTHD_COMPUTE_AREA = 20;
    public static final int MTHD_COMPUTE_VOLUME = 21;
    public static final int MTHD_COMPUTE_L2NORM = 22;
    public static final int MTHD_TRIANGULATE = 23;
    public static final int MTHD_FLIP_EDGES = 24;
    public static final int MTHD_REFINE_INTO_FOUR = 25;
    public static final int MTHD_PRINT_EDGE_LIST = 26;
    public static final int MTHD_PRINT_BND_LIST = 27;
    public static final int MTHD_SHOW_GLOBAL_ELEMENT_COLOR = 28;
    public static final int MTHD_ELEMENT_COLOR_FROM_XYZ = 29;
    public static final int MTHD_ELEMENT_COLOR_FROM_Z = 30;
    public static final int MTHD_ELEMENT_COLOR_FROM_Z_HUE = 31;
    public static final int MTHD_SHOW_EDGE_LABELS = 32;
    public static final int MTHD_SHOW_ELEMENT_LABELS = 33;
    public static final int MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR = 34;
    public static final int MTHD_SHOW_FRONT_COLOR_ON_BACK = 35;
    public static final int MTHD_SHOW_ELEMENT_NORMAL_ARROW = 36;
    public static final int MTHD_RESET_BOUNDARY_NORMALS = 37;
    public static final int MTHD_SHOW_ELEMENT_TEXTURE = 38;
    public static final int MTHD_MARK_ALL_ELEMENTS = 39;
    public static final int MTHD_UNMARK_ALL_ELEMENTS = 40;
    public static final int MTHD_REMOVE_ELEMENT_NORMALS = 41;
    public static final int MTHD_REMOVE_ELEMENT_TEXTURE = 42;
    public static final int MTHD_ELEMENT_FROM_VERTEX_TEXTURE = 43;
    public static final int MTHD_INVERT_ELEMENT_MARKS = 44;
    public static final int MTHD_SHOW_OUTLINE = 45;

    /**
     * Labels used both as menu item text and as the lookup table for applyMethod; each entry from
     * index 0 to 45 lines up with the constant of the same value. They come from PsConfig, so a
     * command must equal the label as configured there.
     */
    public static final String [] m_elementSetMethod = {
        PsConfig.getMessage(false,21000,"CloseBoundaries"),
        PsConfig.getMessage(false,21000,"ConstrainBoundaries"),
        PsConfig.getMessage(false,21000,"CheckNeighbour"),
        PsConfig.getMessage(false,21000,"MakeNeighbour"),
        PsConfig.getMessage(false,21000,"MakeVertexNormals"),
        PsConfig.getMessage(false,21000,"MakeElementNormals"),
        PsConfig.getMessage(false,21000,"RemoveUnusedVertices"),
        PsConfig.getMessage(false,21000,"MarkElements"),
        PsConfig.getMessage(false,21000,"UnmarkElements"),
        PsConfig.getMessage(false,21000,"RemoveMarkedElements"),
        PsConfig.getMessage(false,21000,"ShowMarkedElements"),
        PsConfig.getMessage(false,21000,"MarkEdges"),
        PsConfig.getMessage(false,21000,"UnmarkEdges"),
        PsConfig.getMessage(false,21000,"RemoveMarkedEdges"),
        PsConfig.getMessage(false,21000,"ShowMarkedEdges"),
        PsConfig.getMessage(false,21000,"MarkBoundaries"),
        PsConfig.getMessage(false,21000,"UnmarkBoundaries"),
        PsConfig.getMessage(false,21000,"RemoveMarkedBoundaries"),
        PsConfig.getMessage(false,21000,"ShowMarkedBoundaries"),
        PsConfig.getMessage(false,21000,"cBackface"),
        PsConfig.getMessage(false,21000,"ComputeArea"),
        PsConfig.getMessage(false,21000,"ComputeVolume"),
        PsConfig.getMessage(false,21000,"ComputeL2Norm"),
        PsConfig.getMessage(false,21000,"Triangulate"),
        PsConfig.getMessage(false,21000,"FlipEdges"),
        PsConfig.getMessage(false,21000,"RefineIntoFour"),
        PsConfig.getMessage(false,21000,"PrintEdgeList"),
        PsConfig.getMessage(false,21000,"PrintBoundaries"),
        PsConfig.getMessage(false,21000,"ShowGlobalElementColor"),
        PsConfig.getMessage(false,21000,"MakeElementColorFromXYZ"),
        PsConfig.getMessage(false,21000,"MakeElementColorFromZ"),
        PsConfig.getMessage(false,21000,"MakeElementColorFromZHue"),
        PsConfig.getMessage(false,21000,"ShowEdgeLabels"),
        PsConfig.getMessage(false,21000,"ShowElementLabels"),
        PsConfig.getMessage(false,21000,"ShowGlobalElementBackColor"),
        PsConfig.getMessage(false,21000,"ShowFrontColorOnBack"),
        PsConfig.getMessage(false,21000,"ShowElementNormalArrow"),
        PsConfig.getMessage(false,21000,"ResetBoundaryNormals"),
        PsConfig.getMessage(false,21000,"ShowElementTexture"),
        PsConfig.getMessage(false,21000,"MarkAllElements"),
        PsConfig.getMessage(false,21000,"UnmarkAllElements"),
        PsConfig.getMessage(false,21000,"RemoveElementNormals"),
        PsConfig.getMessage(false,21000,"RemoveElementTexture"),
        PsConfig.getMessage(false,21000,"ElementFromVertexTexture"),
        PsConfig.getMessage(false,21000,"InvertElementMarks"),
        PsConfig.getMessage(true,21000,"Show Silhouette"),
    };

    /**
     * Set by init from the parent object; every case in applyMethod and every check in update
     * reads it, so neither may be called before init.
     */
    protected PgElementSet m_elementSet;

    /**
     * Display mode saved when interactive marking or unmarking starts; -1 means nothing is saved.
     * The remove command restores it and then sets it back to -1.
     */
    private int m_prevDisplayMode = -1;

    /**
     * Returns true when the parent menu or a case below handled the command. A label not in the
     * table returns false so the caller can look elsewhere; a label in the table without a case
     * logs an error and also returns false.
     */
    public boolean applyMethod( String cmd ){
        // The parent menu gets the first chance, so a label that the parent also handles runs
        // there and never reaches this switch.
        if (super.applyMethod( cmd )) return true;
        switch ( PsMethodMenu.getIndexOfMethod(m_elementSetMethod, cmd) ) {
            case -1:
                return false;

            case MTHD_CLOSE_BOUNDARY:
                m_elementSet.close();
                return true;

            case MTHD_CONSTRAIN_BOUNDARY: {
                PgBndPolygon[] bnds = m_elementSet.getBoundaries();
                // Boundaries with tag 2, the tag the boundary printout reports as deleted, are
                // skipped; because of the short-circuit, constrain runs only on the others. A
                // failure logs the boundary's index and the loop goes on with the next one.
                for (int i=0; i<bnds.length; i++) {
                    if (!bnds[i].hasTag(2) &&
                        !bnds[i].constrain()) {
                        PsDebug.warning("constrain failed on bnd = " + i);
                    }
                }
                return true;
            }

            case MTHD_CHECK_NEIGHBOUR:
                m_elementSet.checkNeighbour();
                return true;

            case MTHD_MAKE_NEIGHBOUR:
                m_elementSet.makeNeighbour();
                return true;

            case MTHD_MAKE_VERTEX_NORMALS:
                // The normals are shown as soon as they are built; the element normal case below
                // follows the same two steps.
                m_elementSet.makeVertexNormals();
                m_elementSet.showVertexNormals(true);
                return true;

            case MTHD_MAKE_ELEMENT_NORMALS:
                m_elementSet.makeElementNormals();
                m_elementSet.showElementNormals(true);
                return true;

            case MTHD_REMOVE_UNUSED_VERTICES:
                m_elementSet.removeUnusedVertices();
                return true;

            case MTHD_MARK_ELEMENTS: {
                Enumeration displays = m_elementSet.getDisplays();
                // A null enumeration counts as no displays: nothing changes and the command still
                // returns true.
                while (displays!=null && displays.hasMoreElements()){
                    PvDisplayIf pdi = (PvDisplayIf)displays.nextElement();
                    // Keeps the mode from before marking or unmarking so that a later remove can
                    // restore it. With several displays, only the last one's mode survives, and all
                    // displays are restored to that one mode.
                    if (pdi.getMajorMode() != PvDisplayIf.MODE_MARK_ELEMENTS && pdi.getMajorMode() != PvDisplayIf.MODE_UNMARK_ELEMENTS) m_prevDisplayMode = pdi.getMajorMode();
                    // Every display goes into interactive marking. The marks are set through the
                    // display, not here.
                    pdi.setMajorMode(PvDisplayIf.MODE_MARK_ELEMENTS);
                }
                return true;
            }

            case MTHD_UNMARK_ELEMENTS: {
                Enumeration displays = m_elementSet.getDisplays();
                while (displays!=null && displays.hasMoreElements()){
                    PvDisplayIf pdi = (PvDisplayIf)displays.nextElement();
                    if (pdi.getMajorMode() != PvDisplayIf.MODE_MARK_ELEMENTS && pdi.getMajorMode() != PvDisplayIf.MODE_UNMARK_ELEMENTS) m_prevDisplayMode = pdi.getMajorMode();
                    // The unmarking counterpart of marking. Like marking, it records the earlier
                    // mode so a removal can restore it.
                    pdi.setMajorMode(PvDisplayIf.MODE_UNMARK_ELEMENTS);
                }
                return true;
            }


            case MTHD_REMOVE_MARKED_ELEMENTS: {
                // Turn marked elements into deleted ones, then remove them
                // and restore the previous display mode.
                PiVector[] elements = m_elementSet.getElements();
                // Only indexes below getNumElements are visited. Tag 1 stays set and tag 2 is
                // added on top; for example, with three elements where only element 1 has tag 1,
                // only element 1 gains tag 2.
                for (int i=m_elementSet.getNumElements()-1; i>=0; i--) {
                    if (elements[i].hasTag(1)) elements[i].setTag(2);
                }
                m_elementSet.removeMarkedElements();
                // Skipped when no marking mode was entered since the last removal, so removing
                // after Mark All, which leaves display modes alone, changes no mode.
                if (m_prevDisplayMode != -1) {
                    Enumeration displays = m_elementSet.getDisplays();
                    while (displays!=null && displays.hasMoreElements()){
                        PvDisplayIf pdi = (PvDisplayIf)displays.nextElement();
                        pdi.setMajorMode(m_prevDisplayMode);
                    }
                    // Cleared so that a second removal without new marking does not restore the
                    // same mode again.
                    m_prevDisplayMode = -1;
                }
                return true;
            }

            case MTHD_SHOW_MARKED_ELEMENTS:
                // A toggle: the new state is the opposite of the current one, as in the other show
                // cases below.
                m_elementSet.showTaggedElements(!m_elementSet.isShowingTaggedElements());
                return true;

            case MTHD_SHOW_BACKFACE:
                m_elementSet.showBackface(!m_elementSet.isShowingBackface());
                return true;

            case MTHD_COMPUTE_AREA:
                // Prints a heading with the set's name, then the value on its own indented line;
                // the volume and L2 norm cases use the same two-line layout.
                PsDebug.message(PsConfig.getMessage(true,33000,
                    "Surface Area PgElementSet") +" = "+m_elementSet.getName());
                PsDebug.message("\t "+PsConfig.getMessage(true,33000,
                    "Area = ")+m_elementSet.getArea());
                return true;


            case MTHD_COMPUTE_VOLUME:
                PsDebug.message(PsConfig.getMessage(true,33000,
                    "Volume with Origin of PgElementSet")
                    +" = "+m_elementSet.getName());
                PsDebug.message("\t "+PsConfig.getMessage(true,33000,
                    "Volume") + " = "+m_elementSet.getVolume());
                return true;


            case MTHD_COMPUTE_L2NORM: {
                PsDebug.message(PsConfig.getMessage(true,33000,
                    "L2 norm of identity map of PgElementSet")
                    +" = "+m_elementSet.getName());
                PsDebug.message("\t "+PsConfig.getMessage(true,33000,
                    "L2 Norm")+" = "+m_elementSet.getL2Norm());

                m_elementSet.getL2Matrix(null);

                return true;
            }

            case MTHD_TRIANGULATE:
                // A static call that takes the set as its argument, unlike the instance calls in
                // the other cases.
                PgElementSet.triangulate(m_elementSet);
                return true;

            case MTHD_FLIP_EDGES:
                m_elementSet.flipEdges();
                return true;

            case MTHD_PRINT_EDGE_LIST:
                PsDebug.message(PsConfig.getMessage(true,33000,
                    "Edge List of PgElementSet")+" = "+m_elementSet.getName());
                PsDebug.message(m_elementSet.printEdgeList());
                return true;

            case MTHD_PRINT_BND_LIST: {
                int i;
                PsDebug.message(PsConfig.getMessage(true,33000,
                    "Boundary List of PgElementSet")+" = "+m_elementSet.getName());
                // A null or empty list prints one message and returns early, so the loop below can
                // index m_bndList without further checks.
                if (m_elementSet.m_bndList == null ||
                    m_elementSet.m_bndList.length == 0) {
                    PsDebug.message("\t "+PsConfig.getMessage(true,33000,
                        "Empty Boundary List"));
                    return true;
                }
                for (i=0; i<m_elementSet.m_bndList.length; i++) {
                    // Entries with tag 2 print as deleted but keep their index, so the printed
                    // indexes match positions in the list.
                    if (m_elementSet.m_bndList[i].hasTag(2))
                        PsDebug.message("\t "+PsConfig.getMessage(true,33000,
                            "Boundary List")+"["+i+"] = "
                            +PsConfig.getMessage(true,33000,"DELETED"));
                    else {
                        PsDebug.message("\t "+PsConfig.getMessage(true,33000,
                            "Boundary List")+"["+i+"] = ");
                        PsDebug.message(m_elementSet.m_bndList[i].toString());
                    }
                }
                return true;
            }

            case MTHD_SHOW_GLOBAL_ELEMENT_COLOR:
                // The matching menu item works inverted to this flag; update later sets its check
                // state to the opposite of the new flag.
                m_elementSet.showElementColors(!m_elementSet.isShowingElementColors());
                return true;

            case MTHD_ELEMENT_COLOR_FROM_XYZ: {
                m_elementSet.makeElementColorsFromXYZ();
                m_elementSet.showElementColors(true);
                m_elementSet.showElements(true);
                // Generating element colors switches coloring on. The global color item is
                // inverted (checked means colors are not shown), so it is cleared to match.
                CheckboxMenuItem menuItem = (CheckboxMenuItem) getMenuItem(
                    PsConfig.getMessage(false,21000,"Color"), m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
                if (menuItem != null) menuItem.setState(false);
                return true;
            }


            case MTHD_ELEMENT_COLOR_FROM_Z: {
                // Same steps as the XYZ case, differing only in the call that generates the
                // colors.
                m_elementSet.makeElementColorsFromZ();
                m_elementSet.showElementColors(true);
                m_elementSet.showElements(true);
                CheckboxMenuItem menuItem = (CheckboxMenuItem) getMenuItem(
                    PsConfig.getMessage(false,21000,"Color"), m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
                if (menuItem != null) menuItem.setState(false);
                return true;
            }

            case MTHD_ELEMENT_COLOR_FROM_Z_HUE: {
                // Third variant of the same sequence, again differing only in the generator call.
                m_elementSet.makeElementColorsFromZHue();
                m_elementSet.showElementColors(true);
                m_elementSet.showElements(true);
                CheckboxMenuItem menuItem = (CheckboxMenuItem) getMenuItem(
                    PsConfig.getMessage(false,21000,"Color"), m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
                if (menuItem != null) menuItem.setState(false);
                return true;
            }

            case MTHD_SHOW_ELEMENT_LABELS:
                m_elementSet.showElementLabels(!m_elementSet.isShowingElementLabels());
                return true;

            case MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR:
                // Element normals are built first if absent, so the toggle never runs on a set
                // without them; the front-on-back and outline cases use the same guard.
                if (!m_elementSet.hasElementNormals())
                    m_elementSet.makeElementNormals();
                m_elementSet.showElementBackColors(
                    !m_elementSet.isShowingElementBackColors());
                return true;

            case MTHD_SHOW_FRONT_COLOR_ON_BACK: {
                if (!m_elementSet.hasElementNormals())
                    m_elementSet.makeElementNormals();

                // Acts as a switch between two states: if either back color mode is on, both go
                // off; otherwise the single back color goes on and the per-element mode is matched
                // to the global back color item.
                if (m_elementSet.isShowingElementBackColor() ||               m_elementSet.isShowingElementBackColors()) {
                    m_elementSet.showElementBackColor(false);
                    m_elementSet.showElementBackColors(false);
                    // Only the enabled flag changes here, so the item keeps whatever check state
                    // it had when it becomes disabled.
                    MenuItem menuItem = (CheckboxMenuItem)
                        getMenuItem(PsConfig.getMessage("Color"),
                            m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR]);
                    if (menuItem != null) {
                        if (menuItem.isEnabled())
                            menuItem.setEnabled(false);
                    }
                } else {
                    m_elementSet.showElementBackColor(true);
                    CheckboxMenuItem menuItem = (CheckboxMenuItem) getMenuItem(
                        PsConfig.getMessage("Color"),
                        m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR]);
                    if (menuItem != null) {
                        // The item can be used only while the set has per-element back colors.
                        if (menuItem.isEnabled() != m_elementSet.hasElementBackColors())
                            menuItem.setEnabled(m_elementSet.hasElementBackColors());

                        // Without per-element back colors the item is forced checked, which in its
                        // inverted sense means those colors are not shown.
                        if (!m_elementSet.hasElementBackColors()) {
                            if (!menuItem.getState())
                                menuItem.setState(true);
                        }

                        // Makes the per-element flag the opposite of the check state, the same
                        // inverted rule update keeps. Example: checked with showing true are
                        // equal, so showing becomes false; checked with showing false differ, so
                        // nothing changes.
                        if (m_elementSet.isShowingElementBackColors() == menuItem.getState())
                            m_elementSet.showElementBackColors(!menuItem.getState());
                    }
                }
                return true;
            }

            case MTHD_SHOW_ELEMENT_NORMAL_ARROW: {
                m_elementSet.showElementNormalArrow(!m_elementSet.isShowingElementNormalArrow());
                return true;
            }
            case MTHD_RESET_BOUNDARY_NORMALS: {
                m_elementSet.resetBoundaryNormals();
                return true;
            }
            case MTHD_SHOW_ELEMENT_TEXTURE: {
                m_elementSet.showElementTexture(!m_elementSet.isShowingElementTextures());
                return true;
            }
            case MTHD_MARK_ALL_ELEMENTS: {
                // Sets tag 1 on every element directly, without touching any display mode, so
                // m_prevDisplayMode keeps its value.
                int num = m_elementSet.getNumElements();
                for (int i=0; i<num; i++) {
                    m_elementSet.getElement(i).setTag(1);
                }
                return true;
            }
            case MTHD_UNMARK_ALL_ELEMENTS: {
                int num = m_elementSet.getNumElements();
                for (int i=0; i<num; i++) {
                    // Clears only tag 1; any other tag on an element is left as it was.
                    m_elementSet.getElement(i).clearTag(1);
                }
                return true;
            }
            case MTHD_REMOVE_ELEMENT_NORMALS: {
                // The show flag goes off before the normals are dropped, so the set is not left
                // flagged to show normals it no longer holds.
                m_elementSet.showElementNormals(false);
                m_elementSet.setElementNormals(null);
                return true;
            }
            case MTHD_ELEMENT_FROM_VERTEX_TEXTURE: {
                m_elementSet.makeElementFromVertexTexture();
                return true;

            }
            case MTHD_INVERT_ELEMENT_MARKS: {
                int num = m_elementSet.getNumElements();
                for (int i=0; i<num; i++) {
                    // Flips tag 1 per element: marked ones become unmarked and the rest become
                    // marked, so running it twice gives back the original marks.
                    if (m_elementSet.getElement(i).hasTag(1))
                        m_elementSet.getElement(i).clearTag(1);
                    else m_elementSet.getElement(i).setTag(1);
                }
                return true;
            }
            case MTHD_SHOW_OUTLINE: {
                // The field is flipped directly, with no setter; normals are built only when the
                // outline turns on, and turning it off keeps any normals.
                m_elementSet.m_bShowOutline = !m_elementSet.m_bShowOutline;
                if (m_elementSet.m_bShowOutline && !m_elementSet.hasElementNormals())
                    m_elementSet.makeElementNormals();
                return true;
            }
            // Reached when the label is in the table but its index has no case here.
            // MTHD_SHOW_EDGE_LABELS and the edge and boundary commands end up here.
            default:
                // MTHD_REFINE_INTO_FOUR and MTHD_REMOVE_ELEMENT_TEXTURE also have no case and end
                // here with this error.
                PsDebug.error("method string = "+cmd
                    +" does not match a constant",this);
                return false;
        }
    }

    /**
     * Brings checkbox states in line with the element set's flags, then returns whatever the
     * parent's update returns. Events from any other object are ignored and give false without
     * reaching the parent.
     */
    public boolean update( Object event ) {
        if (event == null || event != m_elementSet) return false;

        String menu = PsConfig.getMessage(false,21000,"Color");
        // A menu that doesn't exist is skipped as a whole, and an item that getMenuItem can't find
        // is skipped alone; each setter runs only when the value differs from the current one.
        if (hasMenu(menu)) {
            CheckboxMenuItem menuItem = (CheckboxMenuItem)
                getMenuItem(menu, m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
            if (menuItem != null) {
                // The global color item is enabled only when element colors exist and is checked
                // when they are not shown. Example: colors present and shown give an enabled,
                // unchecked item.
                if (menuItem.isEnabled() != m_elementSet.hasElementColors())
                    menuItem.setEnabled(m_elementSet.hasElementColors());
                if (menuItem.getState() != !m_elementSet.isShowingElementColors())
                    menuItem.setState(!m_elementSet.isShowingElementColors());
            }

            menuItem = (CheckboxMenuItem)
                getMenuItem(menu, m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR]);
            if (menuItem != null) {
                // The enabled flag is only updated while a back color mode is on; with both off
                // the item keeps its last enabled state, which init and the front-on-back case
                // leave disabled.
                if (m_elementSet.isShowingElementBackColor() ||
                    m_elementSet.isShowingElementBackColors()) {
                    if (menuItem.isEnabled() != m_elementSet.hasElementBackColors()) {
                        menuItem.setEnabled(m_elementSet.hasElementBackColors());
                    }
                }
                // The check state is synced only while the item is enabled, so a disabled item
                // keeps the state it was forced into.
                if  (menuItem.isEnabled() && menuItem.getState() !=
                    !m_elementSet.isShowingElementBackColors()) {
                    menuItem.setState(!m_elementSet.isShowingElementBackColors());
                }
            }

            // The front color on back item is checked exactly when neither back color mode is
            // active.
            menuItem = (CheckboxMenuItem)
                getMenuItem(menu, m_elementSetMethod[MTHD_SHOW_FRONT_COLOR_ON_BACK]);

            if (menuItem != null) {
                if (m_elementSet.isShowingElementBackColor() ||
                    m_elementSet.isShowingElementBackColors()) {
                    if (menuItem.getState()) menuItem.setState(false);
                } else {
                    if (!menuItem.getState())
                        menuItem.setState(true);
                }
            }


        }
        // Show menu items follow their flags directly, not inverted as in the Color menu; the
        // outline item added in init is not among those synced here.
        menu = PsConfig.getMessage(false,21000,"Show");
        if (hasMenu(menu)) {
            CheckboxMenuItem menuItem = (CheckboxMenuItem)
                getMenuItem(menu, m_elementSetMethod[MTHD_SHOW_ELEMENT_LABELS]);
            if (menuItem != null) {
                if (menuItem.getState() != m_elementSet.isShowingElementLabels())
                    menuItem.setState(m_elementSet.isShowingElementLabels());
            }
            menuItem = (CheckboxMenuItem)
                getMenuItem(menu, m_elementSetMethod[MTHD_SHOW_MARKED_ELEMENTS]);
            if (menuItem != null) {
                if (menuItem.getState() != m_elementSet.isShowingTaggedElements())
                    menuItem.setState(m_elementSet.isShowingTaggedElements());
            }

            menuItem = (CheckboxMenuItem)
                getMenuItem(menu, m_elementSetMethod[MTHD_SHOW_ELEMENT_NORMAL_ARROW]);
            if (menuItem != null) {
                if (menuItem.getState() != m_elementSet.isShowingElementNormalArrow())
                    menuItem.setState(m_elementSet.isShowingElementNormalArrow());
            }

            menuItem = (CheckboxMenuItem)
                getMenuItem(menu, m_elementSetMethod[MTHD_SHOW_BACKFACE]);
            if (menuItem != null) {
                if (menuItem.getState() != m_elementSet.isShowingBackface())
                    menuItem.setState(m_elementSet.isShowingBackface());
            }

            menuItem = (CheckboxMenuItem)
                getMenuItem(menu, m_elementSetMethod[MTHD_SHOW_ELEMENT_TEXTURE]);
            if (menuItem != null) {
                if (menuItem.getState() != m_elementSet.isShowingElementTextures())
                    menuItem.setState(m_elementSet.isShowingElementTextures());
            }
        }

        // The parent's update runs after this class's items are synced.
        return super.update(event);
    }

    /**
     * Adds this class's menus after the parent's and stores the parent as the element set; a
     * parent that is not a PgElementSet makes the cast throw ClassCastException.
     */
    public void init( PsObject parent ) {
        // The parent menus are set up first, while m_elementSet is still unset.
        super.init( parent);
        m_elementSet = (PgElementSet)parent;

        String menu = PsConfig.getMessage(false,21000,"Info");
        addMenu( menu);
        addMenuItem(menu, m_elementSetMethod[MTHD_PRINT_EDGE_LIST]);
        addMenuItem(menu, m_elementSetMethod[MTHD_PRINT_BND_LIST]);
        addMenuItem(menu, m_elementSetMethod[MTHD_COMPUTE_AREA]);
        addMenuItem(menu, m_elementSetMethod[MTHD_COMPUTE_VOLUME]);
        addMenuItem(menu, m_elementSetMethod[MTHD_COMPUTE_L2NORM]);
        addMenuItem(menu, m_elementSetMethod[MTHD_CHECK_NEIGHBOUR]);

        menu = PsConfig.getMessage(false,21000,"Show");
        addMenu( menu);
        // The separator is appended before these items, setting them apart from anything already
        // in the menu.
        getMenu(menu).addSeparator();
        // Checkbox items start from the set's current flags; update keeps them in step afterwards.
        addMenuItem(menu, m_elementSetMethod[MTHD_SHOW_ELEMENT_LABELS],
            m_elementSet.isShowingElementLabels());

        addMenuItem(menu, m_elementSetMethod[MTHD_SHOW_MARKED_ELEMENTS],
            m_elementSet.isShowingTaggedElements());

        addMenuItem(menu, m_elementSetMethod[MTHD_SHOW_ELEMENT_NORMAL_ARROW],
            m_elementSet.isShowingElementNormalArrow());

        addMenuItem(menu, m_elementSetMethod[MTHD_SHOW_BACKFACE],
            m_elementSet.isShowingBackface());

        addMenuItem(menu, m_elementSetMethod[MTHD_SHOW_OUTLINE],
                    m_elementSet.m_bShowOutline);


        menu = PsConfig.getMessage(false,21000,"Mark");
        addMenu( menu);
        getMenu(menu).addSeparator();
        addMenuItem(menu, m_elementSetMethod[MTHD_MARK_ELEMENTS]);
        addMenuItem(menu, m_elementSetMethod[MTHD_MARK_ALL_ELEMENTS]);
        addMenuItem(menu, m_elementSetMethod[MTHD_UNMARK_ELEMENTS]);
        addMenuItem(menu, m_elementSetMethod[MTHD_UNMARK_ALL_ELEMENTS]);
        addMenuItem(menu, m_elementSetMethod[MTHD_INVERT_ELEMENT_MARKS]);

        menu = PsConfig.getMessage(false,21000,"Delete");
        addMenu( menu);
        addMenuItem(menu, m_elementSetMethod[MTHD_REMOVE_UNUSED_VERTICES]);
        getMenu(menu).addSeparator();
        addMenuItem(menu, m_elementSetMethod[MTHD_REMOVE_MARKED_ELEMENTS]);
        addMenuItem(menu, m_elementSetMethod[MTHD_REMOVE_ELEMENT_NORMALS]);

        menu = PsConfig.getMessage(false,21000,"Color");
        addMenu( menu);
        getMenu(menu).addSeparator();
        // The global color item is inverted: checked means element colors are not shown, and it is
        // disabled while the set has no element colors.
        CheckboxMenuItem item = addMenuItem(menu,
            m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR],
            !m_elementSet.isShowingElementColors());
        item.setEnabled(m_elementSet.hasElementColors());

        item = addMenuItem(menu,
            m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR],
            !m_elementSet.isShowingElementBackColors());
        item.setEnabled(m_elementSet.hasElementBackColors());
        // With neither back color mode on, the item is forced checked and disabled, the state the
        // front-on-back case leaves it in when it turns both modes off.
        if (!m_elementSet.isShowingElementBackColor() &&
            !m_elementSet.isShowingElementBackColors() && item != null) {
            item.setState(true);
            item.setEnabled(false);
        }

        // Starts checked exactly when neither back color mode is on, the rule that update keeps
        // afterwards.
        addMenuItem(menu,
            m_elementSetMethod[MTHD_SHOW_FRONT_COLOR_ON_BACK],
            !m_elementSet.isShowingElementBackColor() &&
            !m_elementSet.isShowingElementBackColors());

        getMenu(menu).addSeparator();
        // Plain items rather than checkboxes; their cases in applyMethod uncheck the global color
        // item themselves.
        addMenuItem(menu, m_elementSetMethod[MTHD_ELEMENT_COLOR_FROM_XYZ]);
        addMenuItem(menu, m_elementSetMethod[MTHD_ELEMENT_COLOR_FROM_Z]);
        addMenuItem(menu, m_elementSetMethod[MTHD_ELEMENT_COLOR_FROM_Z_HUE]);

        menu = PsConfig.getMessage(false,21000,"Modeling");
        addMenu( menu);
        // None of these items is a checkbox, so update never changes them.
        addMenuItem(menu, m_elementSetMethod[MTHD_MAKE_VERTEX_NORMALS]);
        addMenuItem(menu, m_elementSetMethod[MTHD_MAKE_ELEMENT_NORMALS]);
        addMenuItem(menu, m_elementSetMethod[MTHD_MAKE_NEIGHBOUR]);
        addMenuItem(menu, m_elementSetMethod[MTHD_TRIANGULATE]);
        addMenuItem(menu, m_elementSetMethod[MTHD_FLIP_EDGES]);
        addMenuItem(menu, m_elementSetMethod[MTHD_RESET_BOUNDARY_NORMALS]);
        addMenuItem(menu, m_elementSetMethod[MTHD_CLOSE_BOUNDARY]);
        addMenuItem(menu, m_elementSetMethod[MTHD_CONSTRAIN_BOUNDARY]);


        menu = PsConfig.getMessage(false,21000,"Texture");
        addMenu( menu);
        getMenu(menu).addSeparator();
        // Added after a separator, setting this item apart from any texture items already in the
        // menu.
        addMenuItem(menu, m_elementSetMethod[MTHD_ELEMENT_FROM_VERTEX_TEXTURE]);       
    }
}
