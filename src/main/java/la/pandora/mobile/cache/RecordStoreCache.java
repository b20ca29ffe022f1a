/*
 * Keeps records in the record store named by storeName. A miss asks the next layer and, once the
 * layer is loaded, writes the hit back with commit false so that it stays local. Only StoredRecord
 * values are written.
 */
package la.pandora.mobile.cache;

import la.pandora.mobile.data.Record;
import la.pandora.mobile.data.StoredRecord;
import la.pandora.mobile.store.RecordStoreOps;
import la.pandora.mobile.store.RecordUtil;

public final class RecordStoreCache extends CacheLayer {

    private String storeName = "sys_cache";

    public RecordStoreCache() {}

    public Record fetch(final String key) {
        Record record = null;
        record = RecordUtil.readRecord(storeName, key, null);
        if (record == null) {
            record = super.fetch(key);
            if (record != null) {
                if (loaded) {
                    save(key, record, false);
                }
            }
        }
        return record;
    }

    public void save(final String key, final Record record, final boolean commit) {
        if (record instanceof StoredRecord) {
            RecordUtil.writeRecord(storeName, (StoredRecord) record, true);
            // A maxSize of -1 leaves the store unbounded. Otherwise, a write that goes over the
            // limit deletes the record with the lowest id: with maxSize 10, an eleventh record
            // removes one.
            if (maxSize > -1 && RecordUtil.countRecords(storeName) > maxSize) {
                final int recordId = RecordStoreOps.findMinRecordId(storeName);
                if (recordId != -1) {
                    RecordStoreOps.deleteRecord(storeName, recordId);
                }
            }
        }
        super.save(key, record, commit);
    }

}
