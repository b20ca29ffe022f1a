/*
 * Unit tests for the cookie handling, URL encoding, string splitting, properties reading and load
 * task events that the app relies on. It shares the package of CookieManager and HttpLoader and
 * fakes HttpConnection with a dynamic proxy, so no network is used. The load task test changes the
 * static timeout and sets it back at its end.
 */
package la.pandora.mobile.cookie;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.microedition.io.HttpConnection;

import org.junit.Test;

import la.pandora.mobile.exception.ChainedException;
import la.pandora.mobile.loader.AbstractLoadable;
import la.pandora.mobile.loader.LoadEvent;
import la.pandora.mobile.loader.LoadTask;
import la.pandora.mobile.loader.PropertiesLoader;
import la.pandora.mobile.loader.StringSplitter;

/** The rules that the jobs rest on: cookies, URL encoding, splitting, properties and load events. */
public class RulesTest {

    /** A connection to the URL whose response headers are the given key, value pairs. */
    private static HttpConnection connection(String url, List<String> sent, String... headers) {
        URI uri = URI.create(url);
        // The proxy answers only the calls listed below; every other method returns null.
        return (HttpConnection) Proxy.newProxyInstance(RulesTest.class.getClassLoader(), new Class<?>[] {HttpConnection.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getProtocol": return uri.getScheme();
                        case "getHost": return uri.getHost();
                        case "getFile": return uri.getPath();
                        // Header n is the pair at indexes 2n and 2n+1; e.g. with four pairs, key 3
                        // is headers[6], while key 4 gives null because 8 is not below 8, which
                        // ends the headers.
                        case "getHeaderFieldKey": return 2 * (Integer) args[0] < headers.length ? headers[2 * (Integer) args[0]] : null;
                        case "getHeaderField": return headers[2 * (Integer) args[0] + 1];
                        // Request headers set on the connection are recorded as "name: value";
                        // storeCookies calls get a null list because they only read headers.
                        case "setRequestProperty": sent.add(args[0] + ": " + args[1]); return null;
                        default: return null;
                    }
                });
    }

    private static List<String> cookiesSent(CookieManager cookies, String url) throws Exception {
        List<String> sent = new ArrayList<String>();
        cookies.applyCookies(new HttpLoader(cookies), connection(url, sent));
        return sent;
    }

    @Test
    public void cookiesAreKeptAndSentWhereTheyMatch() throws Throwable {
        CookieManager cookies = new CookieManager();
        HttpLoader loader = new HttpLoader(cookies);
        // Three cookies arrive: session for the whole domain, pref limited to /app, and bad with a
        // domain of only ".com".
        cookies.storeCookies(loader, connection("http://www.example.com/login", null,
                "Set-Cookie", "session=abc; Path=/; Domain=.example.com",
                "Set-Cookie", "pref=1; Path=/app",
                "Set-Cookie", "bad=1; Domain=.com",
                "Content-Type", "text/xml"));
        // Headers other than Set-Cookie are kept as loader parameters.
        assertEquals("text/xml", loader.getParameters().get("Content-Type"));
        // Only session matches /post on a subdomain: pref's path differs and bad's domain is
        // rejected; each attribute in the one header is followed by "; ".
        assertEquals("[Cookie: session=abc; Domain=.example.com; Path=/; ]", cookiesSent(cookies, "http://m.example.com/post").toString());
        assertEquals("[]", cookiesSent(cookies, "http://other.org/").toString());

        cookies.storeCookies(loader, connection("http://www.example.com/", null,
                "Set-Cookie", "session=abc; Max-Age=0; Path=/; Domain=.example.com"));
        // Max-Age=0 on the same cookie removes it.
        assertEquals("[]", cookiesSent(cookies, "http://www.example.com/").toString());
    }

    @Test
    public void allMatchingCookiesGoInOneHeaderAndSecureOnesOnlyOverHttps() throws Throwable {
        CookieManager cookies = new CookieManager();
        // The HTTP date format, in GMT and with English day and month names.
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        date.setTimeZone(TimeZone.getTimeZone("GMT"));
        // old expires one second after it is stored; in the second header commas separate cookies,
        // except the comma inside the Expires date, which stays with c.
        cookies.storeCookies(new HttpLoader(cookies), connection("http://example.com/", null,
                "Set-Cookie", "old=1; Expires=" + date.format(new Date(System.currentTimeMillis() + 1000)),
                "Set-Cookie", "a=1, b=2, c=3; Expires=Thu, 01 Jan 2099 00:00:00 GMT, d=4",
                "Set-Cookie", "id=7; Secure"));
        // Waits past old's expiry, so it is no longer sent.
        Thread.sleep(1500);
        assertEquals("[Cookie: a=1; b=2; c=3; Expires=Thu, 01 Jan 2099 00:00:00 GMT; d=4; ]",
                cookiesSent(cookies, "http://example.com/").toString());
        // id is Secure, so it is sent only over https, after the others.
        assertEquals("[Cookie: a=1; b=2; c=3; Expires=Thu, 01 Jan 2099 00:00:00 GMT; d=4; id=7; Secure; ]",
                cookiesSent(cookies, "https://example.com/").toString());
    }

    @Test
    public void equalCookiesHaveEqualHashCodes() {
        Cookie first = new Cookie();
        first.setName("session");
        first.setValue("1");
        Cookie second = new Cookie();
        second.setName("session");
        second.setValue("2");
        // Cookies with the same name but different values are equal, so their hash codes must
        // match as well.
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
    }

    @Test
    public void expiryDatesAreParsedInBothStyles() {
        Cookie cookie = new Cookie();
        cookie.setExpires("Sun, 06 Nov 1994 08:49:37 GMT");
        // Dividing and then multiplying by 1000 drops the milliseconds before comparing with
        // 784111777000.
        assertEquals(784111777000L, cookie.getExpiresMillis() / 1000 * 1000);
        cookie = new Cookie();
        cookie.setExpires("Sun, 06-Nov-1994 08:49:37 GMT");
        assertEquals(784111777000L, cookie.getExpiresMillis() / 1000 * 1000);
        cookie = new Cookie();
        cookie.setExpires("Sun, 06-Nov-94 08:49:37 GMT");
        // The two-digit year 94 gives the same instant as 1994.
        assertEquals(784111777000L, cookie.getExpiresMillis() / 1000 * 1000);
        cookie = new Cookie();
        cookie.setExpires("Sunday, 06-Nov-1994 08:49:37 GMT");
        // A full weekday name is not parsed and leaves the expiry at 0.
        assertEquals(0, cookie.getExpiresMillis());
    }

    @Test
    public void urlEncodingKeepsOnlyLettersAndDigits() {
        // Every character other than a letter or digit becomes its UTF-8 bytes in lowercase hex:
        // space %20, é %c3%a9, + %2b, € %e2%82%ac, while 9 and Z stay.
        assertEquals("a%20b%0a%c3%a9%2b9Z%e2%82%ac", HttpLoader.urlEncode("a b\n\u00e9+9Z\u20ac"));
        assertNull(HttpLoader.urlEncode(null));
    }

    @Test
    public void splittingTrimsDelimitedTokens() {
        // Tokens are trimmed, but a string with no delimiter comes back whole and untrimmed.
        assertArrayEquals(new String[] {"a", "b"}, StringSplitter.split("a ;b ", ';'));
        assertArrayEquals(new String[] {" a b "}, StringSplitter.split(" a b ", ';'));
        assertArrayEquals(new String[0], StringSplitter.split("", ';'));
    }

    @Test
    public void propertiesAreReadFromTheBundledFile() throws Exception {
        PropertiesLoader properties = new PropertiesLoader("app.properties");
        assertEquals("http://localhost:8765/login", properties.getProperty("net.webservice.login.alternate"));
        assertEquals("10000", properties.getProperty("display.prep.timeout"));
        // A line starting with # is not read as a key.
        assertNull(properties.getProperty("# milliseconds before a login"));
    }

    @Test
    public void loadTasksReportLoadedFailedAndAborted() throws Exception {
        // The codes are reported asynchronously, so each poll below waits up to 5 seconds.
        BlockingQueue<Integer> codes = new ArrayBlockingQueue<Integer>(10);
        LoadTask.load(new AbstractLoadable() {
        }, e -> codes.add(e.getCode()));
        assertEquals(Integer.valueOf(LoadEvent.TARGET_LOADED), codes.poll(5, TimeUnit.SECONDS));
        LoadTask.load(new AbstractLoadable() {
            public void attach(LoadTask task) throws ChainedException {
                throw new ChainedException("refused");
            }
        }, e -> codes.add(e.getCode()));
        assertEquals(Integer.valueOf(LoadEvent.TASK_FAIL), codes.poll(5, TimeUnit.SECONDS));
        // A null target is reported as APPLICATION_FAIL.
        LoadTask.load(null, e -> codes.add(e.getCode()));
        assertEquals(Integer.valueOf(LoadEvent.APPLICATION_FAIL), codes.poll(5, TimeUnit.SECONDS));
        // The timeout is static: 300 ms makes the spinning target below run out of time, and 20000
        // is set again at the end.
        LoadTask.setTimeout(300);
        LoadTask.load(new AbstractLoadable() {
            public void attach(LoadTask task) {
                // Spins until the target is cancelled; AbortTask cancels it once the timeout has
                // passed.
                while (!cancelled) {
                    Thread.yield();
                }
            }
        }, e -> codes.add(e.getCode()));
        // The codes come in the order TIMEOUT, PAUSED, ABORTED.
        assertEquals(Integer.valueOf(LoadEvent.TIMEOUT), codes.poll(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(LoadEvent.PAUSED), codes.poll(5, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(LoadEvent.ABORTED), codes.poll(5, TimeUnit.SECONDS));
        LoadTask.setTimeout(20000);
    }
}
