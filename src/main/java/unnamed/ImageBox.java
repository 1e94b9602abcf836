/*
 * Shows one image from a URL inside a list view, with loadState 0 for loading, 1 for shown and 2
 * for failed. setUrl resolves the URL and calls loadCached, which uses bytes from ImageCache when
 * they decode and otherwise calls startLoad, which registers a Scheduler timer and starts an
 * HttpFetcher with this object as listener. onResponse or onFailed then stops the timer and sets
 * the final state; a good response also caches the bytes and resizes the box to the image. paint
 * draws a spinner, the image or a retry message to match the state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.core.ItemListView;
import com.core.GameCanvas;
import com.core.Preferences;

public final class ImageBox extends ViewBase implements Refreshable, TaskListener {
	private byte loadState = 0;
	private int timerId = -1;
	private Image spinner;
	private Image image;
	private String[] errorLines;
	private int frame;
	private int frameCount;
	private String url;

	public ImageBox(GameCanvas host, ItemListView parent) {
		super(host, parent);
		this.flagZ = true;
        this.x = parent.getContentLeft();
		this.width = parent.getContentWidth();
		// Until an image arrives, the box is half as tall as it is wide.
		this.height = width >> 1;
		this.spinner = theme.getImage("animate");
		// The spinner is a horizontal strip of square frames, so this is the last frame index; an
		// 80 by 16 strip gives frames 0 to 4.
		this.frameCount = spinner.getWidth() / spinner.getHeight() - 1;
		this.enabled = true;
		this.focusable = true;
	}

	private void startLoad() {
		// Loading again until the fetch ends, so a retry key press does not start another fetch.
		loadState = 0;
		// The returned id is kept so stopTimer can unregister it.
		timerId = Scheduler.register(this, 100);
		new HttpFetcher(new Request(url, null, null), this);
	}

	public final boolean handleKeyPress(int keyCode) {
		// Only a failed load reacts to this key, and it retries through the cache first.
		if (keyCode == 1048576 && loadState == 2) {
			loadCached();
			return true;
		}
		return false;
	}

	public final void paint(Graphics g) {
		if(!this.visible)return;
		if (!container.isVisible()) return;
		int y = this.y - this.getContainer().getScrollOffset();
		if (loadState == 0) {
			String txt = text2 == null ? "载入中" : text2;
			g.setFont(style.font);
			g.setColor(style.textColor);
			int sx = (width - style.font.stringWidth(txt) - spinner.getHeight() - 2) >> 1;

			// Clipping to one square frame and shifting the strip left by frame times its height
			// shows only the current frame; the clip is then reset to the host size.
			g.setClip(sx, y + ((height - spinner.getHeight()) / 2), spinner.getHeight(), spinner.getHeight());
			g.drawImage(spinner, sx - frame * spinner.getHeight(), y + ((height - spinner.getHeight()) / 2), 0);
			g.setClip(0, 0, host.getWidth3(), host.getHeight3());

			// Each paint advances the spinner by one frame and wraps after frameCount.
			frame = frame + 1 <= frameCount ? frame + 1 : 0;
			g.drawString(txt, sx + spinner.getHeight() + 2, y + ((height - style.font.getHeight()) / 2), 0);

		} else if (loadState == 1 && image != null) {
			g.drawImage(image, this.x, y, 0);
		} else {
			if(errorLines == null){
				// The wrapped error text is computed once and reused.
				errorLines = UrlUtil.wrapText("图片获取错误\n点击重新获取", style.font, 0, width);
			}
			theme.drawShadowBox(g, this.x, y, this.width, this.height);
			g.setColor(0xFF0000);
			g.setFont(this.style.font);
			int py = y + ((height - errorLines.length * style.font.getHeight()) / 2);
				for (int ix = 0; ix < errorLines.length; ix++) {
					int px = this.x + ((width - style.font.stringWidth(errorLines[ix])) / 2);
					g.drawString(errorLines[ix], px, py, 0);
	
					py +=   style.font.getHeight();
				}
						
		}

		if(selected2){
			g.setColor(0xffffff);
		}else{
			g.setColor(style.borderColor);
		}
		g.drawRect(this.x, y, this.width, this.height);

	}

    public final void onFailed(Request request, Throwable e) {
		stopTimer();
		loadState = 2;
	}

    public final void onStatus(int index, Request request) {
	}

    public final void onReadProgress(int index, int count) {
	}

    public final void onResponse(Request request) {
		try {
			// The bytes are cached only after they decode as an image, and the box takes the image
			// size before the container lays out again.
			image = Image.createImage(request.body, 0, request.body.length);
			ImageCache.store("IMGS", request.url, request.body);
            loadState = 1;
            width = image.getWidth();
			height = image.getHeight();
			container.invalidateLayout();
			container.onLayout();
		} catch (Exception e) {
			loadState = 2;
		}
		stopTimer();
	}

    public final int classifyResponse(Request request) {
            return 0;
    }

	private void stopTimer(){
		Scheduler.unregister(this, timerId);
		this.onLayout();
	}


	/**
	 * Relayout is skipped while the container reports more content.
	 */
	public final void refresh() {
		if(container.hasMore()){
			return;
		}
		onLayout();
	}

	private void loadCached() {
		byte[] data = ImageCache.load("IMGS", url);
		if (data == null) {
			startLoad();
		} else {
			try {
				image = Image.createImage(data, 0, data.length);
				width = image.getWidth();
				height = image.getHeight();
				loadState = 1;
			} catch (Exception e) {
				startLoad();
				return;
			}
		}

	}

	 public final void setUrl(String url) {
                 // The current width is saved to preferences before the URL is resolved and
                 // loading begins.
                 Preferences.getInstance().put("IMGWIDTH",String.valueOf(width));
                 this.url = UrlUtil.resolveUrl(url,true);
		loadCached();
   	}

}
