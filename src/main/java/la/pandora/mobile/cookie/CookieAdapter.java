package la.pandora.mobile.cookie;

import la.pandora.mobile.loader.TimeSource;

/* package */ final class CookieAdapter implements TimeSource {

	private final HttpLoader settings;

	CookieAdapter(final HttpLoader settings) {

		this.settings = settings;
	}

	/**
	 * TimeSource view of an HttpLoader whose elapsed time is always zero.
	 */
	public final long getElapsed() {

		return 0L;
	}

	public final long getStartTime() {

		return HttpLoader.getBytesSent(settings);
	}
}
