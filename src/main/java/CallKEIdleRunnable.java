public class CallKEIdleRunnable implements Runnable {	
	private int idleCount;
	/**
	 * Written by run() on the event thread; read through getResult() only after invokeAndWait has
	 * returned.
	 */
	private int result;

	public CallKEIdleRunnable(int idleCount) {
		this.idleCount = idleCount;
	}

	/**
	 * call result from another thread
	 */
	public int getResult() {
		return result;
	}

	/**
	 * helper function to do the actual work of invoking KEEVENT_IDLE
	 * on the EDT thread
	 */
	public void run() {
		Log.info("Calling KEEVENT_IDLE, idleCount", idleCount );
		result = KInt.keEvent(KInt.KEEVENT_IDLE, idleCount, 0, 0 );
	}
	
	public static String getCVSID() { return "$Id: CallKEIdleRunnable.java,v 1.2 2002/10/06 15:29:08 Morgan Alex Exp $"; }
}
