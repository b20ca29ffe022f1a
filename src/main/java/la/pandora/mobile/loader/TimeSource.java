package la.pandora.mobile.loader;

/**
 * Source of timing values.
 */
public interface TimeSource {

    /**
     * The values are longs; their units and origin are left to each implementation.
     */
    public long getStartTime();

    public long getElapsed();

}
