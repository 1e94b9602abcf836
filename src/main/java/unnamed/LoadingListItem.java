/*
 * Shows a list label that can switch to a loading view driven by onMessage. Mode 0 shows a wait
 * icon, mode 4 starts a 400 ms PollTask timer and animates frames, mode 1 loads reply components,
 * mode 2 shows a failure result and mode 3 stops. A select-key press notifies the listener, runs
 * the action or queues this item on TaskQueue. Loaded values and a LoadStatus child are mirrored
 * into the item's XmlNode.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.Preferences;
import com.core.Theme;

public final class LoadingListItem extends MarqueeLabel implements ContentHandler {

	/**
	 * 1 while loading: paint shows the loading view and key presses are ignored; 0 otherwise.
	 */
	private byte state;
	private Timer timer;
	private Image animateImage;
	private Image waitImage;
	/**
	 * The animate image is a horizontal strip of square frames, so its width divided by its
	 * height, minus one, is the last frame index. Example: 64 x 16 gives four frames, maxFrame 3.
	 */
	private int maxFrame;
	/**
	 * Advanced on each loading paint: starting at -2 it goes -1, 0, and so on up to maxFrame, then
	 * wraps to 0.
	 */
	private int frameIndex = -2;
	private int loadState;
	private String key;
	private String event;
	/**
	 * Last onMessage mode; paint uses it to choose between the animated view (4) and the wait view
	 * (0).
	 */
	private int mode;
	private String extra;

	public LoadingListItem(final GameCanvas gameCanvas, final ItemListView content, final int style, final int imgType,
			final int textType) {
		super(gameCanvas, content, 0);
		this.animateImage = this.theme.getImage("animate");
		this.waitImage = this.theme.getImage("wait");
		this.maxFrame = this.animateImage.getWidth() / this.animateImage.getHeight() - 1;
		if (textType == 0) {
			this.style.backgroundColor = 0xcff1fd;
			this.style.highlightColor = 0xd0f1ff;
			this.style.borderColor = 0x5d6ef5;
		} else if (textType == 1) {
			this.style.selectedText = 0xffffff;
			this.style.highlightColor = 0x898989;
			this.style.borderColor = 0x898989;
		}
		// Only imgType values 1 to 7 set icon. Any other value leaves it unchanged.
		if (imgType == 1) {
			this.icon = this.theme.getImage("box");
		} else if (imgType == 2) {
			this.icon = this.theme.getImage("cz");
		} else if (imgType == 3) {
			this.icon = this.theme.getImage("jf");
		} else if (imgType == 4) {
			this.icon = this.theme.getImage("lt");
		} else if (imgType == 5) {
			this.icon = this.theme.getImage("green_point");
		} else if (imgType == 6) {
			this.icon = this.theme.getImage("sms");
		} else if (imgType == 7) {
			this.icon = this.theme.getImage("smspoint");
		}
	}

	@Override
	public final void paint(final Graphics g) {
		if (!this.getOwner(this).isVisible()) {
			return;
		}
		if (!this.visible) {
			return;
		}
		if (this.state == 1) {
			// The y on screen after scroll, shifted down 1.
			final int top = this.y - this.getOwner(this).getScrollOffset() + 1;
			g.setClip(0, 0, this.host.getWidth3(), this.host.getHeight3());
			if (this.getParent() != null) {
				((ViewBase) this.getParent()).paint(g, this.x, top, this.width, this.height);
			} else {
				this.theme.fillClipped(g, this.x, top, this.width, this.height);
			}
			if (this.selected2 && this.focusable) {
				Theme.drawNestedRects(g, this.x, top, this.width - 1, this.height - 1, this.style.highlightColor,
						this.style.borderColor, this.style.borderWidth, true);
				g.setColor(this.style.selectedText);
			} else {
				g.setColor(this.style.textColor);
			}
			if (this.mode == 4) {
				final int frameX = this.x;
				final int frameY = top + (this.height - this.animateImage.getHeight()) / 2;
				final int frameSize = this.animateImage.getHeight();
				g.setClip(frameX, frameY, frameSize, frameSize);
				// The strip is shifted left by frameIndex * frameSize so only the current frame
				// falls inside the square clip. Example: frame 2 of 16-pixel frames draws the
				// strip at frameX - 32.
				g.drawImage(this.animateImage, frameX - this.frameIndex * frameSize, frameY, 0);
				g.setClip(0, 0, this.host.getWidth3(), this.host.getHeight3());
				// advance to the next animation frame, wrapping back to the first
				this.frameIndex = this.frameIndex + 1 <= this.maxFrame ? this.frameIndex + 1 : 0;
				g.drawString("\u67e5\u8be2\u4e2d", this.x + this.animateImage.getHeight(),
						top + (this.height - g.getFont().getHeight()) / 2, 0);
			} else if (this.mode == 0) {
				// Wait icon and text are both placed and centered using the animate image height,
				// so both loading views share the same layout.
				g.drawImage(this.waitImage, this.x, top + (this.height - this.animateImage.getHeight()) / 2, 0);
				g.drawString("\u7b49\u5f85\u4e2d", this.x + this.animateImage.getHeight(),
						top + (this.height - g.getFont().getHeight()) / 2, 0);
			}
		} else {
			super.paint(g);
		}
	}

	@Override
	public final boolean handleKeyPress(final int keyCode) {
		if (this.state == 1) {
			// Returning false during loading leaves the key unconsumed.
			return false;
		}
		if (1048576 == keyCode) {
			// A listener takes precedence over loading and over the action.
			if (this.listener != null) {
				this.listener.onItemChanged(this);
				return true;
			}
			// A load is queued only when key is set, the isPress preference passes the check and
			// the item is not already loaded with an action; otherwise the press is consumed here.
			if (this.loadState == 2 && this.action != null || Preferences.getInstance().get("isPress") == null
					|| !"true".endsWith(Preferences.getInstance().get("isPress")) || this.key == null) {
				if (this.action != null) {
					if (Preferences.getInstance().get("isPress") != null
							&& "true".equals(Preferences.getInstance().get("isPress"))) {
						// isPress is set to false before the action runs, so another press will
						// not run it until something sets it back to true.
						Preferences.getInstance().put("isPress", "false");
						this.action.execute();
					}
					return true;
				}
				return true;
			}
			TaskQueue.enqueue(this, true);
			return true;
		}
		return super.handleKeyPress(keyCode);
	}

	public final void setEvent(final String event) {
		this.event = event;
	}

	private void loadComponents(final ErrorTreeReader reply) {
		this.state = 0;
		// Load status 2 makes handleKeyPress run the action instead of queueing another load.
		this.setLoadStatus(2);
		final XmlNode components = reply.findNode(null, "Components");
		if (components != null) {
			reply.findNode(null, "Action");
			int i = 0;
			// The loop condition stops after index 0, so only the first component is read.
			while (i < components.childCount() & i <= 0) {
				final XmlNode child = components.getChild(i);
				if ("ListItem".equals(child.getName())) {
					if (child.findChild("Css") != null) {
						this.setText(child.findChild("Css").getValue());
					}
					this.setName(child.findChild("Text").getValue());
					// Requires this.node to be set, and the container to be a PageScreen; both are
					// dereferenced without checks.
					if (this.node.findChild("Css") == null) {
						this.node.addChild(new XmlNode("Css", this.css));
					}
					this.node.findChild("Text").setValue(this.text2);
					final XmlNode actionNode;
					if ((actionNode = child.findChild("Action")) != null) {
						final ActionHandler action = ((PageScreen) this.container).parseAction(actionNode);
						if (action.isActive()) {
							this.node.removeChild("Action");
							this.node.addChild(actionNode);
						}
						this.action = action;
						// The action runs at once, silently, only when this item's screen is on
						// display.
						if (this.host.getCurrentScreen() == this.container) {
							this.action.executeSilently();
						}
					} else if ((this.event != null) && ("OnLoad".equals(this.event))) {
						this.setFocusable(false);
					}
				}
				i++;
			}
		}
		this.stopTimer();
	}

	private void handleResult(final String text, final Object o) {
		this.state = 0;
		this.stopTimer();
		this.setLoadStatus(1);
		// Anything that is not an ErrorTreeReader, including null, is shown as text.
		if (o != null && o instanceof ErrorTreeReader) {
			final XmlNode components = ((ErrorTreeReader) o).findNode(null, "Components");
			if (components != null) {
				// As in loadComponents, only the first component is read, and here the action is
				// executed directly.
				for (int i = 0; i < components.childCount() & i <= 0; ++i) {
					final XmlNode child = components.getChild(0);
					if ("ListItem".equals(child.getName())) {
						if (child.findChild("Css") != null) {
							this.setText(child.findChild("Css").getValue());
						}
						this.setName(child.findChild("Text").getValue());
						if (child.findChild("Hint") != null) {
							child.findChild("Hint");
						}
						final XmlNode actionNode;
						if ((actionNode = child.findChild("Action")) != null) {
							((PageScreen) this.container).parseAction(actionNode).execute();
						}
					}
				}
			}
		} else {
			this.setName(text);
		}
		this.onLayout();
	}

	@Override
	public final void reset() {
		super.reset();
		if (this.node != null) {
			// Dropping the node also makes later setLoadStatus calls write nothing until a node is
			// set again.
			this.node.clearChildren();
			this.node = null;
		}
	}

	private void stopTimer() {
		// Relayout happens only when a timer was really running.
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
			this.onLayout();
		}
	}

	public final String getKey() {
		return this.key;
	}

	public final void setKey(final String key) {
		this.key = key;
	}

	@Override
	public final void onMessage(final int mode, final Object o) {
		this.mode = mode;
		if (mode == 0) {
			this.state = 1;
			this.onLayout();
		} else {
			if (mode == 4) {
				this.state = 1;
				this.stopTimer();
				this.timer = new Timer();
				this.timer.schedule(new PollTask(this), 0L, 400L);
				return;
			}
			if (mode == 1) {
				this.loadComponents((ErrorTreeReader) o);
				return;
			}
			if (mode == 3) {
				this.state = 0;
				this.stopTimer();
				return;
			}
			if (mode == 2) {
				this.handleResult("\u5931\u8d25", o);
			}
		}
	}

	@Override
	public final String getText() {
		// Returns the key, not the displayed text.
		return this.key;
	}

	public final void setLoadStatus(final int loadState) {
		this.loadState = loadState;
		// Written only when both node and key exist; the LoadStatus child is created once, then
		// updated. Example: status 2 stores "2".
		if ((this.node != null) && (this.key != null)) {
			final XmlNode child;
			if ((child = this.node.findChild("LoadStatus")) == null) {
				this.node.addChild(new XmlNode("LoadStatus", String.valueOf(loadState)));
				return;
			}
			child.setValue(String.valueOf(loadState));
		}
	}

	@Override
	public final void setVisible(final boolean visible) {
		super.setVisible(visible);
		// Any visibility change, shown or hidden, stops a running animation timer.
		this.stopTimer();
	}

	@Override
	public final void setDisabled(final boolean disabled) {
		super.setDisabled(disabled);
	}

	public final String getExtra() {
		return this.extra;
	}

	public final void setExtra(final String extra) {
		this.extra = extra;
	}
	
	/**
	 * Gives paint the container for its visibility and scroll-offset checks.
	 */
	static ItemListView getOwner(LoadingListItem loadingListItem) {
		return loadingListItem.container;
	}

}
