/*
 * Lists a ChoiceField's options as focusable MarqueeLabels, rebuilding them from the field's items
 * each time onHide runs and then reselecting the field's current index. Key codes 0x100000 and
 * 0x1000 confirm the choice through the field's okCommand.
 */
package unnamed;

// Screen listing the options of a single-choice field
public final class ChoiceScreen extends com.core.ItemListView {

    private ChoiceField model;

    public ChoiceScreen(ChoiceField choiceField,
        com.core.GameCanvas screen,
        com.core.ItemListView parent) {
        super(screen, parent, false);
        model = choiceField;
        title = "请选择";
    }

    // Public methods
    public final void onHide() {
        super.onHide();
        // The items are rebuilt from model.items on every call, so changes to the model's options
        // appear the next time.
        clearItems();

        for (int i = 0; i < model.items.size(); i++) {
            MarqueeLabel item = new MarqueeLabel(screen, this, 0);
            item.enabled = true;
            item.setName((String) model.items.elementAt(i));
            item.setFocusable(true);
            item.style.highlightColor = 13693439;
            item.style.borderColor = 6123253;
            addItem(item);
        }

        onBlur();
        super.onHide();

        // Selection is restored last, once the labels exist, from the model's selectedIndex.
        select(model.selectedIndex);
    }

    public final boolean handleKeyPress(int keyCode) {
        // Both keys are consumed and confirm through the field's own ok command. Any other key
        // goes to the list.
        if (keyCode == 0x100000 || keyCode == 0x1000) {
            model.onCommand(model.okCommand);
            return true;
        }

        return super.handleKeyPress(keyCode);
    }
}
