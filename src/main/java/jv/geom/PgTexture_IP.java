package jv.geom;

import java.awt.Image;
import java.awt.Label;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of a texture: shows the name and size of its image.
 */
public class PgTexture_IP extends PsPanel {

	/** Texture shown in this panel. */
	protected PgTexture	m_texture;
	/** Label with image name and size. */
	protected Label		m_lImage;

	/** Default Constructor. */
	public PgTexture_IP() {
		super();
		// Same guard as in PgTexture: init() runs only for exactly this class, so a subclass runs
		// its own init after its constructor.
		if (getClass() == PgTexture_IP.class) {
			init();
		}
	}

	/** Initialize the panel. */
	public void init() {
		super.init();
		addSubTitle(PsConfig.getMessage("textureImage"));
		m_lImage = new Label();
		add(m_lImage);
	}

	/** Set the texture to be shown. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PgTexture, otherwise this cast throws ClassCastException.
		m_texture = (PgTexture)parent;
	}

	/** Show name and size of the image when the texture changed. */
	public boolean update(Object event) {
		if (m_texture != null && event == m_texture) {
			Image image = m_texture.getImage();
			// Only events from the shown texture change the label. Without a loaded image the
			// label shows "(-)". With a null observer, a width or height that is not yet known
			// reads -1.
			m_lImage.setText(m_texture.getImageName()+(image == null ? " (-)" :
				" ("+image.getWidth(null)+" x "+image.getHeight(null)+")"));
			return true;
		}
		return super.update(event);
	}
}
