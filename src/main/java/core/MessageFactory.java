package core;

import core.messages.PresenceMessage;
import core.messages.SearchMessage;
import core.messages.TextMessage;
import core.types.PresenceType;
import core.types.SearchType;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The MessageFactory turns the XML that a message wrote with toXML back
 * into that message, keeping its id.
 */
public class MessageFactory
{
	/**
	 * @param xml the bytes of a <message>, <presence> or <search> stanza
	 * @return the message, or null if the XML is not one of these
	 */
	public static Message newMessageFromXML(byte[] xml)
	{
		Element root;
		try
		{
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml)).getDocumentElement();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}

		String name = root.getTagName();
		String from = root.getAttribute("from");
		String to = root.getAttribute("to");
		String type = root.getAttribute("type");
		long id = Long.parseLong(root.getAttribute("id"));

		if (name.equals("message") && type.equals("chat"))
		{
			return new TextMessage(from, to, childText(root, "body"),
				Base64.getDecoder().decode(childText(root, "signature")), id);
		}
		else if (name.equals("presence"))
		{
			PresenceType presenceType = (PresenceType)lookup(PresenceType.elements(), type);
			if (root.getElementsByTagName("nickname").getLength() == 0)
				return new PresenceMessage(from, to, presenceType, id);

			return new PresenceMessage(from, to, presenceType, childText(root, "nickname"),
				childText(root, "info"), childText(root, "status"), childText(root, "show"), id);
		}
		else if (name.equals("search"))
		{
			return new SearchMessage(from, to, (SearchType)lookup(SearchType.elements(), type),
				childText(root, "userName"), childText(root, "info"), childText(root, "address"),
				Long.parseLong(childText(root, "searchid")), id);
		}

		return null;
	}

	private static String childText(Element parent, String tag)
	{
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
	}

	/**
	 * @return the element of a type's list whose name is id, or null
	 */
	private static Object lookup(Enumeration types, String id)
	{
		while (types.hasMoreElements())
		{
			Object type = types.nextElement();
			if (type.toString().equals(id))
				return type;
		}
		return null;
	}
}
