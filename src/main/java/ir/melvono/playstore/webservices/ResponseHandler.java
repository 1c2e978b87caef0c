/*
 * SAX handler that collects a reply's status and the text of every entry element; startElement
 * records the open element, characters routes its text, and endElement closes it. Only one element
 * is tracked at a time.
 */
package ir.melvono.playstore.webservices;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseHandler extends DefaultHandler {
	
	private ArrayList<String> errors = new ArrayList<String>();
	private EnumResponseStatus status = null;
	private StringBuilder read = new StringBuilder("");
	private EnumSimpleResponse elementIndicator;

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		elementIndicator = EnumSimpleResponse.valueOfToUpper(localName);
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if(elementIndicator != null)
		{
			if(elementIndicator.equals(EnumSimpleResponse.ENTRY))
			{
				// SAX may deliver one entry's text across several characters calls; they are
				// joined in read, stored here as one string, and read is reset for the next entry.
				errors.add(read.toString());
				read = new StringBuilder();
			}
			elementIndicator = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(elementIndicator != null)
		{
			switch(elementIndicator)
			{
				case STATUS:
					// Uses valueOf rather than valueOfToUpper, so the text must be exactly "OK" or
					// "FAIL"; anything else throws IllegalArgumentException out of the parse.
					status = EnumResponseStatus.valueOf(new String(ch, start, length));
				break;
				case ENTRY:
					read.append(new String(ch, start, length));
				break;
				default:
				break;
			}
		}
	}
	
	public EnumResponseStatus getStatus(){
		return status;
	}
	
	public ArrayList<String> getErrors() {
		return errors;
	}
}
