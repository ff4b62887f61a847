package jvx.rsrc;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.io.File;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsViewerIf;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.viewer.PvViewer;

/**
 * Stand-in for the model-submission dialog of the optional extension archive (File > Submit),
 * whose journal server can't be had here. The dialog shows the name and sizes of the current
 * model with OK and Cancel. OK writes the displayed geometries with the viewer's own JVX export
 * into the local folder "submissions/" of the code base, which stands in for the server,
 * and reports the file.
 */
public class PsModelInfo {
	/** Folder of the code base which receives submitted models. */
	private static final String SUBMISSION_DIR = "submissions/";

	/**
	 * Show the dialog for the current model of the viewer.
	 * @param bModal whether the dialog is modal.
	 * @param viewer viewer whose current display holds the model.
	 */
	public void showDialog(boolean bModal, final PvViewer viewer) {
		PvDisplayIf disp = viewer.getDisplay();
		final PgGeometryIf geom = disp.getSelectedGeometry();
		PgGeometryIf[] geoms = disp.getGeometries();
		if (geom == null || geoms == null) {
			PsDebug.warning("missing model to submit.");
			return;
		}
		PsDialog dlg = new PsDialog(PsConfig.getFrame(), "Submit Model", bModal) {
			public void actionPerformed(ActionEvent event) {
				super.actionPerformed(event);
				if (getUserAction() == BUTTON_OK)
					submit(viewer, geom.getName());
			}
		};
		Panel info = new Panel(new GridLayout(0, 1));
		info.add(new Label("Model: "+geom.getName()));
		for (int i=0; i<geoms.length; i++) {
			PgJvxSrc jvx = geoms[i].getJvx();
			info.add(new Label(geoms[i].getName()+": "+jvx.getNumVertices()+" vertices, "
									 +jvx.getNumElements()+" elements, "+jvx.getNumPolygons()+" polygons"));
		}
		info.add(new Label("OK stores the model in folder "+PsConfig.getCodeBase()+SUBMISSION_DIR));
		dlg.add("Center", info);
		dlg.add("South", dlg.getBottomButtons(PsDialog.BUTTON_OK | PsDialog.BUTTON_CANCEL));
		dlg.pack();
		dlg.setVisible(true);
	}
	/**
	 * Write the displayed geometries as JVX file into the submission folder and report the file.
	 */
	private static void submit(PvViewer viewer, String name) {
		File dir = new File(PsConfig.getCodeBase()+SUBMISSION_DIR);
		dir.mkdirs();
		String file = new File(dir, name+".jvx").getPath();
		if (viewer.export(PsViewerIf.EXPORT_JVX, file) && new File(file).exists())
			PsDebug.message("model submitted, file = "+file);
		else
			PsDebug.warning("could not submit model, file = "+file);
	}
}
