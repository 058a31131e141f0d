/*
 * Builds an error reply as an XML message of type ERROR. The constructors fix the message type and
 * store an ErrorCondition, and toXML turns destination, id and that condition into a DOM document,
 * then serialises it to bytes with a default Transformer. The condition supplies both the error
 * type attribute and the name of the element that identifies the error. Each toXML call builds a
 * fresh document and buffer, so repeated calls return independent arrays.
 */
package core.messages;

import core.Message;
import core.types.ErrorCondition;
import core.types.MessageType;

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

public class ErrorMessage extends Message {

    String text;
    Document document;
    ByteArrayOutputStream xml;

    ErrorCondition condition;


    /**
     * Leaves condition null, so calling toXML on a message built this way throws
     * NullPointerException at condition.getErrorType().
     */
    public ErrorMessage(String source, String destination) {
        super(MessageType.ERROR, source, destination);
    }
    public ErrorMessage(String source, String destination, ErrorCondition condition) {
        super(MessageType.ERROR, source, destination);
        this.condition = condition;
    }
    public ErrorMessage(String source, String destination, ErrorCondition condition, long id) {
        super(MessageType.ERROR, source, destination, id);
        this.condition = condition;
    }

    /**
     * Returns the serialised message element holding one error element, which holds the condition
     * element and a text element; returns null when the parser or transformer cannot be set up or
     * the transform fails, while DOM exceptions are not caught here.
     */
    public byte[] toXML() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {

            xml = new ByteArrayOutputStream();
            xml.reset();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();

            Element messageNode = document.createElement("message");
            messageNode.setAttribute("to", destination);
            messageNode.setAttribute("type", "error");
            messageNode.setAttribute("id", String.valueOf(id));
            document.appendChild(messageNode);

            Element errorNode = document.createElement("error");
            errorNode.setAttribute("type", condition.getErrorType());

            // The condition's toString becomes the element name, so it must be a valid XML name or
            // createElement throws a DOMException.
            Element conditionNode = document.createElement(condition.toString());
            // The namespace is written as an ordinary attribute, since the element is created with
            // createElement rather than createElementNS.
            conditionNode.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");

            Element textNode = document.createElement("text");
            textNode.setAttribute("xmlns", "urn:ietf:params:xml:ns:xmpp-stanzas");
            textNode.setAttribute("xml:lang", "en");
            // The human-readable text is fixed and does not vary with the condition.
            textNode.appendChild(document.createTextNode("An error has occurred"));

            errorNode.appendChild(conditionNode);
            errorNode.appendChild(textNode);
            messageNode.appendChild(errorNode);


            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            DOMSource source = new DOMSource(document);
            StreamResult result = new StreamResult(xml);
            transformer.transform(source, result);
            return xml.toByteArray();
        }
        catch(ParserConfigurationException pce) {
            pce.printStackTrace();
            return null;
        } catch (TransformerConfigurationException tce) {
            System.out.println("\n** Transformer Factory error");
            System.out.println("   " + tce.getMessage());
            Throwable x = tce;
            // Prefer the wrapped cause, when present, so the printed stack trace points at the
            // underlying error.
            if (tce.getException() != null) {
                x = tce.getException();
            }
            x.printStackTrace();
            return null;
        } catch (TransformerException te) {
            System.out.println("\n** Transformation error");
            System.out.println("   " + te.getMessage());
            Throwable x = te;
            if (te.getException() != null) {
                x = te.getException();
            }
            x.printStackTrace();
            return null;
        }
    }

    public ErrorCondition getCondition() {
        return condition;
    }

}
