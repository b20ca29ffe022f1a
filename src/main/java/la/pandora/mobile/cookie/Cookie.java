package la.pandora.mobile.cookie;

import java.util.Calendar;
import java.util.TimeZone;

import la.pandora.mobile.exception.AppException;
import la.pandora.mobile.loader.StringSplitter;

/**
 * Represents a very limited HTTP cookie.
 *
 */
public final class Cookie
{
    private String name;
    private String value;
    private String comment;
    private String domain;
    /**
     * toString() omits Max-Age while the value is -5, so an explicit "-5" is indistinguishable
     * from unset.
     */
    private int maxAge = -5; // -5 marks an unset max age
    private String expires;
    private long expiresMillis;
    private String path;
    private boolean secure;

    /**
     * The index equals the Calendar.MONTH value, so JAN is 0.
     */
    private static final String[] monthNames = new String[]
    {
            "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT",
            "NOV", "DEC"
    };

    /**
     * The index plus one equals the Calendar.DAY_OF_WEEK value, so SUN is 1.
     */
    private static final String[] dayNames = new String[]
    {
            "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"
    };

    /**
     * Sets the cookie name.
     * 
     * @param name the new name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Sets the cookie value.
     * 
     * @param value the new value
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * Sets the cookie comment.
     * 
     * @param comment the new comment
     */
    public void setComment(String comment)
    {
        this.comment = comment;
    }

    /**
     * Sets the cookie domain.
     * 
     * @param domain the new domain
     */
    public void setDomain(String domain)
    {
        this.domain = domain;
    }

    /**
     * Gets the cookie domain.
     * 
     * @return the domain
     */
    public String getDomain()
    {
        return domain;
    }

    /**
     * Sets the cookie max age from an integer string.
     * 
     * @param maxAge the new max age
     */
    public void setMaxAge(String maxAge)
    {
        // Throws NumberFormatException if the text is not an integer.
        this.maxAge = Integer.parseInt(maxAge);
    }

    /**
     * Gets the max age.
     * 
     * @return the max age
     */
    public int getMaxAge()
    {
        return maxAge;
    }

    /**
     * Sets the expiration time for the cookie and parses it into
     * milliseconds. Dates that cannot be parsed are ignored.
     * 
     * @param expires the new expires
     */
    public void setExpires(String expires)
    {
        // The raw text is kept even when parsing fails. expiresMillis then keeps its previous
        // value, 0 if never set.
        this.expires = expires;
        String[] split = StringSplitter.split(expires, ' ');
        String dayName;
        String[] dateParts, timeParts;
        TimeZone timeZone;

        try
        {
            // The day name is the first token before any comma. Only three-letter names match
            // dayNames, case-insensitively.
            dayName = StringSplitter.split(split[0], ',')[0];

            // new style, as defined by the RFC
            if (split.length > 4)
            {
                dateParts = new String[]
                {
                        split[1], split[2], split[3]
                };
                timeParts = StringSplitter.split(split[4], ':');
                timeZone = TimeZone.getTimeZone(split[5]);

            }

            // old style, with a dash-separated date
            else
            {
                // Old style expects four tokens, such as "Sun, 06-Nov-94 08:49:37 GMT"; a
                // two-digit year is taken as 1970 to 2069.
                dateParts = StringSplitter.split(split[1], '-');
                timeParts = StringSplitter.split(split[2], ':');
                timeZone = TimeZone.getTimeZone(split[3]);
            }

            // initialize the calendar and use it to set the expiration time
            Calendar cal = Calendar.getInstance(timeZone);

            for (int i = 0; i < dayNames.length; i++)
            {
                // set the day of the month
                if (dayName.toUpperCase().equals(dayNames[i]))
                {
                    // MILLISECOND is not set, so it keeps the value from the current time.
                    cal.set(Calendar.DAY_OF_WEEK, i + 1);

                    cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[0]));
                    cal.set(Calendar.MONTH, parseMonth(dateParts[1]));
                    int year = Integer.parseInt(dateParts[2]);
                    cal.set(Calendar.YEAR, year >= 100 ? year : year < 70 ? 2000 + year : 1900 + year);

                    cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
                    cal.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
                    cal.set(Calendar.SECOND, Integer.parseInt(timeParts[2]));

                    expiresMillis = cal.getTime().getTime();

                    return;
                }
            }

            // Thrown only to reach the catch below, like any other parse failure.
            throw new AppException("Invalid day in cookie, cannot derive "
                    + "date from " + dayName);

        }

        catch (Throwable t)
        {
            // ignore bad dates
        }
    }

    /**
     * Gets the expires millis.
     * 
     * @return the expires millis
     */
    public long getExpiresMillis()
    {
        return expiresMillis;
    }

    /**
     * Sets the path that this cookie is used for, like '/' for root requests.
     * 
     * @param path the new path
     */
    public void setPath(String path)
    {
        this.path = path;
    }

    /**
     * Gets the path.
     * 
     * @return the path
     */
    public String getPath()
    {
        return path;
    }

    /**
     * Marks this cookie as secure; the argument is ignored.
     * 
     * @param secure ignored
     */
    public void setSecure(boolean secure)
    {
        // Always sets secure to true.
        this.secure = true;
    }

    /**
     * Tells whether this cookie may only be sent over HTTPS.
     * 
     * @return true if the cookie is secure
     */
    public boolean isSecure()
    {
        return secure;
    }

    /**
     * Returns valid ASCII string representing this cookie. Goes like this, eg:
     * SESSION=... ; Comment=... ; etc.=... ;
     * 
     * @return the string
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();

        // A null name or value is written as "null".
        buffer.append(name).append("=").append(value).append("; ");

        if (comment != null)
        {
            buffer.append("Comment=").append(comment).append("; ");
        }

        if (domain != null)
        {
            buffer.append("Domain=").append(domain).append("; ");
        }

        if (maxAge != -5)
        {
            buffer.append("Max-Age=").append(maxAge + "").append("; ");
        }

        if (expires != null)
        {
            buffer.append("Expires=").append(expires).append("; ");
        }

        if (path != null)
        {
            buffer.append("Path=").append(path).append("; ");
        }

        if (secure)
        {
            buffer.append("Secure; ");
        }

        return buffer.toString();
    }

    /**
     * Returns an integer between 0 and 11 for the month given inside the
     * string. Throws if the month name is not recognized.
     */
    private int parseMonth(String value) throws AppException
    {
        // Matching is case-insensitive; "nov" gives 10.
        for (int i = 0; i < monthNames.length; i++)
        {
            if (value.toUpperCase().equals(monthNames[i]))
            {
                return i;
            }
        }

        throw new AppException("Invalid month in cookie, cannot derive "
                + "date from " + value);
    }

    /**
     * Returns a string representing a hopefully minimal set of attributes
     * required to uniquely identify this cookie EXCEPT for the cookie's value.
     * 
     * @return the string
     */
    private String comparisonKey()
    {
        // Leaves out value, comment, expiry, max age and secure. A cookie named SID with domain d
        // and path / gives "SID=ignored; Domain=d; Path=/; ".
        StringBuffer buffer = new StringBuffer();

        buffer.append(name).append("=").append("ignored").append("; ");

        if (domain != null)
        {
            buffer.append("Domain").append("=").append(domain).append("; ");
        }

        if (path != null)
        {
            buffer.append("Path").append("=").append(path).append("; ");
        }

        return buffer.toString();
    }

    /**
     * Equality is defined as equality of the minimal comparison key. That's a
     * cookie without value information, but including at least the cookie name,
     * domain and path where appropriate.
     * 
     * @param obj the obj
     * 
     * @return true, if successful
     */
    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof Cookie)
        {
            return ((Cookie)obj).comparisonKey().equals(this.comparisonKey());
        }
        return false;
    }

    /**
     * HashCode is that of the comparison key, so cookies that are equal have equal hash codes.
     * 
     * @return the int
     */
    public int hashCode()
    {
        return comparisonKey().hashCode();
    }

}
