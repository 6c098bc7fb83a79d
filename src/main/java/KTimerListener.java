/*
 * Turns each timer tick into a KEEVENT_TIMER event, but only once KInt reports that the program is
 * ready. Earlier ticks are logged and dropped, and they do not update the event time.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class KTimerListener implements ActionListener {

   public void actionPerformed(ActionEvent e) {
      Log.fine("Timer fired");
      if (KInt.isProgramReady()) {
         Log.info("Calling KEEVENT_TIMER");
         KInt.keEvent(KInt.KEEVENT_TIMER, 0, 0, 0);
         UI.setMostRecentEventTime();
      } else {
         Log.info("Progam not yet ready, timer event ignored");
      }
   }

   public static String getCVSID() {
      return "$Id: KTimerListener.java,v 1.2 2002/10/06 15:27:13 Morgan Alex Exp $";
   }
}
