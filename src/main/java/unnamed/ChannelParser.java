/*
 * Parses an XML channel list from a byte array with a SAX parser into a list of ProgramInfo
 * entries. parse builds a namespace-aware parser and passes it the single ChannelHandler instance.
 * The handler's callbacks fill parsedChannels and also set the outer channelVersion and channels
 * fields from the root videos element's attributes. Those outer fields therefore change on every
 * call and describe the last document parsed. parseTagList turns the taglist attribute into
 * CodePair entries.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public final class ChannelParser {
	/**
	 * SAX callback handler; as an inner class it writes the enclosing parser's channelVersion and
	 * channels fields directly.
	 */
	final class ChannelHandler extends DefaultHandler{
		/**
		 * Entries built from video elements in document order. parse returns this reference, so it
		 * is replaced rather than cleared for each document.
		 */
		public ArrayList parsedChannels;

		private ChannelHandler() {
		}

		@Override
		public final void startDocument() {
			// Fresh lists are created for each document, so a list returned by an earlier parse is
			// not changed by the next one. channelVersion goes back to -1 and stays there if no
			// videos element has a non-empty version.
			parsedChannels = new ArrayList();
			channels = new ArrayList();
			channelVersion = -1;
		}
		@Override
		public final void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) {
			// Element and attribute names are compared case-insensitively on the local name, which
			// is why parse turns namespace awareness on.
			if (localName.equalsIgnoreCase("videos")) {
				for (int i = 0, max = atts.getLength(); i < max; i++) {
					if (atts.getLocalName(i).equalsIgnoreCase("version")) {
						String sVer = atts.getValue(i);
						if (sVer != null && sVer.length() != 0) {
							channelVersion = Integer.parseInt(sVer);
						}
					}else if (atts.getLocalName(i).equalsIgnoreCase("taglist")) {
						String tagList = atts.getValue(i);
						if (tagList != null && tagList.length() > 0) {
							// A non-empty taglist replaces channels; an empty or absent one leaves
							// the empty list from startDocument.
							channels = ChannelParser.parseTagList(tagList);
						}
					}
				}
			}else if (localName.equalsIgnoreCase("video")) {
				int max = atts.getLength();
				// A NumberFormatException from any numeric attribute drops the whole video
				// element: the catch below skips the add, and parsing continues with the next
				// element.
				try {
					ProgramInfo channelInfo = new ProgramInfo();

					// Unknown attributes are ignored. Numeric attributes that are empty or absent
					// keep ProgramInfo's default value.
					for (int i = 0; i < max; i++) {
						if (atts.getLocalName(i).equalsIgnoreCase("id")) {
							String strId = atts.getValue(i);
							if (strId != null && strId.length() != 0) {
								channelInfo.videoId = Integer.parseInt(strId);
							}
						}else if (atts.getLocalName(i).equalsIgnoreCase("name")) {
							channelInfo.name = atts.getValue(i);
						}else if (atts.getLocalName(i).equalsIgnoreCase("imageURL")) {
							channelInfo.imageUrl = atts.getValue(i);
						}else if (atts.getLocalName(i).equalsIgnoreCase("version")) {
							String strVersion = atts.getValue(i);
							if (strVersion != null && strVersion.length() != 0) {
								channelInfo.version = Integer.parseInt(strVersion);
							}
						}else if (atts.getLocalName(i).equalsIgnoreCase("bimageURL")) {
							channelInfo.bigImageUrl = atts.getValue(i);
						}else if (atts.getLocalName(i).equalsIgnoreCase("bversion")) {
							String strBigIconVersion = atts.getValue(i);
							if (strBigIconVersion != null && strBigIconVersion.length() != 0) {
								channelInfo.bigImageVersion = Integer.parseInt(strBigIconVersion);
							}
						}else if (atts.getLocalName(i).equalsIgnoreCase("smallImageURL")) {
							channelInfo.smallImageUrl = atts.getValue(i);
						}else if (atts.getLocalName(i).equalsIgnoreCase("sversion")) {
							String strSmallIconVersion = atts.getValue(i);
							if (strSmallIconVersion != null && strSmallIconVersion.length() != 0) {
								channelInfo.smallImageVersion = Integer.parseInt(strSmallIconVersion);
							}
						}else if (atts.getLocalName(i).equalsIgnoreCase("type")) {
							String strType = atts.getValue(i);
							if (strType != null && strType.length() != 0) {
								channelInfo.type = Integer.parseInt(strType);
							}
						}else if (atts.getLocalName(i).equalsIgnoreCase("urlstatus")) {
							channelInfo.streamUrl = atts.getValue(i);
						}else if (atts.getLocalName(i).equalsIgnoreCase("urlcount")) {
							String strURLCount = atts.getValue(i);
							if (strURLCount != null && strURLCount.length() != 0) {
								channelInfo.urlCount = Integer.parseInt(strURLCount);
							}
						}else if (atts.getLocalName(i).equalsIgnoreCase("price")) {
							String strPrice = atts.getValue(i);
							if (strPrice != null && strPrice.length() != 0) {
								channelInfo.price = Integer.parseInt(strPrice);
							}
						}else if (atts.getLocalName(i).equalsIgnoreCase("videolist")) {
							channelInfo.category = atts.getValue(i);
						}else if (atts.getLocalName(i).equalsIgnoreCase("backup")) {
							String strBackupRate = atts.getValue(i);
							if (strBackupRate != null && strBackupRate.length() != 0) {
								channelInfo.backup = Integer.parseInt(strBackupRate);
							}
						}else if (atts.getLocalName(i).equalsIgnoreCase("urls")) {
							channelInfo.urls = atts.getValue(i);
						}else if (atts.getLocalName(i).equalsIgnoreCase("catids")) {
							channelInfo.catIds = atts.getValue(i);
						}else if (atts.getLocalName(i).equalsIgnoreCase("packageids")) {
							String strPackageId = atts.getValue(i);
							if (strPackageId != null && strPackageId.length() != 0) {
								channelInfo.packageId = Integer.parseInt(strPackageId);
							}
						}else if (atts.getLocalName(i).equalsIgnoreCase("cpid")) {
							String strCPID = atts.getValue(i);
							if (strCPID != null && strCPID.length() != 0) {
								channelInfo.cpId = Integer.parseInt(strCPID);
							}
						}else if (atts.getLocalName(i).equalsIgnoreCase("cpname")) {
							channelInfo.cpName = atts.getValue(i);
						}else if (atts.getLocalName(i).equalsIgnoreCase("update_url")) {
							channelInfo.updateUrl = atts.getValue(i);
						}else if (atts.getLocalName(i).equalsIgnoreCase("shareImageurl")) {
							channelInfo.shareImageUrl = atts.getValue(i);
						}else if (atts.getLocalName(i).equalsIgnoreCase("epg_date")) {
							channelInfo.epgDate = atts.getValue(i);
						}else if (atts.getLocalName(i).equalsIgnoreCase("tags")) {
							String strTags = atts.getValue(i);
							if (strTags != null && strTags.length() > 0) {
								// The value is a comma-separated integer list, e.g. "4,7" gives
								// {4, 7}; a single non-numeric item drops the whole video through
								// the catch below.
								String[] arrTags = strTags.split(",");
								if (arrTags.length > 0) {
									channelInfo.tags = new int[arrTags.length];
									for (int j = 0; j < arrTags.length; j++) {
										channelInfo.tags[j] = Integer.parseInt(arrTags[j]);
									}
								}
							}
						}else if (atts.getLocalName(i).equalsIgnoreCase("firstchar")) {
							String strFirstChar = atts.getValue(i);
							if (strFirstChar != null && strFirstChar.length() > 0) {
								// Only the first character of the value is kept, e.g. "Abc" gives
								// 'A'.
								channelInfo.firstChar = atts.getValue(i).charAt(0);
							}
						}else if (atts.getLocalName(i).equalsIgnoreCase("loadingURL")) {
							channelInfo.loadingUrl = atts.getValue(i);
						}else if (atts.getLocalName(i).equalsIgnoreCase("loadingVersion")) {
							String loadingPicVersion = atts.getValue(i);
							if (loadingPicVersion != null && loadingPicVersion.length() > 0) {
								// Parsed as a long, unlike the other numeric attributes.
								channelInfo.loadingVersion = Long.parseLong(loadingPicVersion);
							}
						}

						// This check runs after every attribute, so the name is derived once both
						// loadingURL and a positive loadingVersion have been seen, in either
						// order. The name is the text after the last slash, e.g. "img/load/a.png"
						// gives "a.png"; with no slash, lastIndexOf returns -1 and the whole URL
						// is kept.
						if (channelInfo.loadingUrl != null && channelInfo.loadingVersion > 0) {
							int lastSlash = channelInfo.loadingUrl.lastIndexOf('/');
							channelInfo.loadingImageName = channelInfo.loadingUrl.substring(lastSlash + 1);
						}
					}

					parsedChannels.add(channelInfo);
				}catch( NumberFormatException ex ){
					/*
					 * To ignore data
					 */
					Log.e("ChannelParser", "can not convert string value to int ,some channel data will be ignored");
				}
			}

		}
	}

	/**
	 * Version from the videos element's version attribute, or -1 when none was parsed.
	 */
	int channelVersion;
	/**
	 * CodePair list from the videos element's taglist attribute, replaced on each parse.
	 */
	public ArrayList channels;
	/**
	 * One handler is reused by every parse call; its startDocument resets the shared state.
	 */
	private ChannelHandler handler = new ChannelHandler();

	/**
	 * Returns the handler's list of ProgramInfo, or null when the parser cannot be configured, the
	 * XML is malformed or reading fails. Other throwables are rethrown.
	 */
	public final ArrayList parse(byte[] xmlData) {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// the handler reads names through localName
		spf.setNamespaceAware(true);
		// The stream is closed in the finally block whatever the outcome; close errors are ignored
		// because the source is in memory.
		BufferedInputStream bis = new BufferedInputStream(new ByteArrayInputStream(xmlData), 8);

		try {
			// external entities are not resolved
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser sp = spf.newSAXParser();
			sp.parse(bis, handler);
		} catch (SAXException e) {
			handler.parsedChannels = null;
		} catch (ParserConfigurationException e) {
			handler.parsedChannels = null;
		} catch (IOException e) {
			handler.parsedChannels = null;
		}catch(Throwable t){
			throw t;
		}
		finally{
			try {
				bis.close();
			} catch (IOException e) {
			}
		}

		// On success this is the list built by startDocument and startElement, which is empty if
		// the document has no video elements.
		return (handler.parsedChannels);
	}

	/**
	 * Splits "code-message" pairs on commas, e.g. "3-News,5-Sports" yields (3,"News") and
	 * (5,"Sports"). Items without a dash are skipped, a non-numeric code is logged and skipped,
	 * and text after a second dash is dropped, so "3-A-B" gives (3,"A").
	 */
	static ArrayList parseTagList(String tagList) {
		ArrayList list = new ArrayList();
		String[] tagArray = tagList.split(",");
		for (int i = 0; i < tagArray.length; i++) {
			try {
				String[] tag = tagArray[i].split("-");
				if (tag.length > 1) {
					CodePair cat = new CodePair();
					cat.code = Integer.parseInt(tag[0]);
					cat.message = tag[1];
					list.add(cat);
				}
			}catch (NumberFormatException ex) {
				Log.e("ChannelParser", "can not convert string value to int ,some tablist data will be ignored");
				continue;
			}
		}
		return list;
	}
}
