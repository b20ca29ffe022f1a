package la.pandora.mobile.cookie;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

import la.pandora.mobile.exception.AppException;
import la.pandora.mobile.loader.StringSplitter;

/**
 * Holds cookies received in Set-Cookie headers and adds the matching ones to later requests.
 */
public final class CookieManager {

	private Vector cookies = new Vector();
	private long bytesCounted;

	protected final void applyCookies(final HttpLoader loader, final HttpConnection connection) throws IOException {

		// All matching cookies go out in one Cookie header.
		final StringBuffer header = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {

			final Cookie cookie = (Cookie)cookies.elementAt(i);
			// An expiry of zero or less means no expiry was set; a past expiry drops the cookie
			// instead of sending it, and the next cookie moves to this index.
			if (cookie.getExpiresMillis() > 0 && cookie.getExpiresMillis() < (System.currentTimeMillis())) {

				removeCookie(cookie);
				i--;
				continue;
			}

			// A cookie without a domain goes to every host; one with a domain goes only to
			// matching hosts.
			if (cookie.getDomain() != null) {

				if (!domainMatches(connection.getHost(), cookie.getDomain())) continue;
			}

			// A secure cookie goes only over HTTPS.
			if (cookie.isSecure() && !"https".equals(connection.getProtocol())) continue;

			header.append(cookie.toString());
		}
		if (header.length() > 0) connection.setRequestProperty("Cookie", header.toString());
	}

	protected final void storeCookies(final HttpLoader loader, final HttpConnection connection) throws IOException, AppException {

		String key;
		// Stops when getHeaderFieldKey returns null. Every header, not only cookies, is copied
		// into the loader parameters.
		for (int i = 0; (key = connection.getHeaderFieldKey(i)) != null; i++) {

			final String value = connection.getHeaderField(i);
			loader.getParameters().put(key, value);

			if (!key.toUpperCase().equals("SET-COOKIE")) continue; // not a cookie

			try {

				Cookie cookie = null;
				final String[] res = StringSplitter.split(value.trim(), ';');

				for (int j = 0; j < res.length; j++) {

					String part = res[j];
					int pos = part.indexOf('=');
					final int lastPos = part.lastIndexOf('=');
					// The comma that separates the first cookie from the next is the last one
					// before the second '=', so a comma inside an expiry date is not taken.
					final int lastNetscapePos = part.lastIndexOf(',', part.indexOf('=', pos + 1));
					// Splits only when the part has two or more '=' and that comma comes after the
					// first '='. The decremented index makes the next pass parse the text after
					// the comma.
					if (pos > -1 && lastPos > -1 && pos != lastPos && lastNetscapePos > -1 && lastNetscapePos > pos) {

						// several cookies joined by a comma: parse the first part now, the rest on the next pass
						res[j--] = part.substring(lastNetscapePos + 1).trim();
						part = part.substring(0, lastNetscapePos).trim();
					}

					final String[] token = StringSplitter.split(part, '=');
					// Parts without exactly one '=' are skipped, but for the bare attribute Secure.
					if (token.length == 1 && token[0].trim().toLowerCase().equals("secure")) {

						if (cookie != null) cookie.setSecure(true);
					}
					else if (token.length == 2) {

						if (token[0].trim().toLowerCase().equals("comment")) {

							if (cookie != null) cookie.setComment(token[1]);
						}
						else if (token[0].trim().toLowerCase().equals("domain")) {

							if (cookie != null) cookie.setDomain(token[1]);
						}
						else if (token[0].trim().toLowerCase().equals("max-age")) {

							if (cookie != null) cookie.setMaxAge(token[1]);
						}
						else if (token[0].trim().toLowerCase().equals("expires")) {

							if (cookie != null) cookie.setExpires(token[1]);
						}
						else if (token[0].trim().toLowerCase().equals("path")) {

							if (cookie != null) cookie.setPath(token[1]);
						}
						else if (token[0].trim().toLowerCase().equals("secure")) {

							if (cookie != null) cookie.setSecure(true);
						}
						else if (token[0].trim().toLowerCase().equals("version") || token[0].trim().toLowerCase().startsWith("$")) {

							// ignored
						}
						else {

							// Any other name=value pair starts a new cookie, so the one built so
							// far is stored first. Attributes seen before the first pair are
							// dropped because no cookie exists yet.
							if (cookie != null) addCookie(cookie, connection);

							if (token.length == 2) {

								// A cookie
								cookie = new Cookie();
								cookie.setName(token[0]);
								cookie.setValue(token[1]);
							}
						}
					}
				}

				if (cookie != null) addCookie(cookie, connection);
			}
			catch (Exception e) {

				// Any parse error is rethrown with the whole header value.
				throw new AppException("Failed to parse cookie: " + value, e);
			}
		}
	}

	private void addCookie(final Cookie cookie, final HttpConnection connection) {

		// The path must start with "/" and the domain with ".". The last dot must be at index 2 or
		// later, so ".com" fails and ".a.com" passes. The domain must also match the host.
		if (cookie.getPath() != null && !cookie.getPath().startsWith("/") ||
				cookie.getDomain() != null && !cookie.getDomain().startsWith(".") ||
				cookie.getDomain() != null && cookie.getDomain().lastIndexOf('.') < 2 ||
				cookie.getDomain() != null && !domainMatches(connection.getHost(), cookie.getDomain())) return;

		// A connection with no file part counts as the root path.
		final String uriPath = connection.getFile() == null ? "/" : connection.getFile();
		if (cookie.getPath() != null && !uriPath.startsWith(cookie.getPath())) return;

		// An equal stored cookie is removed first, so Max-Age=0 or a past expiry deletes it
		// without storing a replacement.
		if (cookies.contains(cookie)) {

			final Cookie currentCookie = (Cookie)cookies.elementAt(cookies.indexOf(cookie));
			removeCookie(currentCookie);
		}

		if (cookie.getMaxAge() == 0) return;
		if (cookie.getExpiresMillis() > 0 && cookie.getExpiresMillis() < (System.currentTimeMillis())) return; // expired

		cookies.addElement(cookie);
	}

	private void removeCookie(final Cookie cookie) {

		cookies.removeElement(cookie);
	}

	private static boolean domainMatches(final String host, final String domain) {

		if (host == null || domain == null) return false;

		final String h = host.toLowerCase();
		final String d = (domain.startsWith(".") ? domain.substring(1) : domain).toLowerCase();
		if (d.length() == 0) return false;

		return h.equals(d) || h.endsWith("." + d);
	}

	protected final void countBytes(final long bytes) {

		this.bytesCounted += bytes;
	}

	/**
	 * Each call builds a new HttpLoader bound to this manager.
	 */
	public final HttpLoader createLoader() {

		return new HttpLoader(this);
	}
}
