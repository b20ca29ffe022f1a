package la.pandora.mobile.cache;

import la.pandora.mobile.cookie.CookieManager;
import la.pandora.mobile.exception.AppException;
import la.pandora.mobile.data.Record;
import la.pandora.mobile.data.StoredRecord;

public final class PrefixedCache extends CacheLayer {

    private CookieManager cookieManager;

    private String prefix;

    /**
     * A null provider is replaced by a new CookieManager, so cookieManager is never null.
     */
    public PrefixedCache(CookieManager cookieManager, String prefix) {
        if (cookieManager == null) {
            cookieManager = new CookieManager();
        }

        this.cookieManager = cookieManager;
        this.prefix = prefix;
    }

    public Record fetch(final String key) {
        byte[] data = null;
        try {
            // Entries are fetched from prefix plus key. An AppException counts as a miss and falls
            // through to the next layer.
            data = cookieManager.createLoader().loadBytes(prefix + key);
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
