/*
 * Walks the keys of an EventParams' values map, delegating hasNext and next to the map's own key
 * iterator and throwing on remove.
 */
package app.analytics;

import java.util.Iterator;

public final class CacheKeyIterator implements Iterator {
    public Iterator<String> mI;

    public CacheKeyIterator(EventParams params) {
        this.mI = params.values.keySet().iterator();
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.mI.hasNext();
    }

    @Override // java.util.Iterator
    public final Object next() {
        return this.mI.next();
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Remove not supported");
    }
}
