/*
 * Base of a chain of settings where reads fall through to the parent, while writes and removals
 * reach the parent only when flagged as session.
 */
package la.pandora.mobile.settings;

public abstract class Settings {

	private Settings parent;

	public String getValue(final String key) {

		if (parent != null) {
			return parent.getValue(key);
		}

		return null;
	}

	public final int getInt(final String key) {

		final String value;
		// A missing key gives -1; a non-numeric value makes parseInt throw NumberFormatException.
		if ((value = getValue(key)) == null) return -1;

		return Integer.parseInt(value);
	}

	public final Settings setParent(final Settings parent) {

		this.parent = parent;
		return this;
	}

	public void putValue(final String key, final String value, final boolean session) {

		if (session && parent != null) {
			parent.putValue(key, value, true);
		}
	}

	public void removeValue(final String key, final boolean session) {

		if (session && parent != null) {
			parent.removeValue(key, true);
		}
	}
}
