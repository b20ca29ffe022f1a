package la.pandora.mobile.cache;

import javax.microedition.lcdui.Image;

import la.pandora.mobile.data.Record;
import la.pandora.mobile.loader.LruTable;

/**
 * Cache layer that decodes the data of fetched records into images.
 */
public final class ImageCache extends CacheLayer {

    private LruTable images = new LruTable();

    public ImageCache() {}

    /**
     * A record found in the table is passed to decodeImage again, which does nothing once its tag
     * holds an image.
     */
    public Record fetch(final String key) {
        Object recordObject = null;
        Record record = null;
        recordObject = images.get(key);
        if (recordObject != null) {
            decodeImage((Record) recordObject);
        }
        if (recordObject == null) {
            record = super.fetch(key);
            if (record != null) {
                decodeImage(record);
            }
            // Lower-layer hits are saved in the table only once the layer is loaded. The save
            // uses commit false, so it never passes down the chain.
            if (record != null && loaded) {
                save(key, record, false);
            }
        } else {
            record = (Record) recordObject;
        }
        return record;
    }

    /**
     * Keeps the record in the table; only a save with commit set is passed down the chain.
     */
    public void save(final String key, final Record record, final boolean commit) {
        images.put(key, record);
        super.save(key, record, commit);
    }

    /**
     * Decodes only records that have data and no tag yet. On success the raw bytes are dropped and
     * the Image becomes the tag. Undecodable data is left untouched.
     */
    private void decodeImage(Record record) {
        if (record.getData() != null && record.getTag() == null) {
            try {
                final Image image = Image.createImage(record.getData(), 0, record.getData().length);
                if (image != null) {
                    record.setData(null);
                    record.setTag(image);
                }
            } catch (IllegalArgumentException e) {}
        }
    }

}
