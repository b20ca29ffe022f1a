/*
 * Serializes a named record to and from bytes in one layout: a UTF name, then an int length, then
 * that many data bytes. readFrom parses a whole record's bytes and writeTo appends the same layout
 * to a stream.
 */
package la.pandora.mobile.data;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StoredRecord extends Record {

	public StoredRecord() {

		super();
	}

	public StoredRecord(final String name) {

		super();

		setName(name);
	}

	public StoredRecord(final String name, final byte[] data) {

		super();

		setName(name);
		this.data = data;
	}

	public final void readFrom(final byte[] bytes) throws IOException {

		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));

		//0
		setName(in.readUTF());

		//1
		final byte[] data = new byte[in.readInt()];
		in.read(data);
		this.data = data;
	}

	public final void writeTo(final DataOutputStream out) throws IOException {

		// Either field being null writes nothing, so the stream gets no bytes for this record.
		if (name == null || data == null) {
			return; // do not save empty record
		}

		//0
		out.writeUTF(name);

		//1
		out.writeInt(data.length);
		out.write(data, 0, data.length);
	}
}
