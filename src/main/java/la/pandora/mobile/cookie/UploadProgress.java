package la.pandora.mobile.cookie;

import la.pandora.mobile.loader.ProgressSource;

/* package */ final class UploadProgress implements ProgressSource {

	private final HttpLoader loader;

	UploadProgress(final HttpLoader loader) {

		this.loader = loader;
	}

	/**
	 * ProgressSource view of the request body bytes an HttpLoader has sent; its total is always
	 * zero.
	 */
	public final long getTotal() {

		return 0L;
	}

	public final long getProgress() {

		return HttpLoader.getBytesSent(loader);
	}
}
