package unnamed;

import com.core.GameCanvas;
import com.core.ItemListView;

/**
 * Tells the user that the browser cannot show the content type it received.
 */
public final class PageAction extends ItemListView {

    public PageAction(GameCanvas screen, ItemListView parent) {
        super(screen, parent, false);
        this.title = "不支持的文件类型";
    }

    public void onHide2() {
        super.onHide2();
        WrappedTextField item = new WrappedTextField(this.screen, this, false, 0);
        item.setWidth(this.getContentWidth());
        item.setName("不支持该类型的文件,请返回.");
        this.addItem(item);
    }
}
