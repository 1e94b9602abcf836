/*
 * Native TextBox editor with OK and Cancel commands for a text field on the canvas. OK copies the
 * entered text into callback. If host already has text, its caret moves to the end of that text,
 * and host is laid out again. Cancel empties host and lays it out. Either command then shows
 * host's canvas again, so host.host must be set, as the constructor does.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import com.core.App;
import com.core.GameCanvas;

final class InputTextBox extends TextBox implements CommandListener {



	    private final Command cancelCommand;		 	    //命令
	    private final Command okCommand;
	    private TextField host; 
	    private final TextField callback;
		public InputTextBox(final TextField host, GameCanvas display, TextField callback,String title, String defaultName, int maxLength, int type) 
		{
			super(null, defaultName, maxLength, type);
			this.host=host;
			// Stores the canvas on host so that commandAction can switch the display back to it.
			host.host=display;
			this.callback=callback;
	
			cancelCommand = new Command("取消", Command.CANCEL, 1);
			addCommand(cancelCommand);
			okCommand = new Command("确定", Command.OK, 2);
			addCommand(okCommand);			
			setCommandListener(this);
			}
		

	    public final void commandAction(Command c, Displayable d) {
	    	
	        if (c==okCommand) {
	        	final String str=getString();
	        	if ( str!=null||!"".equals(str)) {
	        		  callback.setName(str);
	        	}
	            // The caret moves only when host already holds text; its length is the new caret
	            // position.
	            if(host.text2 != null && host.text2.length() > 0) {
	            
	                host.caret.moveTo(host.text2.length()); 
	            }
		        host.onLayout();
	           
	        }
	        else 	if (c==cancelCommand ) {
	        	 host.setName("");
			     host.onLayout();
	        }
	        Display display=App.getDisplay();
	        display.setCurrent(host.host);
	    }
	}
