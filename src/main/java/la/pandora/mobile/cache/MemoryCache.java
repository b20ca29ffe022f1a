package la.pandora.mobile.cache;

import la.pandora.mobile.data.Record;
import la.pandora.mobile.loader.LruTable;

/**
 * A limited size in-memory cache layer.
 */
public final class MemoryCache extends CacheLayer {

    private LruTable entries;

    public MemoryCache() {
        entries = new LruTable();
    }

    public Record fetch(final String key) {
        Record record = (Record) entries.get(key);
        if (record == null) {
            record = super.fetch(key);
            if (record != null) {
                // keep the fetched record in memory once the layer is marked as loaded
                if (loaded) {
                    save(key, record, false);
                }
            }
        }
        return record;
    }

    /**
     * Putting an existing key moves it to the newest position. With maxSize 2, saving a, b, c
     * removes a.
     */
    public void save(final String key, final Record value, final boolean commit) {
        entries.put(key, value);
        if (maxSize > -1 && entries.size() > maxSize) {
            entries.removeOldest(0);
        }
        // The record reaches the next layer only when commit is set.
        super.save(key, value, commit);
    }

}
