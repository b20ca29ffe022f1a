/*
 * Holds a name, a byte payload and an arbitrary tag object; subclasses read and write name and
 * data directly, while the tag stays private here.
 */
package la.pandora.mobile.data;

public class Record {

	protected String name;
	protected byte[] data;

	private Object tag;

	public final void setName(final String name) {

		this.name = name;
	}

	public final String getName() {

		return this.name;
	}

	public final void setTag(final Object tag) {

		this.tag = tag;
	}

	public final Object getTag() {

		return this.tag;
	}

	public final void setData(final byte[] data) {

		this.data = data;
	}

	public final byte[] getData() {

		return this.data;
	}
}
