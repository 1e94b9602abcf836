/*
 * Wraps an ItemListView as a Widget, passing key, pointer and paint calls straight to it. Without
 * a delegate, every input method returns false and paint draws nothing. The widget can never be
 * disabled, because setDisabled ignores its argument.
 */
package unnamed;

import com.core.ItemListView;
import javax.microedition.lcdui.Graphics;

public final class DelegatingScreen extends Widget {

    /**
     * May be null or replaced at any time; each call checks it afresh, so a swap takes effect on
     * the next event.
     */
    private ItemListView delegate;

    public final boolean isDisabled(){
        return false;
    }

    public final void setDisabled(boolean disabled){
    }

    /**
     * The delegate's result passes back unchanged, so true means the key was consumed.
     */
    public final boolean handleKeyPress(int keycode) {
        if (delegate != null) {
            return delegate.handleKeyPress(keycode);
        }

        return false;
    }

    public final boolean handleKeyReleased(int keycode) {
        if (delegate != null) {
            return delegate.handleKeyReleased(keycode);
        }

        return false;
    }

    public final boolean handleKeyRepeated(int keycode) {
        if (delegate != null) {
            return delegate.handleKeyRepeated(keycode);
        }

        return false;
    }

    public final void paint(Graphics pen){

        if(delegate != null){
            delegate.paint(pen);
        }
    }

    /**
     * Coordinates reach the delegate as given, with no offset applied here.
     */
    public final boolean handlePointerPressed(int x, int y) {
        if (delegate != null) {
            return delegate.handlePointerPressed(x, y);
        }

        return false;
    }

    public final boolean handlePointerDragged(int x, int y) {
        if (delegate != null) {
            return delegate.handlePointerDragged(x, y);
        }

        return false;
    }

    public final boolean handlePointerReleased(int x, int y) {
        if (delegate != null) {
            return delegate.handlePointerReleased(x, y);
        }

        return false;
    }
    
    public final ItemListView getDelegate(){
        return this.delegate;
    }
    
    public final void setDelegate(ItemListView delegate){
        this.delegate = delegate;
    }
}
