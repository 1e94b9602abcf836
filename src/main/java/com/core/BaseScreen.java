/*
 * Abstract base for screens that adds an exit path to the MIDlet's lifecycle. setup must run
 * before requestExit, because it creates the OK and Cancel buttons that both the confirm dialog
 * and onCommand rely on. requestExit either shows the dialog or passes okCommand straight to
 * onCommand. onCommand ends the MIDlet only for okCommand.
 */
package com.core;

import javax.microedition.midlet.MIDletStateChangeException;

public abstract class BaseScreen
implements ButtonListener
{
    protected ItemListView screen;
    protected GameCanvas display;
    private Button okCommand;
    private Button cancelCommand;
    private ItemListView owner;

    public void setup(GameCanvas display)
    {
        this.display = display;
        // onCommand compares buttons by identity, so these exact instances must be the ones handed
        // to the dialog.
        this.okCommand = new Button("确认", display.getMainMenuInstance(), this);
        this.cancelCommand = new Button("取消", display.getMainMenuInstance(), this);
    }

    public abstract void setScreen(ItemListView s);
    public abstract ItemListView getScreen();

    public abstract void refresh();

    /**
     * True shows a confirm dialog whose buttons come back through onCommand. False exits at
     * once, as if OK had been pressed.
     */
    public final void requestExit(boolean confirm)
    {
        if(confirm == true)
        {
            MessageDialog.show("确认要退出吗?\n", this.okCommand, this.cancelCommand);
            return;
        }
        onCommand(this.okCommand);
    }

    public abstract PopupMenu getMenu();

    public final ItemListView getOwner()
    {
        return this.owner;
    }

    public final void setOwner(ItemListView owner)
    {
        this.owner = owner;
    }

    public final void onCommand(Button button)
    {
        // Any button other than okCommand, including cancelCommand, falls through and nothing
        // happens.
        if(button == this.okCommand)
        {
            try
            {
                App.getMidlet().destroyApp(false);
            }
            catch(MIDletStateChangeException e)
            {
                App.getMidlet().notifyDestroyed();
                e.printStackTrace();
            }
            // Reached whether or not destroyApp threw, so pressing OK always ends with
            // notifyDestroyed.
            App.getMidlet().notifyDestroyed();
        }
    }
}
