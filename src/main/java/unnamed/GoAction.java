package unnamed;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The go of a card event: opens href, resolved against the page's URL, through the page's
 * downloader. An ontimer go waits for the card's timer value, in tenths of a second as in WML.
 */
final class GoAction implements PageEvent {
    private String eventType;
    private String href;
    private BrowsePage page;
    private TimerTask task;
    private boolean cancelled;

    public GoAction(String eventType, String href, BrowsePage page) {
        this.eventType = eventType;
        this.href = href;
        this.page = page;
    }

    public final void setHref(String href) {
        this.href = href;
    }

    public final String getEventType() {
        return eventType;
    }

    /**
     * An ontimer go runs only if the card has a timer.
     */
    public final void execute() {
        if (cancelled || href == null || href.length() == 0) {
            return;
        }
        if ("ontimer".equals(eventType)) {
            Timer timer = page.getTimer();
            if (timer == null) {
                return;
            }
            task = new TimerTask() {
                public void run() {
                    go();
                }
            };
            timer.schedule(task, page.getRefreshInterval() * 100L);
        } else {
            go();
        }
    }

    private void go() {
        if (cancelled) {
            return;
        }
        String url = href;
        if (!UrlUtil.isAbsolute(url)) {
            url = UrlUtil.resolve(page.getBaseUrl(), url);
        }
        page.getDownloader().setContent(new Request(url, null, null));
    }

    public final void cancel() {
        cancelled = true;
        if (task != null) {
            task.cancel();
        }
        Timer timer = page.getTimer();
        if (timer != null) {
            timer.cancel();
            page.setTimer(null);
        }
    }
}
