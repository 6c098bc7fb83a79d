/*
 * Holds one AWT print job and, while a page is open, that page's Graphics in static fields, so
 * every call works on a single shared print session. Callers must call startPrinting first, then
 * for each page beginPage, any drawing or measuring calls and endPage, and finally stopPrinting.
 * Each drawing method checks for an open page, and otherwise logs and returns or fails. Page size
 * and resolution need only the job. Colours arrive as BGR ints and fonts as short handles, which
 * UI turns into AWT objects.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.PrintJob;

public class Printing {
    /**
     * Job obtained from UI.getPrintJob; null before startPrinting, after stopPrinting, or when UI
     * returned none.
     */
    private static PrintJob        printJob;
    /**
     * Graphics of the current page; non-null only between a successful beginPage and the matching
     * endPage, which is how beginPage detects an unfinished page.
     */
    private static Graphics        printGraphics;

    public static boolean startPrinting() {
        Log.fine("Printing.startPrinting");
        printJob = UI.getPrintJob();
        if (printJob == null) {
            Log.fine("print job is null");
            return false;
        }
        return true;
    }

    public static void stopPrinting() {
        Log.fine("Printing.stopPrinting");
        // The page graphics are disposed before the job ends, and both fields are reset, so this
        // can run mid-page and a later startPrinting begins afresh.
        if (printGraphics != null) {
            printGraphics.dispose();
            printGraphics = null;
        }
        if (printJob != null) {
            printJob.end();
            printJob = null;
        }
    }

    public static Dimension getPageSize() {
        if (printJob == null) {
            Log.severe("Printing.getPageSize called with no print job");
            // Callers get null without a job and must check before using the size.
            return null;
        }
        return printJob.getPageDimension();
    }

    public static int getResolution() {
        if (printJob == null) {
            Log.severe("Printing.getPrinterResolution called with no print job");
            // Returns 0 without a job, so a caller dividing by the resolution must check first.
            return 0;
        }
        return printJob.getPageResolution();
    }

    public static boolean beginPage() {
        Log.fine("Printing.beginPage");
        if (printJob == null) {
            Log.severe("Printing.beginPrinting called with no print job");
            return false;
        }
        // A second page cannot open while one is still open; endPage must run in between.
        if (printGraphics != null) {
            Log.severe("Printing.beginPrinting called before previous endPage");
            return false;
        }
        // Each PrintJob.getGraphics call hands out the Graphics for the next page.
        printGraphics = printJob.getGraphics();
        if (printGraphics == null) {
            Log.fine("Printing.beginPage print job graphics is null");
            return false;
        }
        return true;
    }

    public static boolean endPage() {
        Log.fine("Printing.endPage");
        if (printGraphics == null) {
            Log.severe("Printing.endPrinting called with no print job graphics");
            return false;
        }
        // Disposing a print job's page Graphics is what sends that page to the printer.
        printGraphics.dispose();
        printGraphics = null;
        return true;
    }

    public static void printText(String text, int colour, int x, int y, short font) {
        Log.fine("Printing.printText", text);
        Log.fine("colour", colour);
        Log.fine("x y", x, y);
        Log.fine("font handle", font);
        if (printGraphics == null) {
            Log.severe("Printing.printText called with no print job graphics");
            return;
        }
        printGraphics.setColor(UI.getColorFromBGR(colour));
        Font f = UI.getFont(font);
        printGraphics.setFont(f);
        // drawString places text by its baseline, so the caller's y is first mapped through
        // UI.kintTextY2Java with the chosen font and this page's graphics.
        int javaY = UI.kintTextY2Java(y, f, printGraphics);
        printGraphics.drawString(text, x, javaY);
    }
    
    public static void drawPolyline(int colour, int[] x, int[] y, int n) {
        Log.fine("Printing.drawPolyline", n);
        Log.fine("colour", colour);
        if (printGraphics == null) {
            Log.severe("Printing.drawPolyline called with no print job graphics");
            return;
        }
        printGraphics.setColor(UI.getColorFromBGR(colour));
        // Draws n-1 connected segments through the first n points of x and y.
        printGraphics.drawPolyline(x, y, n);
    }
    
    public static void printBitmap(int handle, int xDest, int yDest, int wDest, int hDest,
                                               int xSource, int ySource, int wSource, int hSource) {
        Log.fine("Printing.printBitmap", handle);
        Log.fine("xDst yDst", xDest, yDest);
        Log.fine("wSrc hSrc", wSource, hSource);
        Log.fine("xSrc ySrc", xSource, ySource);
        Log.fine("wSrc hSrc", wSource, hSource);
        if (printGraphics == null) {
            Log.severe("Printing.printBitmap called with no print job graphics");
            return;
        }
        Image image = UI.getImage(handle);
        // This drawImage overload takes corner coordinates, so each origin plus size becomes
        // corners: a destination (10,20) of size 100x50 gives (10,20)-(110,70), and the source
        // rectangle is scaled to fit. With a null observer, false means the image was not fully
        // drawn.
        if (!printGraphics.drawImage(image, xDest, yDest, xDest+wDest, yDest+hDest, xSource, ySource, xSource+wSource, ySource+hSource, null)) {
            Log.errorExit("Printing.printBitmap did not complete");
        }
    }
    
    public static int getTextSize(String text, Dimension s, short font) {
        Log.fine("Printing.getTextSize", text);
        Log.fine("font handle", font);
        if (printGraphics == null) {
            Log.errorExit("Printing.getTextSize called with no print job graphics");
        }
        // Measures with the printer's graphics so that the metrics match printed output.
        return UI.getTextSize(text, s, UI.getFont(font), printGraphics);
    }

    public static String getCVSID() {
        return "$Id: Printing.java,v 1.2 2002/11/28 19:32:29 Jordan Casey Exp $";
    }
}
