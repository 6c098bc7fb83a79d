/*
 * Wraps one Swing frame and its drawing panel in static calls, with bitmaps named by int handles,
 * fonts by short handles, and handle 0 standing for the panel's off-screen screen image. Every
 * drawing call paints into its target bitmap first. When that target is the screen, it either
 * repeats the paint on the panel at once (direct draw) or grows one dirty rectangle that
 * paintInvalidArea later copies to the panel. Colours arrive as BGR ints and are swapped to RGB
 * before use. A current text state can be pushed and popped, one Swing timer can run, and the AWT
 * event queue can be polled. createWindow must run before any call that touches the frame or
 * panel.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public class UI {

	/**
	 * When true, drawing aimed at handle 0 is also painted straight onto the panel's graphics
	 * instead of being recorded in invalidPaintArea; only useDirectDraw changes it, and only to
	 * true.
	 */
	private static boolean directDraw = false;

	/**
	 * Filled by initScreen; zero until it runs.
	 */
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Size bucket from 0 to 5, derived from screenWidth in initScreen.
	 */
	private static int screenWidthIndex;

	/**
	 * Union of all screen regions drawn since the last paintInvalidArea that reached the panel, or
	 * null when nothing is pending.
	 */
	private static Rectangle invalidPaintArea = null;

	private static JFrame jFrame;
	private static KPanel kPanel;
	private static Timer timer;
	private static EventQueue awtEventQueue;

	/**
	 * Current text state used by drawString; setTextStyle and restoreTextState replace these
	 * values, and saveTextState copies them.
	 */
	private static Color currentTextColour = Color.BLACK;
	private static Color currentBackColour = Color.WHITE;
	private static int currentBackMode = TextState.BACKMODE_TRANSPARENT;
	private static Font currentFont = new Font("Arial", Font.PLAIN, 12);
	
	/**
	 * Created on the first direct-draw setPixel to the screen and reused by every later one.
	 */
	private static Image image1by1;

	/**
	 * Volatile so the polling loop in waitForAWTEventToHappen, which never writes it, sees the
	 * time stored by setMostRecentEventTime from another thread.
	 */
	private static volatile long mostRecentEventTime = 0;

	/**
	 * Registry mapping short handles to Font objects through Utils.
	 */
	private static Vector fonts = new Vector ();
	/**
	 * Registry mapping int handles to Image objects through Utils; handle 0 is never stored here,
	 * because getImage answers it from the panel.
	 */
	private static Vector bitmaps = new Vector ();
	
	/**
	 * Stack of saved TextState objects, with the top at index 0.
	 */
	private static Vector textStates = new Vector ();

	/**
	 * Raised just before this class moves or resizes the frame, so the next matching component
	 * event can be told apart from a user action; both flags are read and reset through their
	 * getters and setters.
	 */
	private static boolean ignoreNextWindowMove = false;
	private static boolean ignoreNextWindowSize = false;

	/**
	 * Chooses the bitmap file format for loading and for appendGraphicsFileType: PNG through
	 * ImageIO when true, Windows BMP through WindowsBMP otherwise.
	 */
	private static boolean usePNG = false;

	// Time spent loading bitmaps, in milliseconds
	private static long loadBitmapTime = 0;
	private static long loadMBitmapTime = 0;

	/**
	 * CURSOR_NONE is not shown as a state of its own: showCursor turns it into CURSOR_NORMAL.
	 */
	public static final int CURSOR_NONE = -1;
	public static final int CURSOR_NORMAL = 0;
	public static final int CURSOR_WAIT = 1;
	public static final int CURSOR_HELP = 2;
	private static int currentCursor = CURSOR_NORMAL;

	/**
	 * Reads the screen size from the default toolkit and buckets the width; the three getters
	 * return zero until this has run.
	 */
	public static void initScreen () {
		Toolkit tk = Toolkit.getDefaultToolkit ();
		Dimension size = tk.getScreenSize ();
		screenWidth = size.width;
		screenHeight = size.height;

		// Under 800 gives 0, 800 to 1023 gives 1, 1024 to 1151 gives 2, 1152 to 1279 gives 3, 1280
		// to 1599 gives 4, and 1600 or more gives 5; a 1280 pixel wide screen therefore gets index
		// 4.
		if (screenWidth < 800)
			screenWidthIndex = 0;
		else if (screenWidth < 1024)
			screenWidthIndex = 1;
		else if (screenWidth < 1152)
			screenWidthIndex = 2;
		else if (screenWidth < 1280)
			screenWidthIndex = 3;
		else if (screenWidth < 1600)
			screenWidthIndex = 4;
		else
			screenWidthIndex = 5;

		Log.fine ("screenWidth", screenWidth);
		Log.fine ("screenHeight", screenHeight);
		Log.fine ("screenWidthIndex", screenWidthIndex);

	}

	public static int getScreenWidth () {
		return screenWidth;
	}

	public static int getScreenHeight () {
		return screenHeight;
	}

	public static int getScreenWidthIndex () {
		return screenWidthIndex;
	}

	/**
	 * Builds the frame with its panel and listeners at a placeholder size of 300 by 300 and shows
	 * it; jFrame and kPanel stay null until this runs.
	 */
	public static void createWindow () {
		Log.fine ("createWindow");
		jFrame = new JFrame ("KInt Loading, Please Wait...");

		// With this setting a close request from the title bar neither hides nor disposes the
		// frame; any reaction is left to the window listeners added below.
		jFrame.setDefaultCloseOperation (WindowConstants.DO_NOTHING_ON_CLOSE);

		kPanel = new KPanel ();
		jFrame.getContentPane ().add (kPanel);
		jFrame.setSize (300, 300);
		jFrame.show ();
		jFrame.addWindowListener (new KWindowListener ());
		jFrame.addComponentListener (new KComponentListener ());
		jFrame.addKeyListener (new KKeyListener ());
		kPanel.addMouseListener (new KMouseListener ());
		kPanel.addMouseMotionListener (new KMouseMotionListener ());

		// Let the key listener receive focus traversal keys
		jFrame.setFocusTraversalKeysEnabled (false);
	}

	public static void showWindow () {
		jFrame.show ();
	}

	public static int getX () {
		return jFrame.getX ();
	}

	public static int getY () {
		return jFrame.getY ();
	}

	/**
	 * Acts only when the request differs from the frame's real position. The ignore flag is raised
	 * before the move so the resulting component event can be recognised as self-caused. When
	 * nothing moves, no flag is set and no event is expected.
	 */
	public static void setLocation (int x, int y) {
		if ((x == getX ()) && (y == getY ())) {
			Log.fine ("setLocation not done as it is to the current location");
			return;
		}
		setIgnoreNextWindowMove (true);
		Log.fine ("setLocation", x, y);
		jFrame.setLocation (x, y);
	}

	public static boolean getIgnoreNextWindowMove () {
		return ignoreNextWindowMove;
	}

	public static void setIgnoreNextWindowMove (boolean value) {
		Log.fine ("setting ignore next window move to", value);
		ignoreNextWindowMove = value;
	}

	public static int getWidth () {
		return jFrame.getWidth ();
	}

	public static int getHeight () {
		return jFrame.getHeight ();
	}

	/**
	 * Same comparison and ignore-flag rule as setLocation. validate re-lays out the panel at the new
	 * size.
	 */
	public static void setSize (int w, int h) {
		if ((w == getWidth ()) && (h == getHeight ())) {
			Log.fine ("setSize not done as it is to the current size");
			return;
		}
		setIgnoreNextWindowSize (true);
		Log.fine ("setSize", w, h);
		jFrame.setSize (w, h);
		jFrame.validate ();
	}

	public static boolean getIgnoreNextWindowSize () {
		return ignoreNextWindowSize;
	}

	public static void setIgnoreNextWindowSize (boolean value) {
		Log.fine ("setting ignore next window size to", value);
		ignoreNextWindowSize = value;
	}

	public static int getExtendedState () {
		return jFrame.getExtendedState ();
	}

	public static void setExtendedState (int extendedState) {
		jFrame.setExtendedState (extendedState);
	}

	public static void setWindowText (String text) {
		Log.fine ("setWindowText", text);
		jFrame.setTitle (text);
	}

	public static void destroyWindow () {
		Log.fine ("destroyWindow");
		jFrame.dispose ();
	}

	/**
	 * Reports the panel's size, which excludes the frame borders and title bar that getWidth and
	 * getHeight include.
	 */
	public static int getViewWidth () {
		int result = kPanel.getWidth ();
		Log.fine ("getViewWidth returing", result);
		return result;
	}

	public static int getViewHeight () {
		int result = kPanel.getHeight ();
		Log.fine ("getViewHeight returning", result);
		return result;
	}

	/**
	 * Grows invalidPaintArea to cover the given rectangle. Rectangle.add with both corners keeps
	 * the smallest rectangle holding everything, so an area (0,0,10,10) extended by (20,5,5,5)
	 * becomes (0,0,25,10).
	 */
	private static void invalidateRect (int x, int y, int w, int h) {
		Log.fine ("invalidateRect x y", x, y);
		Log.fine ("invalidateRect w h", w, h);

		if (invalidPaintArea == null) {
			Log.fine ("invalidateRect New invalid area being created");
			invalidPaintArea = new Rectangle (x, y, w, h);
		} else {
			Log.fine ("invalidateRect Extending existing invalid area");
			invalidPaintArea.add (x, y);
			invalidPaintArea.add (x + w, y + h);
		}
	}

	private static void printInvalidPaintArea (String text) {
		System.out.println (
			text
			+ " (" + invalidPaintArea.x + "," + invalidPaintArea.y + ")"
			+ " w=" + invalidPaintArea.width
			+ ", h=" + invalidPaintArea.height
		);
	}

	/**
	 * Copies only the dirty rectangle from the off-screen image to the panel, using the same
	 * corners for source and destination so pixels land where they were drawn.
	 */
	public static void paintInvalidArea () {
		if (invalidPaintArea == null) {
			Log.fine ("paintInvalidArea nothing to do");
		} else {
			Image screen = kPanel.getImage ();
			if (screen == null) {
				Log.errorExit ("paintInvalidArea offscreen image is null");
			}
			Graphics graphics = kPanel.getGraphics ();
			// The pending area is kept when the panel has no graphics yet, so a later call can
			// still paint it; it is cleared only after drawImage has been issued.
			if (graphics == null) {
				Log. fine ("paintInvalidArea graphics is null");
			} else {
				int left = invalidPaintArea.x;
				int top = invalidPaintArea.y;
				int right = invalidPaintArea.x + invalidPaintArea.width;
				int bottom = invalidPaintArea.y + invalidPaintArea.height;
				graphics.drawImage (screen, left, top, right, bottom, left, top, right, bottom, null);

				invalidPaintArea = null;
			}
		}
	}

	/**
	 * Switches direct drawing on for the rest of the run; no method switches it back.
	 */
	public static void useDirectDraw () {
		directDraw = true;
	}

	/**
	 * Appends ".PNG" or ".BMP" to the buffer, matching the current load format.
	 */
	public static void appendGraphicsFileType (StringBuffer buffer) {
		if (usePNG) {
			buffer.append (".PNG");
		} else {
			buffer.append (".BMP");
		}
	}

	public static boolean usingPNG () {
		return usePNG;
	}

	public static void usePNGFiles () {
		usePNG = true;
	}

	/**
	 * Only records the choice; the panel's cursor changes on the next showCursor call.
	 */
	public static void setCursor (int cursor) {
		currentCursor = cursor;
	}

	/**
	 * Maps the recorded cursor to an AWT cursor: help shows the hand cursor, wait shows the wait
	 * cursor, and anything else shows the default one.
	 */
	public static void showCursor () {
		Log.fine ("showCursor", currentCursor);
		if (currentCursor == CURSOR_NONE) {
			currentCursor = CURSOR_NORMAL;
		}
		if (currentCursor == CURSOR_HELP) {
			kPanel.setCursor (Cursor.getPredefinedCursor (Cursor.HAND_CURSOR));
		} else if (currentCursor == CURSOR_WAIT) {
			kPanel.setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
		} else {
			kPanel.setCursor (Cursor.getDefaultCursor ());
		}
	}

	/**
	 * Creates an off-screen image compatible with the panel and registers it. Returns the new
	 * handle, or 0 when createImage gave null, as it does while the panel is not displayable.
	 */
	public static int createBitmap (int w, int h) {
		Log.fine ("createBitmap", w, h);
		Image result = kPanel.createImage (w, h);
		if (result == null) {
			Log.severe ("Could not create bitmap width x height:", w, h);
		} else {
			return storeBitmap (result);
		}
		return 0;

	}

	/**
	 * Handle 0 is the screen image and is never removed; the call just logs and returns.
	 */
	public static void deleteBitmap (int bitmapHandle) {
		Log.fine ("deleteBitmap", bitmapHandle);
		if (bitmapHandle == 0) {
			Log.info ("deleteBitmap called with handle 0");
			return;
		}
		Utils.removeObjectByHandle (bitmapHandle, bitmaps, true, "bitmaps");
	}

	/**
	 * Passes null as the image observer, so a width or height not yet known comes back as -1.
	 */
	public static Dimension bitmapSize (int bitmapHandle) {
		Image image = getImage (bitmapHandle);
		int w = image.getWidth (null);
		Log.fine ("image width", w);
		int h = image.getHeight (null);
		Log.fine ("image heigth", h);
		return new Dimension (w, h);
	}

	/**
	 * Reads a PNG or BMP file into a BufferedImage and, for masked PNG files, makes the mask
	 * colour transparent; returns null when reading throws an IOException. For BMP files the mask
	 * point is passed to WindowsBMP.read, and the PNG masking step below is skipped.
	 */
	private static BufferedImage loadBitmapFile (String absoluteFileName, boolean mask, int x_mask, int y_mask) {
		BufferedImage result = null;
		try {
			if (usePNG) {
				result = ImageIO.read (new File (absoluteFileName));
			} else {
				if (mask) {
					result = WindowsBMP.read (new File (absoluteFileName), x_mask, y_mask);
				} else {
					result = WindowsBMP.read (new File (absoluteFileName));
				}
			}
			if (mask && usePNG) {
				// The following will only work if the mask pixel is associated with
				// only a single opaque colour, in which case it is deemed to be
				// the mask colour
				int m = 0xffffff & result.getRGB (x_mask, y_mask);
				Log.fine ("transparent pixel RGB value", m);
				int w = result.getWidth (null);
				int h = result.getHeight (null);
				// The copy is ARGB so a masked pixel can be written as m, whose alpha byte is 0
				// and therefore fully transparent, while every other pixel keeps its original ARGB
				// value; with mask 0x00FF00FF, a pixel 0xFFFF00FF becomes 0x00FF00FF.
				BufferedImage tmp = new BufferedImage (w, h, BufferedImage.TYPE_INT_ARGB);
				for (int x = 0; x < w; x++) {
					for (int y = 0; y < h; y++) {
						int p = result.getRGB (x, y);
						if ((p & 0xffffff) == m) {
							// Deemed to be a masked pixel
							tmp.setRGB (x, y, m);
						} else {
							tmp.setRGB (x, y, p);
						}
					}
				}
				result = tmp;
			}
		} catch (IOException ioException) {
			Log.severe ("Exception in reading image \"" + absoluteFileName + "\" : " + ioException);
		}
		return result;
	}

	/**
	 * Loads an unmasked bitmap and returns its handle, or 0 on failure; the elapsed wall-clock
	 * time is added to loadBitmapTime even when loading fails.
	 */
	public static int loadBitmap (String absoluteFileName) {
		long t1 = System.currentTimeMillis ();
		BufferedImage result = loadBitmapFile (absoluteFileName, false, -1, -1);
		long t2 = System.currentTimeMillis ();
		loadBitmapTime += (t2 - t1);
		if (result == null) {
			Log.severe ("Null image returned while loading bitmap", absoluteFileName);
		} else {
			return storeBitmap (result);
		}
		return 0;
	}

	/**
	 * Works like loadBitmap, but the colour at (x_mask, y_mask) becomes the transparent one and
	 * the time is added to loadMBitmapTime.
	 */
	public static int loadMBitmap (String absoluteFileName, int x_mask, int y_mask) {
		Log.fine ("loadMBitmap transparent x y", x_mask, y_mask);
		long t1 = System.currentTimeMillis ();
		BufferedImage result = loadBitmapFile (absoluteFileName, true, x_mask, y_mask);
		long t2 = System.currentTimeMillis ();
		loadMBitmapTime += (t2 - t1);
		if (result == null) {
			Log.severe ("Null image returned while loading bitmap", absoluteFileName);
		} else {
			return storeBitmap (result);
		}
		return 0;

	}

	/**
	 * Returns the pixel as BGR: getRGB gives ARGB, and swapRedAndBlue exchanges red and blue and
	 * drops alpha, so 0xFF112233 comes back as 0x00332211.
	 */
	public static int getPixel (int bitmapHandle, int x, int y) {
		Log.fine ("getPixel x y", x, y);
		// It is presumed that bitmapHandle points to BufferedImage
		int result = swapRedAndBlue (((BufferedImage)getImage (bitmapHandle)).getRGB (x, y));
		Log.fine ("getPixel result", result);
		return result;
	}

	/**
	 * Writes one pixel given as BGR and silently ignores coordinates outside the bitmap. A pixel
	 * on the screen image then also reaches the panel, either painted at once through the 1x1
	 * image or through the pending repaint area.
	 */
	public static void setPixel (int bitmapHandle, int x, int y, int bgr) {
		Log.fine ("setPixel x y", x, y);
		Log.fine ("setPixel bgr", bgr);
		int rgb = swapRedAndBlue (bgr);
		BufferedImage image = (BufferedImage)getImage (bitmapHandle);
		if (x < 0 || x >= image.getWidth ()) {
			// Ignore if x is not in target area
			Log.fine ("ignoring setPixel as x outside of image");
			return;
		}
		if (y < 0 || y >= image.getHeight ()) {
			// Ignore if y is not in target area
			Log.fine ("ignoring setPixel as y outside of image");
			return;
		}
		image.setRGB (x, y, rgb);
		if (bitmapHandle == 0)
		{
			if (directDraw) {
				if (image1by1 == null) {
					image1by1 = kPanel.createImage (1, 1);
					if (image1by1 == null) {
						Log.errorExit ("Cannot create 1x1 image for setPixel");
					}
				}
				((BufferedImage)image1by1).setRGB (0, 0, rgb);
				drawBitmap1 (image1by1, x, y, kPanel.getGraphics ());
			} else {
				invalidateRect (x, y, x + 1, y + 1);
			}
		}

	}

	/**
	 * Copies a source rectangle to (x_dst, y_dst) in the destination bitmap, first clipping the
	 * requested width and height to the source's right and bottom edges. For a 100 pixel wide
	 * source with x_src 80 and w_src 40, 120 exceeds 100, so w_src is cut by 20, to 20.
	 */
	public static void drawBitmap (
		int dstBitmapHandle,
		int srcBitmapHandle,
		int x_dst,
		int y_dst,
		int x_src,
		int y_src,
		int w_src,
		int h_src
	) {
		Log.fine ("drawBitmap xDst yDst", x_dst, y_dst);
		Log.fine ("drawBitmap xSrc ySrc", x_src, y_src);
		Log.fine ("drawBitmap wSrc hSrc", w_src, h_src);
		BufferedImage src = (BufferedImage)getImage (srcBitmapHandle);
		int wSrc = src.getWidth (null);
		if (wSrc < 0) {
			Log.errorExit ("Cannot find width of image for handle", srcBitmapHandle);
		}
		int hSrc = src.getHeight (null);
		if (hSrc < 0) {
			Log.errorExit ("Cannot find height of image for handle", srcBitmapHandle);
		}
		if (x_src + w_src > wSrc) {
			Log.fine ("Having to reduced requested width", x_src + w_src, wSrc);
			w_src -= (x_src + w_src - wSrc);
		}
		if (y_src + h_src > hSrc) {
			Log.fine ("Having to reduced requested height", y_src + h_src, hSrc);
			h_src -= (y_src + h_src - hSrc);
		}
		// Only take a sub image when part of the source is wanted
		BufferedImage tmp = src;
		if (!(x_src == 0 && y_src == 0 && w_src == wSrc && h_src == hSrc)) {
			tmp = src.getSubimage (x_src, y_src, w_src, h_src);
		}

		// Draw to the bitmap
		drawBitmap1 (
			tmp,
			x_dst,
			y_dst,
			getImage (dstBitmapHandle).getGraphics ()
		);
		// The off-screen image was drawn above; here the same pixels reach the panel, either at
		// once or later through invalidPaintArea and paintInvalidArea.
		if (dstBitmapHandle == 0) {
			if (directDraw) {
				drawBitmap1 (
					tmp,
					x_dst,
					y_dst,
					kPanel.getGraphics ()
				);
			} else {
				invalidateRect (
					x_dst,
					y_dst,
					w_src,
					h_src
				);
			}
		}


	}

	/**
	 * Draws the whole image with its top-left corner at the point and no observer; a false return
	 * means the image was not fully available, and that is reported through Log.errorExit.
	 */
	private static void drawBitmap1 (
		Image image,
		int x_dst,
		int y_dst,
		Graphics graphics
	) {
		if (!graphics.drawImage (
			image,
			x_dst,
			y_dst,
			null
		)) {
			Log.errorExit ("drawBitmap1: drawImage did not complete, cannot progress");
		}
	}

	/**
	 * Passes everything to drawBitmap unchanged. Any transparency must already be in the source
	 * image's alpha, as loadBitmapFile gives masked PNG files, because drawImage leaves
	 * destination pixels under fully transparent source pixels unchanged.
	 */
	public static void drawMBitmap (
		int dstBitmapHandle,
		int srcBitmapHandle,
		int x_dst,
		int y_dst,
		int x_src,
		int y_src,
		int w_src,
		int h_src
	) {
		drawBitmap (dstBitmapHandle, srcBitmapHandle, x_dst, y_dst, x_src, y_src, w_src, h_src);
	}
		

	/**
	 * Scales the source rectangle onto the destination rectangle by turning each origin and size
	 * into the corner pairs that Graphics.drawImage takes; x_dst 10 with w_dst 50 gives x_2_dst
	 * 60. Unlike drawBitmap, this method does not clip to the source bounds.
	 */
	public static void stretchBitmap (
		int dstBitmapHandle,
		int srcBitmapHandle,
		int x_dst,
		int y_dst,
		int w_dst,
		int h_dst,
		int x_src,
		int y_src,
		int w_src,
		int h_src
	) {
		Log.fine ("stretchBitmap xDst yDst", x_dst, y_dst);
		Log.fine ("stretchBitmap wSrc hSrc", w_src, h_src);
		Log.fine ("stretchBitmap xSrc ySrc", x_src, y_src);
		Log.fine ("stretchBitmap wSrc hSrc", w_src, h_src);
		Image image = getImage (srcBitmapHandle);
		
		int x_2_dst = x_dst + w_dst;
		int y_2_dst = y_dst + h_dst;
		int x_2_src = x_src + w_src;
		int y_2_src = y_src + h_src;

		stretchBitmap1 (
			image,
			x_dst,
			y_dst,
			x_2_dst,
			y_2_dst,
			x_src,
			y_src,
			x_2_src,
			y_2_src,
			getImage (dstBitmapHandle).getGraphics ()
		);
		if (dstBitmapHandle == 0) {
			if (directDraw) {
				stretchBitmap1 (
					image,
					x_dst,
					y_dst,
					x_2_dst,
					y_2_dst,
					x_src,
					y_src,
					x_2_src,
					y_2_src,
					kPanel.getGraphics ()
				);
			} else {
				invalidateRect (
					x_dst,
					y_dst,
					x_2_dst - x_dst,
					y_2_dst - y_dst
				);
			}
		}
	}

	/**
	 * The corner form of drawImage scales as needed so that the source corners map onto the
	 * destination corners.
	 */
	private static void stretchBitmap1 (
		Image image,
		int x_dst,
		int y_dst,
		int x_2_dst,
		int y_2_dst,
		int x_src,
		int y_src,
		int x_2_src,
		int y_2_src,
		Graphics graphics
	) {
		if (!graphics.drawImage (
			image,
			x_dst,
			y_dst,
			x_2_dst,
			y_2_dst,
			x_src,
			y_src,
			x_2_src,
			y_2_src,
			null
		)) {
			Log.errorExit ("stretchBitmap1: drawImage did not complete, cannot progress");
		}
	}

	/**
	 * Fills and then frames a rectangle given by its edges; right minus left becomes the width, so
	 * left 10 and right 30 give w 20.
	 */
	public static void rectEdged (
		int bmHandle,
		int bgrFillColour,
		int bgrFrameColour,
		short left,
		short top,
		short right,
		short bottom
	) {
		Log.fine ("rectEdged fillColour frameColour", bgrFillColour, bgrFrameColour);
		Log.fine ("rectEdged left top", left, top);
		Log.fine ("rectEdged right bottom", right, bottom);

		int w  = right - left;
		int h  = bottom - top;
		Color fillColour  = getColorFromBGR (bgrFillColour);
		Color frameColour = getColorFromBGR (bgrFrameColour);
		rectEdged1 (
			fillColour,
			frameColour,
			left,
			top,
			w,
			h,
			getImage (bmHandle).getGraphics ()
		);
		if (bmHandle == 0) {
			if (directDraw) {
				rectEdged1 (
					fillColour,
					frameColour,
					left,
					top,
					w,
					h,
					kPanel.getGraphics ()
				);
			} else {
				// drawRect covers one pixel more than its width and height, so the framed area is
				// w + 1 by h + 1.
				invalidateRect (
					left,
					top,
					w + 1,
					h + 1
				);
			}
		}

	}

	private static void rectEdged1 (
		Color fillColour,
		Color frameColour,
		int left,
		int top,
		int w,
		int h,
		Graphics graphics
	) {
		rectSolid1 (fillColour, left, top, w, h, graphics);
		rectOutline1 (frameColour, left, top, w, h, graphics);
	}
	
	/**
	 * Fills from (left, top) up to but not including right and bottom, because fillRect covers
	 * exactly w by h pixels.
	 */
	public static void rectSolid (
		int bmHandle,
		int bgrFillColour,
		short left,
		short top,
		short right,
		short bottom
	) {
		Log.fine ("rectSolid left top", left, top);
		Log.fine ("rectSolid right bottom", right, bottom);
		Log.fine ("rectSolid colour", bgrFillColour);
		Color fillColour = getColorFromBGR (bgrFillColour);
		int w = right - left;
		int h = bottom - top;

		rectSolid1 (
			fillColour,
			left,
			top,
			w,
			h,
			getImage (bmHandle).getGraphics ()
		);
		if (bmHandle == 0) {
			if (directDraw) {
				rectSolid1 (
					fillColour,
					left,
					top,
					w,
					h,
					kPanel.getGraphics ()
				);
			} else {
				invalidateRect (
					left,
					top,
					w,
					h
				);
			}
		}
	}

	private static void rectSolid1 (
		Color colour,
		int left,
		int top,
		int w,
		int h,
		Graphics graphics
	) {
		graphics.setColor (colour);
		graphics.fillRect (
			left,
			top,
			w,
			h
		);
	}

	/**
	 * Draws only the frame; edges and repaint area are handled as in rectEdged.
	 */
	public static void rectOutline (
		int bmHandle,
		int bgrColour,
		short left,
		short top,
		short right,
		short bottom
	) {
		Log.fine ("rectOutline left top", left, top);
		Log.fine ("rectOutline right bottom", right, bottom);
		Log.fine ("rectOutline colour", bgrColour);

		Color colour = getColorFromBGR (bgrColour);
		int w = right - left;
		int h = bottom - top;
		rectOutline1 (
			colour,
			left,
			top,
			w,
			h,
			getImage (bmHandle).getGraphics ()
		);
		if (bmHandle == 0) {
			if (directDraw) {
				rectOutline1 (
					colour,
					left,
					top,
					w,
					h,
					kPanel.getGraphics ()
				);
			} else {
				invalidateRect (
					left,
					top,
					w + 1,
					h + 1
				);
			}
		}
	}

	private static void rectOutline1 (
		Color colour,
		int left,
		int top,
		int w,
		int h,
		Graphics graphics
	) {
		graphics.setColor (colour);
		graphics.drawRect (
			left,
			top,
			w,
			h
		);
	}

	/**
	 * Draws connected segments through the first noCoords points. The caller supplies bounds, and
	 * it is used only as the screen repaint area, so it must cover the whole line.
	 */
	public static void drawPolyline (
		int bitmapHandle,
		int bgrColour,
		int[] xCoords,
		int[] yCoords,
		int noCoords,
		Rectangle bounds
	) {
		Log.fine ("drawPolyline colour", bgrColour);
		Color colour = getColorFromBGR (bgrColour);
		drawPolyline1 (colour, xCoords, yCoords, noCoords, getImage (bitmapHandle).getGraphics ());
		if (bitmapHandle == 0) {
			if (directDraw) {
				drawPolyline1 (colour, xCoords, yCoords, noCoords, kPanel.getGraphics ());
			} else {
				invalidateRect (
					bounds.x,
					bounds.y,
					bounds.width,
					bounds.height
				);
			}
		}
	}

	private static void drawPolyline1 (
		Color colour,
		int[] xCoords,
		int[] yCoords,
		int noCoords,
		Graphics graphics
	) {
		graphics.setColor (colour);
		graphics.drawPolyline (xCoords, yCoords, noCoords);
	}

	/**
	 * Converts a top-of-text y into the baseline y that Graphics.drawString expects by adding the
	 * font's ascent; with an ascent of 12, a kint y of 10 gives 22.
	 */
	public static int kintTextY2Java (int kintY, Font font, Graphics graphics) {
		FontMetrics fontMetrics = graphics.getFontMetrics (font);
		int javaY = kintY + fontMetrics.getAscent ();
		Log.fine ("kintTextY2Java kint_y java_y", kintY, javaY);
		return javaY;
	}

	/**
	 * Draws text in the current text state, with y naming the top of the text rather than its
	 * baseline.
	 */
	public static void drawString (
		int bitmapHandle,
		String string,
		short x,
		short y
	) {
		Log.fine ("drawString string", string);
		Log.fine ("drawString location", x, y);

		Graphics graphics = getImage (bitmapHandle).getGraphics ();
		int javaY = kintTextY2Java (y, currentFont, graphics);
		// The text box is the string width times the font height, placed at the top y, not the
		// baseline; it is the background in opaque mode and the area to repaint.
		boolean opaque = (currentBackMode == TextState.BACKMODE_OPAQUE);
		FontMetrics fontMetrics = graphics.getFontMetrics (currentFont);
		int w = fontMetrics.stringWidth (string);
		int h = fontMetrics.getHeight ();
		Log.fine ("text box w h", w, h);
		drawString1 (
			currentTextColour,
			currentBackColour,
			string,
			x,
			y,
			javaY,
			w,
			h,
			currentFont,
			opaque,
			graphics
		);
		if (bitmapHandle == 0) {
			if (directDraw) {
				drawString1 (
					currentTextColour,
					currentBackColour,
					string,
					x,
					y,
					javaY,
					w,
					h,
					currentFont,
					opaque,
					kPanel.getGraphics ()
				);
			} else {
				invalidateRect (x, y, w, h);
			}
		}
	}

	/**
	 * In opaque mode the background box is filled first so the glyphs are drawn over it; in
	 * transparent mode only the glyphs are drawn.
	 */
	private static void drawString1 (
		Color textColour,
		Color backColour,
		String string,
		int x,
		int y,
		int javaY,
		int w,
		int h,
		Font font,
		boolean opaque,
		Graphics graphics
	) {
		if (opaque) {
			graphics.setColor (backColour);
			graphics.fillRect (x, y, w, h);
		}
		graphics.setFont (font);
		graphics.setColor (textColour);
		graphics.drawString (string, x, javaY);
	}

	public static void repaint () {
		if (!directDraw && kPanel != null) {
			Log.info ("UI.repaint calling kPanel.repaint");
		}
	}

	/**
	 * Registers the image and returns its new handle.
	 */
	private static int storeBitmap (Image x) {
		return Utils.addObjectToHandles (x, bitmaps, true, "bitmaps");
	}

	/**
	 * Resolves a bitmap handle: 0 gives the panel's off-screen image, and any other value is
	 * looked up in bitmaps. A null result, such as for a deleted handle, is reported through
	 * Log.errorExit.
	 */
	public static Image getImage (int bitmapHandle) {
		Image result = null;
		if (bitmapHandle == 0) {
			Log.fine ("getImage returning screen image");
			result = kPanel.getImage ();
		} else {
			result = (Image)Utils.getObjectByHandle (bitmapHandle, bitmaps, true, "bitmaps");
		}
		if (result == null) {
			Log.errorExit ("Null Image for bitmap handle " + bitmapHandle + ", perhaps that handle has been deleted.");
		}
		return result;
	}

	/**
	 * Asks the toolkit for a print job, with the frame as parent and "KINT" as the job title.
	 */
	public static PrintJob getPrintJob () {
		Log.fine ("getPrintJob");
		return jFrame.getToolkit ().getPrintJob (jFrame, "KINT", null);
	}

	public static void showMessageDialog (String message) {
		Log.fine ("showMessageDialog", message);
		JOptionPane.showMessageDialog (jFrame, message, "KInt Debug Message", JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Finds the largest font size, in steps of 2, whose string width stays below w and whose line
	 * height stays below h, and returns a handle for that font. Bit 1 of fontType selects the
	 * monospaced face, bit 2 bold and bit 4 italic, so 6 gives bold italic Arial. A null or empty
	 * string gets size 12 without any measuring.
	 */
	public static short fitFont (
		String string,
		int w,
		int h,
		int fontType
	) {
		Log.fine ("fitFont for", string);
		Log.fine ("location", w, h);
		Log.fine ("style", fontType);
		final String defaultFont = "Arial";
		final String monoSpacedFont = "Courier New";
		String fontName = defaultFont;
		// fontType bits: 1 monospace, 2 bold, 4 italic
		if ((fontType & 1) != 0) {
			fontName = monoSpacedFont;
		}
		int fontStyle;
		if ((fontType & 2) != 0) {
			if ((fontType & 4) != 0) {
				fontStyle = Font.BOLD + Font.ITALIC;
			} else {
				fontStyle = Font.BOLD;
			}
		} else {
			if ((fontType & 4) != 0) {
				fontStyle = Font.ITALIC;
			} else {
				fontStyle = Font.PLAIN;
			}
		}

		Font font;
		FontMetrics fontMetrics;
		int fontSize;

		if (string == null || string.length () == 0) {
			font = new Font (fontName, fontStyle, 12);
			// No string to fit
			return addFont (font);
		}
		
		// Get a graphics from the off screen image
		Image image = getImage (0);
		Graphics graphics = image.getGraphics ();

		// Grows from 10 until the font no longer fits, then shrinks until it fits again or reaches
		// 4. If sizes 10 and 12 fit but 14 does not, the first loop stops at 14 and the second at
		// 12; if even 10 is too big, the second loop steps through 8, 6 and 4 and stops at 4
		// whether it fits or not.
		fontSize = 8;
		do {
			fontSize += 2;
			font = new Font (fontName, fontStyle, fontSize);
			fontMetrics = graphics.getFontMetrics (font);
		} while (fontMetrics.stringWidth (string) < w && fontMetrics.getHeight () < h);
		Log.fine ("fitFont, too big font size is ", fontSize);
		// The font is now too big
		do {
			fontSize -= 2;
			font = new Font (fontName, fontStyle, fontSize);
			fontMetrics = graphics.getFontMetrics (font);
		} while (fontSize > 4 && (fontMetrics.stringWidth (string) >= w || fontMetrics.getHeight () >= h));
		Log.fine ("fitFont, selected font size is ", fontSize);
		return addFont (font);
	}

	/**
	 * Measures with the screen image's graphics, so the panel must already exist; getFontAscent
	 * and getTextSize depend on it the same way.
	 */
	public static int getFontHeight (short fontHandle) {
		return getImage (0).getGraphics ().getFontMetrics (
			getFont (fontHandle)
		).getHeight ();
	}

	public static int getFontAscent (short fontHandle) {
		return getImage (0).getGraphics ().getFontMetrics (
			getFont (fontHandle)
		).getAscent ();
	}

	public static int getTextSize (String string, Dimension dimension) {
		Log.fine ("getTextSize for string", string);
		Graphics graphics = getImage (0).getGraphics ();
		return getTextSize (string, dimension, currentFont, graphics);
	}

	/**
	 * Stores the string's width and the font's line height in dimension and returns the ascent,
	 * the same baseline offset that kintTextY2Java adds.
	 */
	public static int getTextSize (String string, Dimension dimension, Font font, Graphics graphics) {
		FontMetrics fontMetrics = graphics.getFontMetrics (font);
		int width = fontMetrics.stringWidth (string);
		Log.fine ("getTextSize width", width);
		int height = fontMetrics.getHeight ();
		Log.fine ("getTextSize height", height);
		dimension.setSize (width, height);
		int ascent = fontMetrics.getAscent ();
		Log.fine ("getTextSize ascent", ascent);
		return ascent;
	}

	public static void setCurrentFont (Font currentFont) {
		UI.currentFont = currentFont;
	}

	public static void releaseFont (short fontHandle) {
		Utils.removeObjectByHandle (fontHandle, fonts, false, "fonts");
	}

	/**
	 * The registry handle is narrowed to short, the type this class uses for every font handle.
	 */
	private static short addFont (Font font) {
		return (short) Utils.addObjectToHandles (font, fonts, false, "fonts");
	}

	public static Font getFont (short fontHandle) {
		Font result = (Font)Utils.getObjectByHandle (fontHandle, fonts, false, "fonts");
		if (result == null) {
			Log.errorExit ("No font matching handle", fontHandle);
		}
		return result;
	}

	public static void setCurrentTextColour (Color currentTextColour) {
		UI.currentTextColour = currentTextColour;
	}

	public static void setCurrentBackColour (Color currentBackColour) {
		UI.currentBackColour = currentBackColour;
	}

	public static void setCurrentBackMode (int currentBackMode) {
		Log.fine ("setCurrentBackMode ", currentBackMode);
		UI.currentBackMode = currentBackMode;
	}

	/**
	 * Exchanges the lowest and third bytes, keeps the middle one and drops the top byte, so
	 * 0xAA112233 becomes 0x00332211; the same call turns BGR into RGB and RGB into BGR.
	 */
	private static int swapRedAndBlue (int colour) {
		return	((colour & 0x000000ff)<<16)
				| (colour & 0x0000ff00)
				| ((colour & 0x00ff0000)>>16);
	}

	/**
	 * Color(int) ignores any alpha bits, so the resulting colour is opaque.
	 */
	public static Color getColorFromBGR (int bgr) {
		return new Color (swapRedAndBlue (bgr));
	}

	/**
	 * Sets the whole current text state in one call. A back colour of -1 selects a transparent
	 * background and leaves the stored back colour as it was.
	 */
	public static void setTextStyle (int textColor, int backColor, short fontHandle) {
		Log.fine ("setTextStyle textColor backColor", textColor, backColor);
		setCurrentTextColour (getColorFromBGR (textColor));
		if (backColor == -1) {
			setCurrentBackMode (TextState.BACKMODE_TRANSPARENT);
		} else {
			setCurrentBackMode (TextState.BACKMODE_OPAQUE);
			setCurrentBackColour (getColorFromBGR (backColor));
		}
		setCurrentFont (UI.getFont (fontHandle));
	}

	/**
	 * Pushes a snapshot of the current text state; restoreTextState pops the latest one.
	 */
	public static void saveTextState () {
		textStates.insertElementAt (
			new TextState (
				currentTextColour,
				currentBackColour,
				currentBackMode,
				currentFont
			),
			0
		);
	}

	/**
	 * Pops the latest snapshot and makes it current; an empty stack is reported through
	 * Log.errorExit.
	 */
	public static void restoreTextState () {
		if (textStates.size () == 0) {
			Log.errorExit ("No Text State to return, missing SYS_BEGTEXT");
		}
		TextState textState = (TextState) textStates.elementAt (0);
		textStates.removeElementAt (0);
		setCurrentTextColour (textState.getTextColour ());
		setCurrentBackColour (textState.getBackColour ());
		setCurrentBackMode (textState.getBackMode ());
		setCurrentFont (textState.getFont ());
	}

	/**
	 * Only one timer may exist. A second call logs and keeps the running timer, so deleteTimer has
	 * to come first to change the period.
	 */
	public static void createTimer (int millis) {
		if (timer == null) {
			Log.fine ("Creating timer with period", millis);
			timer = new Timer (millis, new KTimerListener ());
			timer.start ();
		} else {
			Log.severe ("Timer already exists, cannot create another");
		}
	}

	/**
	 * Stops and forgets the timer; with no timer present it does nothing.
	 */
	public static void deleteTimer () {
		if (timer != null) {
			Log.fine ("Deleting timer");
			timer.stop ();
			timer = null;
		}
	}

	/**
	 * Caches the system event queue on first use; a null result from peekEvent means no event is
	 * waiting.
	 */
	public static boolean isAWTEventQueueEmpty () {
		if (awtEventQueue == null) {
			awtEventQueue = Toolkit.getDefaultToolkit ().getSystemEventQueue ();
		}
		boolean result = awtEventQueue.peekEvent () == null;
		Log.fine ("isAWTEventQueueEmpty returning", result);
		return result;
	}

	/**
	 * Returns at once if an event is already queued. Otherwise it sleeps in one-second steps until
	 * setMostRecentEventTime has stored a time no earlier than the moment of entry.
	 */
	public static void waitForAWTEventToHappen () {
		Log.fine ("Waiting for AWTEvent to happen: IN");
		long now = System.currentTimeMillis ();
		if (!isAWTEventQueueEmpty ()) {
			Log.fine ("AWT EventQueue was immediately non-empty");
			Log.fine ("Waiting for AWTEvent to happen: OUT");
			return;
		}

		while (mostRecentEventTime < now) {
			try {
				Log.fine ("sleeping for 1 second");
				Thread.sleep (1000);
			} catch (InterruptedException ex) {
				Log.errorExit ("Should not have been interrupted in waitForAWTEventToHappen");
			}
		}

		Log.fine ("Waiting for AWTEvent to happen: OUT");
	}

	/**
	 * Polls once a second until no event is waiting; the first check only spares the loop when the
	 * queue is already empty.
	 */
	public static void waitForEmptyAWTEventQueue () {
		Log.fine ("Waiting for empty AWT EventQueue: IN");
		if (isAWTEventQueueEmpty ()) {
			Log.fine ("AWT EventQueue was immediately empty");
			Log.fine ("Waiting for empty AWT EventQueue: OUT");
			return;
		}

		while (!isAWTEventQueueEmpty ()) {
			try {
				Log.fine ("sleeping for 1 second");
				Thread.sleep (1000);
			} catch (InterruptedException ex) {
				Log.errorExit ("Should not have been interrupted in waitForEmptyAWTEventQueue");
			}
		}

		Log.fine ("Waiting for empty AWT EventQueue: OUT");
	}

	/**
	 * Stores the current time as the latest event time, which releases any waitForAWTEventToHappen
	 * call that began at or before this moment.
	 */
	public static void setMostRecentEventTime () {
		mostRecentEventTime = System.currentTimeMillis ();
	}

	/**
	 * Total milliseconds spent inside loadBitmap calls, failed ones included.
	 */
	public static long perfLoadBitmap () {
		return loadBitmapTime;
	}

	public static long perfLoadMBitmap () {
		return loadMBitmapTime;
	}

	/**
	 * Returns a fixed identifier string.
	 */
	public static String getCVSID () {
		return "$Id: UI.java,v 1.6 2002/11/28 19:32:28 Alex Morgan Exp $";
	}
}
