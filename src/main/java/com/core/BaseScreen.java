package com.core;

import javax.microedition.midlet.MIDletStateChangeException;

public abstract class BaseScreen
implements ButtonListener
{
    protected ItemListView screen;
    protected GameCanvas display;
    private Button okCommand;
    private Button cancelCommand;

    public void setup(GameCanvas display)
    {
        this.display = display;
        this.okCommand = new Button("确认", display.getMainMenuInstance(), this);
        this.cancelCommand = new Button("取消", display.getMainMenuInstance(), this);
    }

    public abstract void setScreen(ItemListView s);
    public abstract ItemListView getScreen();

    public abstract void refresh();

    /**
     * True shows a confirm dialog whose buttons come back through handleCommand. False exits at
     * once, as if OK had been pressed.
     */
    public final void requestExit(boolean confirm)
    {
        if(confirm == true)
        {
            String msg = "确认要退出吗?\n";
            MessageDialog.show(msg, this.okCommand, this.cancelCommand);
            return;
        }
        handleCommand(this.okCommand);
    }

    public abstract PopupMenu getMenu();

    /**
     * Only the OK button acts; cancel or any other button does nothing. notifyDestroyed is called
     * after destroyApp whether it returns or throws.
     */
    public final void handleCommand(Button button)
    {
        if(button == this.okCommand)
        {
            try
            {
                ((QMIDlet) App.getMIDlet()).destroyApp(false);
            }
            catch(MIDletStateChangeException e)
            {
                App.getMIDlet().notifyDestroyed();
                e.printStackTrace();
            }
            App.getMIDlet().notifyDestroyed();
        }
    }
}
