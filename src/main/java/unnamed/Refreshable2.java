package unnamed;

/**
 * Single callback; callers decide when refresh2 runs, implementers what it does.
 */
public interface Refreshable2 {

    void refresh2();
}
