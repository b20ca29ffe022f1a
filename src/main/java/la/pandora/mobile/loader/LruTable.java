/*
 * Hashtable whose insertionOrder vector mirrors its keys, oldest first, so that removeOldest can
 * evict the earliest key.
 */
package la.pandora.mobile.loader;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Hashtable that remembers the insertion order of its keys so the oldest entry can be removed.
 */
public final class LruTable extends Hashtable {

    private Vector insertionOrder;

    public LruTable() {
        super();
        insertionOrder = new Vector();
    }

    public Object put(final Object key, final Object value) {
        Object retValue = super.put(key, value);
        // Putting a key that is already present moves it to the end: put a, put b, put a gives the
        // order b, a.
        if (retValue != null) {
            insertionOrder.removeElement(key);
        }
        insertionOrder.addElement(key);
        return retValue;
    }

    public Object remove(Object key) {
        Object obj = super.remove(key);
        insertionOrder.removeElement(key);
        return obj;
    }

    public void clear() {
        super.clear();
        insertionOrder.removeAllElements();
    }

    public void removeOldest(final int x) {
        // The table must not be empty, since Vector.elementAt(0) throws on an empty vector.
        Object firstKey = insertionOrder.elementAt(0);
        if (firstKey != null) {
            remove(firstKey);
        }
    }

}
