/*
 * Reads a whole resource as text, splits it into lines, and stores each "key: value" line as a
 * String entry in this Hashtable. Lines starting with a slash or # are skipped. The first colon
 * separates the key from the value, and escaped new-line sequences in values become real new
 * lines.
 */
package la.pandora.mobile.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Loads "key: value" properties from an application resource.
 */
public final class PropertiesLoader extends Hashtable {

    public PropertiesLoader() {
        super();
    }

    public PropertiesLoader(String resourceLocation) throws IOException {
        this(resourceLocation, ':');
    }

    private PropertiesLoader(final String resourceLocation, final char colon) throws IOException {
        super();
        load(resourceLocation, colon);
    }

    private void load(final String location, final char colon) throws IOException {
        String resource = null;
        if (location == null) {
            throw new IOException("Properties location was null, cannot load!");
        }
        // Class.getResourceAsStream resolves a name without a leading slash relative to this
        // class's package, so the slash makes the name absolute: app.props becomes /app.props.
        if (!location.startsWith("/")) {
            resource = new StringBuffer().append("/").append(location).toString();
        } else {
            resource = location;
        }
        final InputStream stream = getClass().getResourceAsStream(resource);
        if (stream == null) {
            throw new IOException(new StringBuffer().append("Unable to load '").append(resource).append("' from resources").toString());
        }
        final StringBuffer buffer = new StringBuffer();
        // No encoding is given, so the platform default decodes the bytes.
        final InputStreamReader reader = new InputStreamReader(stream);
        final int BUFFER_SIZE = 512;
        char[] inBuffer = new char[BUFFER_SIZE];
        int readCount = 0;
        while ((readCount = reader.read(inBuffer)) != -1) {
            buffer.append(inBuffer, 0, readCount);
        }
        try {
            reader.close();
        } catch (IOException noop) {}
        try {
            stream.close();
        } catch (IOException noop) {}
        // Carriage returns left at line ends are removed by the trimming here and in split.
        String[] lines = StringSplitter.split(buffer.toString(), '\n');
        for (int index = 0; index < lines.length; index++) {
            String line = lines[index];
            line = line.trim();
            if (line.startsWith("/") || line.startsWith("#")) {
                // Comment support for properties
                continue;
            }
            final int colonIndex = line.indexOf(colon);
            // Lines with no colon, or with the colon first, are dropped. In "title : Hi" the key
            // keeps its trailing space as "title " while the value is "Hi". A repeated key
            // replaces the earlier value.
            if (colonIndex > 0) {
                final String key = line.substring(0, colonIndex);
                String value = line.substring(colonIndex + 1).trim();
                // support escaped new lines in values
                if (value.indexOf("\\n") != -1) {
                    value = unescapeNewlines(value);
                }
                put(key, value);
            }
        }
    }

    // Replaces escaped new-line sequences with real new lines
    private String unescapeNewlines(final String src) {
        // Walks a two-character window in which previous lags sign by one. A backslash followed by
        // n collapses into a single new line, so the four characters a, backslash, n, b come out
        // as a, new line, b.
        final StringBuffer buffer = new StringBuffer();
        final char[] src_chars = src.toCharArray();
        char sign = '\0';
        char previous = '\0';
        for (int j = 0; j < src_chars.length; j++) {
            if (previous != '\0') {
                buffer.append(previous);
            }
            previous = sign;
            sign = src_chars[j];
            if (previous == '\\' && sign == 'n') {
                sign = '\n';
                previous = '\0';
            }
        }
        if (previous != '\0') {
            buffer.append(previous);
        }
        if (sign != '\0') {
            buffer.append(sign);
        }
        return buffer.toString();
    }

    /**
     * Returns null for a missing key.
     */
    public String getProperty(String key) {
        Object result = get(key);
        if(result==null) return null;
        return (String)result;
    }

}
