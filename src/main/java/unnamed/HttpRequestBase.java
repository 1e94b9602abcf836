/*
 * Builds an XML request document: request() makes a root named "request", lets the subclass add
 * children through addHeaders, then serializes it to a string.
 */
package unnamed;

import java.io.IOException;

public abstract class HttpRequestBase implements CarrierData {

	public int sessionId = 0;

	protected static void addParam(XmlNode request, String name, String value) {
		XmlNode node = new XmlNode(name);
		node.setValue(value);
		request.addChild(node);
	}

	protected abstract void addHeaders(XmlNode node);

	/**
	 * 构造文档对象描述
	 * 
	 * @return 文档对象描述
	 */
	public final String request() throws IOException {

		XmlNode request = new XmlNode("request");
		addHeaders(request);
		XmlSerializer serializer = new XmlSerializer();

		return serializer.serialize(request);
	}
}
