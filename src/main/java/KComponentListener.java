/*
 * Forwards window moves and resizes to KInt.keEvent as KEEVENT_WINDOW_MOVE with x and y, or
 * KEEVENT_WINDOW_SIZE with width and height, all read from UI. A one-shot flag in UI skips one
 * event of each kind. Both handlers record the event time, whether or not the event was skipped.
 */
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class KComponentListener extends ComponentAdapter {

	public void componentMoved(ComponentEvent e) {
		Log.fine( "Component Moved event happened" );
		
		// The flag is cleared here, so only one move is skipped and the next move reaches keEvent
		// again.
		if( UI.getIgnoreNextWindowMove() ) {
			Log.fine( "Ignoring this move event" );	
			UI.setIgnoreNextWindowMove(false);
		} else {
			// calculate top-left corner of window
			int xleft = UI.getX();
			int ytop = UI.getY();
			Log.fine( "New location", xleft, ytop );

			// call KEEVENT_WINDOW_MOVE event			
			Log.info("Calling KEEVENT_WINDOW_MOVE");
			KInt.keEvent(KInt.KEEVENT_WINDOW_MOVE, xleft, ytop, 0);
		}

		UI.setMostRecentEventTime();
	}

	public void componentResized(ComponentEvent e) {
		Log.fine( "Component Resize event happened" );

		if( UI.getIgnoreNextWindowSize() ) {
			Log.fine( "Ignoring this move resize" );	
			UI.setIgnoreNextWindowSize(false);
		} else {
			int width = UI.getWidth();
			int height = UI.getHeight();
			Log.fine( "New size", width, height );

			// call KEEVENT_WINDOW_SIZE event			
			Log.info("Calling KEEVENT_WINDOW_SIZE");
			KInt.keEvent(KInt.KEEVENT_WINDOW_SIZE, width, height, 0);
		}

		UI.setMostRecentEventTime();
	}
	
	public static String getCVSID() { return "$Id: KComponentListener.java,v 1.3 2002/10/06 15:28:54 Morgan Alex Exp $"; }

}
