/*
 * Tree node with a name, an optional value, byte flags and children kept in insertion order. The
 * child list is created on the first addChild, so a leaf node holds none. Lookups and removals by
 * name act on the first matching child only.
 */
package unnamed;

import java.util.Vector;

public final class XmlNode
{	
	private String name;			
	private String value;					
	private Vector children;			
	private byte flags = 0;

	public XmlNode() {}

	public XmlNode(String name, String value) 
	{
		this.name = name;
		this.value = value;
	}
	public XmlNode(String name)
	{	// 创建节点
		this.name = name;
	}

	/**
	 * 获取名称字段
	 * @return name
	 */
	public final String getName() {
		return name;
	}

	public final String getValue() 
	{
		return value;
	}

	public final void setValue(String value)
	{

		this.value = value;
	}

	/**
	 * 获取子节点个数
	 * @return count
	 */
	public final int childCount()
	{	// 获取子节点个数
		if ( children == null ) 
		{	// 空节点
			return 0;
		}
		return children.size();
	}

	/**
	 * 获取第i个子节点
	 * @return node
	 */
	public final XmlNode getChild(int index) {
		if ( children == null ) 
		{	// 空节点
			return null;
		}
		// An index out of range gives null instead of throwing.
		if ( index < 0 || index >= children.size() ) 
		{	// 超出正确的索引值
			return null;
		}
		return (XmlNode )children.elementAt(index);
	}

	/**
	 * 添加一子节点
	 * @param child 节点
	 */
	public final void addChild(XmlNode child)
	{
	
		if ( children == null ) 
		{
			children = new Vector();
		}
		children.addElement(child);
	}

	/**
	 * 查找第一个指定名字的子节点
	 * @param name 名称
	 * @return found
	 */
	public final XmlNode findChild(String name) 
	{
		if ( children == null ) 
		{	
			return null;
		}
		for (int i = 0; i < children.size(); ++i) 
		{
			XmlNode child = (XmlNode )children.elementAt(i);
			// name.equals is called on the argument, so name must be non-null; a child with a null
			// name never matches.
			if ( name.equals(child.name) ) 
			{
				return child;
			}
		}
		return null;
	}

	/**
	 * 清除所有子节点
	 */
	public final void clearChildren() 
	{
		if ( children == null ) 
		{	
			return;
		}
		for (int i = 0; i < children.size(); ++i)
		{
			XmlNode child = (XmlNode )children.elementAt(i);
		
			// Clears the whole subtree depth first, then drops this node's list.
			child.clearChildren();
		}
		children = null;
	}

	public final void removeChild(String name) 
	{
		// Call only after a child has been added, since children is null until then; only the
		// first child with that name is removed.
		for (int i = 0; i < children.size(); i++) 
		{
			XmlNode node = (XmlNode )children.elementAt(i);
			if ( name.equals(node.name) ) 
			{
				children.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * 获取节点标志
	 * @return flags
	 */
	public final byte getFlags()
	{
	
		return flags;
	}

	/**
	 * 设置节点标志
	 * @param flags 标志
	 */
	public final void setFlags(byte flags)
	{
		this.flags = flags;
	}

}
