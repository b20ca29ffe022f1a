/*
 * Settings persisted in a record store, one record per key, whose name is the key and whose data
 * is the value's bytes; a key with no record falls back to the parent chain.
 */
package la.pandora.mobile.settings;

import la.pandora.mobile.data.StoredRecord;
import la.pandora.mobile.store.RecordStoreOps;
import la.pandora.mobile.store.RecordUtil;

public final class RecordSettings extends Settings {

	private String storeName;

	public RecordSettings() {

		this("sys_config");
	}

	public RecordSettings(final String storeName) {

		this.storeName = storeName;
	}

	public final String getValue(final String key) {

		String value = null;

		final StoredRecord record = RecordUtil.readRecord(storeName, key, null);
		if (record != null && record.getData() != null) {

			value = new String(record.getData());
		}

		if (value == null) {

			// Search in parent
			value = super.getValue(key);
		}

		return value;
	}

	public final void putValue(final String key, final String value, final boolean session) {

		// Replaces any record with the same key name; value must be non-null because getBytes is
		// called on it.
		RecordUtil.writeRecord(storeName, new StoredRecord(key, value.getBytes()), true);
		super.putValue(key, value, session);
	}

	public final void removeValue(final String key, final boolean session) {

		final int recordId = RecordUtil.findRecordId(storeName, key);
		if (recordId != -1) {

			RecordStoreOps.deleteRecord(storeName, recordId);
		}

		super.removeValue(key, session);
	}
}
