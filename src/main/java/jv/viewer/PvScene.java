package jv.viewer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.util.Enumeration;
import java.util.Vector;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsImage;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/**
 * Holds the sub-geometries of one view and draws them as one list of items. Regular geometries sit
 * packed in m_geometry[0..m_numGeometries-1], each with its own run of global item indices.
 * Geometries with drawing order -1 or 1 are kept in m_special and are drawn before or after that
 * list.
 */
public final class PvScene extends PsObject {

	protected int					m_maxNumGeometries;	/* Number of places for geometries. */
	protected int					m_numGeometries;		/* Number of subgeometries.					 */
	protected PvGeometry []		m_geometry;				/* The subgeometries continuously stored.*/
	protected Vector				m_special;				/* Set of geometries drawn in background
																	or foreground.		 */
	protected PvGeometry      m_currentGeom;		 	/* The current subgeometry.		*/

	protected int					m_numItems;				/* Total number of all items.  				 */
	/**
	 * Row i holds {first global item, last global item, item count} of geometry i. Only the count
	 * is set from outside; assureIndexList derives the first and last entries from the counts.
	 */
	protected int  [][]          m_itemInd;         /* Indices of first and last items and
																	number of items of each geometry. 		 */
	protected double []			m_itemHeight;			/* Heights of items.	 */
	protected int  [] 			m_itemSort;				/* List of sorted items. 						 */
	protected int					m_dim;					/* Dimension of scene.							 */
	protected PdVector [] 		m_bndBox;				/* Bounding box.									 */
	protected PdVector      	m_center; 				/* Center of bounding box.  					 */
	protected int        		m_pickedVertex;    	/* Use like in PgGeometry.						 */
	protected int					m_pickedGeometry;  	/* Use like in PgGeometry.       			 */

	/** temp geomInd of item */
	private int m_geomInd;

	/** helps to draw bdbox of faces of polygon */
	private PiVector []		   m_faceDestBnd;

	/** initial transformation matrix */
	private PdMatrix transMatrix=new PdMatrix(4);

	/* Dimension of the face boundary vectors. */
	protected int	m_dimWithZBuffer = 4;

	/* Item index used for sorting.			 */
	protected static int t_itemInd=0;

	/** minimum of Z-values of all elements to be drawn */
	protected static int m_zMin;

	/** maximum of Z-values of all elements to be drawn */
	protected static int m_zMax;

	/** light direction */
	protected static PdVector m_lightDir=new PdVector(0,0.7071,0.7071,0);

	/** light direction transformed to rotate direction */
	protected static PdVector m_lightDirTrans=new PdVector(0,0.7071,0.7071,0);

	/** true, if any subgeometry is using textures. */
	protected boolean m_bUseTexture=false;
	/** true, if any subgeometry is using transparency. */
	protected boolean m_bUseTransparency=false;

	/** refers what kind of imagesource is needed for display */
	private int m_misReturn = 
		PvGeometry.MIS_IMAGE_REQUIRED;

	/** image created from the memory image source */
	private transient Image m_destImage;

	/** size of the memory image source */
	private int imgHeight, imgWidth;
	   
	/** used for transparency */
	private transient MemoryImageSource mis;

	/** new pixelarray needed for each display */
	private PiVector m_pix=new PiVector();

	/** zero pixelarray */
	private PiVector m_pixZero=new PiVector();

	/** if there is a back image */
	private boolean m_bBackImage = false;
	/** background color */
	private int m_backColor=0xFFFFFFFF;
	/** for transparency */
	private boolean m_bTransparency = false;
		
	/** 
	* Set state on given state of object.
	*/
	public void setState(int key, boolean state) {
		switch (key) {
		case 69:
		case 70:
			break;
		default:
			PsDebug.warning("invalid key = "+key);
		}
	}

	/** get geometry index of item */
	private int getGeometryIndOfItem(int item) {
		for (int i=0; i<m_numGeometries; ++i) {
			if (m_itemInd[i][0]<=item && item<=m_itemInd[i][1])
				return i;
		}
		PsDebug.warning("missing geometry of item = "+item);
		return -1;
	}

	/**
	 * Must reinitialize Pixelarrays and stuff if dimension,
	 * transparency or background are different than before.
	 */
	protected int assureMIS_new(int imgWidth,
								int imgHeight,
								PvDisplayIf pdi,
								boolean bTransparency) {
		// The current buffers are reused only if size and transparency are unchanged. With
		// transparency on, the back image flag and the background colour must also match, because
		// they were baked into m_pixZero.
		if (mis != null
			&& this.imgHeight == imgHeight
			&& this.imgWidth == imgWidth
			&& this.m_bTransparency == bTransparency
			&& (!bTransparency || this.m_bBackImage == pdi.isShowingBackImage())
			&& (!bTransparency || this.m_backColor == pdi.getBackgroundColor().getRGB())
			) {
			// assure that the reused memoryImageSource works
			System.arraycopy(m_pixZero.m_data,0,m_pix.m_data,0,this.imgWidth * this.imgHeight);
			// On reuse the pixels are reset from m_pixZero and the caller gets REDRAW, so
			// drawMIS_new calls newPixels on the existing image instead of creating a new one.
			m_misReturn = PvGeometry.MIS_IMAGE_REDRAW;
			return m_misReturn;
		}
		this.imgWidth = imgWidth; // for next check
		this.imgHeight = imgHeight; // for next check
		if (m_pix==null) {
			m_pix = new PiVector();
			m_pixZero = new PiVector();
		}
		// With transparency the start frame is the back image, or the background colour with alpha
		// cleared (0x00FFFFFF mask). That frame is copied into m_pixZero so every later frame
		// starts from it.
		if (bTransparency) {
			m_bBackImage = pdi.isShowingBackImage();
			m_backColor = pdi.getBackgroundColor().getRGB();
			if (m_bBackImage) {
				m_pix.m_data = PsImage.getPixels(((PvDisplay)pdi).m_imageOff);
			} else {
				m_pix.setSize(this.imgWidth*this.imgHeight);
				m_pix.setConstant(m_backColor & 0x00FFFFFF);
			}
			m_pixZero.setSize(this.imgWidth*this.imgHeight);
			m_pixZero.copyArray(m_pix);
		} else {
			// If transparency was on before with the same size, m_pixZero already has the right
			// size, so only its contents are cleared.
			if (this.m_bTransparency != bTransparency && m_pixZero.getSize() == this.imgWidth*this.imgHeight) {
				m_pixZero.setConstant(0);
			} else {
				m_pixZero.setSize(this.imgWidth*this.imgHeight);
				m_pixZero.setConstant(0);
				m_pix.setSize(this.imgWidth*this.imgHeight);				
			}
		}
		// Without transparency every frame starts from all-zero pixels.
		if (!bTransparency) {
			System.arraycopy(m_pixZero.m_data,0,m_pix.m_data,0,this.imgWidth * this.imgHeight);
		}
		// The new flag is stored only after the comparison above has used the old one.
		this.m_bTransparency = bTransparency;
		// The source wraps m_pix.m_data directly, with scanline stride equal to the width. It is
		// animated so that writes into m_pix can be pushed out with newPixels.
		mis = new MemoryImageSource(this.imgWidth, this.imgHeight, m_pix.m_data, 0, this.imgWidth);
		mis.setAnimated(true);
		m_misReturn = PvGeometry.MIS_IMAGE_REQUIRED;
		return PvGeometry.MIS_IMAGE_REQUIRED;
	}

		
	/**
	 * Constructor
	 */
	public PvScene() {
		m_maxNumGeometries=20;
		m_numGeometries=0;
		m_geometry=new PvGeometry[m_maxNumGeometries];
		m_itemInd=new int[m_maxNumGeometries][3];
		m_bndBox=new PdVector[2];
		m_special=new Vector();
		init();
	}


	/**
	  * geometry contained ?
	  */
	public boolean containsGeometry(PgGeometryIf geom) {
		if (geom==null)
			return false;
		if (getGeometry(geom) != null)
			return true;
		return false;
	}

	/**
	  * Drawing procedure.
	  * @param bEnableZBuffer whether the display's z-buffer was on when this paint began
	  */
	public void paint(Graphics g, PvDisplayIf pdi, boolean bEnableZBuffer) {
		int numGeom=getNumAllGeometries();

		if (numGeom == 0)
			return;
		// A scene with no special geometries and no items has nothing to draw.
		if (numGeom == m_numGeometries && m_numItems == 0)
			return; // Empty scene.
		double downRange=0.;
		double totRange=0.;
		double itemRange=0.;

		// Check if depth cue should be shown.
		boolean bDepthcue=pdi.isShowingDepthcue( );
		PdMatrix viewMatrix=pdi.getTransMatrix(PvDisplayIf.MATRIX_VIEW);
		PdMatrix projViewMatrix=pdi.getTransMatrix(PvDisplayIf.MATRIX_PROJVIEW);
		PdMatrix projMatrix=pdi.getTransMatrix(PvDisplayIf.MATRIX_PROJECT);

		// The light direction is turned with the rotation matrix, so lighting is given in view
		// space.
		m_lightDirTrans.leftMultMatrix(viewMatrix,m_lightDir);

		// Transform the geometries according to the viewing transformation.

		PvGeometry [] geometries=getGeometries( );

		Dimension dispSize=
			new Dimension(((PvDisplay)pdi).m_widthOff,((PvDisplay)pdi).m_heightOff);

		// The scene z range is rebuilt every frame from the projected visible geometries.
		m_zMin=Integer.MAX_VALUE;
		m_zMax=Integer.MIN_VALUE;
		m_bUseTexture=false;
		m_bUseTransparency=false;
		for (int i=0; i<numGeom; ++i) {
			if (!geometries[i].isVisible( ))
				continue;
			if (geometries[i].isShowingVertexTexture( ) ||
				geometries[i].isShowingElementTexture( ))
				m_bUseTexture=true;
			if (geometries[i].getState(73))
				m_bUseTransparency=true;
			geometries[i].setOffFac(((PvDisplay)pdi).m_offFac);
		}
		// This flag is read once, so every geometry gets the same values in this frame.
		boolean bEnableNewZBuffer = ((PvDisplay)pdi).m_bEnableNewZBuffer;
		
		for (int i=0; i<numGeom; ++i) {
			if (!geometries[i].isVisible( ))
				continue;

			geometries[i].m_zBuffer = ((PvDisplay)pdi).getZBuffer();
			geometries[i].m_lightDir.copyArray(m_lightDirTrans);
			geometries[i].m_lightDir.normalize();
			geometries[i].m_backColor = pdi.getBackgroundColor();
			geometries[i].m_bShowEdgeAura = pdi.isShowingEdgeAura();
			geometries[i].showBndBox(pdi.isShowingBndBox());
			geometries[i].m_bShowEdgeOnce = pdi.isShowingEdgesOnce();
			geometries[i].m_bShowDepthcue = pdi.isShowingDepthcue ();
			geometries[i].m_bEnableClip = pdi.isEnabledClip();
			geometries[i].m_clipFar = 1000. * pdi.getFarClip();
			geometries[i].m_clipNear = 1000. * pdi.getNearClip();
			geometries[i].m_scene = this;
			geometries[i].m_dispSize = dispSize;
			geometries[i].m_bEnableZBuffer = bEnableZBuffer;
			PdMatrix modTransMatrix=null;
			if (geometries[i].hasModelMatrix( ))
				modTransMatrix=geometries[i].getModelMatrix( );
			geometries[i].projectItems(projViewMatrix, projMatrix, 
				viewMatrix,modTransMatrix);

			m_zMin = Math.min(m_zMin,geometries[i].getZMin());
			m_zMax = Math.max(m_zMax,geometries[i].getZMax());
				
		}

		// alloc so much memory that is needed for the largest elements
		if (m_bUseTexture || bEnableZBuffer) {
			// One shared edge buffer of 2*(width+height) rows serves all geometries. This is sized
			// for the largest element that can be drawn on the display.
			m_faceDestBnd = 
				PiVector.realloc(m_faceDestBnd, 
				(dispSize.height+dispSize.width)*2, m_dimWithZBuffer);
			for (int i=0; i<numGeom; ++i) {
				geometries[i].m_dispSize=dispSize;
				// A geometry's MIS is rebuilt when its new-z-buffer mode differs from the
				// display's. It is also rebuilt when the scene just created new pixel arrays
				// (MIS_IMAGE_REQUIRED), since the old arrays are no longer the ones shown.
				if (geometries[i].m_bNewZBuffer != bEnableNewZBuffer ||
					bEnableNewZBuffer && 
					m_misReturn == PvGeometry.MIS_IMAGE_REQUIRED
					) {
					geometries[i].clearMIS();
					if (bEnableNewZBuffer)
						geometries[i].setMIS(
							imgWidth, imgHeight,
							m_pix.m_data,
							m_pixZero.m_data);
					geometries[i].m_bNewZBuffer = bEnableNewZBuffer;
				}
				if (geometries[i].isShowingVertexTexture( ) ||
					geometries[i].isShowingElementTexture( ) ||
					bEnableZBuffer) {
					geometries[i].m_faceDestBnd=m_faceDestBnd;
					geometries[i].m_faceTextureBnd=
						PdVector.realloc(geometries[i].m_faceTextureBnd,
							(dispSize.height+dispSize.width)*2,3);
				}
			}
		} else
			m_faceDestBnd=null;
		
		// Copy z-values of the items (vertices, elements or polygon edges).
		copyItemHeight( );

		// Compute order of items (and encapsulating heights if depth cues).
		if (pdi.isEnabledPainters( ) && m_numItems > 0) {
			// After sorting, m_itemSort runs from lowest to highest height, so the first and last
			// entries give the range.
			PuMath.heapsort(m_numItems, m_itemHeight, m_itemSort);
			downRange=m_itemHeight[m_itemSort[0]];
			totRange =m_itemHeight[m_itemSort[m_numItems-1 ]];
		} else {
			// Compute ranges of z-values.
			downRange=Double.MAX_VALUE;
			totRange =-Double.MAX_VALUE;
			// Do not sort painters for geometry.
			for (int item=0; item<m_numItems; ++item) {
				if (m_itemHeight[item] > totRange )
					totRange=m_itemHeight[item];
				if (m_itemHeight[item] < downRange )
					downRange=m_itemHeight[item];
				m_itemSort[item]=item;
			}
		}

		Enumeration e;
		PvGeometry gi;

		// Draw background.
		e=m_special.elements( );
		while (e.hasMoreElements() ) {
			gi=(PvGeometry) e.nextElement( );
			if (gi.getDrawingOrder( )==-1 && gi.isVisible( )){
				gi.m_bShowEdgeOnce=false;
				gi.m_bShowDepthcue=false;
				int nitems=gi.getNumItems( );
				for (int item=0; item<nitems; ++item)
					gi.drawItem(g,item,itemRange,0);
			}
		}
			
		// Draw all items in sorted order.
		int drangeInd = 0;
		// If all items have same height then depth cue is set to maximum,
		// realized with 'drangeInd = 1'.
		double drange = totRange - downRange;
		// When all items share one height the range is treated as zero. Depth cue then uses the
		// full value 1.0 and no division by zero happens.
		if (drange < 1.E-10) {
			drangeInd = 1;
			itemRange = 1.0;
		}

		// With several geometries each sorted item has to be mapped back to its geometry. With a
		// single geometry that lookup is skipped.
		if (m_numGeometries != 1) {
			for (int i=0; i<m_numItems; ++i) {
				int item=m_itemSort[i];
				// calculate geometryIndex
				m_geomInd=getGeometryIndOfItem(item);

				if (!m_geometry[m_geomInd].isVisible())
					continue;
				// Example: with a range from 2 to 6, an item at height 3 gets itemRange (3-2)/4 =
				// 0.25.
				if (bDepthcue && drangeInd == 0)
					// Range of total items is not zero.
					itemRange=(m_itemHeight[item]-downRange)/drange;
				// Show painters
				t_itemInd=i;
				m_geometry[m_geomInd].drawItem(g,
															item-m_itemInd[m_geomInd][0],
												itemRange,m_itemHeight[item]);
			}
		} else {
			m_geomInd=0;
			if (m_geometry[m_geomInd].isVisible()) {
				for (int i=0; i<m_numItems; ++i) {
					int item=m_itemSort[i];
					if (bDepthcue && drangeInd == 0)
						// Range of total items is not zero.
						itemRange=(m_itemHeight[item]-downRange)/drange;
					// Show painters
					t_itemInd=i;
					m_geometry[m_geomInd].drawItem(g,
																item-m_itemInd[m_geomInd][0],
													itemRange,m_itemHeight[item]);
				}
			}
		}

		for (int i=0; i<numGeom; ++i) {
			if (geometries[i].isShowingTitle())
				geometries[i].drawTitle(g);
		}
			

		// Draw foreground.
		e=m_special.elements( );
		while (e.hasMoreElements() ) {
			gi=(PvGeometry) e.nextElement( );
			if (gi.getDrawingOrder( )==1 && gi.isVisible( )){
				gi.m_bShowEdgeOnce=false;
				gi.m_bShowDepthcue=false;
				int nitems=gi.getNumItems( );
				for (int item=0; item<nitems; ++item)
					gi.drawItem(g,item,itemRange,0);
			}
		}
	}

	/** draw memory image source
	  * depending on the last executed method
	  */
	protected void drawMIS_new(Graphics g, int r, PvDisplayIf pdi) {
		// A new Image is made only after assureMIS_new has returned REQUIRED. Otherwise the
		// existing image is refreshed in place.
		if (r == PvGeometry.MIS_IMAGE_REQUIRED) {
			// create the image from the memory image source.
			m_destImage = ((Component) pdi).createImage(mis);
		} else {
			mis.newPixels();
		}

		if (m_destImage != null)
			g.drawImage(m_destImage,0,0,null);
	}

	/** reset mis_new */
	protected void resetMIS() {
		m_bBackImage = false;
		m_backColor=0xFFFFFFFF;
		m_bTransparency = false;
		m_destImage = null;
		// Size -1 and null arrays force the next assureMIS_new to rebuild everything.
		imgWidth = -1; imgHeight = -1;
		m_pix = null; m_pixZero = null;
	}

	
	/**
	  * Get all subgeometries, including those drawn
	  * in background and foreground.
	  */
	protected PvGeometry [] getGeometries( ) {
		Enumeration e;
		int nsize   =getNumAllGeometries();
		PvGeometry [] geom  =new PvGeometry[nsize];
		if (nsize == 0)
			return geom;
		int i;
		PvGeometry gi;
		for (i=0; i<m_numGeometries; i++)
			geom[i]=m_geometry[i];
		e=m_special.elements( );
		while (e.hasMoreElements() ) {
			gi=(PvGeometry) e.nextElement( );
			// Special geometries follow the regular ones, so regular geometries keep indices
			// 0..m_numGeometries-1.
			geom[i++]=gi;
		}
		return geom;
	}

	/* Set indices and make space for item heights.		*/

	private void assureIndexList( ) {
 		if (m_numGeometries == 0)
			return;
		// Item runs are laid out one after another. Example: counts 3 and 5 give ranges [0,2] and
		// [3,7], with m_numItems 8. A geometry with count 0 gets last = first-1, an empty run.
		m_itemInd[0][0]=0;
		for (int i=0; i<m_numGeometries; ++i) {
			m_itemInd[i][1]=m_itemInd[i][0]+m_itemInd[i][2]-1;
			if (i+1 < m_numGeometries)
				m_itemInd[i+1][0]=m_itemInd[i][1]+1;
		}
		m_numItems=m_itemInd[m_numGeometries-1 ][1]+1;
		// Assure index list.
		if (m_itemHeight == null || m_itemHeight.length != m_numItems) {
			m_itemHeight=new double [m_numItems];
			m_itemSort  =new int  [m_numItems];
		}
	}

	/** update geometry in the scene --
	 *	 special geometries are not indexed
	 */
	public boolean update(Object source) {
		// Special geometries are drawn by their own item numbers, so they never change the global
		// index list.
		Enumeration e = m_special.elements();
		while (e.hasMoreElements() ) {
			if (source == e.nextElement()){
				return true;
			}
		}
		for (int i=0; i<m_numGeometries; ++i) {
			if (m_geometry[i] == source) {
				// The item count is re-read from the geometry and the global index runs are
				// rebuilt.
				m_itemInd[i][2] = m_geometry[i].getNumItems();
				assureIndexList();
				// recalculate items
				return super.update(null);
			}
		}
		PsDebug.warning("missing geometry");
		return super.update(source);
	}

	/**
	 * Select a pointer of the given geometry as the current 
	 * geometry to work on.
	  */
	public void selectGeometry(PvGeometry geom) {
		if (geom == null ) 
			return;

		if (m_special.contains(geom)) {
			m_currentGeom =geom;
			return;
		}

		for (int i=0; i<m_numGeometries; i++) {
			if (m_geometry[i]==geom) {
				m_currentGeom=m_geometry[i];
				return;
			}
		}
		PsDebug.warning("geometry not found, name = "+geom.getGeometry().getName() );
	}

	/**
	  * Get pointer to geometry pgi.
	  * Return null if it is not a component.
	  */
	protected PvGeometry getGeometry(PgGeometryIf pgi) {
		if (pgi == null) 
			return null;

		Enumeration e = m_special.elements();
		PvGeometry gi;
		while (e.hasMoreElements()) {
			gi = (PvGeometry) e.nextElement();
			if (gi.getGeometry() == pgi)
				return gi;
		}
		// Special geometries are searched first. A geometry found in both places is returned from
		// m_special.
		for (int i=0; i<m_numGeometries; i++) {
			if (m_geometry[i].getGeometry() == pgi)
				return m_geometry[i];
		}
		return null;
	}

	/**
		* Compute diameter of bounding box.
		* if scene is empty return 0;
	  */
	public double getDiameter() {
		if (m_numItems == 0)
			return 0.;
		else {
			PdVector [] bb=getBounds();
			return PdVector.dist(bb[0], bb[1]);
		}
	}

	/**
	  * Copy height of items to array.
	  * Here copy z-values
	  */
	private void copyItemHeight( ) {
		for (int k=0; k<m_numGeometries; ++k) {
			// j counts items within the geometry across vertices, elements and polygon edges, in
			// the same order the geometry numbers its items. Vertex heights are written at offset
			// i, which equals j because vertices come first.
			int j=0;
			PvGeometry g=m_geometry[k];
			if (g.m_useVertices) {
				int nvert=g.getNumVertices( );
				for (int i=0; i<nvert; ++i, ++j)
					m_itemHeight[ m_itemInd[k][0] + i ]=
						g.m_vertexTrans[i].m_data[2];
			} else
			if (g.m_useUnusedVertices) {
				int [] indices=g.getUnusedVertices();
				if (indices!=null) {
					int nverts=g.getNumUnusedVertices();
					for (int i=0; i<nverts; ++i, ++j)
						m_itemHeight[ m_itemInd[k][0] + i ]=
							g.m_vertexTrans[indices[i]].m_data[2];
				}
			}
			if (g.m_useElements) {
				int nelem=g.getNumElements( );
				PiVector   [] elem=g.getElements( );
				for (int i=0; i<nelem; ++i, ++j) {
					int []vert=elem[i].m_data;
					// Compute average height of all points in element.
					double h=0.;
					for (int k1=0; k1<vert.length; ++k1)
						h+=g.m_vertexTrans[vert[k1]].m_data[2];
					// An element's height is the mean z of its vertices.
					h/=vert.length;
					m_itemHeight[ m_itemInd[k][0] + j ]=h;
				}
			}
			if (g.m_usePolygons) {
				int npp=g.getNumPolygons( );
				PiVector   [] pol=g.getPolygons( );
				for (int i=0; i<npp; ++i ) {
					int []vert=pol[i].m_data;
					if (vert==null)
						continue;
					// Each polygon edge is one item, with its height at the mid-point. A polygon
					// with n vertices gives n-1 items; null polygons give none.
					for (int k1=0; k1 < vert.length-1; ++k1, ++j){
						double h=(g.m_vertexTrans[vert[k1  ]].m_data[2] +
									 g.m_vertexTrans[vert[k1+1]].m_data[2])/2;
						m_itemHeight[ m_itemInd[k][0] + j ]=h;
					}
				}
			}
		}
	}

	/**
	  * Get total Number of Components.
	  */
	private int getNumAllGeometries() {
		return m_numGeometries+m_special.size();
	}


	/**
	  * Compute bounding box of geometry.
	  * Restrict analysis to visible geometries.
	  */
	public PdVector []  getBounds() {
		// The arrays are sized by capacity, which is enough because at most m_numGeometries boxes
		// are collected.
		PdVector [] minb=new PdVector[m_maxNumGeometries];
		PdVector [] maxb=new PdVector[m_maxNumGeometries];
		PdVector [] gb;
		int nGeo=0;
		for (int i=0; i<m_numGeometries; ++i) {
			if (m_geometry[i].isVisible()) {
				gb=m_geometry[i].getBounds();
				if (gb != null) {
					minb[nGeo]=gb[0];
					maxb[nGeo]=gb[1];
					nGeo++;
				}
			}
		}
		// Combine bounding boxes of all visible geometries.
		if (nGeo != 0) {
			PdVector.min(m_bndBox[0], minb, nGeo);
			PdVector.max(m_bndBox[1], maxb, nGeo);
		}
		// With no visible bounds, or a box of near-zero size, the box falls back to [-10,10] in
		// each coordinate, so the diameter never comes out as zero here.
		if (nGeo == 0 || PdVector.dist(m_bndBox[0], m_bndBox[1])<1e-10) {
			m_bndBox[0].setConstant( -10. );
			m_bndBox[1].setConstant(  10. );
		}
		return m_bndBox;
	}

	/**
	  * Initialize.
	  */
	public void init() {
		super.init();
		m_dim         =3;
		m_numItems    =0;
		m_itemHeight  =null;
		m_itemSort    =null;
		m_bndBox[0]   =new PdVector( m_dim );
		m_bndBox[1]   =new PdVector( m_dim );
		m_center      =new PdVector( m_dim );
		m_bndBox[0].setConstant(-10.);
		m_bndBox[1].setConstant( 10.);
		m_center .setConstant(  0.);
	}
	/**
	  * Remove a geometry from the scene.
	  */
	public PvGeometry  removeGeometry(PvGeometry geom) {
		if (geom == null ) return null;
		if (m_special.contains(geom)) {
			m_special.removeElement(geom);
			if (geom == m_currentGeom ) {
				if (m_numGeometries>0 ) selectGeometry(m_geometry[0]);
				else						    {
					m_numItems    =0  ;
					m_currentGeom=null;
				}
			}
			return m_currentGeom;
		}
		for (int i=0; i<m_numGeometries; i++) {
			if (m_geometry[i] == geom) {
				// The slot is filled from the last geometry to keep the array packed. Item order
				// between geometries changes, and assureIndexList rebuilds the runs.
				m_numGeometries--;
				if (i<m_numGeometries ) {
					m_geometry[i     ]=m_geometry[m_numGeometries];
					m_itemInd [i][2]=m_itemInd [m_numGeometries][2];
					// If the moved geometry was current, it is selected again at its new slot.
					if (m_geometry[m_numGeometries]==m_currentGeom )
						selectGeometry(m_geometry[i]);
				}
				m_geometry[m_numGeometries]=null;
				if (m_numGeometries > 0 ) {
					assureIndexList( );
					if (geom == m_currentGeom) selectGeometry(m_geometry[0]);
				} else {
					m_numItems    =0  ;
					m_currentGeom=null;
				}
				break;
			}
		}
		return m_currentGeom;
	}
	/**
	  * Add a component to the collection.
	  */
	public void addGeometry(PvGeometry geom) {
		if (geom==null )
			return;

		// Geometries with order -1 or 1 go to the background or foreground list and do not take
		// part in item sorting. Adding one is also not checked for duplicates.
		if (geom.getDrawingOrder( ) == -1 ||
			 geom.getDrawingOrder( ) == 1   ) {
			m_special.addElement(geom);
			// recalculate items
			update(geom);
			return;
		} else {
			for (int i=0; i<m_numGeometries; ++i) {
				if (m_geometry[i]==geom) { 
					// recalculate items
					update(geom);
					return;
				}
			}
			// Enlarge storage if full.
			if (m_numGeometries==m_maxNumGeometries ) {
				int [][]    oldItemInd=m_itemInd;
				PvGeometry [] newGeometry=new PvGeometry[2*m_maxNumGeometries];
				m_itemInd=new int [2*m_maxNumGeometries][3];
				for (int i=0; i<m_maxNumGeometries ; i++) {
					newGeometry[i]=m_geometry[i];
					for (int j=0; j<3; j++)
						m_itemInd[i][j]=oldItemInd[i][j];
				}
				m_geometry=newGeometry;
				m_maxNumGeometries*=2;
			}
			m_geometry[m_numGeometries++]=geom;
			// The first regular geometry added becomes current.
			if (m_numGeometries == 1)
				selectGeometry(geom);
		}
		// recalculate items
		update(geom);
	}

	/**
	  * Get the height of a given element in the current geometry.
	  */
	protected double getHeightOfElementInCurrentGeometry(int element) {
		// The check uses > against the count, so element == count passes it.
		if (element> m_itemInd[m_geomInd][2])
			return Double.NEGATIVE_INFINITY;
		return m_itemHeight[element + m_itemInd[m_geomInd][0]];
	}
}
