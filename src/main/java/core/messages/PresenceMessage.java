/*
 * Carries presence information as an XML presence element. The constructors fix the message type
 * and a PresenceType, and the longer ones also take nickname, info, status and show, which toXML
 * writes as child elements. toXML builds a fresh DOM document on each call, sets the to, from,
 * type, id and language attributes, appends the four children only when all four tests pass, and
 * serialises the result to bytes.
 */
package core.messages;

import core.Message;
import core.types.MessageType;
import core.types.PresenceType;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PresenceMessage extends Message {

  private Document document;
  private ByteArrayOutputStream xml;

  private PresenceType type;
  private String nickname;
  private String info;
  private String status;
  private String show;


  /**
   * Sets nickname, status and show to the "" literal and leaves info null, so toXML writes only
   * the attributes for messages built here.
   */
  public PresenceMessage(String source, String destination, PresenceType type) {
    super(MessageType.PRESENCE, source, destination);
    this.type = type;
    this.nickname = "";
    this.status = "";
    this.show = "";
  }

  public PresenceMessage(String source, String destination, PresenceType type, long id) {
    super(MessageType.PRESENCE, source, destination, id);
    this.type = type;
    this.nickname = "";
    this.status = "";
    this.show = "";
  }

  /**
   * The four text arguments come in the order nickname, info, status, show, while toXML writes
   * them as nickname, info, show, status.
   */
  public PresenceMessage(String source, String destination, PresenceType type,
                  String nickname, String info, String status,String show) {
    super(MessageType.PRESENCE, source, destination);
    this.type = type;
    this.nickname = nickname;
    this.info = info;
    this.status = status;
    this.show = show;
  }

  public PresenceMessage(String source, String destination,PresenceType type,
                         String nickname, String info, String status, String show, long id) {
    super(MessageType.PRESENCE, source, destination, id);
    this.type = type;
    this.nickname = nickname;
    this.info = info;
    this.status = status;
    this.show = show;
  }

  /**
   * Returns the serialised presence element, or null if the parser or transformer cannot be
   * created or the transform fails.
   */
  public byte[] toXML() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {

	  xml = new ByteArrayOutputStream();
	  xml.reset();
	  DocumentBuilder builder = factory.newDocumentBuilder();
	  document = builder.newDocument();

	  Element message = document.createElement("presence");
	  message.setAttribute("to", destination);
	  message.setAttribute("from", this.source);
	  // The PresenceType's toString is written unchanged into the type attribute.
	  message.setAttribute("type", type.toString());
	  message.setAttribute("id", String.valueOf(id));
	  message.setAttribute("xml:lang", "en");
	  document.appendChild(message);

      // The != tests compare references, so each field must be a different object from the ""
      // literal. Fields set by the short constructors are that literal and skip all four children,
      // and if any one test fails none of the children is written.
      if(show != "" && status != "" &&
         nickname != "" && info != "") {
        Element nickElement = document.createElement("nickname");
		nickElement.appendChild(document.createTextNode(nickname));

        Element infoElement = document.createElement("info");
		infoElement.appendChild(document.createTextNode(info));

        Element showElement = document.createElement("show");
		showElement.appendChild(document.createTextNode(show));

        Element statusElement = document.createElement("status");
		statusElement.appendChild(document.createTextNode(status));

        // Children follow the attributes in the order nickname, info, show, status.
        message.appendChild(nickElement);
        message.appendChild(infoElement);
		message.appendChild(showElement);
        message.appendChild(statusElement);
      }

	  TransformerFactory tFactory = TransformerFactory.newInstance();
	  Transformer transformer = tFactory.newTransformer();
	  DOMSource source = new DOMSource(document);
	  StreamResult result = new StreamResult(xml);
	  transformer.transform(source, result);

	  return xml.toByteArray();
    } catch(ParserConfigurationException pce) {
	  pce.printStackTrace();
	  return null;
    } catch (TransformerConfigurationException tce) {
      System.out.println ("\n** Transformer Factory error");
      System.out.println("   " + tce.getMessage() );
      // Use the contained exception, if any
      Throwable x = tce;
      if (tce.getException() != null) {
	    x = tce.getException();
	  }
	  x.printStackTrace();
      return null;
    } catch (TransformerException te) {
      System.out.println ("\n** Transformation error");
      System.out.println ("   " + te.getMessage() );
      // Use the contained exception, if any
      Throwable x = te;
      if (te.getException() != null) {
	    x = te.getException();
	  }
	  x.printStackTrace();
      return null;
    }
  }

  public String getNickname() {
    return nickname;
  }

  /**
   * Null for messages built by the short constructors, which never set info.
   */
  public String getInfo() {
    return info;
  }

  public String getShow() {
    return show;
  }

  public String getStatus() {
    return status;
  }

  public PresenceType getType() {
    return type;
  }
}
