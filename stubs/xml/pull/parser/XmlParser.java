// Stand-in for the XML pull parser library that the app was written against (also named
// app.xml.parser.XmlParser in app.error.ParseException); it hands the parsing on to kXML 2.
package xml.pull.parser;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

import app.error.ParseException;

public class XmlParser {

    private final KXmlParser parser = new KXmlParser();

    public void setInput(InputStream in, String encoding) throws ParseException {
        try {
            parser.setInput(in, encoding);
        } catch (XmlPullParserException e) {
            throw new ParseException("cannot read the XML input", this, e);
        }
    }

    /** The event that follows: 1 at the end of the document, 2 at a start tag. */
    public int next() throws XmlPullParserException, IOException {
        return parser.next();
    }

    public String getName() {
        return parser.getName();
    }

    /** The text of the element whose start tag is current. */
    public String readText() throws XmlPullParserException, IOException {
        return parser.nextText();
    }

    public String getPosition() {
        return parser.getPositionDescription();
    }
}
