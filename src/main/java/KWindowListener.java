/*
 * Maps window events to program events through KInt.keEvent. Closing asks the program with
 * KEEVENT_QUERY_QUIT and disposes the window only on a nonzero answer. The closed event that
 * follows sends KEEVENT_SHUT_DOWN, deletes the timer and kills the program. Minimizing and
 * restoring send KEEVENT_WINDOW_HIDDEN with 1 and 0.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class KWindowListener extends WindowAdapter {

   public void windowClosed(WindowEvent e) {
      Log.fine("Window Closed event happened");
      Log.info("Calling KEEVENT_SHUT_DOWN");
      KInt.keEvent(KInt.KEEVENT_SHUT_DOWN, 0, 0, 0);
      UI.setMostRecentEventTime();
      UI.deleteTimer();
      KInt.killProgram();
   }

   public void windowClosing(WindowEvent e) {
      Log.fine("Window Closing event happened");
      Log.info("Calling KEEVENT_QUERY_QUIT");
      int response = KInt.keEvent(KInt.KEEVENT_QUERY_QUIT, 0, 0, 0);
      Log.info("KEVENT_QUERY_QUIT returned", response);
      UI.setMostRecentEventTime();
      // Zero keeps the window open; any other value counts as consent to quit.
      if (response == 0) {
         Log.fine("Not quitting");
      } else {
         Log.fine("quitting");
         e.getWindow().dispose();
      }
   }

   public void windowIconified(WindowEvent e) {
      Log.fine("Window Iconified (minimized) event happened");
      Log.info("Calling KEEVENT_WINDOW_HIDDEN");
      KInt.keEvent(KInt.KEEVENT_WINDOW_HIDDEN, 1, 0, 0);
      UI.setMostRecentEventTime();
   }

   public void windowDeiconified(WindowEvent e) {
      Log.fine("Window Deiconified (maximized) event happened");
      Log.info("Calling KEEVENT_WINDOW_HIDDEN");
      KInt.keEvent(KInt.KEEVENT_WINDOW_HIDDEN, 0, 0, 0);
      UI.setMostRecentEventTime();
   }
   public static String getCVSID() {
      return "$Id: KWindowListener.java,v 1.4 2002/11/28 19:32:30 Morgan Alex Exp $";
   }
}
