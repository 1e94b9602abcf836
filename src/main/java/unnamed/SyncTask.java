package unnamed;

/**
 * Runs a Refreshable2's refresh2 once on a new thread.
 */
public final class SyncTask implements Runnable {

    private final Refreshable2 target;

    private SyncTask(Refreshable2 target) {
        this.target = target;
    }

    public static void start(Refreshable2 target) {
        new Thread(new SyncTask(target)).start();
    }

    public void run() {
        target.refresh2();
    }
}
