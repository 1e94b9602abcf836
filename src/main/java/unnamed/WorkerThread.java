/*
 * A Runnable base that start runs on a new thread. run does nothing here, and stop only clears
 * running.
 */
package unnamed;

class WorkerThread
    implements Runnable {

    protected MessageTarget host;
    protected boolean running;
    protected String pageTitle = null;

    public WorkerThread(MessageTarget app) {
        host = app;
    }

    public void run() {
    }

    public final void start() {
        running = true;
        (new Thread(this)).start();
    }

    public void stop() {
        running = false;
    }
}
