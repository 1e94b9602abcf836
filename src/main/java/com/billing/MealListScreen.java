package com.billing;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import unnamed.Base64Encoder;
import unnamed.CollapsibleGroup;
import unnamed.ErrorTreeReader;
import unnamed.FormItem;
import unnamed.PageScreen;
import unnamed.TextListPanel;
import unnamed.WrappedTextField;
import unnamed.XmlNode;

/**
 * Shows a two-package comparison built from the CRestultList rows. The first six collected entries
 * feed the two summary lines, and the rest go into the list.
 */
public final class MealListScreen extends PageScreen {
	private ErrorTreeReader response;
	private Vector items = new Vector();
	private String category;//类型
	private String planAInside;//套餐内
	private String planBInside;//套餐内
	private String planAOutside;//套餐外
	private String planBOutside;//套餐外
	private String[] summaryLines;//概览
	private Button backButton;
	/**
	 * Index inside the list of the first line the last entry was wrapped into. It stays -1 when
	 * that entry fits on one line.
	 */
	private int mergedHintIndex = -1;

	public MealListScreen(GameCanvas gameCanvas, ItemListView previousScreen, ErrorTreeReader response) {
		super(gameCanvas, null);
		this.response = response;
		
		this.backButton = new Button("返回", gameCanvas.getMainMenuInstance(), this);
		this.rightCommand = this.backButton;
	}
	
	public final void onHide() {
		super.onHide();
		style.backgroundColor = 0x4b4b4b;
	}
	
	public final void onFocus() {
		super.onFocus();
	}
	
	/**
	 * Leaves items null, so onHide2 cannot run again on this instance without a
	 * NullPointerException.
	 */
	public final void reset() {
		super.reset();
		this.items = null;
		this.category = null;
		this.planAInside = null;
		this.planBInside = null;
		this.planAOutside = null;
		this.planBOutside = null;
	}
	
	
	public final void onHide2() {
		super.onHide2();
		showHint("正在获取套餐数据,请等待");
		
		XmlNode resultList;
		XmlNode item;
		XmlNode column;
		if((resultList = this.response.findNode(null, "CRestultList")) != null) {
			for(int r = 0; r < resultList.childCount(); ++r) {
				item = resultList.getChild(r);
				for(int c = 0; c < item.childCount(); ++c) {
					column = item.getChild(c);
					
					// Every column value is Base64 of UTF-8 text, and a single space decodes to
					// "-". Values equal to the header labels come from the header row and are not
					// listed.
					if("DIM".equals(column.getName())) {
						try {
							if(column.getValue() != null) {
								this.category = " ".equals(new String(Base64Encoder.decode(column.getValue()), "UTF-8"))
									? "-"
									: new String(Base64Encoder.decode(column.getValue()), "UTF-8");
								//表头行不加入列表
								if(!("类型".equals(this.category))) {
									this.items.addElement("<" + this.category + ">");
								}
							}
						} catch(UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					else if("YYTC_A_TN".equals(column.getName())) {
						try {
							if(column.getValue() != null) {
								this.planAInside = " ".equals(new String(Base64Encoder.decode(column.getValue()), "UTF-8"))
									? "-"
									: new String(Base64Encoder.decode(column.getValue()), "UTF-8");
								//表头行不加入列表
								if(!("套餐内".equals(this.planAInside))) {
									this.items.addElement(this.planAInside);
								}
							}
						} catch(UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					else if("YYTC_B_TN".equals(column.getName())) {
						try {
							if(column.getValue() != null) {
								this.planBInside = " ".equals(new String(Base64Encoder.decode(column.getValue()), "UTF-8"))
									? "-"
									: new String(Base64Encoder.decode(column.getValue()), "UTF-8");
								//表头行不加入列表
								if(!("套餐内".equals(this.planBInside))) {
									this.items.addElement(this.planBInside);
								}
							}
						} catch(UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					else if("YYTC_A_TW".equals(column.getName())) {
						//如果屏幕宽度小于240,则不显示套餐包明细
						if(GameCanvas.getInstance().getWidth3() >= 240) {
							try {
								if(column.getValue() != null) {
									this.planAOutside = " ".equals(new String(Base64Encoder.decode(column.getValue()), "UTF-8"))
										? "-"
										: new String(Base64Encoder.decode(column.getValue()), "UTF-8");
									//表头行不加入列表
									if(!("套餐外".equals(this.planAOutside))) {
										String desc = (GameCanvas.getInstance().getWidth3() >= 240) ? "(套外)" : "";
										// The combined entry starts with the in-package value, so
										// it relies on the matching _TN column coming earlier in the
										// row. The list pass below drops the plain name in front
										// of it.
										this.planAOutside = this.planAInside + "  " + this.planAOutside + desc;
										this.items.addElement(this.planAOutside);
									}
								}
							} catch(UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
					else if("YYTC_B_TW".equals(column.getName())) {
						if(GameCanvas.getInstance().getWidth3() >= 240) {	
							try {
								if(column.getValue() != null) {
									// Only this column turns form feeds (0x0c) into line feeds
									// (0x0a). A value of a single space still becomes "-".
									this.planBOutside = " ".equals(new String(Base64Encoder.decode(column.getValue()), "UTF-8"))
										? "-"
										: new String(Base64Encoder.decode(column.getValue()), "UTF-8").replace((char)0x0c, (char)0x0a);
									//表头行不加入列表
									if(!("套餐外".equals(this.planBOutside))) {
										String desc = (GameCanvas.getInstance().getWidth3() >= 240) ? "(套外)" : "";
										this.planBOutside = this.planBInside + "  " + this.planBOutside + desc;
										this.items.addElement(this.planBOutside);
									}
								}
							} catch(UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
					
					
				}
			}
		}
		
		
		
		this.title = "套餐比一比";
		
		// buildSummaries needs at least six entries; with fewer it throws
		// ArrayIndexOutOfBoundsException.
		this.summaryLines = this.buildSummaries();//概览
		CollapsibleGroup group = new CollapsibleGroup(screen, this, 0xFFD800);
		group.expand();
		addItem((FormItem) group);
		
		
		WrappedTextField tf0 = new WrappedTextField(screen, this, true, 0x4b4b4b);
		tf0.setTextColor(0xFEC900);
		tf0.setName(this.summaryLines[0]);
		group.addChild(tf0);
		
		WrappedTextField tf1 = new WrappedTextField(screen, this, true, 0x4b4b4b);
		tf1.setTextColor(0x53CDFE);
		tf1.setName(this.summaryLines[1]);
		group.addChild(tf1);
		
		
		
		//计算每个元素合占的行数
		String[] summary0Lines = null;
		String[] summary1Lines = null;
		int summaryRows = 0;
		summary0Lines = Base64Encoder.wrapText(this.summaryLines[0], style.font, 0, contentWidth - 23);
		summary1Lines = Base64Encoder.wrapText(this.summaryLines[1], style.font, 0, contentWidth - 23);
		
		// summaryRows stays 0 unless both summaries wrap to at least one line.
		if(summary0Lines != null && summary0Lines.length > 0 && summary1Lines != null && summary1Lines.length > 0) {
			summaryRows = summary0Lines.length + summary1Lines.length;
		}
		
		
		
		//列表部分
		for(int i = 6; i < this.items.size(); ++i) {
			if(i != this.items.size() - 1) {
				if(this.items.elementAt(i).toString().indexOf("  ") >= 0) {
					this.items.removeElementAt(i - 1);//即当前项 - 1
				}
			}
		}
		
		
		
		//最后一项过长时拆成多行
		String[] otherItemsArray = null;
		// Throws if items is empty.
		otherItemsArray = Base64Encoder.wrapText(this.items.elementAt(this.items.size() - 1).toString(), style.font, 0, contentWidth - 18);
		
		if(otherItemsArray != null && otherItemsArray.length > 1) {
			this.items.removeElementAt(this.items.size() - 1);
		}
		if(otherItemsArray != null && otherItemsArray.length > 1) {
			// The list starts at entry 6, so this is the list index of the first wrapped line.
			// With 10 entries, the last is removed, leaving 9, and the first added line lands at
			// entry 9, list index 3.
			mergedHintIndex = this.items.size() - 6;
			for(int m = 0; m < otherItemsArray.length; ++m)
				this.items.addElement(otherItemsArray[m]);
		}
		
		
		//列表
		TextListPanel list = new TextListPanel(this.screen, this, 2, mergedHintIndex, summaryRows);	
		//前6项属于概览
		for(int i = 6; i < this.items.size(); ++i) {
			list.addItem(this.items.elementAt(i).toString());
		}
		addItem((FormItem) list);
		
		
		repaint();
	}
	
	/**
	 * Joins positions 1 and 4 for the first summary and 2 and 5 for the second, with no separator.
	 * Entries a0..a5 give a1+a4 and a2+a5.
	 */
	private String[] buildSummaries() {
		String[] summaries = new String[2];
		Vector sum0 = new Vector();
		Vector sum1 = new Vector();
		
		for(int i = 0; i < 6; ++i) {
			if(i % 3 == 1) {
				sum0.addElement(this.items.elementAt(i).toString());
			} else if(i % 3 == 2) {
				sum1.addElement(this.items.elementAt(i).toString());
			}
		}
		summaries[0] = sum0.elementAt(0).toString() + sum0.elementAt(1).toString();
		summaries[1] = sum1.elementAt(0).toString() + sum1.elementAt(1).toString();
		
		return summaries;
	}
	
	
	public final void onCommand(Button cmd) {
		super.onCommand(cmd);
		if(cmd == this.backButton) {
			screen.show(screen.getListener().getScreen());
		}
	}
}
