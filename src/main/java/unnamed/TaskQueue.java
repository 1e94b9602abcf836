/*
 * Runs content handlers one at a time through a lazily created singleton queue, each on its own
 * FjCommandConnection. enqueue adds a handler and starts the next task unless one is already
 * running (state 1). Each finished connection calls onTaskFinished, which moves on to the next
 * handler or, on a zero flag, cancels the remaining handlers with message 3. When the queue ends,
 * finish records the update time if any task completed and sets state 2.
 */
package unnamed;

import com.billing.UpdateMenuScreen;
import com.core.GameCanvas;
import com.core.Preferences;
import com.core.Tooltip;

public final class TaskQueue {

	private byte state = 0;
	private ObjectQueue queue = new ObjectQueue();
	private static TaskQueue instance;

	private int updateCount;

	private TaskQueue() {
	}

	public static void enqueue(ContentHandler contentloader, boolean istail) {
		if (instance == null) {
			instance = new TaskQueue();
		}

		TaskQueue queueInstance = instance;
		// A handler that is already waiting is not added again, and each new one is first sent
		// message 0, with any exception ignored.
		if (!queueInstance.queue.contains(contentloader)) {
			try {
				contentloader.onMessage(0, null);
			} catch (Exception e) {
			}

			queueInstance.queue.enqueue(contentloader);
		}

		if (queueInstance.state != 1) {
			// Starting a new run resets the count of completed updates that finish checks.
			queueInstance.updateCount = 0;
			queueInstance.startNext();
		}
	}

	public static int getState() {
		if (instance == null) {
			instance = new TaskQueue();
		}
		return instance.state;
	}

	private void startNext() {
		if (!queue.isEmpty()) {
			this.state = 1;
			
			ContentHandler localContentLoader = (ContentHandler) queue.dequeue();
			try{
				// Message 4 marks the handler as started before its connection is opened.
				localContentLoader.onMessage(4, null);
			}catch (Exception e) {
				
			}
			
			FjCommandConnection connection = new FjCommandConnection(this,
					localContentLoader);

			connection.start();
			return;
		}
		this.finish();
	}

	protected final void onTaskFinished(FjCommandConnection connection,
			byte flag) {
		connection.reset();
		// a non-zero flag counts as a completed update and moves on to the next task
		if (flag != 0) {
			this.updateCount++;
			this.startNext();
			return;
		}

		while (!this.queue.isEmpty()) {
			try {
				((ContentHandler) this.queue.dequeue()).onMessage(3,
						null);
			} catch (Exception e) {
			}
		}

		this.queue.clear();
		this.finish();
	}

	public static void clearQueue() {
		if (instance == null) {
			return;
		}

		while (!instance.queue.isEmpty()) {
			try {
				((ContentHandler) instance.queue.dequeue())
						.onMessage(3, null);
			} catch (Exception e) {
			}
		}

		instance.queue.clear();
		instance.finish();
	}

	private void finish() {
		if (this.updateCount > 0) {
			Preferences.getInstance().put("lastupdate", UrlUtil.currentTime()+ " 更新");
			if(GameCanvas.getInstance().getCurrentScreen() instanceof UpdateMenuScreen){
				GameCanvas.getInstance().getCurrentMenu().loadLastUpdate();
			}
		}

		state = 2;

		Tooltip.dismiss();
	}
}
