package jv.geom;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Image;

import jv.object.PsObject;
import jv.objectGui.PsImage;

/**
 * Texture of a geometry: an image given by its file or URL name.
 */
public class PgTexture extends PsObject {

	/** File or URL name of the image. */
	protected String			m_imageName;
	/** Loaded image, or null. */
	protected transient Image	m_image;

	/**
	 * Create a texture without image.
	 */
	public PgTexture() {
		super();
		// init() runs here only when exactly this class is built, so a subclass's init is never
		// run from here before the subclass constructor has set its own fields.
		if (getClass() == PgTexture.class) {
			init();
		}
	}

	/**
	 * Set file or URL name of the image.
	 */
	public void setImageName(String name) {
		m_imageName = name;
	}

	/**
	 * Get file or URL name of the image.
	 */
	public String getImageName() {
		return m_imageName;
	}

	/**
	 * Load the image synchronously.
	 * @param	comp	component used to track the loading, may be null.
	 * @return	the image, or null if loading failed.
	 */
	public Image loadImage(Component comp) {
		m_image = PsImage.getImage(m_imageName);
		// Without a component, a new Canvas tracks the loading. If loading fails, the image is
		// dropped, so getImage() returns null rather than an unusable image.
		if (!PsImage.loadImage(comp != null ? comp : new Canvas(), m_image))
			m_image = null;
		return m_image;
	}

	/**
	 * Get the loaded image, or null.
	 */
	public Image getImage() {
		return m_image;
	}
}
