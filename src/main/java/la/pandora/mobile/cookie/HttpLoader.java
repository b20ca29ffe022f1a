package la.pandora.mobile.cookie;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

import la.pandora.mobile.exception.AppException;
import la.pandora.mobile.loader.ProgressSource;

/**
 * Low level HTTP loader that keeps session cookies through a CookieManager.
 *
 */
public final class HttpLoader implements ProgressSource
{
    /**
     * Sizes in bytes of the response read chunk and the request body write chunk.
     */
    private int readBufferSize = 256;
    private int writeBufferSize = 2048;

    private long bytesLoaded;
    private long bytesSent;
    private volatile boolean cancelled;
    private long contentLength;
    private CookieManager monitor;
    private String method = "GET";
    private int responseCode;
    /**
     * Starts true; setFlushWrites() can only turn it off.
     */
    private boolean flushWrites = true;

    private Hashtable parameters = new Hashtable();
    private InputStream bodyStream;
    private int bodyLength;

    public HttpLoader()
    {
        this.monitor = new CookieManager();
    }

    public HttpLoader(CookieManager monitor)
    {
        this.monitor = monitor;
    }

    public HttpLoader(CookieManager monitor, String method)
    {
        this(monitor);
        // The method is uppercased, so "post" and "POST" are treated the same. A null method
        // throws NullPointerException.
        this.method = method.toUpperCase();
    }

    /**
     * The body is sent only when no form parameters are posted. length becomes Content-Length and
     * should match the bytes the stream yields.
     */
    public void setBody(InputStream body, int length)
    {
        this.bodyStream = body;
        this.bodyLength = length;
    }

    /**
     * A combination method that fetches an InputStream via an HTTP GET or POST
     * request and works as expected with 302 redirects.
     *
     * @param start
     *            the start URL string
     * @param parameters
     *            the parameters
     *
     * @return the response input stream
     *
     * @throws AppException
     *             if there was a problem retrieving the stream
     */
    private InputStream request(String start, Hashtable parameters) throws AppException
    {
        InputStream in = null;
        HttpConnection connection = null;

        try
        {
            // Non-null parameters force POST, and the method field then stays POST for later
            // requests on this loader.
            if (parameters != null)
            {
                method = "POST";
            }

            connection = (HttpConnection)Connector.open(start);

            // Cookies and the method must be set before the output stream is opened or the
            // response code is read.
            monitor.applyCookies(this, connection);

            // configure the request by specifying whether it should be a
            // GET or POST
            connection.setRequestMethod(method);

            if (method.equals("POST") && parameters != null)
            {
                StringBuffer parameterString = new StringBuffer();
                boolean firstParam = true;

                for (Enumeration en = parameters.keys(); en.hasMoreElements();)
                {
                    Object key = en.nextElement();
                    Object value = parameters.get(key);
                    String realValue;

                    // An Object[] value becomes repeated pairs. Keys are not encoded, and values
                    // must be Strings. For example, tag -> {"a b", "c"} gives "tag=a%20b&tag=c".
                    if (value instanceof Object[])
                    {
                        Object[] multiValue = (Object[])value;

                        for (int i = 0; i < multiValue.length; i++)
                        {
                            if (!firstParam)
                                parameterString.append("&");

                            realValue = multiValue[i] == null ? ""
                                    : urlEncode((String)multiValue[i]);
                            parameterString.append(key + "=" + realValue);

                            firstParam = false;
                        }
                    }
                    else
                    {
                        if (!firstParam)
                            parameterString.append("&");

                        realValue = (value == null ? "" : urlEncode((String)value));
                        parameterString.append(key + "=" + realValue);
                    }

                    firstParam = false;

                }

                // calculate length before writing out
                connection.setRequestProperty("Content-Length",
                        parameterString.length() + "");
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                // open an output stream now that everything is set up
                OutputStream out = ((OutputConnection)connection)
                        .openOutputStream();

                try
                {
                    out.write(parameterString.toString().getBytes());

                    if (flushWrites)
                        out.flush();
                }
                finally
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException ioe)
                    {
                    }
                }

                // Feeds the number of characters written to the cookie manager.
                monitor.countBytes(parameterString.length());

            }

            // check for a body.
            else if (bodyStream != null)
            {
                connection.setRequestProperty("Content-Length", bodyLength + "");
                OutputStream out = ((OutputConnection)connection)
                        .openOutputStream();

                byte buffer[] = new byte[writeBufferSize];
                int bytesRead = 0;

                // The copy stops early on cancel, and bytesSent counts only what was written. The
                // manager still counts the declared bodyLength.
                try
                {
                    while (!cancelled && (bytesRead = bodyStream.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, bytesRead);

                        if (flushWrites)
                            out.flush();

                        bytesSent += bytesRead;
                    }
                }
                finally
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException ioe)
                    {
                    }
                }

                monitor.countBytes(bodyLength);
            }

            // retrieve the response code returned from the server
            responseCode = connection.getResponseCode();

            // follow temporary redirects
            if (responseCode == HttpConnection.HTTP_MOVED_TEMP)
            {
                String location = connection.getHeaderField("Location");

                if (location == null)
                {
                    throw new IOException("Could not handle redirect!");
                }

                // relative redirect: build an absolute URL from the
                // current connection
                if (!location.startsWith(connection.getProtocol()))
                {
                    String httpLoc = connection.getProtocol() + "://"
                            + connection.getHost();

                    if (connection.getPort() != 80)
                        httpLoc += ":" + connection.getPort();

                    // the location carries its own query, if any
                    httpLoc += location;

                    location = httpLoc;
                }

                try
                {
                    connection.close();
                }
                catch (Exception e)
                {
                }

                connection = null;
                bodyStream = null;

                /*
                 * there is no limit on the number of redirects followed; the body
                 * is not sent again
                 */
                in = request(location, null);
            }

            else
            {
                try
                {
                    // Cookie storage errors are ignored so the response is still returned.
                    monitor.storeCookies(this, connection);
                }
                catch (Throwable t)
                {
                    // ignore
                }

                // record how much data is coming down the pipe to us now,
                // and open the response stream
                in = ((InputConnection)connection).openInputStream();
                // getLength() is -1 when the server sends no length. Closing the connection
                // afterwards leaves the opened stream readable.
                contentLength = ((ContentConnection)connection).getLength();

                try
                {
                    connection.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        catch (IOException ioe)
        {
            // connection is null if Connector.open failed; the resulting exception is caught here.
            try
            {
                connection.close();
            }
            catch (Exception e)
            {
            }

            // Only IOExceptions are wrapped; an AppException from a followed redirect passes
            // through unchanged.
            throw new AppException("Http error in loadInputStreamFromURL()", ioe);
        }

        connection = null;

        return in;
    }

    /**
     * Requests a series of bytes from a stream address.
     *
     * @param start
     *            the start URL string
     *
     * @return the bytes or null if not able to retrieve bytes for this URL
     *
     * @throws AppException
     *             if there was a problem retrieving the stream
     */
    public byte[] loadBytes(String start) throws AppException
    {
        return loadBytes(start, null);
    }

    /**
     * Posts the given form fields and reads the response bytes, as loadBytes(String).
     */
    public byte[] loadBytes(String start, Hashtable parameters) throws AppException
    {
        InputStream in = request(start, parameters);

        if (in == null) // no stream, nothing to return
            return null;

        return readBytes(in);
    }

    /**
     * Reads the bytes from the given stream.
     *
     * @param in
     *            the stream to read
     *
     * @return the bytes read, or null if cancelled
     *
     * @throws AppException
     *             if reading fails
     */
    private byte[] readBytes(InputStream in) throws AppException
    {
        try
        {
            int bytesRead = 0;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte buffer[] = new byte[readBufferSize];

            bytesRead = 0;

            // cancelled is checked after each read, so one more chunk may be consumed. bytesLoaded
            // accumulates across calls on this loader.
            while ((bytesRead = in.read(buffer)) != -1 && !cancelled)
            {
                bytesLoaded += bytesRead;
                out.write(buffer, 0, bytesRead);
            }

            // stats for cookie manager
            monitor.countBytes(bytesLoaded);
            // return null if we've been canceled
            if (cancelled)
            {
                // loadBytes() then returns null as well.
                return null;
            }

            return out.toByteArray();
        }
        catch (IOException ioe)
        {
            throw new AppException("Http error in loadBytesFromInputStream()", ioe);
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (Exception ignore)
            {
            }
        }

    }

    /**
     * Call this method from another thread to tell this object to stop loading
     * data from the URL
     */
    public void cancel()
    {
        // The flag is never cleared, so every later request on this loader stops at once.
        cancelled = true;
    }

    /**
     * URL encode a value.
     */
    public static String urlEncode(String s)
    {
        // Only ASCII letters and digits are kept. Every other byte of the UTF-8 form becomes %
        // followed by its two lowercase hex digits, with no '+' for space. For example: ' ' gives
        // %20, '\n' gives %0a and 'é' gives %c3%a9.
        if (s == null)
        {
            return null;
        }

        StringBuffer out = new StringBuffer();
        char toEncode;
        byte[] bytes;
        try
        {
            bytes = s.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            bytes = s.getBytes();
        }
        int len = bytes.length;

        for (int i = 0; i < len; i++)
        {
            toEncode = (char)(bytes[i] & 0xFF);

            if ((toEncode >= '0' && toEncode <= '9')
                    || (toEncode >= 'A' && toEncode <= 'Z')
                    || (toEncode >= 'a' && toEncode <= 'z'))
            {
                out.append(toEncode);
            }
            else
            {
                out.append("%");
                // Pads one-digit codes so each escape has at least two hex digits.
                if (toEncode <= 0xF)
                {
                    out.append("0");
                }

                out.append(Integer.toHexString(toEncode));
            }
        }

        return out.toString();
    }

    /**
     * Returns the live table; changes affect this loader.
     */
    public Hashtable getParameters()
    {
        return parameters;
    }

    /**
     * Turns off flushing of the output after each write; the argument is
     * ignored.
     * 
     * @param flushWrites ignored
     */
    public void setFlushWrites(boolean flushWrites)
    {
        this.flushWrites = false;
    }

    //
    // ProgressSource
    //

    /**
     * The upload's progress: the request body bytes sent.
     */
    public ProgressSource createUploadProgress()
    {
        return new UploadProgress(this);
    }

    /** {@inheritDoc} */
    public long getTotal()
    {
        // Reports the response content length in bytes, -1 if unknown.
        return contentLength;
    }

    /** {@inheritDoc} */
    public long getProgress()
    {
        // Reports the total bytes read so far.
        return bytesLoaded;
    }

    /**
     * Package-level access to the body bytes written.
     */
    static long getBytesSent(HttpLoader loader)
    {
        return loader.bytesSent;
    }

}
