import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Reports button presses and releases as key down and up events. The key code is K_LBUTT, K_RBUTT,
 * K_MBUTT, K_BACKBUTT or K_FWDBUTT, sent with the modifier flags and the packed position.
 */
class KMouseListener extends MouseAdapter {

   public void mousePressed(MouseEvent e) {
      Log.fine("Mouse Pressed event happened");
      int flags = mouseEventToFlags(e);
      int xyDWORD = mouseEventToXYD(e);
      int kevtKeyCode = mouseEventToMouseKeyCode(e);
      Log.info("Calling KEEVENT_KEY_DOWN");
      KInt.keEvent(KInt.KEEVENT_KEY_DOWN, kevtKeyCode, flags, xyDWORD);
      UI.setMostRecentEventTime();
   }

   public void mouseReleased(MouseEvent e) {
      Log.fine("Mouse Released event happened");
      int flags = mouseEventToFlags(e);
      int xyDWORD = mouseEventToXYD(e);
      int kevtKeyCode = mouseEventToMouseKeyCode(e);
      Log.info("Calling KEEVENT_KEY_UP");
      KInt.keEvent(KInt.KEEVENT_KEY_UP, kevtKeyCode, flags, xyDWORD);
      UI.setMostRecentEventTime();
   }

   /**
    * Packs x into the low 16 bits and y into the high 16 bits. Example: x=100, y=50 gives 50<<16 |
    * 100 = 3276900 (0x00320064). x is cut to 16 bits, so a negative x outside the window keeps y.
    */
   public static int mouseEventToXYD(MouseEvent e) {
      int x = e.getX() & 0xFFFF;
      int y = e.getY() << 16;
      int xyDWORD = x|y;
      Log.fine("XY as DWORD", xyDWORD);
      return xyDWORD;
   }

   public static int mouseEventToFlags(MouseEvent e) {
      int flags = 0;
      int modifiers = e.getModifiersEx();
      boolean BUTT1 = (modifiers & InputEvent.BUTTON1_DOWN_MASK) != 0;
      boolean BUTT2 = (modifiers & InputEvent.BUTTON2_DOWN_MASK) != 0;
      boolean BUTT3 = (modifiers & InputEvent.BUTTON3_DOWN_MASK) != 0;
      boolean SHIFT = (modifiers & InputEvent.SHIFT_DOWN_MASK) != 0;
      boolean CTL = (modifiers & InputEvent.CTRL_DOWN_MASK) != 0;
      // Bit order is 1 left, 2 right, 4 Shift, 8 Ctrl, 0x10 middle. In AWT the right button is
      // BUTTON3 and the middle is BUTTON2.
      if (BUTT1) flags = flags | 1;
      if (BUTT3) flags = flags | 2;
      if (SHIFT) flags = flags | 4;
      if (CTL) flags = flags | 8;
      if (BUTT2) flags = flags | 0x10;
      Log.fine("flags", flags);
      return flags;
   }

   private static int mouseEventToMouseKeyCode(MouseEvent e) {
      if (e.getButton() == MouseEvent.BUTTON1) {
         return KKeyListener.K_LBUTT;
      } else if (e.getButton() == MouseEvent.BUTTON3) {
         return KKeyListener.K_RBUTT;
      } else if (e.getButton() == MouseEvent.BUTTON2) {
         return KKeyListener.K_MBUTT;
      } else if (e.getButton() == 4 || e.getButton() == 6) {
         // The back and forward buttons are Java's 4 and 5, or 6 and 7 on X11, where 4 and 5 are
         // the wheel tilted.
         return KKeyListener.K_BACKBUTT;
      } else if (e.getButton() == 5 || e.getButton() == 7) {
         return KKeyListener.K_FWDBUTT;
      } else {
         // Any other button ends the program here. The return 0 is reached only if errorExit
         // returns.
         Log.errorExit("Cannot convert MouseEvent to MouseKeyCode: " + e);
      }
      return 0;
   }
   public static String getCVSID() {
      return "$Id: KMouseListener.java,v 1.2 2002/10/06 15:28:30 Morgan Alex Exp $";
   }
}
