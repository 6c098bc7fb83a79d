import java.util.Vector;

/** Functions that are often useful.
  */

public class Utils {

    /** Add an object to a Vector and return the handle to that object
      * @param  firstHandleOne       If true the first handle is one, else it is zero
    */
    public static int addObjectToHandles(Object o, Vector v, boolean firstHandleOne, String type) {
        // first try to reuse handle
        for (int i = 0; i < v.size(); i++) {
            // A null slot marks a removed object, and the lowest one is reused before the Vector
            // grows; storing null leaves the slot free for the next add.
            if (v.elementAt(i) == null) {
                v.setElementAt(o, i);
                int handle = computeHandleFromIndex(i, firstHandleOne);
                Log.fine("reused handle", type, handle);
                return handle;
            }
        }
        
        // else use new handle
        v.add(o);
        // For example, the first object added to an empty Vector gets handle 1 when firstHandleOne
        // is true, else 0.
        int handle = computeHandleFromIndex(v.size()-1, firstHandleOne);
        Log.fine("new handle", type, handle);
        return handle;
    }

    /** Get an object from a handle to a Vector, checking that the handle is valid
      * @param type       A type description used by log and error messages
    */
    public static Object getObjectByHandle(int handle, Vector v, boolean firstHandleOne, String type) {
        Log.fine("getting object at handle", type, handle);
        int index = computeIndexFromHandle(handle, firstHandleOne);
        // An out-of-range handle goes to Log.errorExit; the handle of a removed object is in range
        // and yields null.
        if ((index < 0) || (index >= v.size())) {
            Log.errorExit("Handle " + handle + " (providing index " + index + ") is out of bounds for " + type);
        }
        return v.elementAt(index);
    }

    /** Remove an object from a Vector
      * @param type       A type description used by log messages
    */
    public static void removeObjectByHandle(int handle, Vector v, boolean firstHandleOne, String type) {
        Log.fine("removing object at handle", type, handle);
        // The slot is set to null, not removed, so every other handle keeps its index.
        v.setElementAt(null, computeIndexFromHandle(handle, firstHandleOne));
    }

    private static int computeHandleFromIndex(int index, boolean firstHandleOne) {
        // Handle 1 maps to index 0 when firstHandleOne is true.
        if (firstHandleOne) return index + 1;
        else return index;
    }

    private static int computeIndexFromHandle(int handle, boolean firstHandleOne) {
        if (firstHandleOne) return handle - 1;
        else return handle;
    }

    public static String getCVSID() {
        return "$Id: Utils.java,v 1.2 2002/10/06 15:23:17 Jordan Casey Exp $";
    }
}
