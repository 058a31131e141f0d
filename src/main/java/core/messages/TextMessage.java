/*
 * A chat line holding its text and a signature over that text, written as an XML message stanza
 * whose body and signature elements MessageFactory reads back. The first constructor takes a fresh
 * rising id from Message. The second keeps an id read from XML, so a received line keeps the
 * sender's id.
 */
package core.messages;

import core.Message;
import core.types.MessageType;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A chat line from one user to another, with the sender's signature of it.
 */
public class TextMessage extends Message {

  private String text;
  /**
   * ChatBox signs the digest of the text's bytes; the receiver checks it with the public key taken
   * from the source address.
   */
  private byte[] signature;

  public TextMessage(String source, String destination, String text, byte[] signature) {
    super(MessageType.MESSAGE, source, destination);
    this.text = text;
    this.signature = signature;
  }

  public TextMessage(String source, String destination, String text, byte[] signature, long id) {
    super(MessageType.MESSAGE, source, destination, id);
    this.text = text;
    this.signature = signature;
  }

  /**
   * Builds <message to from type="chat" id xml:lang><body/><signature/></message>, the signature
   * in Base64. On XML failure it logs the error and returns null.
   */
  public byte[] toXML() {
    try {
      Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

      Element message = document.createElement("message");
      message.setAttribute("to", destination);
      message.setAttribute("from", source);
      message.setAttribute("type", "chat");
      // Written in decimal, since MessageFactory parses it back with Long.parseLong.
      message.setAttribute("id", String.valueOf(id));
      message.setAttribute("xml:lang", "en");
      document.appendChild(message);

      Element bodyElement = document.createElement("body");
      // A text node is escaped by the transformer, so markup in the line stays plain text.
      bodyElement.appendChild(document.createTextNode(text));
      message.appendChild(bodyElement);
      Element signatureElement = document.createElement("signature");
      // Base64 keeps the raw signature bytes in XML text; MessageFactory decodes it back to the
      // same bytes.
      signatureElement.appendChild(document.createTextNode(Base64.getEncoder().encodeToString(signature)));
      message.appendChild(signatureElement);

      ByteArrayOutputStream xml = new ByteArrayOutputStream();
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(xml));
      return xml.toByteArray();
    } catch (ParserConfigurationException pce) {
      pce.printStackTrace();
      return null;
    } catch (TransformerException te) {
      te.printStackTrace();
      return null;
    }
  }

  public String getText() {
    return text;
  }

  public byte[] getSignature() {
    return signature;
  }
}
