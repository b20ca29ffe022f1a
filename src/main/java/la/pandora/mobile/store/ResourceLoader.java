/*
 * Loads images and raw bytes from application resources, prefixing '/' to relative names so they
 * resolve from the resource root; both methods return null instead of throwing when loading fails.
 */
package la.pandora.mobile.store;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {

	/**
	 * The class of a plain Object serves for resource lookup; with an absolute path the result
	 * does not depend on that class's package.
	 */
	private static Class ownerClass = new Object().getClass();

	public static Image loadImage(final String resName) {

		Image image = null;

		final String name = toAbsolutePath(resName);

		try {

			image = Image.createImage(name);
		}
		catch (IOException e) {
			// loading resource failed
		}

		return image;
	}

	/**
	 * Returns null when the resource is missing or reading fails. Reads in 512-byte chunks and
	 * closes the stream.
	 */
	public static byte[] loadBytes(final String resName) {

		try {

			final String name = toAbsolutePath(resName);

			final InputStream in = ownerClass.getResourceAsStream(name);
			if (in == null) return null;

			try {

				final ByteArrayOutputStream bout = new ByteArrayOutputStream();
				final byte[] buf = new byte[512];

				int i;
				while ((i = in.read(buf)) != -1) {

					bout.write(buf, 0, i);
				}

				return bout.toByteArray();
			}
			finally {

				in.close();
			}
		}
		catch (IOException e) {
			// loading resource failed
		}

		return null;
	}

	private static String toAbsolutePath(String name) {

		// An empty name makes charAt throw StringIndexOutOfBoundsException.
		if (name.charAt(0) != '/') {

			name = '/' + name;
		}

		return name;
	}
}
