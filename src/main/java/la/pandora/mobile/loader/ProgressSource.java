package la.pandora.mobile.loader;

/**
 * Source of progress values: how much is done out of a total.
 */
public interface ProgressSource {

    /**
     * The values are longs; their units are left to each implementation, bytes for HTTP.
     */
    public long getProgress();

    public long getTotal();

}
