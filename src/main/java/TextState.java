import java.awt.Color;
import java.awt.Font;

/** TextState defines the drawing mode state used for text
  * printing in Kint.
  */

public class TextState {
    /** Bit flags defining the possible back drawing modes*/
    public final static int BACKMODE_OPAQUE      = 0x1;
    /**
     * The back modes are separate bits; backMode is stored as given, with no check against them.
     */
    public final static int BACKMODE_TRANSPARENT = 0x2;
    
    /** The state information */
    private Color    textColour;
    private Color    backColour;
    private int      backMode;
    private Font     font;
    
    /** Instiatiate a TextState */
    public TextState(Color textColour, Color backColour, int backMode, Font font) {
        // No method changes these fields after construction.
        this.textColour = textColour;
        this.backColour = backColour;
        this.backMode   = backMode;
        this.font       = font;
    }

    /** Return the text colour */
    public Color getTextColour() {
        return this.textColour;
    }

    /** Return the background colour */
    public Color getBackColour() {
        return this.backColour;
    }

    /** Return the background mode */
    public int getBackMode() {
        return backMode;
    }

    /** Return the font */
    public Font getFont() {
        return font;
    }

    public static String getCVSID() {
        return "$Id: TextState.java,v 1.2 2002/10/06 15:24:38 Jordan Casey Exp $";
    }
}
