package la.pandora.mobile.cache;

import la.pandora.mobile.data.Record;

/**
 * Base of a chain of cache layers; a miss is passed on to the next layer.
 */
abstract public class CacheLayer {

    /**
     * A value of -1 means no size limit; subclasses evict only when maxSize is above -1.
     */
    protected int maxSize = -1;

    private CacheLayer next;

    protected boolean loaded;

    public CacheLayer() {}

    /**
     * Returns this layer, not the next one, so a call chain keeps the first layer.
     */
    public final CacheLayer setNext(CacheLayer next) {
        this.next = next;
        return this;
    }

    public final void markLoaded(final boolean loaded) {
        this.loaded = true;
    }

    public Record fetch(String key) {
        if (next != null) {
            return next.fetch(key);
        }
        return null;
    }

    /**
     * Only a save with commit set is passed down the chain.
     */
    public void save(String key, Record record, boolean commit) {
        if (commit && next != null) {
            next.save(key, record, commit);
        }
    }

}
