/*
 * Wraps single record-store actions so each one opens the named store, does one step and closes
 * the store in finally. Store failures become return values instead of exceptions: saveRecord
 * reports -1, loadRecord returns null, and deleteRecord does nothing when the store or record is
 * missing.
 */
package la.pandora.mobile.store;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreOps {

	public static int saveRecord(final String rsName, final byte[] rec, int recordId) {

		RecordStore r = null;

		try {

			r = RecordStore.openRecordStore(rsName, true);

			// An id of -1 adds a new record and returns its id; any other id overwrites that
			// record in place.
			if (recordId == -1) {

				recordId = r.addRecord(rec, 0, rec.length);
			}
			else {

				r.setRecord(recordId, rec, 0, rec.length);
			}
		}
		catch (RecordStoreException e) {

			// A store failure reports -1, while other throwables leave recordId as it was last
			// assigned.
			recordId = -1;
		}
		catch (Throwable e) {

			// ignored
		}
		finally {

			closeStore(r);
		}

		return recordId;
	}

	public static byte[] loadRecord(final String rsName, final int recordId) {

		RecordStore r = null;

		byte[] rec = null;

		try {

			// Opens without creating, so a missing store yields null.
			r = RecordStore.openRecordStore(rsName, false);
			rec = r.getRecord(recordId);
		}
		catch (InvalidRecordIDException e) {

			// no record
		}
		catch (RecordStoreNotFoundException e) {

			// no record
		}
		catch (RecordStoreException e) {

			// no record
		}
		catch (Throwable e) {

			// no record
		}
		finally {

			closeStore(r);
		}

		return rec;
	}

	public static void deleteRecord(final String rsName, final int recordId) {

		RecordStore r = null;

		try {

			r = RecordStore.openRecordStore(rsName, false);
			r.deleteRecord(recordId);
		}
		catch (InvalidRecordIDException e) {

			// no record
		}
		catch (RecordStoreException e) {

			// no record
		}
		finally {

			closeStore(r);
		}
	}

	public static void closeStore(final RecordStore r) {

		if (r != null) {

			try {

				r.closeRecordStore();
			}
			catch (RecordStoreException e) {

				// ignored
			}
		}
	}

	public static int findMinRecordId(final String rsName) {

		int recordId = -1;

		RecordStore r = null;
		RecordEnumeration enumeration = null;

		try {

			r = RecordStore.openRecordStore(rsName, false);
			// Enumeration order is not relied on, so every id is compared to find the smallest; an
			// empty or missing store returns -1.
			enumeration = r.enumerateRecords(null, null, false);
			if (enumeration.hasNextElement()) {

				recordId = enumeration.nextRecordId();
			}

			while (enumeration.hasNextElement()) {

				final int nextId = enumeration.nextRecordId();
				recordId = Math.min(recordId, nextId);
			}
		}
		catch (RecordStoreException e) {

			// no record
		}
		finally {

			if (enumeration != null) {

				enumeration.reset();
				enumeration.destroy();
			}

			closeStore(r);
		}

		return recordId;
	}
}
