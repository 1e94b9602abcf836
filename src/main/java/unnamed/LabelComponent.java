/*
 * Loading starts when onMessage gets id 4, which also registers a Scheduler tick, or id 0. Ids 1
 * and 2 fill the label from an ErrorTreeReader's Components and Data nodes, and id 3 only ends
 * loading. paint draws the animation strip when mode is 4 and the wait image when it is 0. The
 * XmlNode node mirrors the result as LoadStatus, Css, Text, Hint and Action children. The select
 * key is gated by the Preferences key "isPress", which BrowserController sets back to "true".
 */
package unnamed;

import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.Preferences;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A label with a loading state (state 1) that draws wait or animation art. It then fills itself
 * from the reply passed to onMessage.
 */
public final class LabelComponent extends Label implements ContentHandler, Refreshable {
	private Image waitImage = theme.getImage("wait");
	/**
	 * 1 while loading; paint then draws the loading art, and handleKeyPress ignores every key.
	 */
	private byte state;
	/**
	 * -1 until onMessage(4) registers with Scheduler; stopAnimation unregisters this id.
	 */
	private int timerId = -1;
	/**
	 * Index of the last frame in the horizontal strip of square frames. Example: a 240 by 24 image
	 * holds 10 frames, so maxFrame is 9.
	 */
	private int maxFrame;
	private int frame;
	/**
	 * Becomes 2 after a successful fill in onMessage(1); handleKeyPress uses it to decide whether
	 * to fetch url again.
	 */
	private int status;
	private String event;

	/**
	 * http请求返回后填充标签的网址，如果使用默认填充请置空。
	 */
	private String url;

	private Image animateImage;

	/**
	 * The id of the last onMessage call, not the constructor argument, which only picks the icon.
	 */
	private int mode;

	public LabelComponent(GameCanvas display, ItemListView screen, int mode) {
		super(display, screen);
		animateImage = theme.getImage("animate");
		maxFrame = animateImage.getWidth() / animateImage.getHeight() - 1;
		if (mode == 1)
			this.icon = theme.getImage("cz");
		else if (mode == 2)
			this.icon = theme.getImage("jf");
		else if (mode == 3)
			this.icon = theme.getImage("lt");
		else if (mode == 4)
			this.icon = theme.getImage("sms");
		else if (mode == 5)
			this.icon = theme.getImage("smspoint");
	}

	public final void paint(Graphics g) {
		if (!container.isVisible())
			return;
		if (!visible)
			return;
		// While loading, the label's area is first repainted by the parent view, or by the theme
		// when there is no parent, so stale content is covered.
		if (state == 1) {
			if (!container.isVisible())
				return;
			int y2 = y - container.getScrollOffset();
			if(getParent()!=null)
			((ViewBase) (getParent())).paint(g, x, y2, width, height);
			else
			theme.fillClipped(g, x, y2, width, height);
			g.setColor(0x898989);
			g.setFont(style.font);
			int animationX,captionX;
			if(mode==4){
				boolean startsWithDigit=false;
				// The loop looks only at the first character, because it breaks once i passes 0.
				// Example: "12MB" counts as starting with a digit and "MB12" does not.
				if(text2!=null){
					   char digits[] = {'0','1','2','3','4','5','6','7','8','9'};
	                                   for(int i=0;i<text2.length();i++)
	                                   {
	                                           if(i>0)
	                                                   break;
	                                           for(int j=0;j<digits.length;j++)
	                                           {
	                                                   if(text2.charAt(i)==digits[j])
	                                                   {
	                                                           startsWithDigit=true;
	                                                           break;
	                                                   }
	                                           }
	                                   };
				}
				
				if(startsWithDigit){
							if(icon!=null)
								animationX=x+style.font.stringWidth(text2)+4+icon.getWidth()+1;
							else
								animationX=x+style.font.stringWidth(text2)+4;
							// captionX is the caption's x, one pixel right of the icon. animationX
							// places the animation after the caption with a 4-pixel gap.
							if(icon!=null)
								captionX=x+icon.getWidth();
							else
								captionX=x;
							int y3 = y - container.getScrollOffset();
							captionX++;
							// Centers the caption vertically. Example: a height of 30 and a font
							// height of 14 give an offset of 7.
							y3 = y3 + ((height - g.getFont().getHeight())>> 1);
							g.drawString(text2, captionX, y3, 0);
				}else{
					if(icon!=null)
						animationX=x+icon.getWidth()+3;
					else
						animationX=x+2;
				}

				drawAnimation(g, animateImage, animationX,y2 + (height - animateImage.getHeight()) / 2);
				if(icon!=null){
					 int y3 = y - container.getScrollOffset();
					 y3 = y3 + ((height - icon.getHeight())>> 1);
					 int x3 = x+1;
					 g.drawImage(icon, x3, y3, 0);
				}
				// The frame advances once per paint and wraps to 0 after maxFrame, so the
				// animation speed follows the repaint rate.
				frame = frame + 1 <= maxFrame ? frame + 1 : 0;
			}else if(mode==0){
				if(icon!=null){
					int x1=x+icon.getWidth()+1;
					int y1=y2 + (height - waitImage.getHeight()) / 2;
					g.drawImage(waitImage, x1, y1, 0);
					int y3 = y - container.getScrollOffset();
					y3 = y3 + ((height - icon.getHeight())>> 1);
					int x3 = x+2;
					g.drawImage(icon, x3, y3, 0);
				}else{
					int x2=x;
					int y2e=y2 + (height - waitImage.getHeight()) / 2;
					g.drawImage(waitImage, x2, y2e, 0);
				}
			}
			g.setColor(0x898989);
			return;
		}
		super.paint(g);
	}

	/**
	 * Returns false while loading so the key passes on. For key code 1048576 it always returns
	 * true, even when nothing runs.
	 */
	public final boolean handleKeyPress(int key) {

		if (state == 1)
			return false;
		else if (1048576 == key) {

			if ((Preferences.getInstance().get("isPress") != null)
					&& "true".equals(Preferences.getInstance().get(
							"isPress"))) {
				if (listener != null) {
					listener.onItemChanged(this);
					return true;
				}
				// Fetches url again when the label is not filled yet, or is filled but has no
				// action; TaskQueue then drives the onMessage calls.
				if (((this.status != 2) || ((this.status == 2) & (action == null)))
						&& url != null) {
					TaskQueue.enqueue(this, true);
					return true;
				}
			}
			if ((action != null)
					&& (Preferences.getInstance().get("isPress") != null)
					&& "true".equals(Preferences.getInstance().get(
							"isPress"))) {
				// Setting "isPress" to "false" before execute stops repeated presses from running
				// the action again until "true" is restored.
				Preferences.getInstance().put("isPress", "false");
				action.execute();
			}
			return true;
		}
		return super.handleKeyPress(key);

	}

	public final void setEvent(String event) {
		this.event = event;
	}

	private void stopAnimation() {
		// Stops the tick registered by onMessage(4), then lays the label out again.
		Scheduler.unregister(this, this.timerId);
		container.invalidateLayout();
		onLayout();
	}

	/**
	 * Clips to one square frame and shifts the strip left by frame times frameSize. Example: frame
	 * 3 with 24-pixel frames draws the image at x-72, so only the fourth frame shows. The clip is
	 * then reset to the host's full area.
	 */
	private void drawAnimation(Graphics g, Image animateImage, int x, int y) {
		int frameSize = animateImage.getHeight();
		g.setClip(x, y, frameSize, frameSize);
		g.drawImage(animateImage, x - (frame * frameSize), y, 0);
		g.setClip(0, 0, host.getWidth3(), host.getHeight3());
	}

	public final void refresh() {
		// Skips layout while the container reports more pending, so ticks do not relayout
		// mid-load.
		if (container.hasMore()) {
			return;
		}
		onLayout();
	}

	public final void setStatus(int status) {
		this.status = status;
		// Writes LoadStatus only when both node and url are set, creating the child on first use.
		if (this.node != null && this.url != null) {
			XmlNode item = this.node.findChild("LoadStatus");
			if (item == null)
				this.node.addChild(new XmlNode("LoadStatus", String.valueOf(status)));
			else
				item.setValue(String.valueOf(status));
		}
	}

	public final void setVisible(boolean b) {
		super.setVisible(b);
		// Hiding or showing the label also unregisters its tick.
		stopAnimation();
	}

	public final void reset() {
		super.reset();
		if (node != null) {
			node.clearChildren();
			node = null;
		}
	}

	public final String getUrl() {
		return this.url;
	}

	public final void setUrl(String url) {
		this.url = url;
	}



	public final void onMessage(int id, Object message) {
		this.mode = id;
		if (id == 4) {
			this.timerId = Scheduler.register(this , 100);
			state = 1;
			container.invalidateLayout();
			onLayout();

		} else if (id == 0) {
			state = 1;
			onLayout();
		} else if (id == 1) {
			ErrorTreeReader errorTree = (ErrorTreeReader) message;
			
			state = 0;
			setStatus(2);
			XmlNode components = errorTree.findNode(null, "Components");
			XmlNode dataNode = errorTree.findNode(null, "Data");
			if (dataNode != null) {
				String data = dataNode.getValue();
				// With two parts the pair is one key and value. With more parts, four are read as
				// two pairs, ordered by parts[0]. Example: ["GprsUsed","10","GprsBalance","90"]
				// stores used 10 and balance 90.
				String[] parts = UrlUtil.split(data);
				if (parts != null) {
					if (parts.length == 2) {
						if ("GprsUsed".equals(parts[0])) {
							Preferences.getInstance()
									.put("GprsUsed", parts[1]);
						}
						if ("GprsBalance".equals(parts[0])) {
							Preferences.getInstance().put("GprsBalance",
									parts[1]);
						}

					} else {

						if ("GprsUsed".equals(parts[0])) {
							Preferences.getInstance()
									.put("GprsUsed", parts[1]);
							Preferences.getInstance().put("GprsBalance",
									parts[3]);
						} else {
							Preferences.getInstance().put("GprsBalance",
									parts[1]);
							Preferences.getInstance()
									.put("GprsUsed", parts[3]);
						}
					}
				}

			}
			if (components != null) {
				// The loop runs at most once, because i must be 0 or less, and it reads child 0,
				// so only the first component is used.
				for (int i = 0; i < components.childCount() & i <= 0; i++) {
					XmlNode item = components.getChild(0);
					String name = item.getName();

					if ("Label".equals(name)) {
						if (item.findChild("Css") != null) {
							setText(item.findChild("Css").getValue());
						}

						if (item.findChild("Text").getValue() != null)
							setName(item.findChild("Text").getValue());

						// Mirrors the new style into node's Css child, adding it with css when
						// absent or rewriting it from style.
						if (this.node.findChild("Css") == null)
							this.node.addChild(new XmlNode("Css", css));
						else
							this.node.findChild("Css").setValue(
									UrlUtil.styleToString(this.style));

						if (item.findChild("Hint") != null) {
							node.removeChild("Hint");
							this.node.addChild(item.findChild("Hint"));
							item.findChild("Hint");
						}
						this.node.findChild("Text").setValue(text2);
						XmlNode actionNode = item.findChild("Action");
						if (actionNode != null) {
							ActionHandler handler = ((PageScreen) (container))
									.parseAction(actionNode);
							// The Action element is copied into node only when the handler is
							// active, but action is replaced either way and runs silently at once
							// if this container is the current screen.
							if (handler.isActive()) {
								this.node.removeChild("Action");
								this.node.addChild(actionNode);
							}
							action = handler;
							if (host.getCurrentScreen() == container)
								action.executeSilently();
						} else {
							// Without an action, an OnLoad event leaves the label unfocusable.
							if (event != null && "OnLoad".equals(event)) {
								setFocusable(false);
							}
						}

					}
				}
			}

			this.stopAnimation();

		} else if (id == 3) {

			state = 0;
			stopAnimation();

		} else if (id == 2) {
			String error = "暂无数据";
			Object data = message;
			state = 0;
			// Rewrites LoadStatus with the unchanged status, so a failed load does not mark the
			// label as filled.
			setStatus(status);

			if (data == null) {
				setName(error!=null?error:"");
			} else {
				if (data instanceof ErrorTreeReader) {
					ErrorTreeReader errorTree = (ErrorTreeReader) data;

					XmlNode components = errorTree.findNode(null, "Components");
					
					// Unlike id 1, this path does not copy Css, Text or Hint into node.
					if (components != null) {
						for (int i = 0; i < components.childCount() & i <= 0; i++) {
							XmlNode item = components.getChild(0);
							String name = item.getName();

							if ("Label".equals(name)) {
								if (item.findChild("Css") != null) {
									setText(item.findChild("Css").getValue());
								}

								if (item.findChild("Text").getValue() != null)
									setName(item.findChild("Text").getValue());

								if (item.findChild("Hint") != null) {
									item.findChild("Hint");
								}
								item.findChild("Action");
								XmlNode actionNode = item.findChild("Action");
								if (actionNode != null) {
									ActionHandler handler = ((PageScreen) (container))
											.parseAction(actionNode);
									if (handler.isActive()) {
										this.node.removeChild("Action");
										this.node.addChild(actionNode);
									}
									action = handler;
									if (host.getCurrentScreen() == container)
										action.executeSilently();
								} else {
									if (event != null && "OnLoad".equals(event)) {
										setFocusable(false);
									}
								}

							}
						}
					} else {
						setName("暂无数据");
					}

				} else {
					setName(error!=null?error:"");
				}
			}
			this.stopAnimation();

		}

	}

	/**
	 * Returns url rather than the caption.
	 */
	public final String getText() {
		return url;
	}

	public final void setSelected(boolean selected) {
		// Lays out again only when the selection changes and the label is on a visible screen.
		if (this.selected == selected)
			return;
		this.selected = selected;
		if (!container.isVisible())
			return;
		if (!container.isItemVisible(this))
			return;
		container.invalidateLayout();
		onLayout();
	}
}
