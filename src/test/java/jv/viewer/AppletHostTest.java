package jv.viewer;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Hashtable;

import org.junit.Test;

import browser.AppletHost;
import jv.loader.PjImportModel;
import jv.object.PsConfig;
import jv.objectGui.GuiStackLayout;

/**
 * The applet in the host which stands in for the browser.
 */
public class AppletHostTest extends Start {
	/** Host the applet with given parameters, as name, value, ..., and wait for its run(). */
	private Applet host(String... parm) throws Exception {
		Start.stop(m_viewer);
		Hashtable<String, String> table = new Hashtable<>();
		for (int i=0; i<parm.length; i+=2)
			table.put(parm[i], parm[i+1]);
		Applet applet = (Applet)Class.forName("javaview").getDeclaredConstructor().newInstance();
		new AppletHost(applet, Start.BASE.toURI().toURL(), table, 500, 400);
		Start.waitForRun();
		m_viewer = Start.viewer(applet);
		return applet;
	}

	@Test
	public void appletPaths() throws Exception {
		String model = "models/byu/Brezel_96.byu";
		String[] type = {"Small", "Large"};
		for (int i=0; i<2; i++) {
			Applet applet = host("Model", model, "ProjectPanel", "Show", "ProjectPanelType", type[i]);
			assertFalse(PsConfig.isApplication());
			// The model name is taken relative to the code base.
			PjImportModel project = (PjImportModel)m_viewer.getCurrentProject();
			assertEquals(Start.BASE.toURI().toURL()+model, project.getFileName());
			assertEquals("Brezel_96", m_viewer.getDisplay().getSelectedGeometry().getName());
			// The project panel sits below the display within the applet.
			Component[] comp = applet.getComponents();
			assertEquals(2, comp.length);
			assertSame(m_viewer.getDisplay(), comp[0]);
			assertTrue(comp[1].getClass().getName().endsWith(i == 0 ? "_InfoBox" : "_IP"));
			assertTrue(comp[1].isShowing());
			assertTrue(i == 0 ? applet.getLayout() instanceof BorderLayout : applet.getLayout() instanceof GuiStackLayout);
		}
		// An absolute https address is used as given.
		host("Model", "https://localhost:1/Brezel_96.byu");
		assertEquals("https://localhost:1/Brezel_96.byu", ((PjImportModel)m_viewer.getCurrentProject()).getFileName());
		// Without parameters the applet shows the snail in its display.
		Applet applet = host();
		assertSame(m_viewer.getDisplay(), applet.getComponent(0));
		assertEquals("Snail", m_viewer.getDisplay().getSelectedGeometry().getName());
	}
}
