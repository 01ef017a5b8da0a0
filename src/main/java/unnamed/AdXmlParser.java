/*
 * Collects ad matches from SAX parse events into the matches list. startElement opens a fresh
 * AdMatch for each match element and clears the text buffer, characters gathers element text, and
 * endElement copies that text into the current match's fields before the match is appended when
 * its own element closes. The handler writes into its outer parser's currentMatch and matches
 * fields, so matches must exist before parsing starts.
 */
package unnamed;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

final class AdXmlParser {
	ArrayList matches;
	PlaceHolderController adConfig;
	AdMatch currentMatch;
	
	final class MatchHandler extends DefaultHandler {
		boolean inParamGuid;		// For using text of param with name="guid".
		
		StringBuffer textBuffer = new StringBuffer();
		
		MatchHandler() {
			super();
		}
		
		public final void characters(char ch[], int start, int len) {
			textBuffer.append(ch, start, len);
		}
		
		public final void startElement(String uri, String localName, String qName, Attributes atts) {
			if (localName.equals("match")) {
				currentMatch = new AdMatch(adConfig);
			}
			// Recomputed at every element start, so it stays true only while the guid param is the
			// most recently opened element.
			inParamGuid = localName.equals("param") && "guid".equals(atts.getValue("name"));
			
			// Clearing here means each field receives only the text read since the last element
			// opened.
			textBuffer.setLength(0);
		}
		
		public final void endElement(String nsURI, String localName, String qName) {
			if (localName.equals("match")) {
				matches.add(currentMatch);
			}
			if (localName.equals("flightId"))
				currentMatch.flightId = new String(textBuffer);
			if (localName.equals("adId"))
				currentMatch.adId = new String(textBuffer);
			// The one-argument decode uses the platform's default charset.
			if (localName.equals("creativeUrl"))
				currentMatch.imageSource = URLDecoder.decode(new String(textBuffer));
			if (localName.equals("eventName"))
				currentMatch.eventName = new String(textBuffer);
			if (localName.equals("interactionUrl"))
				currentMatch.interactionUrl = URLDecoder.decode(new String(textBuffer));
			if (localName.equals("param") && inParamGuid)
				currentMatch.paramGuid = new String(textBuffer);
		}
		
		public final void endDocument() {
			System.out.println("End Doc");
		}
		
		public final void startDocument() {
			System.out.println("Start Doc");
		}
		
		public final void warning(SAXParseException e) {
			System.out.println(e.getMessage());
		}
		
		public final void error(SAXParseException e) {
			System.out.println(e.getMessage());
		}
		
		public final void fatalError(SAXParseException e) {
			System.out.println(e.getMessage());
		}
	}
}
