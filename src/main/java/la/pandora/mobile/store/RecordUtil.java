/*
 * Finds records in a store by the UTF name at the start of each record's bytes, and reads or
 * writes StoredRecord objects through RecordStoreOps. findRecordId scans linearly, loading each
 * record until the name matches, and readRecord and writeRecord call it first to map a name to an
 * id. Each load opens the store again while the scan holds its own handle open.
 */
package la.pandora.mobile.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import la.pandora.mobile.data.StoredRecord;

public final class RecordUtil {

	public static StoredRecord readRecord(final String rsName, final String recordName, StoredRecord record) {

		final int recordId = findRecordId(rsName, recordName);
		// When the name is not found, the record argument comes back unchanged, so callers can
		// pass a default.
		if (recordId != -1) {

			final byte[] bytes = RecordStoreOps.loadRecord(rsName, recordId);

			try {

				(record = new StoredRecord()).readFrom(bytes);
			}
			catch (IOException e) {

				// A record that fails to parse yields null rather than the passed-in record.
				record = null;
			}
		}

		return record;
	}

	public static void writeRecord(final String rsName, final StoredRecord record, final boolean overwrite) {

		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);

		final int recordId = findRecordId(rsName, record.getName());
		// With overwrite false an existing name is left untouched; otherwise a found id is
		// overwritten and -1 makes saveRecord add a new record.
		if (!overwrite && recordId != -1) return; // keep the existing record

		try {

			record.writeTo(out);
			RecordStoreOps.saveRecord(rsName, bytes.toByteArray(), recordId);
		}
		catch (IOException e) {
			// ignored
		}
		finally {

			try {

				out.close();
			}
			catch (IOException e) {
				// ignored
			}
		}
	}

	public static int findRecordId(final String rsName, final String recordName) {

		int recordId = -1;

		RecordStore r = null;
		RecordEnumeration enumeration = null;

		try {

			r = RecordStore.openRecordStore(rsName, false);

			enumeration = r.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {

				final int nextId = enumeration.nextRecordId();

				final StoredRecord temp = new StoredRecord();

				try {

					final byte[] bytes = RecordStoreOps.loadRecord(rsName, nextId);

					final DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
					temp.setName(in.readUTF());
					in.close();

					// The first record whose name matches wins; records whose name cannot be read
					// are skipped by the IOException catch.
					if (recordName.equals(temp.getName())) {

						recordId = nextId;
						break;
					}
				}
				catch (IOException e) {
					// ignored
				}
			}
		}
		catch (RecordStoreNotFoundException e) {

			// no record
		}
		catch (RecordStoreException e) {

			// no record
		}
		finally {

			if (enumeration != null) {

				enumeration.reset();
				enumeration.destroy();
			}

			RecordStoreOps.closeStore(r);
		}

		return recordId;
	}

	public static int countRecords(final String rsName) {

		int count = 0;

		RecordStore r = null;

		try {

			r = RecordStore.openRecordStore(rsName, false);
			return r.getNumRecords();
		}
		catch (RecordStoreException e) {

			// no record
		}
		finally {

			RecordStoreOps.closeStore(r);
		}

		return count;
	}
}
