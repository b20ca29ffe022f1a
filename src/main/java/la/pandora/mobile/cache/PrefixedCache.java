package la.pandora.mobile.cache;

import la.pandora.mobile.cookie.CookieManager;
import la.pandora.mobile.exception.AppException;
import la.pandora.mobile.data.Record;
import la.pandora.mobile.data.StoredRecord;

public final class PrefixedCache extends CacheLayer {

    private CookieManager store;

    private String prefix;

    /**
     * A null provider is replaced by a new CookieManager, so store is never null.
     */
    public PrefixedCache(CookieManager settingsProvider, String prefix) {
        if (settingsProvider == null) {
            settingsProvider = new CookieManager();
        }

        this.store = settingsProvider;
        this.prefix = prefix;
    }

    public Record fetch(final String key) {
        byte[] data = null;
        try {
            // Entries are stored under prefix plus key. An AppException counts as a miss and falls
            // through to the next layer.
            data = store.asSettings().loadBytes(prefix + key);
        } catch (AppException ignore) {}
        if (data == null) {
            return super.fetch(key);
        } else {
            // The returned record carries the key without the prefix.
            final Record record = new StoredRecord(key);
            record.setData(data);
            return record;
        }
    }

}
