package unnamed;

final class IdleTimer extends Thread {
	boolean running;

	private int interval;

	private int timeout;

	private int elapsed;

	private HttpFetcher owner;

	public IdleTimer(HttpFetcher owner, int timeOut) {
		this.owner = owner;
		this.interval = 100;
		this.timeout = timeOut;
		this.elapsed = 0;
		this.running = true;
	}

	public final void run() {
		running = true;
		while (running) {
			try {
				Thread.sleep(this.interval);
				synchronized (this) {
					// With 100 ms steps and the 60000 ms limit HttpFetcher passes, the check first
					// trips on the 601st tick, at 60100 ms.
					this.elapsed += this.interval;
					// The timeout fires only while no response has arrived. It clears the
					// connection, reports code 8 and ends the thread, so it fires at most once.
					if ((this.elapsed > this.timeout)
							&& (!HttpFetcher.isResponded(owner))) {
						HttpFetcher.clearConnection(owner, null);
						running = false;
						if (HttpFetcher.listenerOf(owner) != null) {
							HttpFetcher.listenerOf(owner).onStatus(8,
									HttpFetcher.requestOf(owner));
						}
						return;
					}
				}
			} catch (InterruptedException e) {
				// 如果有线程中断这个线程 则继续下一次循环
				continue;
			}
		}
	}
}
