/*
 * Logs a user in by posting the username and password as form fields to the configured login
 * endpoint, then reading the XML reply. attach builds the URL, sends the request and walks the
 * parser. A success element stores both credentials in user settings and returns. An error element
 * fails with the server's text. Any other ending, cancellation included, fails as well. Every
 * failure surfaces as a ChainedException.
 */
package la.pandora.mobile.action;

import java.util.Hashtable;

import la.pandora.mobile.app.AppContext;
import la.pandora.mobile.cookie.HttpLoader;
import la.pandora.mobile.exception.ChainedException;
import la.pandora.mobile.loader.AbstractLoadable;
import la.pandora.mobile.loader.LoadTask;
import org.xmlpull.v1.XmlPullParser;

public final class LoginAction extends AbstractLoadable {
    private String username;
    private String password;
    
    public LoginAction(final String username, final String password) {
        this.username = username;
        this.password = password;
    }
    
    public final void attach(final LoadTask task) throws ChainedException {
        super.attach(task);
        // Example: an endpoint value E gives the URL E?action=LOGIN&x=true.
        String strLoginEndpoint = AppContext.getSysSettings().getValue("net.webservice.login.alternate");
        StringBuffer stringBuffer = new StringBuffer();
        String strLoginURL = stringBuffer
                .append(strLoginEndpoint)
                .append("?action=LOGIN")
                .append("&x=true")
                .toString();
        // the credentials are posted as form fields, not put in the URL
        final Hashtable credentials = new Hashtable();
        // Null credentials are sent as empty strings, because a Hashtable rejects null values.
        credentials.put("username", username == null ? "" : username);
        credentials.put("password", password == null ? "" : password);

        // request the login URL twice; only the second response is parsed
        HttpLoader httpLoader = AppContext.createDefaultRequest();
        httpLoader.loadBytes(strLoginURL, credentials);
        httpLoader = AppContext.createDefaultRequest();
        byte[] bytesLoginResponse = httpLoader.loadBytes(strLoginURL, credentials);

        try {
            final XmlPullParser xmlParser = AppContext.parseXml(bytesLoginResponse);
            boolean _continue = true;
            // A cancelled task leaves the loop without storing anything and ends at the final 'Did
            // not pass login' throw.
            while (_continue && !cancelled) {
                switch (xmlParser.next()) {
                    case XmlPullParser.START_TAG:
                        if (xmlParser.getName().equals("success")) {
                            // Runs only after a success element, and stores the original fields
                            // rather than the empty-string substitutes.
                            AppContext.getUserSettings().putValue("username", username, true);
                            AppContext.getUserSettings().putValue("password", password, true);
                            return;
                        } else if (xmlParser.getName().equals("error")) {
                            stringBuffer = new StringBuffer();
                            // This exception is caught by the catch below and rethrown with a
                            // 'login fatal error: ' prefix, so callers see both prefixes.
                            throw new ChainedException( stringBuffer.append("login failed: ").append(xmlParser.nextText()).toString() );
                        }
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        _continue = false;
                        break;
                }
            }
        }
        catch (Throwable exception) {
            exception.printStackTrace();
            stringBuffer = new StringBuffer();
            final String strExceptionMessage = stringBuffer.append("login fatal error: ").append(exception).toString();
            throw new ChainedException(strExceptionMessage);
        }
        throw new ChainedException("Did not pass login");
    }
}
