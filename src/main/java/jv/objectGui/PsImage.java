package jv.objectGui;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.URL;

import jv.object.PsConfig;
import jv.object.PsDebug;

/**
 * A Class to convert a bitmap filename to an Image.
 */
public class PsImage {
    protected transient Image m_image;
    protected URL             m_imageUrl;
    protected String          m_imageName;
    protected String          m_alternateText;
    protected int             m_width, m_height;
    protected boolean         m_explicitSize = false;
    protected int             m_explicitWidth = 0, m_explicitHeight = 0;
    protected MediaTracker    m_tracker;
    protected Component       m_parentComponent;
    protected static int      m_lastTrackerID = 0;
    protected int             m_currentTrackerID;
    protected boolean         m_bDoneLoading = false;

/**
 * Create a PsImage from URL.
 */
    public PsImage(URL url) {
        // The file part of the URL becomes the alternate text, so the name shown on a failed load
        // is the full URL string.
        m_imageUrl = url;
        m_imageName = url.toString();
        m_alternateText = m_imageUrl.getFile();
        // Image loading in AWT is asynchronous. At this point the image is only requested, and
        // loadImage() waits for it.
        m_image = getImage(m_imageUrl);
        init();
    }

/**
 * Create a PsImage from file or URL name.
 */
    public PsImage(String imageName) {
        m_imageName = imageName;
        m_alternateText = imageName;
        m_image = getImage(imageName);
        init();
    }

/**
 * Create a PsImage from Image.
 */
    public PsImage(Image image, String altText) {
        // An image passed in directly is still registered with a tracker in init(), so loadImage()
        // can read its size.
        m_image = image;
        m_imageName = altText;
        m_alternateText = altText;
        init();
    }

/**
 * Wait until the image has been loaded.
 */
    public boolean loadImage() {
        // were we done loading earlier?
        if (m_bDoneLoading) return true;

        // Blocks until the tracker finishes the image with this instance's ID. An interrupted
        // wait leaves the image not yet loaded, so a later call waits again.
        try {
            m_tracker.waitForID(m_currentTrackerID);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (Exception e) {
            PsDebug.warning("Error loading image "+m_imageName+": "+e.getMessage());
            e.printStackTrace();
            return false;
        }

        // Loading can end without an exception and still have failed. Only the tracker's error
        // flag shows that.
        if (m_tracker.isErrorID(m_currentTrackerID)) {
            PsDebug.warning("Error loading image "+m_imageName);
            return false;
        }

        // set the flags
        m_bDoneLoading = true;
        // Width and height are known only after the load completes, so they are read here and not
        // in the constructor.
        m_width = m_image.getWidth(null);
        m_height = m_image.getHeight(null);

        return true;
    }

/**
 * Load a image synchronuously and check if image if loaded correctly.
 * @param comp Component currently visible which provides image rendering methods
 *             and returns if loading completed, e.g. PsMainFrame itself.
 * @param image Image to be loaded.
 */
    public static boolean loadImage(Component comp, Image image) {
		if(image == null) {
			PsDebug.warning("missing argument image.");
			return false;
		}
		
        // Each call uses a fresh tracker, so ID 0 cannot clash with other images.
        MediaTracker tracker = new MediaTracker(comp);
        int trackerID = 0;

        tracker.addImage(image, trackerID);

        try {
            tracker.waitForID(trackerID);
        } catch  (Exception e) {
            PsDebug.warning("error loading image "+image.toString()+": "+e.getMessage());
            e.printStackTrace();
            return false;
        }

        if (tracker.isErrorID(trackerID)) {
			new Throwable("Error loading image "+image.toString()).printStackTrace();
            return false;
        }

        return true;
    }

/**
 * Grab pixels from an image.
 * Wait until all pixels have arrived (synchronous method).
 */
    public static int[] getPixels(Image image, int x, int y, int width, int height,
                                  int pixels[], int offset, int scansize) {
        if (image == null) {
            PsDebug.warning("missing image");
            return null;
        }
        if (pixels == null) {
            // A buffer is created only when both dimensions are positive, large enough for the
            // caller's offset and scansize. For example, 4x3 at offset 0 with scansize 4 gives 12 ints.
            if (width > 0 && height > 0) pixels = new int[offset+(height-1)*scansize+width];
            if (pixels == null) {
                PsDebug.warning("missing image size to create missing pixels");
                return null;
			}
        }

        // The grabber writes pixels[offset + (j-y)*scansize + (i-x)] for each pixel (i,j), so the
        // array must be large enough for that layout.
        PixelGrabber grabber = new PixelGrabber(image, x, y, width, height, pixels,
                                                offset, scansize);
        try {
            // False when the grab was aborted or the image reported an error.
            if (!grabber.grabPixels()) {
                PsDebug.warning("could not grab pixels");
                return null;
            }
        } catch (Exception e) {
            System.err.println("Exception: " + e);
            PsDebug.warning("could not grab pixels");
            return null;
        }
        return pixels;
    }

/**
 * Grab pixels from a Image object.
 * Wait until all pixels have arrived (synchronous method).
 */
    public static int[] getPixels(Image image) {
		int[] pixels = null;
        if (image != null) {
			// A size of -1 means the image has not loaded yet. In that case the method returns
			// null without grabbing.
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			if (width != -1 && height != -1) {
				// The buffer is packed row by row with scansize equal to width. A 10x5 image fills
				// 50 ints.
				pixels = new int[width*height];
				PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height,
													    pixels, 0, width);
				try {
					if (!grabber.grabPixels()) {
						PsDebug.warning("could not grab pixels");
						return null;
					}
				} catch (Exception e) {
					System.err.println("Exception: " + e);
					PsDebug.warning("could not grab pixels");
					return null;
				}
			}
		}
        return pixels;
    }

	public int getHeight() {
		return m_height;
	}

	public Image getImage() {
        // maybe complete loading of image
        if (!m_bDoneLoading && !loadImage()) {
            PsDebug.warning("loading of image failed = "+m_imageName);
            return null;
        }
		return m_image;
	}

    public void setSize(int w, int h) {
        m_explicitSize = true;
		// The image must be fully loaded here, because the aspect ratio needs the real width and
		// height.
		getImage(); // assure image has completed loading
		// The 0.5 added to the width rounds the truncated results. For a 100x50 image, aspect =
		// 2.01, so h=30 gives width (int)60.3 = 60.
		double aspect = (0.5+m_width)/m_height;
		m_explicitWidth = w;
		m_explicitHeight = h;
		// A negative width with a positive height keeps the aspect ratio and derives the width.
		// The next branch does the reverse for height.
		if(w < 0 && h > 0) {
			m_explicitWidth = (int) (aspect*h);
		}
		else if(w > 0 && h < 0) {
			m_explicitHeight = (int) (w/aspect);
		}
        // Once rescaled, m_image is replaced. m_width and m_height still hold the original size.
        m_image = m_image.getScaledInstance(m_explicitWidth,m_explicitHeight,
                                            Image.SCALE_SMOOTH);
    }

/**
 * Load image from file or URL name.
 */
	public static Image getImage(String imageName) {
        Image img; // handle both applets and applications
        // Applets must load relative to their code base. Applications go through the default
        // toolkit.
        if (!PsConfig.isApplication())
            img = PsConfig.getApplet().getImage(PsConfig.getApplet().getCodeBase(),
                                                imageName);
        else {
            img =  Toolkit.getDefaultToolkit().getImage(imageName);
            // This is a second try, prefixed with the configured code base.
            if (img == null) // retry relative to the code base
                img = Toolkit.getDefaultToolkit().getImage(PsConfig.getCodeBase()+imageName);
        }
		if (img == null)
			PsDebug.warning("failed to load image = "+imageName);
		return img;
	}

/**
 * Load image from URL.
 */
	public static Image getImage(URL url) {
        Image img;
        if (!PsConfig.isApplication())
            img = PsConfig.getApplet().getImage(url);
        else
            img = Toolkit.getDefaultToolkit().getImage(url);
		return img;
	}

/**
 * Initialize media tracker and register the image.
 */
	public void init() {
        // The parent component must be set before init() runs, or the configured frame is used as
        // the image observer.
        if (m_parentComponent != null)
            m_tracker = new MediaTracker(m_parentComponent);
        else
            m_tracker = new MediaTracker(PsConfig.getFrame());

        // The static counter gives each instance a distinct tracker ID. It is not synchronized.
        m_currentTrackerID = m_lastTrackerID++;
        m_tracker.addImage(m_image, m_currentTrackerID);
	}

/**
 * Set the parent component for this image.
 */
    public void setParentComponent(Component comp) {
        m_parentComponent = comp;
    }

	public int getWidth() {
		return m_width;
	}

/**
 * Create a valid image from pixels and wait until, the image has arrived.
 * @param comp Component currently visible which provides image rendering methods
 *             and returns if loading completed, e.g. PsMainFrame itself.
 * @param pixels Array of associated pixels with width x height defining the image,
 *            the first pixel is at the upper left corner and the format is [v][u].
 * @param width image width in pixels.
 * @param height image height in pixels.
 * @param offset The offset into the array of the first pixel in the image source.
 * @param scansize The width of a row of pixels in the pixel array.
 */
	public static Image createImageFromPixels(Component comp, int[] pixels,
										      int width, int height, int offset, int scansize) {
		// The memory source is rendered through a visible component, then loaded synchronously. If
		// loading fails, the method returns null.
		Image image = comp.createImage(new MemoryImageSource(width, height, pixels,
															 offset, scansize));
		if(loadImage(comp, image))
			return image;
		else
			return null;
    }
}
