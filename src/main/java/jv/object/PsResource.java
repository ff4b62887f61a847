/*
 * Maps symbolic keys to English display texts for menus, panels, dialogs, modes and methods,
 * through the static getString lookup. The texts live in one flat constant array of alternating
 * key and text entries. The first getString call copies that array into a lazily created
 * hashtable, and every later call reads only that table. An unknown key yields a fallback text,
 * the one stored under the key "???". It also sends one warning through PsDebug, and a static flag
 * stops a second, nested warning while the first is still being issued.
 */
package jv.object;

import java.util.Hashtable;

/**
* Resource/Dictionary of English messages for the JavaView system.
* Access to resources is via function getString. 
*/
public final class PsResource	{

    // Fields:
    /**
    * Array of message keyword/text pairs. Copied into the hashtable by first call of getString.
    */ 
    private final static String m_messages[] = {
	// control panel
	"pTitle","Major Modes",
	"pOrbit","Rotate, Orbit",
	"pScale","Scale",
	"pTranslate","Translate",
	"pPick","Initial Pick",
    "pDisplay","New Display",
    "pEPS","Save EPS ...",
	"pConsole","Console",
	"pHelp","Help",
	"pAbout","About",
	"pControl","Control Panel",
	"pClose","Close",
	"pExit","Exit",
	"bOk","OK",
	"bCancel","Cancel",
	"bHide","Hide",
	"bClose","Close",
	"cNotify","Notify",
	"cWarning","Warning",
	"cError","Error",
	"bClear","Clear",
	
	// about applet
	"aboutApplet","About Applet",
	"missingAppletInfo","Missing applet info",
	"aboutJavaView","About JavaView",
	
	// topics
	"Authors","Authors",
	"Contributors","Contributors",
	"UnfoldingOfSurfaces","Unfolding of Surfaces",
    "CoordinateAxes","Coordinate Axes",
    "Ruler","Ruler",
    "AdaptiveRefinement","Rivara Refinement",
    "Hierarchies","Hierarchies",
    "VRMLFilter","VRML Filter",
    "ClippingOfSurfaces","Clipping of Surfaces",
    "PSGrPostScriptGraphics","PSGr PostScript Graphics",
    "ExpressionParsing","Expression Parsing",
    "GuiStackLayoutManager","GuiStack Layout Manager",
    "ImageExport","Image Export",
    "MessageBoxes","Message Boxes",
    "ImageLabel","Image Label",
    "ThickEdges","Thick Edges",
	
	// menus
	"mFile","File",
    "mFile_New","New",
    "mFile_New_Project","Project ...",
    "mFile_New_Geometry","Geometry ...",
	"mFile_New_Display","Display",
    "mFile_Open","Open",
    "mFile_Open_Model","JavaView Models ...",
    "mFile_Open_Disk","Browse Disk ...",
    "mFile_Open_Deserialize","Deserialize ...",
    "mFile_Open_DisplaySettings","Display Settings ...",
    "mFile_Save","Save",
    "mFile_Save_BYU","BYU ...",
    "mFile_Save_DXF","DXF ...",
    "mFile_Save_FE","FE ...",
    "mFile_Save_JVX","JVX ...",
    "mFile_Save_JVX_SMALL","JVX (small) ...",
    "mFile_Save_MGS","MGS ...",
    "mFile_Save_MPL","MPL ...",
    "mFile_Save_OBJ","OBJ ...",
    "mFile_Save_OFF","OFF ...",
    "mFile_Save_VRML","VRML ...",
    "mFile_Save_GIF","GIF ...",
    "mFile_Save_GIF_ANIM","GIF Animation ...",
    "mFile_Save_PPM","PPM ...",
    "mFile_Save_PPM_ANIM","PPM Animation ...",
    "mFile_Save_Serialize","Serialize",
        "mFile_Save_Serialize_Applet","Applet ...",
        "mFile_Save_Serialize_Display","Display ...",
        "mFile_Save_Serialize_Geometry","Geometry ...",
        "mFile_Save_Serialize_Project","Project ...",
    "mFile_Save_HTML","HTML ...",
    "mFile_Save_EPS","EPS ...",
    "mFile_Save_PS","PS ...",
    "mFile_Save_JVD","Display Settings (JVD) ...",
    "mFile_Print","Print ...",
	"mFile_Submit","Submit EG-Model ...",
	"mFile_Close","Close",
	"mFile_Exit","Exit",
	
	"mInspector","Inspector",
		"mInspector_Project","Project",
		"mInspector_Object","Object",
			"mInspector_Object_Info","Info",
			"mInspector_Object_Material","Material",
			"mInspector_Object_Texture","Texture",
			"mInspector_Object_Config","Configure",
		"mInspector_Camera","Camera",
		"mInspector_Display","Display",
	"mMethod","Method",
	"mWindow","Window",
    "mWindow_Animation","Animation",
	"mWindow_Console","Console",
	"mWindow_Network","Network",
    "mWindow_Validate","Validate Frames",
    "mWindow_Resize","Resize Frames",
	"mHelp","?",
    "mHelp_Language","Language",
        "mHelp_Language_English","English",
        "mHelp_Language_German","German",
        "mHelp_Language_French","French",
        "mHelp_Language_Portuguese","Portuguese",
    "mHelp_Viewer","Keyboard Shortcuts",
    "mHelp_SystemProp","System Prop",
    "mHelp_Fonts","Check Fonts",
    "mHelp_Garbage","Run Garbage Collector",
    "mHelp_Rsrc","Resource",
    "mHelp_Applet","About Applet",
    "mHelp_About","About",
    
    // camera rotation radio panel
    "rPerspective","Perspective",
    "rTop","Top ( X-Y )",
    "rFront","Front ( X-Z )",
    "rRight","Right ( Y-Z )",
    
    // camera panel
    "pPosition","Position",
    "pViewDir","View Direction",
    "pInterest","Interest",
    "dist","Distance",
    "fieldOfView","Field of View",
    "roll","Roll",
    
    // camera transformation panel
    "rTransform","Transform",
	"rCameraLocal","Local Coordinate System",
    "rCameraTransform","Camera",
    "rModelTransform","Selected Model",
    "rAmbientTransform","... Ambient Space",
    "cAmbient","Ambient Space",
    "cProj","Projection",
    "cClip","Front/Back Clipping",
    "bCenter","Center",
    "bFit","Fit",
    "bReset","Reset",
    "bResetAll","Reset All",
    
    // display transformation panel
    "Camera","Camera",
    "Axes","Axes",
    "BoundingBox","Bounding Box",
    "CoordinateFrame","Coordinate Frame",
    "xy-grid","XY-Grid",
    "displayTitle","Flags",
    "BackImage","Background Image",
    "Display","Display",
    "cCenter","Center",
    "cTesselate","Tesselate",
    "cResize","Resize",
    "ImageFile","Image File",
    "Browse","Browse",
    "Load","Load",
    "cAnimation","Auto Rotate",
    "cAxes","Show Axes",
    "cBackface","Show Backside",
    "cBndbox0","Show Bounding Box",
    "cDepthcue","Show Depth",
    "cFrame","Show Axis Frame",
    "cGrid","Show XY-Grid",
    "cPainters","Enable Sorting",
    "cEdgesOnce","Show Edges Once",
    "cEdgeAura","Show Edge Aura",
    "cClearScreen","Enable Clear Screen",
    "cZBuffer","Enable Z-Buffer",
    "cFps","Frames/Second",
    "lFps","disabled",
    "lGeometries","Geometries",
    "cSingle","Single",
    "cMultiple","Multiple",
    "lVis","Visible Geometries",
    "lSel","Active Geometry",
    "bMerge","Merge Visible",
    "bDuplicate","Duplicate Geom",
    "bDelete","Delete Geom",
    "foregroundColor","Foreground",
    "backgroundColor","Background",
    "sleep","Sleep Interval (ms)",
    "height","Height",
    "width","Width",
    "grid","X-Y Grid",
    
    // viewer help
    "ViewerHelp","Viewer Help",
    "KeyboardShortcuts","Keyboard Shortcuts (an excerpt)",
    "WhileFocus","While focus over display, press key and drag ...",
    "explanation",
	"Transformation\n"
	+" o\t\t\tRotation mode, orbiting\n"
	+" s\t\t\tScaling mode\n"
	+" t\t\t\txy-Translation mode\n"
	+" z\t\t\tz-Translation mode\n"
	+" f\t\t\tFit geometry to fill display\n"
	+" c\t\t\tCenter geometry inside display\n"
	+" x\t\t\tDrag rectangle to zoom in\n"
	+" r\t\t\tReset camera to original view\n"
	+"\n"
	+"Animation\n"
	+" w\t\t\tStart camera auto-rotation of camera\n"
	+"  \t\t\t(auto-rotation repeats the last o,s,t-action)\n"
	+" q\t\t\tStop camera auto-rotation\n"
	+"\n"
	+" Ctrl-a\t\t\tShow animation panel (if animatable)\n"
	+" Ctrl-k\t\t\t(beta) Create animation by storing current geometry as keyframe\n"
	+"Modeling\n"
	+" a\t\t\tAdd vertex to current geometry (enable 'show vertices')\n"
	+" e\t\t\tAdd element or polygon by picking existing or new vertices\n"
	+" i\t\t\tPick initial points in some applets\n"
	+" m\t\t\tDrag rectangle to mark vertices inside\n"
	+" p\t\t\tPick vertex and drag\n"
	+" u\t\t\tDrag rectangle to unmark vertices inside\n"
	+"\n"
	+"Display Flags\n"
	+" Shift-a\t\t\tToggle display of edge aura around edge\n"
	+" Shift-b\t\t\tToggle display of bounding box around current geometry\n"
	+" Shift-c\t\t\tToggle display of center of geometry (pending)\n"
	+" Shift-d\t\t\tToggle display of depthcue fading of far away items\n"
	+" Shift-f\t\t\tToggle display of small coordinate frame\n"
	+" Shift-g\t\t\tToggle display of xy-grid\n"
	+" Shift-h\t\t\tToggle display of information at mouse tip\n"
	+" Shift-i\t\t\tToggle display of background image\n"
	+" Shift-l\t\t\tToggle display of border around display\n"
	+" Shift-m\t\t\tToggle magnet mode of vertices, i.e. highlight if nearby vertices\n"
	+" Shift-p\t\t\tToggle usage of painters algorithm\n"
	+" Shift-r\t\t\tToggle display of copyright information\n"
	+" Shift-s\t\t\tToggle anti-aliased rendering\n"
	+" Shift-t\t\t\tToggle tag mode to move all marked vertices\n"
	+" Shift-x\t\t\tToggle display of coordinate axes\n"
	+" Shift-y\t\t\tToggle fast z-buffer mode\n"
	+" Shift-z\t\t\tToggle z-buffer mode\n"
	+"\n"
	+"Selecting\n"
	+" Ctrl-left mouse\tPick geometry to select it\n"
	+"\n"
	+"Deleting\n"
	+" Del-left mouse\tPick geometry to delete it\n"
	+"\n"
	+"Panels\n"
	+" F1\t\t\t\tOpen control panel\n"
	+" F2\t   \t\tClose control panel\n"
	+" F3\t   \t\tOpen JavaView console\n"
	+" Ctrl-a\t\t\tShow animation panel (if animatable)\n"
	+" Ctrl-c\t\t\tShow camera panel\n"
	+" Ctrl-d\t\t\tShow JavaView console\n"
	+" Ctrl-i\t\t\tShow info panel\n"
	+" Ctrl-m\t\t\tShow material panel\n"
	+" Ctrl-p\t\t\tShow project panel\n"
	+" Ctrl-t\t\t\tShow texture panel (if texture exists)\n"
	+" Ctrl-v\t\t\tShow display panel\n"
	+"\n"
	+"Menu Shortcuts\n"
	+" Ctrl-n\t\t\tNew geometry dialog\n"
	+" Ctrl-o\t\t\tOpen file import dialog\n"
	+" Ctrl-s\t\t\tSave geometry export dialog\n"
	+"\n"
	+"Apply Methods to Geometry via method menu\n"
	+"\n"
	+"Emergency Exit of JavaView\n"
	+" Ctrl-Shift-x\t\tExit JavaView immediately, no exit box.\n"
	+"\n"
    +"Further help is available at the JavaView pages\n http://www.viewer-docs.example/\n"
	,
	
	
	// geometry inspector panel
	"Geometry","Geometry",
    "Primitive","Primitive",
	"Point Set","Point Set",
	"Polygon","Polygon",
	"Polygon Set","Polygon Set",
	"Element Set","Element Set",
	"Circle","Circle",
	"Sphere","Sphere",
	"Torus","Torus",
	"Cube","Cube",
	"Rectangle","Rectangle",
	"Curves","Curves",
	"ClassicCurves","Classic Curves",
	"CycloidCurves","Cycloid Curves",
	"Geodesics","Geodesics",
	"TorusKnots","Torus Knots",
	"ElasticCurves","Elastic Curves",
	"Games","Games",
	"Game of Life","Game of Life",
	"Minesweeper","Minesweeper",
	"Images","Images",
	"MandelbrotSet","Mandelbrot Set",
	"TexturedCube","Textured Cube",
	"Maps","Maps",
	"ConformalMaps","Conformal Maps",
    "ConjugateMaps","Conjugate Maps",
	"HarmonicMaps","Harmonic Maps",
	"Models","Models",
	"BrowseModels","Browse Models",
	"ModelFromURL","Model from File/URL",
    "KeyframeAnimation","Keyframe Animation",
    "Numeric","Numeric",
	"ODESolver","ODE Solver",
	"EnergyMinimization","Energy Minimization",
	"RootFinder","Root Finder",
	"Surfaces","Surfaces",
	"ClassicSurfaces","Classic Surfaces",
	"DiscreteCatenoid","Discrete Catenoid",
	"Weierstrass","Weierstrass",
	"ParametrizedSurface","Parametrized Surface",
	"PlatonicSolids","Platonic Solids",
	"Tutor","Tutor",
	"FirstApplet","First Applet",
	"FirstProject","First Project",
	"LSystem","L-System",
	"CameraEvents","Camera Events",
	"PickEvents","Pick Events",
	"PolygonSet","PolygonSet",
	"RivaraBisection","Rivara Bisection",
	"ScalarField","Scalar Field",
	"TextureMaps","Texture Maps",
	"4DCube","4D Cube",
	"VectorField","Vector Field",
	"Vector","Vector",
	"TangentialFields","Tangential Fields",
	"HodgeDecomposition","Hodge Decomposition",
	"LineIntegralConv","Line Integral Conv.",
	
    "nearClip","Near Clip",
    "farClip","Far Clip",
	"ClickGeom","Click Geom",
    "currentTime","Time",
	"AnimationPanel","Animation Panel",
	"bRewind","Rewind",
	"bStart","Start",
	"bStop","Stop",
	"bForward","Forward",
	"cOneWay","One Way",
	"cLoop","Loop",
	"cBackForth","Back/Forth",
	"NoAnimationAttached","No animation attached",
	"bFirstKey","First Key",
	"bPreviousKey","Previous Key",
	"bNextKey","Next Key",
	"bLastKey","Last Key",
	
	"NoFunctionAssociated","No function associated",
	"Face","Face",
    "FaceBack","Backface",
    "FaceTag","Face Tag",
	"Edge","Edge",
    "EdgeTag","Edge Tag",
	"EdgeSize","Edge Size",
	"Boundary","Boundary",
    "BoundaryTag","Boundary Tag",
    "BoundarySize","Boundary Size",
    "lNumElements","Number of Elements",
    "lDimElements","Vertices per Element",
    "tDimElements","different lengths",
    
    "CloseBoundaries","Close Boundaries",
    "ConstrainBoundaries","Constrain Boundaries",
    "CheckNeighbour","Check Neighbour",
    "MakeNeighbour","Make Neighbour",
	"MakeVertexNormals","Make Vertex Normals",
    "MakeVertexBiNormals","Make Vertex Binormals",
    "MakeVertexOffsetNormals","Make Vertex Offset Normals",
    "MakeVertexCurvatureNormals","Make Vertex Curvature Normals",
	"MakeElementNormals","Make Element Normals",
    "ResetBoundaryNormals","Reset Boundary Normals",
	"RemoveUnusedVertices","Remove Unused Vertices",
	"MarkVertices","Mark Vertices (m)",
	"UnmarkVertices","Unmark Vertices (u)",
	"RemoveMarkedVertices","Remove Marked Vertices",
	"ShowMarkedVertices","Show Marked Vertices",
	"ShowTitle","Show Title",
	"ShowVertexLabels","Show Vertex Labels",
	"ShowEdgeLabels","Show Edge Labels",
	"ShowPolygonLabels","Show Polygon Labels",
	"ShowElementLabels","Show Element Labels",
	"EnableDefaultLabel","Enable Default Labels",
	"MarkPolygons","Mark Polygons",
	"UnmarkPolygons","Unmark Polygons",
	"RemoveMarkedPolygons","Remove Marked Polygons",
	"ShowMarkedPolygons","Show Marked Polygons",
	"MarkEdges","Mark Edges",
	"UnmarkEdges","Unmark Edges",
	"RemoveMarkedEdges","Remove Marked Edges",
	"ShowMarkedEdges","Show Marked Edges",
	"MarkElements","Mark Elements",
	"UnmarkElements","Unmark Elements",
	"RemoveMarkedElements","Remove Marked Elements",
	"ShowMarkedElements","Show Marked Elements",
	"MarkBoundaries","Mark Boundaries",
	"UnmarkBoundaries","Unmark Boundaries",
	"RemoveMarkedBoundaries","Remove Marked Boundaries",
	"ShowMarkedBoundaries","Show Marked Boundaries",
	"ComputeArea","Compute Area",
	"ComputeVolume","Compute Volume",
	"ComputeL2Norm","Compute L2 Norm",
	"Triangulate","Triangulate",
	"FlipEdges","Flip Edges",
	"RefineIntoFour","Refine into Four",
	"PrintEdgeList","Print Edge List",
	"PrintBoundaries","Print Boundaries",
	"ShowPolygonStartArrow","Show Polygon Start Arrow",
	"ShowPolygonEndArrow","Show Polygon End Arrow",
	"ShowGlobalVertexColor","Show Global Vertex Color",
	"MakeVertexColorFromVector","Make Vertex Color from Vector Length",
	"MakeVertexColorFromXYZ","Make Vertex Color from XYZ",
	"MakeVertexColorFromZ","Make Vertex Color from Z",
	"MakeVertexColorFromZHue","Make Vertex Color from Z Hue",
	"ShowGlobalPolygonColor","Show Global Polygon Color",
	"MakePolygonColorFromXYZ","Make Polygon Color from XYZ",
	"MakePolygonColorFromZ","Make Polygon Color from Z",
	"MakePolygonColorFromZHue","Make Polygon Color from Z Hue",
	"ShowGlobalElementColor","Show Global Element Color",
	"ShowGlobalElementBackColor","Show Global Element Back Color",
	"ShowFrontColorOnBack","Element Back Color = Front Color",
	"MakeElementColorFromXYZ","Make Element Color from XYZ",
	"MakeElementColorFromZ","Make Element Color from Z",
	"MakeElementColorFromZHue","Make Element Color from Z Hue",
	
	"Color","Color",
	"BackFaceColor","Back Face Color",
	"ShowVertexTexture","Show Vertex Texture",
	"MarkAllVertices","Mark all Vertices",
	"UnmarkAllVertices","Unmark all Vertices",
	"InvertVertexMarks","Invert Vertex Marks",
	"RemoveVertexNormals","Remove Vertex Normals",
	"ShowElementTexture","Show Element Texture",
	"MarkAllElements","Mark all Elements",
	"UnmarkAllElements","Unmark all Elements",
	"InvertElementMarks","Invert Element Marks",
	"RemoveElementNormals","Remove Element Normals",
	"RemoveElementTexture","Remove Element Texture",
	"ElementFromVertexTexture","Make Element Texture from Vertex Texture",
	"Texture","Texture",
	"ShowTexture","Show Texture Domain",
    "Type","Type",
    "Vertex","Vertex",
    "Element","Element",
	"textureCoords","Coordinates",
	"textureSize","Size",
	"textureUMin","uMin",
	"textureVMin","vMin",
	"textureUMax","uMax",
	"textureVMax","vMax",
	"textureImage","Image",
	"Tiling","Tiling",
	
	"cFace","Element",
	"cFaceNormal","Element Normal",
    "cEdge","Edge",
    "cBoundary","Boundary",
    "cTexture","Texture",
    "cOutline","Outline",
    "cTransparency","Transparency",
	
	"globalVertexSize","Vertex Size",
	"globalVertexColor","Vertex",
    "globalVertexTagColor","Vertex Tag",
    "globalVertexNormalLength","Normal Length",
	"globalVertexNormalSize","Normal Size",
	"globalVertexNormalColor","Normal",
	"globalVectorSize","Vector Size",
	"globalVectorLength","Vector Length",
	"globalVectorColor","Vector",
    "globalElementNormalLength","Element Normal Length",
    "globalElementNormalSize","Element Normal Size",
    "globalElementNormalColor","Element Normal",
	
    "globalPolygonNormalLength","Polygon Normal Length",
    "globalPolygonNormalSize","Polygon Normal Size",
    "globalPolygonNormalColor","Polygon Normal",
	
	"lName","Name",
    "lNumVertices","Number of Vertices",
    "PrintFVector","Print F-Vector",
	"PrintCenter","Print Center",
	"PrintBndBox","Print BndBox",
    "RemoveAllVectorFields","Remove all Vector Fields",
	"MoveToOrigin","Move to Origin",
	"ProjectToSphere1","Project to Sphere(1)",
    "FlipOrientation","Flip Orientation",
	"ShowVectorArrows","Show Arrow of Vectors",
	"ShowVertexNormalArrow","Show Arrow of Vertex Normals",
	"MakeVertexTextureFromXY","Make Vertex Texture from XY",
	"MakeVertexTextureFromXZ","Make Vertex Texture from XZ",
	"MakeVertexTextureFromYZ","Make Vertex Texture from YZ",
	"MakeVertexTextureFromCylinder","Make Vertex Texture from Cylinder",
	"MakeVertexTextureFromSphere","Make Vertex Texture from Sphere",
	"AddTexture","Add Texture",
	"RemoveTexture","Remove Texture",
    "IncrementDimension","Increment Vertex Dimension",
    "DecrementDimension","Decrement Vertex Dimension",
    "ShowElementNormalArrow","Show Arrow of Element Normals",
	"ShowPolygonNormalArrow","Show Arrow of Polygon Normals",
    
    "cBndBox","Bounding Box",
	"cLabels","All Labels",
	"cVertex","Vertex",
	"cVertexNormal","Vertex Normal",
	
	"GlobalColor","Global Color",
	"pGlobalSizes","Size and Length",
	"MaterialOf","Material of ",
	"TextureOf","Texture of ",
	"globalPolygonColor","Polygon",
    "globalPolygonTagColor","Polygon Tag",
    "globalPolygonSize","Polygon Size",
	"Close","Close",
	"Length","Length",
	"cPolygon","Polygon",
	"lNumPolygons","Number of Polygons",
	"lDimPolygons","Vertices per Polygon",
	"tDimPolygons","different lengths",
	"AssureDimOfPolygons","Assure dimOfPolygons",
	"EdgeNormal","Edge Normal",
	"RefineGlobal","Refine global",
	"PrintFaceList","Print Face List",
	"Compress","Compress",
	"lNumVectors","Number of Vectors",
	"InspectorOf","Inspector of ",
	
	// save dialog
	"HowToSaveOutput","How to save output",
	"tMessage","Applets cannot save data to a local file. Therefore,\nuse cut-and-paste to save text. E.g. on MS-Windows:\n"+
	"1. Click in upper left corner of text area.\n"+
	"2. Press shift-ctrl-end to select the whole text.\n"+
	"3. Press ctrl-c to copy text into the clipboard.\n"+
	"4. Open an empty file in an editor, insert text with ctrl-v.",
    "Save","Save",
	
	// import dialog
    "Export","Export",
	"ImportModelsOfVGPPackage","Import Models of VGP Package",
	"SelectModel","Select Model",
	"BrowseComputer","Browse Computer",
	"LoadModel","Load Model",
	"OpenGeometry","Open Geometry",
	"OpenImage","Open Image",
	"ImportModelsOfJavaView","Import Models of JavaView",
	"Category","Category",
	"Directory","Directory",
	"Selection","Selection",
	"Model","Model",
	"Project","Project",
	"Index","Index",
	
	// color picker panel
	"ColorPicker","Color Picker",
	"Red","Red",
	"Green","Green",
	"Blue","Blue",
	"Brightness","Brightness",
	"MissingColorWheelIn","Missing Color Wheel in",
	
	// color picker fields
	"cRect","Rect",	// color coordinates
	"cPolar","Polar",
	 
	// complex channels of color picker
	"re","Real",	// real part
	"im","Imag",	// imaginary part
	"radius","Radius",
	"phase","Angle",
	 
	// configure panel
	"ConfigurationPanelOf","Configuration Panel of",
	"lMin","Minimum",
	"lMax","Maximum",
	"lLineIncr","Unit Incr",
	"lPageIncr","Block Incr",
	"lAccuracy","Accuracy",
	"bConfig","C",
	
	// about dialog
	"InfoOf","Info of",
	"by","by",	// developed by
	"TopicOfThisVersion","Topic of this version",
	
	// console
	"Console","Console",
	"Status","Status",
	"Message","Message",
	"Notify","Notify",
	"Warning","Warning",
	"StackTracePrintedToJavaConsole","Stack trace printed to Java Console",
    "Object","Object",
    "couldNotCreateJavaViewConsole","could not create JavaView console",
	
	// error box
	"ErrorMessage","Error message",
	"Error","Error",
	
	// viewer
	"Update","Update",
	
	// spaces
    "PrintAll","Print All",
	"R1Euclidean","R1 Euclidean",
	"R2Euclidean","R2 Euclidean",
	"R3Euclidean","R3 Euclidean",
	"R4Euclidean","R4 Euclidean",
	"R5Euclidean","R5 Euclidean",
	"S1Hypersphere","S1 Spherical",
	"S2Hypersphere","S2 Spherical",
	"S3Hypersphere","S3 Spherical",
	"S4Hypersphere","S4 Spherical",
	"H2Hyperbolic","H2 Hyperbolic",
	"H3Hyperbolic","H3 Hyperbolic",
	"H4Hyperbolic","H4 Hyperbolic",
	"R3Lorentz","R3 Lorentz",
	"R4Lorentz","R4 Lorentz",
	"Parallel","Parallel",
	"Stereographic","Stereographic",
	"PoincareBall","Poincare Ball",
	"KleinBall","Klein Ball",
    "UpperHalfspace","Upper Halfspace",
    
    // project control panel
    "DefaultProjectPanel","Default Project Panel",
    "DefaultProjectPanelText","This project has an empty info panel.\nEach project should have an info panel.\n\nTry other projects via menu\n    ",
    "ProjectPanelOf","Project Panel of",
	
	// modes
	"MODE_ORBIT","Orbit Mode, rotate geometry",
	"MODE_SCALE","Scale Object Mode, drag right or up to enlarge geometry",
	"MODE_SCALE_RECT","View Rectangle Mode, drag rectangle to fill display, or click new center",
	"MODE_TRANS","XY Translate Object Mode, move geometry parallel to screen",
	"MODE_TRANS_Z","Z Translate Object Mode, move active geometry relative to scene",
	"MODE_PICK","Pick Vertex Mode, move surface vertex",
	"MODE_HIGHLIGHT","Highlight Mode, move cursor over interesting region",
	"MODE_INITIAL_PICK","Pick Initial Mode, select initial point on surface",
	"MODE_DISPLAY_PICK","Pick Display Mode, select initial positions in display",
    "MODE_MARK","Mark Multiple Vertices Mode, drag a rectangle to select vertices",
    "MODE_MARK_ELEMENTS","Mark Elements, pick element or drag a rectangle to select elements",
    "MODE_UNMARK","Unmark Multiple Vertices Mode, drag a rectangle to deselect vertices",
    "MODE_UNMARK_ELEMENTS","Unmark Elements, pick element or drag a rectangle to deselect elements",
	"MODE_ADD","Add Vertex Mode, pick somewhere to create new vertices",
	"MODE_DELETE","Delete Mode, pick geometry to delete it",
    "MODE_DUPLICATE","Duplicate Mode, pick vertices to reflect geometry",
    "MODE_ADD_ELEMENT","Add new element or polygon, pick a set of vertices",
    "MODE_RESET","Reset Camera and Display",
    "MODE_CENTER","Center Camera on Object",
    "MODE_FOCUS","Focus Camera on Object",
    "MODE_START","Start Thread",
    "MODE_STOP","Stop Thread",
	
	"ViewerOf","Viewer of",
	"Initializing","Initializing",
    "Name","Name",
    "Author","Author",
    "Version","Version",
    "AppletInfo","Applet loading most JavaView projects, and optional Mathematica parsing",
	"inititializeApplet","inititialize applet",
	"LoadingViewer","Loading viewer",
	"Loading","Loading",
	
	// table headings
	"Info","Info",
	"Show","Show",
	"Mark","Mark",
	"Delete","Delete",
	"Build","Build",
	"Effect","Effect",
	"Play","Games",
	
	// methods
	"MTHD_COLOR_FROM_GAUSS_CURVATURE", "Make Color from Gauss Curvature",
	"MTHD_MEAN_CURVATURE_NORMALS", "Mean Curvature Normals",
	"MTHD_PRINCIPAL_CURVATURE", "Principal Curvature",
	"MTHD_PRINCIPAL_CURVATURE_AREA", "Principal Curvature W_Area",
	"MTHD_PRINCIPAL_CURVATURE_ANGLE", "Principal Curvature W_Angle",
	"MTHD_NON_CONFORMING", "Non-Conforming",
	"MTHD_CONFORMING", "Conforming",
	"MTHD_CONFORMING_TO_FULL", "Conforming to Full",
	"MTHD_NON_CONFORMING_TO_FULL", "Non-Conforming to Full",
	"MTHD_NON_CONFORMING_TO_QUARTER", "Non-Conforming to Quarter",
	"MTHD_MODELING", "Stellate/Shrink/Truncate/Punch ...",
	"MTHD_CELLOPERATOR", "Game of Life ...",
	"MTHD_MINESWEEPER", "Minesweeper ...",
	"MTHD_RIVARA_BISECTION", "Rivara Refine (Marked Elements)",
	"MTHD_SIMPLIFY", "Simplification ...",
	"MTHD_CLIP", "Clip at Function ...",
	"MTHD_UNFOLD", "Unfold Geometry ...",
	"MTHD_REMOVE_DEGENERATE_ELEMENTS", "Remove Degenerated Elements",
	"MTHD_REMOVE_UNUSED_VERTICES", "Remove Unused Vertices",
	"MTHD_IDENTIFY_VERTICES", "Identify Vertices ...",
	"MTHD_ORIENTATE", "Make Orientation",
	"MTHD_SHOW_AXES", "Show Axes",
	"MTHD_VECTOR_FIELD_VIS", "Visualize Vector Field ...",
	"MTHD_MAKE_LIC", "Line Integral Convolution ...",
	"MTHD_MODEL_VECTOR_FIELD", "Create/Modify Vector Field ...",
	"MTHD_HODGE_SPLIT", "Hodge Splitting of Vector Field ...",
	"MTHD_SHORTEST_GEODESIC", "Compute Geodesics ...",
	"MTHD_EVOLVE", "Evolve ...",
	"MENU_EXPLODE", "Explode",
	"EXPLODE_POLYTOPE", "Explode Group of Geometries ...",
	"EXPLODE_ELEMENTSET", "Explode ...",
	"MTHD_THICK_EDGES", "Generate Thick Edges",
	"MTHD_RESOLUTION", "Refine/Coarsen Polygon",
	"MTHD_GET_TUBE", "Make Tube",
	"MTHD_JOIN_EDGES", "Join Edges",
	"MTHD_REFINE", "Refinement ...",
	"MTHD_COMPUTE_INTEGRAL_LINE", "Compute Integral Line ...",
	
	// message keys
	"Refine","Refine",
	"PwRefineElementSet_Dialog", "ElementSet Refinement",
	"Curvature","Curvature",
	"Harmonic", "Harmonic",
	"Modeling","Modeling",
	"discr","Tube Discr",
	"thickness","Tube Thick",
	"Tube","Tube",
	"PwCleanMeshDialog", "Identify Vertices",
	"PwRefinePolygon_Dialog", "Refine/Coarsen Polygon",
	"ChaikinRefine", "Chaikin refine",
	"DlgRefine", "DLG refine",
	"ChaikinCoarsen", "Chaikin coarsen",
	"DlgCoarsen", "DLG coarsen",
	"CellOperatorOf","CellOperator of",
	"LIFE","LIFE",
	"MAJORITY","MAJORITY",
	"NEIGHBOUR","NEIGHBOUR",
	"CORONA","CORONA",
	"CellOperator","Cell Operator",
	"Start","Start",
	"Stop","Stop",
	"CellOperatorPanel","Cell Operator Panel",
	"NumberOfIterations","Number of iterations",
	"CurrentLoop","Current loop",
	"SleepTime","Sleep Time",
	"OperatingRule","Operating rule",
	"Life","Life",
	"Majority","Majority",
	"InfluenceArea","Influence area",
	"Neighbour","Neighbour",
	"Corona","Corona",
	"cMarkGlider","Mark glider by initial pick (press 'i')",
	"bStep","Step",
	"bIdentify","Identify",
	"bSuspend","Suspend",
	"bResume","Resume",
	"ConjugateOf","Conjugate of",
	"Level", "Level",
	"ClipAtLevelFunction", "Clip at Level Function",
	"Clipping","Clipping",
	"PositiveRegion","Positive Region",
	"Truncate","Truncate",
	"TruncateFill","Truncate Fill",
	"Shrink","Shrink",
	"Stellate", "Stellate", 
	"Punch","Punch",
	"DooSabin","Doo-Sabin Refine",
	"Parameter","Parameter",
	"Tetrahedron","Tetrahedron",
	"Cube","Cube",
	"Octahedron","Octahedron",
	"Dodecahedron","Dodecahedron",
	"Icosahedron","Icosahedron",
	"TruncatedTetrahedron","Truncated Tetrahedron",
	"TruncatedCube","Truncated Cube",
	"TruncatedOctahedron","Truncated Octahedron",
	"TruncatedDodecahedron","Truncated Dodecahedron",
	"SoccerBall","SoccerBall",
	"CubeOctahedron","CubeOctahedron",
	"IcosiDodecahedron","IcosiDodecahedron",
	"SnubCube","Snub Cube",
	"SnubDodecahedron","Snub Dodecahedron",
	"RhombiCubeOctahedron","RhombiCubeOctahedron",
	"RhombIcosiDodecahedron","RhombIcosiDodecahedron",
	"RhombitruncatedCube","Rhombitruncated Cube",
	"RhombitruncatedIcosahedron","Rhombitruncated Icosahedron",
	"RhombicDodecahedron","Rhombic Dodecahedron",
	"Solids","Solids",
	"Simplify","Simplify",
	"NumOfElements","Num of Elements",
	"CurrentNumElements","Current num Elements",
	"RetainBoundary","Retain boundary",
	"RetainMarkedVertices","Retain marked vertices",
	"CheckNormals","Check normals",
	"ForceReduction","Force reduction",
	"AvoidThinTriangles","Avoid thin triangles",
	"FlipEdgesFirst","Flip edges first",
	"Dispose","Dispose",
	"distPercent","Distance in percent",
	"distAbsolute","Absolute distance",
	"StiffnessMatrixOf","Stiffness Matrix of",
	"ControlOf","Control of",
	"Min","Min",
	"Max","Max",
	"NumberOfULines","Number u-Lines",
	"NumberOfVLines","Number v-Lines",
	"ShowULine","Show u-line",
	"ShowVLine","Show v-line",
	"Domain","Domain",
	"Surface","Surface",
	"Eval","Eval",
	"Control","Control",
	"fontExample","Font Example",
	"and","and",
	"OffsetFactor","Offset Factor",
	"Evolution","Evolution",
	"EvolvePanel","Evolution Panel",
	"AnimatedEvolution","Animated Evolution",
	"bAnimate","Animate",
	"Direction","Direction",

    "Vertex Normal","Vertex Normal",
    "Vertex Vector","Vertex Vector",
    "Mean Curvature","Mean Curvature",
    "Gauss Curvature","Gauss Curvature",

	// internal
	"???",""
	}; // end of default messages

    /**
    * Hashtable for message id/text pairs.
    */ 
    private static Hashtable m_hash = null;
    /**
    * To prevent recursive error messages.
    */ 
    private static boolean m_bActive = false;

///////////////////////////////////////////////////////////
// methods

/**
* Initialize hash table of resources if not happened yet,
* then return text according to symbolic key in hash table.
*/ 
public static String getString(String key)	{
	// The table is built on first use rather than in a static initializer, so the copy runs inside
	// the first getString call. The null test is the only marker of whether the build has
	// happened. The array is final, and nothing shown rebuilds the table or adds to it. So once it
	// is filled, the table holds exactly the pairs from the array, and lookups after that never
	// touch the array again.
	if (m_hash == null)	{
		// The initial capacity is 0.6 times the array length, which is 1.2 times the number of
		// key/text pairs because each pair takes two array slots. For example, a 400-element array
		// gives a capacity of 240 for 200 pairs. Under Hashtable's default load factor of 0.75 the
		// threshold is 180, so the table may still grow once while it is being filled. The result
		// is the same either way; only the allocation work differs.
		m_hash = new Hashtable((int) (0.6*m_messages.length));
		// Stepping by two reads the array as pairs: index i holds the key and index i+1 its text.
		// The array length must therefore be even. A trailing key with no text would make
		// m_messages[i+1] throw ArrayIndexOutOfBoundsException on the first call. If a key occurs
		// twice, as "Cube" does, Hashtable.put replaces the earlier value, so the later pair in
		// the array wins. Here both "Cube" pairs carry the same text.
		for (int i = 0; i < m_messages.length; i += 2)
            m_hash.put(m_messages[i],m_messages[i+1]);
    }
	// The lookup matches the key by exact, case-sensitive String equality, so "cube" does not find
	// "Cube". A null key throws NullPointerException from Hashtable.get, so callers must pass a
	// non-null key. No entry in the array holds a null text. A null result here therefore always
	// means the key is absent, never that it is present with an empty value.
	Object value = m_hash.get(key);
	// On a miss, the code chooses between two fallbacks based on the recursion flag. If no miss is
	// already being handled, it warns once and returns the table's text for "???". If a miss is
	// already being handled, it returns the literal string "???" at once and issues no warning.
	// For example, an outer lookup of "Foo" warns. Any lookup of another unknown key reached while
	// that warning is running gets the literal "???".
	if (value == null)	{
		// prevent recursion
		if (m_bActive)
			return "???";
		// The flag is set before the warning is issued. Any getString call for an unknown key
		// reached during PsDebug.warning then sees it set and returns early instead of warning
		// again. Without this, such a nested miss would warn in turn and could repeat without end.
		// The flag is static, so it is shared by every caller of the class, not held per key or
		// per thread.
		m_bActive = true;
		// The warning text is "Undefined Label " followed by the missing key. For example,
		// getString("pZoom") warns "Undefined Label pZoom", since "pZoom" has no entry in the
		// array. The key is joined by string concatenation, so the message names exactly the
		// string the caller passed, spaces and case included.
		PsDebug.warning("Undefined Label " + key);
		// The flag is cleared only after warning returns normally. No finally block is used, so if
		// warning throws, the exception leaves getString with the flag still set. Every later miss
		// then returns the literal "???" silently, with no warning, until the flag is cleared
		// again.
		m_bActive = false;
		
		// The table was built from the array, whose last pair has the key "???". So this lookup
		// finds the text stored for that key rather than null, and the outer fallback is that
		// text. It differs from the literal "???" returned by the nested path. The cast is safe
		// because every value put into the table came from the String array.
		return (String) m_hash.get("???");
    }
	else
        return (String) value;
}

}
