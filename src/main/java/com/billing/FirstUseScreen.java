/*
 * Shows a first-run introduction as a list of wrapped text lines and moves on to the setup screen
 * when the right-hand button is pressed. The items are added in onHide2, not in the constructor,
 * so the list is empty until that callback runs.
 */
package com.billing;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.ButtonListener;
import unnamed.FormItem;
import unnamed.ViewBase;
import unnamed.WrappedTextField;

public final class FirstUseScreen extends ItemListView implements ButtonListener
{
	private static final String[] introTexts =
	{
			"资费通完全免费,不会收取任何增值费用.请放心使用!",
			"<资费通>通过核对营业厅数据来实现相关功能,使用中会产生极少流量,该流量费由当地运营商收取.目前移动已有20省掌上营业厅流量费全免,请放心使用!" };

	public FirstUseScreen(GameCanvas gameCanvas, ItemListView prevScreen)
	{
		super(gameCanvas, null, false);
		title = "首次使用说明";
		rightCommand = new Button("下一步", gameCanvas.getMainMenuInstance(), this);
	}

	public final void onHide2()
	{
		super.onHide2();
		WrappedTextField titleField = new WrappedTextField(screen, this, false, 0);
		ViewBase titleItem = titleField;
		titleField.setName("您好,感谢使用资费通.");
		titleItem.setTextColor(5622265);
		addItem((FormItem) titleItem);

		// Adds one wrapped item per intro paragraph, each with setFlagY(true), unlike the coloured
		// heading and closing lines.
		for (int i = 0; i < introTexts.length; i++)
		{
			WrappedTextField textField = new WrappedTextField(screen,
					this, false, 0);
			FormItem item = textField;
			textField.setName(introTexts[i]);
			item.setFlagY(true);
			addItem(item);
		}

		WrappedTextField closingField = new WrappedTextField(screen,
				this, false, 0);
		closingField.setName("点击下一步,开始体验.");
		closingField.setTextColor(5622265);
		addItem(closingField);
	}

	public final void onCommand(Button button)
	{
		super.onCommand(button);
		// super.onCommand runs first, and only the right-hand button opens the setup screen.
		if (button == rightCommand)
			screen.show(new SetupScreen(screen, null));
	}
}
