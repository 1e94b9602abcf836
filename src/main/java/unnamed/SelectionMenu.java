/*
 * Shows a titled list of collapsible panels built from menuData's flat item list, keeping one
 * panel expanded as the selection moves. onHide rebuilds the panels from that list and then
 * restores menuData's selected index. The confirm keys hand control back to menuData's ok command.
 */
package unnamed;

import com.core.GameCanvas;
import com.core.ItemListView;

public final class SelectionMenu extends PageScreen implements IndexListener {
    private PanelItem [] items;
    private int openPanel;
    private TextField  menuData;

    
    public SelectionMenu(  TextField menuData,GameCanvas host ,ItemListView parent   ) {
        super(host,null);
        this.menuData = menuData;
        items =null;
        openPanel = 0;
        title="请选择";
    }
    public void onHide()  {
        super.onHide();
        clearItems();
        setIndexListener(this);
        // Entries pair up: an even index names a panel, and the odd index after it becomes a
        // non-focusable label inside that panel, so four entries give two panels.
        items = new PanelItem[menuData.getItems().size()/2];
        for(int i=0;i<menuData.getItems().size();) {
            if(i%2==0) {
                items[i/2] = new PanelItem(screen, this);
                items[i/2].setPadding(0);
                if(i==0) {
                    // Only the first panel starts expanded, which matches openPanel = 0.
                    items[i].expand();
                }
                items[i/2].setName(((menuData.getItems().elementAt(i)).toString()));
                addItem(items[i/2]);
            } else {
                final MarqueeLabel text= new MarqueeLabel(screen, this,0);
                text.setFocusable(false);
                text.setName(((menuData.getItems().elementAt(i)).toString()));
                text.setPadding(0);
                items[i/2].addChild(text);
            }
                i++;
        }
        onLayout();
        super.onHide();
        this.select(menuData.getSelectedIndex());
    }
    public boolean handleKeyPress(int key){
        // Either key code fires menuData's ok command and consumes the key, while every other key
        // goes to the base screen.
        if(1048576==key||4096==key ){
                menuData.onCommand(menuData.okCommand);
                return true;
            }
       return super.handleKeyPress(key);
    }


    /**
     * Maps the flat list index to a panel by halving it, so index 3 closes the panel in openPanel
     * and opens panel 1. An index of -1 leaves the panels unchanged.
     */
    public void onIndexChanged(int index) {
        if(index!=-1){
            items[openPanel].collapse();
            openPanel = index/2;
            items[openPanel].expand();
        }
    }
}
