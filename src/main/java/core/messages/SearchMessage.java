package core.messages;

import core.Message;
import core.types.MessageType;
import core.types.SearchType;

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

/**
 * Peers try to locate other peers via their username. This message is used to lookup a user. It may be send to many
 * peers in the network. AS soon as some peers know more about a certain user they return the resulting information in
 * an search result message.
 */
public class SearchMessage extends Message {

  private Document document;
  private ByteArrayOutputStream xml;

  private SearchType type;
  private String userName;
  private String info;
  private String address;
  private long searchId;

  /**
   * search - constructor
   *
   * This constructor is used to create a search message
   * for a new user to search.
   *
   * @param   source  this is our source Address
   * @param   userName  this is the name of the user we are looking for
   * @param   info  this is additinal Information about the user e.g. name, surname
   */
  public SearchMessage(String source, String userName, String info) {
    super(MessageType.SEARCH, source, ".*");
    this.type = SearchType.GET;
    this.userName = userName;
    this.info = info;
    this.address=".*";
    // id was already assigned by the Message constructor, so a new search uses its own message id
    // as its search ID.
    this.searchId = id;
}

  /**
   * Result form, addressed back to the original searcher with type RESULT. searchId is copied so
   * SearchList.addResult can match the result to the open search. The parse succeeds because
   * getSearchID produces the string with Long.toString.
   */
  public SearchMessage(String source, SearchMessage originalSearch, String userName, String info, String address) {
    super(MessageType.SEARCH, source, originalSearch.getSource());
    this.type = SearchType.RESULT;
    // In results, userName, info and address may each hold several tab-joined entries.
    // SearchList.addResult splits them in parallel, so their entry counts must match.
    this.userName = userName;
    this.info = info;
    this.address = address;
    this.searchId = Long.parseLong(originalSearch.getSearchID());
  }


  /**
   * search message with all fields given
   */
  public SearchMessage(String source, String destination, SearchType type, String userName, String info, String address, long searchId) {
    super(MessageType.SEARCH, source, destination);
    this.type = type;
    this.userName = userName;
    this.info = info;
    this.address = address;
    this.searchId = searchId;
  }

  /**
   * Keeps the given message id, which is separate from searchId.
   */
  public SearchMessage(String source, String destination, SearchType type, String userName, String info, String address, long searchId, long id) {
    super(MessageType.SEARCH, source, destination, id);
    this.type = type;
    this.userName = userName;
    this.info = info;
    this.address = address;
    this.searchId = searchId;
  }

  @Override
public byte[] toXML() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {

	  // A new stream per call keeps repeated calls from appending to earlier output.
	  xml = new ByteArrayOutputStream();
	  xml.reset();

	  DocumentBuilder builder = factory.newDocumentBuilder();
	  document = builder.newDocument();

	  Element message = document.createElement("search");
	  message.setAttribute("to", destination);
	  message.setAttribute("from", this.source);
	  message.setAttribute("type", type.toString());
	  message.setAttribute("id", String.valueOf(id));
	  message.setAttribute("xml:lang", "en");
	  document.appendChild(message);

      //fill child elements
      Element usernameElement = document.createElement("userName");
	  usernameElement.appendChild(document.createTextNode(userName));
      message.appendChild(usernameElement);
      Element infoElement = document.createElement("info");
	  infoElement.appendChild(document.createTextNode(info));
      message.appendChild(infoElement);
      Element addrElement = document.createElement("address");
	  addrElement.appendChild(document.createTextNode(address));
      message.appendChild(addrElement); 
      Element searchIdElement = document.createElement("searchid");
	  searchIdElement.appendChild(document.createTextNode(Long.toString(searchId)));
	  message.appendChild(searchIdElement);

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



  public String getUserName() {
    return userName;
  }

  public String getInfo() {
    return info;
  }

  public SearchType getType() {
    return this.type;
  }


  /**
   * Decimal string form. SearchList keys its Hashtable by this string, so every lookup must use
   * the same form.
   */
  public String getSearchID(){
      return Long.toString(searchId);
  }
  /**
   * @return Returns the address.
   */
  public String getAddress() {
    return address;
  }

  /**
   * The same value as getSearchID, as a number.
   */
  public long getLongSearchId() {
	  return searchId;
  }
}
