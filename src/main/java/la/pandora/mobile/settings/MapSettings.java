/*
 * Settings backed by an in-memory properties map that is checked before the parent chain; puts and
 * removes change the map and, when session is true, are passed up to the parent too.
 */
package la.pandora.mobile.settings;

import la.pandora.mobile.loader.PropertiesLoader;

public final class MapSettings extends Settings {

	private PropertiesLoader map;

	public MapSettings() {

		map = new PropertiesLoader();
	}

	public MapSettings(final PropertiesLoader map) {

		this.map = map;
	}

	public final String getValue(final String key) {

		String value = map.getProperty(key);
		if (value == null) value = super.getValue(key);

		return value;
	}

	public final void removeValue(final String key, final boolean session) {

		map.remove(key);
		super.removeValue(key, session);
	}

	public final void putValue(final String key, final String value, final boolean session) {

		map.put(key, value);
		super.putValue(key, value, session);
	}
}
