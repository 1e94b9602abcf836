/*
 * Builds a scrolling page of components from an XML template tree. showNode, loadFromBytes and
 * showUI send a "Page" tree to parsePage, which walks the top-level tags and the "Components"
 * children, creates labels, list items, images, expanders, notices, text fields and a bottom
 * button, and adds them with addItem. Components whose Event is "OnLoad" are gathered in
 * onLoadItems, and finishLoad enqueues them only after startLoading has set loading. startLoading
 * runs run() on a new thread, which reads record "main" from the "_UI_" store and rebuilds the
 * page from it; savePage writes the current tree back to that record.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import com.core.Button;
import com.core.GameCanvas;
import com.core.ItemListView;
import com.core.MessageDialog;
import com.core.Preferences;
import javax.microedition.lcdui.Graphics;

/*
 * 页面基类,由XML模板构建页面组件
 */
public class PageScreen extends ItemListView implements Runnable, CarrierData {

    /**
     * Holds the value of the template's "Layout" tag. "auto" keeps the base layout; any other
     * value makes onLayout measure content from the positions already set on the items.
     */
    private String layout = "auto";
    /**
     * Holds the Action of the bottom "Button" tag. onCommand runs it when bottomBar is pressed,
     * and parseBottomBar resets it to null so the action of an earlier bar is not kept.
     */
    private ActionHandler pendingAction;
    private Button bottomBar;
    // 当前页面下需要在加载完成时执行的组件,其对象必须实现ContentHandler接口
    private Vector onLoadItems = null;
    /**
     * Set by startLoading and not reset in this class; finishLoad only enqueues the OnLoad
     * components while it is true.
     */
    private boolean loading;
    // The current page tree: set by parsePage, written out and dropped by savePage.
    private XmlNode xmlRoot;
    /**
     * Set to STATE_LOADING by run() while the background load rebuilds the items; paint checks it,
     * and run() restores STATE_LOAD_SUCCESS in its finally block.
     */
    protected byte state = STATE_LOAD_SUCCESS;
    // 禁用此对象
    protected boolean stopped;

    public PageScreen(final GameCanvas screen, final ItemListView parent) {
	super(screen, parent, false);

	final TextStyle textStyle = new TextStyle();
	onLoadItems = new Vector();
    }

    /*
     * 保存当前页面
     * @return false when the page could not be stored; the tree and the old record are then kept
     */
    public final boolean savePage() {

	// The tree from the last parsePage is serialized, stored as UTF-8 bytes and dropped only after
	// put succeeds, so a failed write keeps it in memory for another try.
	final XmlSerializer ser = new XmlSerializer();
	try {
	    final String xmlStr = ser.serialize(xmlRoot);
	    // 存入RMS
	    final ImageCache bs = ImageCache.open("_UI_");
	    try {
		// put replaces the old "main" record, which is what run() loads, only once the new one
		// is written.
		if (bs == null || !bs.put("main", xmlStr.getBytes("UTF-8"))) {
		    return false;
		}
	    } finally {
		// Released in finally so the store opened above is freed when put returns false or throws,
		// and also when open returned null.
		ImageCache.release("_UI_");
	    }
	    // 清除当前内存中的XML树
	    xmlRoot.clearChildren();
	    xmlRoot = null;
	    return true;
	} catch (Exception e) {
	    DebugLog.logWarning("保存当前页面", e);
	    return false;
	}
    }

    public void onHide() {
	super.onHide();
    }

    public void onHide2() {
    }

    public void onLayout() {
	if ("auto".equals(layout)) {
	    super.onLayout();
	} else {
	    // 手动布局
	    // 设置单元格的位置
	    final int firstTop = itemAt(0).getY();
	    // Manual layout takes contentHeight from the bottom of the last item minus the top of the
	    // first. For example, first top 10, last top 200 and last height 30 give 200 + 30 - 10 =
	    // 220. At least one item must be present.
	    final int lastTop = itemAt(entries.size() - 1).getY();
	    final int lastHeight = itemAt(entries.size() - 1).getHeight2();
	    contentHeight = lastTop + lastHeight - firstTop;
	}
    }
    /**
     * paint checks only for STATE_LOADING; every other value paints the items.
     */
    private static final byte STATE_LOAD_SUCCESS = 1;
    private static final byte STATE_LOADING = 0;

    public final void paint(final Graphics g) {
	if (state == STATE_LOADING) {
	    // While the loader thread is clearing and re-adding items, only the theme background is
	    // filled, so a half-built list is never drawn.
	    theme.fillClipped(g, x, y, width, height);
	} else {
	    super.paint(g);
	}
    }

    /**
     * 显示XML树形结构
     * @param root XML根节点
     */
    public final void showNode(final XmlNode root, final boolean expand) {
	// Items and the OnLoad list are cleared before the rebuild. A root named neither "Page" nor
	// "UI" leaves the page empty, and finishLoad then enqueues OnLoad items only if startLoading
	// ran earlier.
	state = STATE_LOAD_SUCCESS;

	clearItems();

	if ("Page".equals(root.getName())) {
	    parsePage(root, expand);
	} else if ("UI".equals(root.getName())) {
	    showUI(root, expand);
	}
	finishLoad();
    }

    public final void startLoading(final boolean expand) {
	// loading must be set before the thread starts, so that finishLoad in run() enqueues the
	// OnLoad components. The caller returns at once, and run() always parses with expanders
	// expanded.
	loading = true;
	showHint("正在加载,请稍候");
	new Thread(this).start();
    }

    /**
     * 使用字节数组载入模板对象
     * @param data 数据
     * @param expand 是否展开Expander
     * @return 是否成功
     */
    public final boolean loadFromBytes(final byte[] data, final boolean expand) {
	boolean result = false;
	try {
	    final ByteArrayInputStream is = new ByteArrayInputStream(data);
	    final TreeBuilder tb = new TreeBuilder();
	    final XmlNode root = tb.parse(is);
	    // Items are cleared only after the bytes have parsed into a tree, so malformed data leaves
	    // the current page untouched.
	    clearItems();
	    state = STATE_LOAD_SUCCESS;
	    // Unlike showNode, only a "Page" root is accepted here. Any other root, or any exception
	    // thrown inside parsePage, turns into a false return.
	    if ("Page".equals(root.getName())) {
		parsePage(root, expand);
	    } else {
		throw new IllegalArgumentException();
	    }
	    is.close();
	    result = true;
	} catch (Exception e) {
	    DebugLog.logWarning("loadFromByte", e);
	}
	return result;
    }

    private void parsePage(final XmlNode root, final boolean expand) {
	final int count = root.childCount();
	XmlNode child;
	// Kept so savePage can serialize exactly the tree this page was built from.
	xmlRoot = root;
	// Painting stays locked while items are added one at a time. The finally block unlocks it and
	// lays out whatever was built, even when a tag throws part way through the walk.
	lockPaint();
	try {
	    for (int i = 0; i < count; i++) {
		child = root.getChild(i);
		// Only children of a top-level "Components" tag become page components; the other
		// top-level tags set the title, style, layout, an image or the bottom button.
		if ("Components".equals(child.getName())) {
		    XmlNode cell;
		    for (int j = 0; j < child.childCount(); j++) {
			cell = child.getChild(j);
			// The Label variants differ only in the align value passed to parseTextLabel: 0 for
			// Label, 2 for Labeljf, 1 for Labelcz and 3 for Labellt.
			if ("Label".equals(cell.getName())) {
			    final FormItem t = parseTextLabel(cell, 0);
			    addItem(t);
			} else if ("NoticeSY".equals(cell.getName())) {
			    // The two notice tags differ only in the longtime value that parseNotice passes to
			    // its list items: 1 for NoticeSY and 5 for NoticeTJ.
			    parseNotice(cell, 1);
			} else if ("NoticeTJ".equals(cell.getName())) {
			    parseNotice(cell, 5);
			} else if ("Labeljf".equals(cell.getName())) {
			    final FormItem t = parseTextLabel(cell, 2);
			    addItem(t);
			} else if ("Labelcz".equals(cell.getName())) {
			    final FormItem t = parseTextLabel(cell, 1);
			    addItem(t);
			} else if ("Labellt".equals(cell.getName())) {
			    final FormItem t = parseTextLabel(cell, 3);
			    addItem(t);
			} else if ("Labelw".equals(cell.getName())) {
			    // Labelw is parsed inline with align 1. It reads the same tags as parseTextLabel
			    // except Br, Event, LoadStatus and Change, so an "OnLoad" event on it is never
			    // registered.
			    LabelComponent tempLabel = new LabelComponent(screen, this, 1);
			    tempLabel.setNode(cell);
			    XmlNode temp;
			    String tagName, tagValue;
			    for (int k = 0; k < cell.childCount(); k++) {
				temp = cell.getChild(k);
				tagName = temp.getName();
				tagValue = temp.getValue();
				if ("Text".equals(tagName)) {
				    if (tagValue != null) {
					tempLabel.setName(tagValue);
				    }
				} else if ("Css".equals(tagName)) {
				    tempLabel.setText(tagValue);
				} else if ("Force".equals(tagName)) {
				    tempLabel.setFocusable("True".equals(tagValue));
				    tempLabel.setEnabled(true);
				} else if ("Command".equals(tagName)) {
				    // 分析子节点--CmdName
				    final XmlNode wapCmd = temp.findChild("WapCmd");
				    final XmlNode cmdName = wapCmd.findChild("CmdName");
				    if ("CmdName".equals(cmdName.getName())) {
					final String url = cmdName.getValue();
					tempLabel.setUrl(url);
				    }
				} else if ("Left".equals(tagName)) {
				    // Integer.parseInt throws NumberFormatException on a missing or non-numeric
				    // value. The exception leaves parsePage, and loadFromBytes reports it as
				    // false.
				    tempLabel.setX(Integer.parseInt(tagValue));
				} else if ("Top".equals(tagName)) {
				    tempLabel.setY(Integer.parseInt(tagValue));
				} else if ("Width".equals(tagName)) {
				    tempLabel.setWidth(Integer.parseInt(tagValue));
				} else if ("Height".equals(tagName)) {
				    tempLabel.setFixedHeight(Integer.parseInt(tagValue));
				} else if ("BarHint".equals(tagName) || "Hint".equals(tagName)) {
				    // 工具条提示:
				} else if ("Action".equals(tagName)) {
				    tempLabel.setListener(parseCall(temp));
				}
			    }
			    addItem(tempLabel);
			} else if ("Expander".equals(cell.getName())) {
			    // parseExpander adds the section to the page itself, so no addItem is needed here.
			    parseExpander(cell, expand);
			} else if ("Expander1".equals(cell.getName())) {

				    // Expander1 builds a non-focusable bordered group. The group is added to the
				    // page before its children, with a HotsiteIcon as its first child. Its
				    // Components accept Label1, ListItem1 (longtime 5) and Image.
				    BorderedGroup expander =
				    new BorderedGroup(screen, this, true, false, false);
				    expander.setFocusable(false);
					//对模板解析的开始
				    {
					    final XmlNode form = cell;
					    BorderedGroup expanderForm = expander;

					    expanderForm.setNode(form);

					    PageScreen thisPage = this;
					    thisPage.addItem(expanderForm);
					    HotsiteIcon hotsite = new HotsiteIcon(thisPage.screen, thisPage);
					    expanderForm.addChild(hotsite);

					    for (int k = 0; k < form.childCount(); k++) {
						XmlNode sub = form.getChild(k);
						final String subName = sub.getName();
						final String subValue = sub.getValue();
						if ("Text".equals(subName)) {
						    if (subValue != null) {
							expanderForm.setName(subValue);
						    }
						} else if ("Css".equals(subName)) {
						    expanderForm.setText(subValue);
						} else if ("BarHint".equals(subName) || "Hint".equals(subName)) {
						} else if ("Event".equals(subName)) {
						    if (subValue.equals("OnLoad")) {
							thisPage.onLoadItems.addElement(expanderForm);
						    }
						} else if ("Components".equals(subName)) {
						    for (int l = 0; l < sub.childCount(); l++) {
							final String subName2 = sub.getChild(l).getName();
							XmlNode item = sub.getChild(l);
							if ("Label1".equals(subName2)) {
							    final LabelComponent label =
								    thisPage.parseTextLabel(sub.getChild(l), 0);
							    if (label != null) {
								expanderForm.addChild(label);
							    }

							} else if ("ListItem1".equals(subName2)) {
							    final LoadingListItem item2 =
								    thisPage.parseListItemAt(sub.getChild(l), 5);
							    if (item2 != null) {
								expanderForm.addChild(item2);
							    }
							} else if ("Image".equals(subName2)) {
							    final ImageBox image = thisPage.parseImage(sub.getChild(l));
							    if (image != null) {
								expanderForm.addChild(image);
							    }
							}
						    }
						} else if ("Action".equals(subName)) {
						    expanderForm.setListener(thisPage.parseCall(sub));
						}
					    }
					    // Children are always expanded once all tags are read, whatever the expand
					    // argument is.
					    expanderForm.expandChildren(true);
					}
				 //对模板解析的结束

				continue;
			    } else if ("Expandertctj".equals(cell.getName())) {

				    // Expandertctj is parsed exactly like Expander1, except that
				    // setFocusable(false) is not called, so the group keeps its default
				    // focusability.
				    BorderedGroup expander =
				    new BorderedGroup(screen, this, true, false, false);
					//对模板解析的开始
					{
					    final XmlNode form = cell;
					    BorderedGroup expanderForm = expander;
					    expanderForm.setNode(form);

				        PageScreen thisPage = this;
				        thisPage.addItem(expanderForm);
				        HotsiteIcon hotsite = new HotsiteIcon(thisPage.screen, thisPage);
				        expanderForm.addChild(hotsite);

				        for (int k = 0; k < form.childCount(); k++) {
					    XmlNode sub = form.getChild(k);
					    final String subName = sub.getName();
					    final String subValue = sub.getValue();
					    if ("Text".equals(subName)) {
                                                if (subValue != null) {
       						    expanderForm.setName(subValue);
       						}
					    } else if ("Css".equals(subName)) {
						expanderForm.setText(subValue);
					    } else if ("BarHint".equals(subName) || "Hint".equals(subName)) {
					    } else if ("Event".equals(subName)) {
						if (subValue.equals("OnLoad")) {
						    thisPage.onLoadItems.addElement(expanderForm);
						}
					    } else if ("Components".equals(subName)) {
						for (int l = 0; l < sub.childCount(); l++) {
						    final String subName2 = sub.getChild(l).getName();
						    XmlNode item = sub.getChild(l);
						    if ("Label1".equals(subName2)) {
							final LabelComponent label =
								thisPage.parseTextLabel(sub.getChild(l), 0);
								if (label != null) {
								    expanderForm.addChild(label);
								}

						    } else if ("ListItem1".equals(subName2)) {
							final LoadingListItem item2 =
								thisPage.parseListItemAt(sub.getChild(l), 5);
							if (item2 != null) {
							    expanderForm.addChild(item2);
							}
						    } else if ("Image".equals(subName2)) {
							final ImageBox image = thisPage.parseImage(sub.getChild(l));
							if (image != null) {
							    expanderForm.addChild(image);
							}
						    }
						}
					    } else if ("Action".equals(subName)) {
                                                expanderForm.setListener(thisPage.parseCall(sub));
                                            }
					}
					expanderForm.expandChildren(true);
				    }
				 //对模板解析的结束
				continue;
			} else if ("ExpanderSM".equals(cell.getName())) {
			    // ExpanderSM is handled exactly like Expander.
			    final ExpandableSection t = parseExpander(cell, expand);
			} else if ("ListItem".equals(cell.getName())) {
			    final FormItem t = parseListItemAt(cell, 0);
			    addItem(t);
			} else if ("MulText".equals(cell.getName())) {
			    // 多行文本框
			    WrappedTextField defineText =
				    new WrappedTextField(screen, this, false, 0);
				// Only the Text and Css tags of a MulText are read; every other child tag is
				// ignored.
				defineText.setNode(cell);
				for (int k = 0; k < cell.childCount(); k++) {
				    XmlNode temp = cell.getChild(k);
				    final String tagName = temp.getName();
				    final String tagValue = temp.getValue();
				    if ("Text".equals(tagName)) {
					if (tagValue != null) {
					    defineText.setName(tagValue);
					}
				    } else if ("Css".equals(tagName)) {
					defineText.setText(tagValue);
				    }
				}
				addItem(defineText);
			} else if ("Image".equals(cell.getName())) {
			    // 图片组件
			    final FormItem t = parseImage(cell);
			    // parseImage always returns a new ImageBox, so a non-null item is added here.
			    addItem(t);
			} else if ("Button".equals(cell.getName())) {
			    // 底部按钮
			    parseBottomBar(cell);
			}
		    }
		} else if ("Text".equals(child.getName())) {
		    // The page title comes from the top-level Text tag.
		    title = child.getValue();
		} else if ("Css".equals(child.getName())) {
		    setText(child.getValue());
		} else if ("ScrollCss".equals(child.getName())) {
		} else if ("Layout".equals(child.getName())) {
		    // 是否使用自动布局
		    layout = child.getValue();
		} else if ("Image".equals(child.getName())) {
		    // 分析图片信息:
		    final FormItem t = parseImage(child);
		    // A top-level Image is added in document order among the components from the
		    // Components tags.
		    addItem(t);
		} else if ("Button".equals(child.getName())) {
		    // 底部按钮
		    parseBottomBar(child);
		}
	    }
	} finally {
	    unlockPaint();
	    onLayout();
	}
    }

    private void parseBottomBar(final XmlNode cell) {
	// The new button becomes the left soft command. Without an Action tag, pendingAction stays
	// null, so a press reaches only super.onCommand.
	bottomBar = new Button("", screen.getMainMenuInstance(), this);
	pendingAction = null;
	for (int j = 0; j < cell.childCount(); j++) {
	    final String tagName = cell.getChild(j).getName();
	    if ("Text".equals(tagName)) {
		bottomBar.setName(cell.getChild(j).getValue());
	    } else if ("Action".equals(tagName)) {
		pendingAction = parseCall(cell.getChild(j));
	    }
	}
	// 设置此命令为左键
	leftCommand = bottomBar;
    }

    public final LabelComponent parseLabel(final XmlNode label) {
	// Public entry for parsing a label with align 0. The component is not added to the page here.
	return parseTextLabel(label, 0);
    }

    private WrapList parseNotice(final XmlNode form, final int longtime) {
	// The notice list is added to the page and marked non-focusable before its tags are read, so
	// it keeps its place in document order.
	WrapList expanderForm =
		new WrapList(screen, this);
	expanderForm.setFocusable(false);
	expanderForm.setNode(form);
	addItem(expanderForm);

	for (int k = 0; k < form.childCount(); k++) {
	    XmlNode sub = form.getChild(k);
	    final String subName = sub.getName();
	    final String subValue = sub.getValue();
	    if ("Text".equals(subName)) {
                if (subValue != null) {
		    expanderForm.setName(subValue);
		}
	    } else if ("NoticeBg".equals(subName)) {
		// The NoticeBg value is passed as it is to setHighlight.
		expanderForm.setHighlight(subValue);
	    } else if ("Css".equals(subName)) {
		expanderForm.setText(subValue);
	    } else if ("BarHint".equals(subName) || "Hint".equals(subName)) {
	    } else if ("Event".equals(subName)) {
		if (subValue.equals("OnLoad")) {
		    onLoadItems.addElement(expanderForm);
		}
	    } else if ("Components".equals(subName)) {
		for (int l = 0; l < sub.childCount(); l++) {
		    final String subName2 = sub.getChild(l).getName();
		    XmlNode item = sub.getChild(l);
		    if ("Label".equals(subName2)) {
			final LabelComponent label = parseTextLabel(sub.getChild(l), 0);
			if (label != null) {
			    expanderForm.addItem(label);
			}

		    } else if ("ListItem".equals(subName2)) {
			// longtime is passed through to each list item, so each notice tag sets this value for
			// all of its items.
			final LoadingListItem item2 = parseListItemAt(sub.getChild(l), longtime);
			if (item2 != null) {
			    expanderForm.addItem(item2);
			}
		    } else if ("Image".equals(subName2)) {
			final ImageBox image = parseImage(sub.getChild(l));
			if (image != null) {
			    expanderForm.addItem(image);
			}
		    }
		}
	    } else if ("Action".equals(subName)) {
		expanderForm.setListener(parseCall(sub));
	    } else if ("MaxRow".equals(subName)) {
		if (subValue != null) {
		    // MaxRow must be numeric; a null value is skipped, but any other non-numeric text
		    // throws NumberFormatException.
		    expanderForm.setVisibleCount(Integer.parseInt(subValue));
		}
	    }
	}
	// Rotation starts last, after all items and the visible count have been set.
	expanderForm.startRotation();
	return expanderForm;
    }

    private LabelComponent parseTextLabel(final XmlNode child, final int align) {
	// Always returns a new label; the callers' null checks never trigger for it.
	final LabelComponent textLabel = new LabelComponent(screen, this, align);
	textLabel.setNode(child);

	XmlNode temp;
	String tagName, tagValue;
	for (int k = 0; k < child.childCount(); k++) {
	    temp = child.getChild(k);
	    tagName = temp.getName();
	    tagValue = temp.getValue();
	    if ("Text".equals(tagName)) {
                if (tagValue != null) {
		    textLabel.setName(tagValue);
                }
	    } else if ("Css".equals(tagName)) {
		textLabel.setText(tagValue);
	    } else if ("Force".equals(tagName)) {
		textLabel.setFocusable("True".equals(tagValue));
		textLabel.setEnabled(true);
	    } else if ("Br".equals(tagName)) {
		// Br is on only for the exact text "True"; any other value, including "true", turns it
		// off.
		textLabel.setFlagY("True".equals(tagValue));
	    } else if ("Command".equals(tagName)) {
		// 分析子节点--CmdName
		final XmlNode wapCmd = temp.findChild("WapCmd");
		final XmlNode cmdName = wapCmd.findChild("CmdName");
		if ("CmdName".equals(cmdName.getName())) {
		    final String url = cmdName.getValue();
		    textLabel.setUrl(url);
		}
	    } else if ("Event".equals(tagName)) {
		// The event name is stored on the label whatever it is, but only an exact "OnLoad" adds
		// the label to onLoadItems.
		textLabel.setEvent(tagValue);
		// 自行处理事件
		if (tagValue.equals("OnLoad")) {
		    onLoadItems.addElement(textLabel);
		}
	    } else if ("Left".equals(tagName)) {
                textLabel.setX(Integer.parseInt(tagValue));
	    } else if ("Top".equals(tagName)) {
                textLabel.setY(Integer.parseInt(tagValue));
	    } else if ("Width".equals(tagName)) {
                textLabel.setWidth(Integer.parseInt(tagValue));
	    } else if ("Height".equals(tagName)) {
                textLabel.setFixedHeight(Integer.parseInt(tagValue));
	    } else if ("BarHint".equals(tagName) || "Hint".equals(tagName)) {
	    } else if ("Action".equals(tagName)) {
		textLabel.setListener(parseCall(temp));
	    } else if ("LoadStatus".equals(tagName)) {
                // LoadStatus must be numeric, or parseInt throws NumberFormatException.
                textLabel.setStatus(Integer.parseInt(tagValue));
	    } else if ("Change".equals(tagName)) {
	    }
	}
	return textLabel;
    }

    public final ActionHandler parseAction(final XmlNode call) {
	// Public entry for parseCall.
	final ActionHandler call2 = parseCall(call);
	return call2;
    }

    private ActionHandler parseCall(final XmlNode call) {
	// The handler is bound to this page, and its fields are filled from the child tags in document
	// order.
	final ActionHandler action = new ActionHandler(this);
	XmlNode cell;
	String tagName, tagValue;
	for (int i = 0; i < call.childCount(); i++) {
	    cell = call.getChild(i);
	    tagName = cell.getName();
	    tagValue = cell.getValue();
	    if ("Method".equals(tagName)) {
		action.setCommand(tagValue);
	    } else if ("Param".equals(tagName)) {
		if (cell.childCount() == 0) {
		    // A Param without children adds its text value, and one with children adds its first
		    // child node, so the params vector can hold both Strings and XmlNodes. For example,
		    // <Param>a</Param><Param><X/></Param> gives ["a", X].
		    action.getParams().addElement(tagValue);
		} else {
		    action.getParams().addElement(cell.getChild(0));
		}
	    } else if ("End".equals(tagName)) {
		action.setReturnAction(tagValue);
	    } else if ("Save".equals(tagName)) {
		// Only the exact text "True" turns Save on.
		action.setActive("True".equals(tagValue));
	    }
	}
	return action;
    }

    public final LoadingListItem parseListItem(final XmlNode tagTarget) {
	// Public entry that uses longtime 0.
	return parseListItemAt(tagTarget, 0);
    }

    private LoadingListItem parseListItemAt(final XmlNode tagTarget, final int longtime) {
	// longtime is passed to the item's constructor; the other two constructor arguments are fixed
	// at 0.
	final LoadingListItem targetItem = new LoadingListItem(screen, this, 0, longtime, 0);
	targetItem.setNode(tagTarget);
	String tagName, tagValue;
	XmlNode child;
	for (int i = 0; i < tagTarget.childCount(); i++) {
	    child = tagTarget.getChild(i);
	    tagName = child.getName();
	    tagValue = child.getValue();
	    if ("Text".equals(tagName)) {
		// When screen.status is "false" and the "State" preference is "1" or "0", the one fixed
		// query caption is replaced by a state-specific caption; in every other case the Text
		// value is used as it is. A null Text leaves the name unset.
		if (screen.status != null && "false".equals(screen.status)) {
		    if (Preferences.getInstance().get("State") != null) {
			if ("1".equals(Preferences.getInstance().get("State"))) {
			    if ("查询当前资费状态".equals(tagValue)) {
				targetItem.setName("当前资费状态良好");
			    } else if (tagValue != null) {
				targetItem.setName(tagValue);
			    }
			} else if ("0".equals(Preferences.getInstance().get("State"))) {
			    if ("查询当前资费状态".equals(tagValue)) {
				targetItem.setName("您有可优化方案");
			    } else if (tagValue != null) {
				targetItem.setName(tagValue);
			    }
			} else {
			    if (tagValue != null) {
				targetItem.setName(tagValue);
			    }
			}
		    } else {
			if (tagValue != null) {
			    targetItem.setName(tagValue);
			}
		    }
		} else {
		    if (tagValue != null) {
			targetItem.setName(tagValue);
		    }
		}
	    } else if ("Css".equals(tagName)) {
		// 使用CSS
		targetItem.setText(tagValue);
	    } else if ("Force".equals(tagName)) {
		targetItem.setFocusable("True".equals(tagValue));
		targetItem.setEnabled(true);
	    } else if ("BarHint".equals(tagName) || "Hint".equals(tagName)) {
		// 工具条提示
	    } else if ("Command".equals(tagName)) {
		// 设置项目的命令
		// 分析子节点--CmdName
		final XmlNode wapCmd = child.findChild("WapCmd");
		final XmlNode cmdName = wapCmd.findChild("CmdName");
		if ("CmdName".equals(cmdName.getName())) {
		    final String url = cmdName.getValue();
		    // List items keep the CmdName value through setKey, where labels use setUrl and
		    // expanders use setPendingUrl.
		    targetItem.setKey(url);
		}
	    } else if ("Event".equals(tagName)) {
		targetItem.setEvent(tagValue);
		if (tagValue.equals("OnLoad")) {
		    onLoadItems.addElement(targetItem);
		}
	    } else if ("Action".equals(tagName)) {
		targetItem.setListener(parseCall(child));
	    } else if ("LoadStatus".equals(tagName)) {
                // LoadStatus must be numeric, or parseInt throws NumberFormatException.
                targetItem.setLoadStatus(Integer.parseInt(tagValue));
	    } else if ("Change".equals(tagName)) {
                // The Change value is kept with setExtra; parseTextLabel ignores the same tag.
                targetItem.setExtra(tagValue);
	    }
	}
	return targetItem;
    }

    private ExpandableSection parseExpander(final XmlNode e, final boolean expand) {
	// 生成展开组件
	final ExpandableSection expander = new ExpandableSection(screen, this);
	expander.setNode(e);
	addItem(expander);
	for (int i = 0; i < e.childCount(); i++) {
	    // 分析:
	    final XmlNode child = e.getChild(i);
	    final String tagName = child.getName();
	    final String tagValue = child.getValue();
	    if ("Text".equals(tagName)) {
                if (tagValue != null) {
		    expander.setName(tagValue);
		}
	    } else if ("Css".equals(tagName)) {
		// 使用CSS
		expander.setText(tagValue);
	    } else if ("BarHint".equals(tagName) || "Hint".equals(tagName)) {
		// 工具条提示
	    } else if ("Command".equals(tagName)) {
		// 设置项目的命令
		// 分析子节点--CmdName
		final XmlNode wapCmd = child.findChild("WapCmd");
		final XmlNode cmdName = wapCmd.findChild("CmdName");
		if ("CmdName".equals(cmdName.getName())) {
		    final String url = cmdName.getValue();
		    // The CmdName value is stored with setPendingUrl rather than opened here.
		    expander.setPendingUrl(url);
		}
	    } else if ("Event".equals(tagName)) {
		if (tagValue.equals("OnLoad")) {
		    onLoadItems.addElement(expander);
		}
	    } else if ("Components".equals(tagName)) {
		for (int l = 0; l < child.childCount(); l++) {
		    final String subName2 = child.getChild(l).getName();
		    XmlNode item = child.getChild(l);
		    if ("Label".equals(subName2)) {
			final LabelComponent label = parseTextLabel(child.getChild(l), 0);
			if (label != null) {
			    expander.addChild(label);
			}
		    } else if ("ListItem".equals(subName2)) {
			final LoadingListItem item2 = parseListItemAt(child.getChild(l), 0);
			if (item2 != null) {
			    expander.addChild(item2);
			}
		    } else if ("Image".equals(subName2)) {
			final ImageBox image = parseImage(child.getChild(l));
			if (image != null) {
			    expander.addChild(image);
			}
		    }
		}
	    } else if ("Action".equals(tagName)) {
		// 具体的动作
		expander.setListener(parseCall(child));
	    }
	}
	if (expand) {
	    // Expanded only on request; run() always asks for it through loadFromBytes(b, true).
	    expander.expand(true);
	}
	return expander;
    }

    public final ImageBox parseImage(final XmlNode imageNode) {
	// Unlike the other parsers, this one passes Text to setName even when it is null, and it reads
	// no Width, Height or Event tag.
	final ImageBox image = new ImageBox(screen, this);
	image.setNode(imageNode);

	XmlNode temp;
	String tagName, tagValue;
	for (int k = 0; k < imageNode.childCount(); k++) {
	    temp = imageNode.getChild(k);
	    tagName = temp.getName();
	    tagValue = temp.getValue();
	    if ("Text".equals(tagName)) {
		image.setName(tagValue);
	    } else if ("Css".equals(tagName)) {
		image.setText(tagValue);
	    } else if ("Force".equals(tagName)) {
		image.setFocusable("True".equals(tagValue));
		image.setEnabled(true);
	    } else if ("Br".equals(tagName)) {
		image.setFlagY("True".equals(tagValue));
	    } else if ("Left".equals(tagName)) {
                image.setX(Integer.parseInt(tagValue));
	    } else if ("Top".equals(tagName)) {
                image.setY(Integer.parseInt(tagValue));
	    } else if ("BarHint".equals(tagName) || "Hint".equals(tagName)) {
	    } else if ("URL".equals(tagName)) {// 设置图片链接
		image.setUrl(tagValue);
	    }
	}
	return image;
    }

    // 分析UI数据
    public final void showUI(final XmlNode root, final boolean expand) {
	XmlNode page, components;
	// A nested "Page" child takes priority and goes through parsePage, which also sets xmlRoot.
	// Otherwise a "Components" child is read for ListItem, Label and Image only, without locking
	// painting or calling onLayout. With neither child, an error dialog is shown.
	if ((page = root.findChild("Page")) != null) {
	    parsePage(page, expand);
	} else if ((components = root.findChild("Components")) != null) {
	    String type;
	    XmlNode item;
	    for (int i = 0; i < components.childCount(); i++) {
		item = components.getChild(i);
		type = item.getName();
		if ("ListItem".equals(type)) {
		    final FormItem t = parseListItemAt(item, 0);
		    addItem(t);
		} else if ("Label".equals(type)) {
		    final FormItem t = parseTextLabel(item, 0);
		    addItem(t);
		} else if ("Image".equals(type)) {
		    // 图片组件
		    final FormItem t = parseImage(item);
		    addItem(t);
		}
	    }
	} else {
	    final String msg = "报文错误,缺少必要标签";
	    MessageDialog.show(msg, null, null);
	}
    }

    public void onCommand(final Button command) {
	// The base class handles the command first; the stored action runs only when the pressed
	// button is the bar this page created.
	super.onCommand(command);
	if (command == bottomBar && pendingAction != null) {
	    pendingAction.execute();
	}
    }

    public void finishLoad() {
	// Called by showNode and by run(). OnLoad components are enqueued only after startLoading has
	// set loading.
	if (loading) {
	    runOnLoadItems();
	}
    }

    protected final void runOnLoadItems() {
	for (int i = 0; i < onLoadItems.size(); i++) {
	    // Items are enqueued in the order they were registered during parsing, which follows
	    // document order. Each one is cast to ContentHandler here.
	    TaskQueue.enqueue((ContentHandler) onLoadItems.elementAt(i), true);
	}
    }

    public void run() {
	// Runs on the thread started by startLoading, and paint shows only the background until the
	// finally block.
	state = STATE_LOADING;
	try {
	    byte[] b = null;
	    // 从存储器中加载当前页面的数据到内存中
	    if ((b = ImageCache.load("_UI_", "main")) == null) {
		// A missing "main" record and a failed parse both end in the catch block, which logs the
		// error and shows a RetryScreen in place of this page.
		throw new IOException();
	    }
	    if (!loadFromBytes(b, true)) {
		DebugLog.log("-----保存异常--------->");
		throw new IOException();
	    }
	    // The rebuilt page is repainted before the OnLoad components are enqueued.
	    repaint();
	    finishLoad();
	} catch (Exception e) {// 加载失败
	    DebugLog.logWarning("LoadFromRMS", e);
	    com.billing.RetryScreen err = new com.billing.RetryScreen(screen, null);
	    screen.show(err);
	} finally {
	    // Restored even after a failure, so paint never stays stuck in the background-only mode.
	    state = STATE_LOAD_SUCCESS;
	}
    }

    /**
     * 清空分组项目
     */
    public final void clearItems() {
	super.clearItems();
	// The OnLoad list is emptied together with the items, so a reload does not enqueue components
	// from the previous page.
	onLoadItems.removeAllElements();
    }

    /*
     * 禁用此对象
     */
    public final void setStopped(final boolean b) {
	// This class only sets the flag and never reads it.
	stopped = b;
    }
}
