/*
 * Forwards mouse moves and drags alike as KEEVENT_POINTER_MOVE, carrying x, y and the modifier
 * flags that KMouseListener builds. Each call is wrapped in UI.setCursor(-1) before and
 * UI.showCursor() after, and then the event time is updated.
 */
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

class KMouseMotionListener extends MouseMotionAdapter {

   public void mouseMoved(MouseEvent e) {
      Log.fine("Mouse Moved event happened");
      processMouseEvent(e);
   }

   public void mouseDragged(MouseEvent e) {
      Log.fine("Mouse Dragged event happened");
      processMouseEvent(e);
   }

   private static void processMouseEvent(MouseEvent e) {
      int x = e.getX();
      int y = e.getY();
      int flags = KMouseListener.mouseEventToFlags(e);
      UI.setCursor(-1);
      Log.info("Calling KEEVENT_POINTER_MOVE");
      // Unlike button events, x and y go as separate arguments rather than one packed int.
      KInt.keEvent(KInt.KEEVENT_POINTER_MOVE, x, y, flags);
      UI.showCursor();
      UI.setMostRecentEventTime();
   }

   public static String getCVSID() {
      return "$Id: KMouseMotionListener.java,v 1.2 2002/10/06 15:28:14 Morgan Alex Exp $";
   }
}
