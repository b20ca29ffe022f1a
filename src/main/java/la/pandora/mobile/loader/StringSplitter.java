/*
 * Splits text at each delimiter into trimmed tokens: split("a, b ,c", ',') gives a, b and c.
 */
package la.pandora.mobile.loader;

import java.util.Vector;

public final class StringSplitter {

    public static String[] split(final String text, final char delimiter) {
        Vector parts = new Vector();
        int length = text.length();
        int offset = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            if (chars[i] == delimiter) {
                // only trim token delimited by delimiter
                parts.addElement(new String(chars, offset, i - offset).trim());
                offset = i + 1;
            } else if (i == length - 1) {
                if (offset > 0) {
                    parts.addElement(new String(chars, offset, length - offset).trim());
                    break;
                } else {
                    // no delimiter found: the whole text is added untrimmed
                    parts.addElement(text);
                    break;
                }
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

}
