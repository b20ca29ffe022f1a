/*
 * Cache layer that reads records from application resources and stores nothing itself.
 */
package la.pandora.mobile.cache;

import la.pandora.mobile.data.Record;
import la.pandora.mobile.data.StoredRecord;
import la.pandora.mobile.store.ResourceLoader;

/**
 * Cache layer that loads record data through ResourceLoader.
 */
public final class ResourceCache extends CacheLayer {

    public ResourceCache() {}

    public Record fetch(String key) {
        // A null result counts as a miss, and each hit is wrapped in a new StoredRecord.
        byte[] data = ResourceLoader.loadBytes(key);
        if (data != null) {
            StoredRecord sr = new StoredRecord(key);
            sr.setData(data);
            return sr;
        }
        return super.fetch(key);
    }

}
