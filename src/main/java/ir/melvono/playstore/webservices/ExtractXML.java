/*
 * Turns XML feeds of app listings into PlayStore_Application objects and stores them, with their
 * screenshots and comments, through the Database singleton. ExtractApps walks every App element
 * and reads each field's first text node into a TextView, using a default when the field fails. It
 * then converts those texts into typed setter calls. The screen, comments and REL fields carry
 * markup as text, so each is rebuilt into its own document and handed to Extract_Shots,
 * Extract_Comments, or ExtractApps itself, keyed by the app's ID. Extract_UpdateOrMessage stands
 * apart and returns update entries as a flat string list without touching the database.
 */
package ir.melvono.playstore.webservices;

import android.content.Context;
import android.widget.TextView;

import ir.melvono.playstore.Database;
import ir.melvono.playstore.PlayStore_Application;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ExtractXML {

	/**
	 * Shared by every method except Extract_UpdateOrMessage and reassigned at the start of each
	 * one, including inside the recursive call for related apps, so it always holds the instance
	 * for the most recent context passed in.
	 */
	private static Database My_Db;

	/**
	 * Returns one PlayStore_Application per App element, in document order, and inserts each into
	 * TableName as a side effect. If the whole document fails to parse, it logs the error and
	 * returns an empty list; if the failure happens mid-way, it returns the apps built so far.
	 * My_update is not read here.
	 */
	public static List<PlayStore_Application> ExtractApps(Context context, InputStream is,
			boolean My_update, String TableName) {

		My_Db = Database.getInstance(context);

		List<PlayStore_Application> Temp_Apps = new ArrayList<PlayStore_Application>();
		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();

			// A malformed stream throws here and falls through to the outer catch, so nothing is
			// inserted and the empty list is returned.
			Document doc = db.parse(new InputSource(is));

			// Merges adjacent text nodes so that item(0) of a field's child nodes holds the
			// field's whole text rather than a fragment of it.
			doc.getDocumentElement().normalize();

			// getElementsByTagName matches App elements at any depth, not only direct children of
			// the root, so a nested App would be extracted as a separate entry too.
			NodeList nodeList = doc.getElementsByTagName("App");

			// Each array holds one TextView per App element, and index i always refers to the same
			// element across all arrays; the TextViews serve only as string holders until the
			// typed conversion below.
			TextView[] App_ID = new TextView[nodeList.getLength()];
			TextView[] App_PackageName = new TextView[nodeList.getLength()];
			TextView[] App_Name = new TextView[nodeList.getLength()];
			TextView[] App_Version = new TextView[nodeList.getLength()];
			TextView[] App_VersionCode = new TextView[nodeList.getLength()];
			TextView[] App_SDKVersion = new TextView[nodeList.getLength()];
			TextView[] App_Root = new TextView[nodeList.getLength()];
			TextView[] App_Data = new TextView[nodeList.getLength()];
			TextView[] App_FileSize = new TextView[nodeList.getLength()];
			TextView[] App_FaDescription = new TextView[nodeList.getLength()];
			TextView[] App_EnDescription = new TextView[nodeList.getLength()];
			TextView[] App_IconFileName = new TextView[nodeList.getLength()];
			TextView[] App_FileName = new TextView[nodeList.getLength()];
			TextView[] App_DownloadCount = new TextView[nodeList.getLength()];
			TextView[] App_LikeCount = new TextView[nodeList.getLength()];
			TextView[] App_VisitCount = new TextView[nodeList.getLength()];
			TextView[] App_Special = new TextView[nodeList.getLength()];
			TextView[] App_CategoryID = new TextView[nodeList.getLength()];
			TextView[] App_UploaderName = new TextView[nodeList.getLength()];
			TextView[] App_UploaderID = new TextView[nodeList.getLength()];
			TextView[] App_Rate = new TextView[nodeList.getLength()];
			TextView[] Screens = new TextView[nodeList.getLength()];
			TextView[] Comments = new TextView[nodeList.getLength()];
			TextView[] REL = new TextView[nodeList.getLength()];

			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);

				App_ID[i] = new TextView(context);
				App_PackageName[i] = new TextView(context);
				App_Name[i] = new TextView(context);
				App_Version[i] = new TextView(context);
				App_VersionCode[i] = new TextView(context);
				App_SDKVersion[i] = new TextView(context);
				App_Root[i] = new TextView(context);
				App_Data[i] = new TextView(context);
				App_FileSize[i] = new TextView(context);
				App_FaDescription[i] = new TextView(context);
				App_EnDescription[i] = new TextView(context);
				App_IconFileName[i] = new TextView(context);
				App_FileName[i] = new TextView(context);
				App_DownloadCount[i] = new TextView(context);
				App_LikeCount[i] = new TextView(context);
				App_VisitCount[i] = new TextView(context);
				App_Special[i] = new TextView(context);
				App_CategoryID[i] = new TextView(context);
				App_UploaderName[i] = new TextView(context);
				App_UploaderID[i] = new TextView(context);
				App_Rate[i] = new TextView(context);
				Screens[i] = new TextView(context);
				Comments[i] = new TextView(context);
				REL[i] = new TextView(context);

				// Per-field lookups search all descendants of this App, so the first matching tag
				// in document order wins if the name occurs more than once.
				Element My_Element = (Element) node;

				// Each field is read in its own try so that one missing or empty tag cannot stop
				// the others. If the tag is absent, item(0) is null and the cast-then-call throws,
				// which selects the default. Numeric fields default to "0" and text fields to "".
				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("ID");
					// Replaces the list of matching tags with the children of the first match; the
					// value read next is that child's node value, so the tag must start with its
					// text.
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_ID[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					// The ID must be settled before the screen, comments and REL steps, because
					// they pass App_ID's text as the key; an App without ID stores its screenshots
					// and comments under "0".
					App_ID[i].setText("0");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("PN");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_PackageName[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_PackageName[i].setText("");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("NE");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_Name[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_Name[i].setText("");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("VN");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_Version[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_Version[i].setText("");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("VCode");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_VersionCode[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_VersionCode[i].setText("0");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("SV");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_SDKVersion[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_SDKVersion[i].setText("0");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("RT");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_Root[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_Root[i].setText("0");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("DATA");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_Data[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_Data[i].setText("0");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("FS");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_FileSize[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_FileSize[i].setText("0");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("FD");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_FaDescription[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_FaDescription[i].setText("");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("ED");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_EnDescription[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_EnDescription[i].setText("");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("IN");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_IconFileName[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_IconFileName[i].setText("");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("FN");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_FileName[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_FileName[i].setText("");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("DC");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_DownloadCount[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_DownloadCount[i].setText("0");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("LC");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_LikeCount[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					// Unlike the other counters this defaults to "", so a missing LC makes
					// Integer.valueOf throw below and set_likecount is never called, leaving
					// whatever PlayStore_Application starts with.
					App_LikeCount[i].setText("");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("VC");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_VisitCount[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_VisitCount[i].setText("0");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("SL");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_Special[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_Special[i].setText("0");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("CI");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_CategoryID[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_CategoryID[i].setText("0");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("UN");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_UploaderName[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_UploaderName[i].setText("");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("UI");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_UploaderID[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_UploaderID[i].setText("0");
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("RE");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					App_Rate[i].setText(My_NodeList.item(0).getNodeValue());
				} catch (Exception e) {
					App_Rate[i].setText("0");
				}

				// The screen text is a fragment such as repeated mysn elements; wrapping it in a
				// Shots root gives the parser the single root element it requires. Any failure
				// here skips screenshots for this app silently.
				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("screen");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					Screens[i].setText(My_NodeList.item(0).getNodeValue());
					String MyScreens = Screens[i].getText().toString();

					MyScreens = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Shots>" + MyScreens
							+ "</Shots>";
					InputStream MyStreamScreens = stringToInputStream(MyScreens);

					// Screenshots are written straight to the database; nothing about them is
					// stored on Temp_App.
					ExtractXML.Extract_Shots(context, MyStreamScreens, App_ID[i].getText()
							.toString());
				} catch (Exception e) {
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("comments");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					Comments[i].setText(My_NodeList.item(0).getNodeValue());
					String Mycomments = Comments[i].getText().toString();
					// Same wrapping as for screens, with MyCMS as the root, so a list of cm
					// elements parses as one document.
					Mycomments = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MyCMS>" + Mycomments
							+ "</MyCMS>";
					ExtractXML.Extract_Comments(context, stringToInputStream(Mycomments), App_ID[i]
							.getText().toString());
				} catch (Exception e) {
				}

				try {
					NodeList My_NodeList = My_Element.getElementsByTagName("REL");
					My_NodeList = ((Element) My_NodeList.item(0)).getChildNodes();
					REL[i].setText(My_NodeList.item(0).getNodeValue());
					String MyREL = REL[i].getText().toString();
					// Only the declaration is added here, so the REL text must already have a
					// single root element of its own.
					MyREL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + MyREL;

					// The ampersand must be escaped before the tag replacements below; otherwise
					// the "&lt;" they insert would become "&amp;lt;". replaceAll takes a regex,
					// but these patterns have no special characters, so they match literally.
					MyREL = MyREL.replaceAll("&", "&amp;");
					MyREL = MyREL.replaceAll("<mysn>", "&lt;mysn&gt;");
					MyREL = MyREL.replaceAll("<sn>", "&lt;sn&gt;");
					MyREL = MyREL.replaceAll("</sn>", "&lt;/sn&gt;");
					MyREL = MyREL.replaceAll("</mysn>", "&lt;/mysn&gt;");

					ExtractXML.ExtractApps(context, stringToInputStream(MyREL), false,
							"related_apps");
				} catch (Exception e) {
				}

				// Typed conversion happens only after all fields are read. Each setter sits in its
				// own try, so a value that fails to parse leaves that property at its initial
				// value instead of aborting the app.
				PlayStore_Application Temp_App = new PlayStore_Application(context);

				// The "0" default parses to 0L, so an App without ID still gets set_appid(0)
				// called.
				try {
					Temp_App.set_appid(Long.valueOf(App_ID[i].getText().toString()));
				} catch (Exception e) {
				}

				try {
					Temp_App.set_packagename(App_PackageName[i].getText().toString());
				} catch (Exception e) {
				}

				try {
					Temp_App.set_name(App_Name[i].getText().toString());
				} catch (Exception e) {
				}

				try {
					Temp_App.set_version(App_Version[i].getText().toString());
				} catch (Exception e) {
				}

				try {
					Temp_App.set_VersionCode(Integer.valueOf(App_VersionCode[i].getText()
							.toString()));
				} catch (Exception e) {
				}

				try {
					Temp_App.set_sdkversion(Integer.valueOf(App_SDKVersion[i].getText().toString()));
				} catch (Exception e) {
				}

				try {
					Temp_App.set_filesize(Integer.valueOf(App_FileSize[i].getText().toString()));
				} catch (Exception e) {
				}

				try {
					Temp_App.set_fadescription(App_FaDescription[i].getText().toString());
				} catch (Exception e) {
				}

				try {
					Temp_App.set_endescription(App_EnDescription[i].getText().toString());
				} catch (Exception e) {
				}

				try {
					Temp_App.set_iconfilename(App_IconFileName[i].getText().toString());
				} catch (Exception e) {
				}

				try {
					Temp_App.set_filename(App_FileName[i].getText().toString());
				} catch (Exception e) {
				}

				try {
					Temp_App.set_downloadcount(Integer.valueOf(App_DownloadCount[i].getText()
							.toString()));
				} catch (Exception e) {
				}

				try {
					Temp_App.set_likecount(Integer.valueOf(App_LikeCount[i].getText().toString()));
				} catch (Exception e) {
				}

				try {
					Temp_App.set_visitcount(Integer.valueOf(App_VisitCount[i].getText().toString()));
				} catch (Exception e) {
				}

				try {
					Temp_App.set_categoryid(Integer.valueOf(App_CategoryID[i].getText().toString()));
				} catch (Exception e) {
				}

				try {
					Temp_App.set_uploadername(App_UploaderName[i].getText().toString());
				} catch (Exception e) {
				}

				try {
					Temp_App.set_uploaderid(Integer.valueOf(App_UploaderID[i].getText().toString()));
				} catch (Exception e) {
				}

				// Parsed as a float, so "4.5" gives 4.5f; the "0" default gives 0.0f.
				try {
					Temp_App.set_rate(Float.valueOf(App_Rate[i].getText().toString()));
				} catch (Exception e) {
				}

				try {
					Temp_App.set_special(Integer.valueOf(App_Special[i].getText().toString()));
				} catch (Exception e) {
				}

				// Only the exact value 1 sets root to true: "1" gives true, while "0", "2" or the
				// "0" default give false. A non-numeric text throws, and set_root is not called at
				// all.
				try {
					if (Integer.valueOf(App_Root[i].getText().toString()) == 1) {
						Temp_App.set_root(true);
					} else {
						Temp_App.set_root(false);
					}
				} catch (Exception e) {
				}

				// Same rule as root: only 1 means true.
				try {
					if (Integer.valueOf(App_Data[i].getText().toString()) == 1) {
						Temp_App.set_data(true);
					} else {
						Temp_App.set_data(false);
					}
				} catch (Exception e) {
				}

				try {
					Temp_Apps.add(Temp_App);
				} catch (Exception e) {
				}

				// The app is already in the returned list before this step, so a failed or skipped
				// insert still leaves it in the result. A null TableName throws here and is
				// swallowed, which also skips the insert.
				try {

					// If the XML Contains the Applications for Adding to table
					if (TableName.length() > 2) {
						// Names of two characters or fewer, including "", turn off storage; the
						// app is then only returned.
						My_Db.Play_Store_Insert_App(Temp_App, TableName);
					}

				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
			// Reached only by parser setup or whole-document failures, because every per-element
			// step catches its own exceptions.
			System.out.println("XML Pasing Excpetion = " + e);
		}

		return Temp_Apps;
	}

	/**
	 * Encodes as UTF-8 to match the encoding="UTF-8" declaration prepended to every rebuilt
	 * fragment; otherwise non-ASCII text would be decoded wrongly.
	 */
	private static InputStream stringToInputStream(String MyString)
			throws UnsupportedEncodingException {
		return new ByteArrayInputStream(MyString.getBytes("UTF-8"));
	}

	/**
	 * Reads the text of the first sn inside each mysn element and stores it as a screenshot row
	 * for MyAppID. It works on the Shots document built in ExtractApps.
	 */
	private static void Extract_Shots(Context context, InputStream MyInputStream, String MyAppID) {
		My_Db = Database.getInstance(context);
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();

			Document doc = db.parse(new InputSource(MyInputStream));

			doc.getDocumentElement().normalize();

			NodeList nodeList = doc.getElementsByTagName("mysn");

			TextView[] My_SN = new TextView[nodeList.getLength()];

			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);

				My_SN[i] = new TextView(context);

				// When sn is missing or empty this throws and the TextView keeps its initial empty
				// text.
				try {
					Element tmpElement = (Element) node;
					Element tmpElement2 = (Element) tmpElement.getElementsByTagName("sn").item(0);
					NodeList tmpNodeList = tmpElement2.getChildNodes();
					My_SN[i].setText(tmpNodeList.item(0).getNodeValue());
				} catch (Exception e) {
				}

				// Outside the try, so a mysn without usable sn still inserts a row with empty
				// text. An exception from the insert jumps to the outer catch and drops the
				// remaining screenshots.
				My_Db.insertScreenshots(MyAppID, My_SN[i].getText().toString());

			}

		} catch (Exception e) {
			System.out.println("Error : Moshkel dar Extract kardane XML" + e);
		}
	}

	/**
	 * Stores one comment row per cm element for MyAppID, reading cmid, cmname and cmtext
	 * independently from the MyCMS document built in ExtractApps.
	 */
	private static void Extract_Comments(Context context, InputStream MyInputStream, String MyAppID) {
		My_Db = Database.getInstance(context);
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();

			Document doc = db.parse(new InputSource(MyInputStream));

			doc.getDocumentElement().normalize();

			NodeList nodeList = doc.getElementsByTagName("cm");

			TextView[] cmid = new TextView[nodeList.getLength()];
			TextView[] cmname = new TextView[nodeList.getLength()];
			TextView[] cmtext = new TextView[nodeList.getLength()];

			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);

				cmid[i] = new TextView(context);
				cmname[i] = new TextView(context);
				cmtext[i] = new TextView(context);

				// A missing part leaves that TextView's text empty instead of skipping the
				// comment, so partial comments are still inserted.
				try {
					Element tmpElement = (Element) node;
					Element tmpElement2 = (Element) tmpElement.getElementsByTagName("cmid").item(0);
					NodeList tmpNodeList = tmpElement2.getChildNodes();
					cmid[i].setText(tmpNodeList.item(0).getNodeValue());
				} catch (Exception e) {
				}

				try {
					Element tmpElement = (Element) node;
					Element tmpElement2 = (Element) tmpElement.getElementsByTagName("cmname").item(
							0);
					NodeList tmpNodeList = tmpElement2.getChildNodes();
					cmname[i].setText(tmpNodeList.item(0).getNodeValue());
				} catch (Exception e) {
				}

				try {
					Element tmpElement = (Element) node;
					Element tmpElement2 = (Element) tmpElement.getElementsByTagName("cmtext").item(
							0);
					NodeList tmpNodeList = tmpElement2.getChildNodes();
					cmtext[i].setText(tmpNodeList.item(0).getNodeValue());
				} catch (Exception e) {
				}

				// Runs for every cm element regardless of which parts were found. A database
				// exception ends the loop through the outer catch, so later comments for this app
				// are not stored.
				My_Db.insertComment(MyAppID, cmid[i].getText().toString(), cmname[i].getText()
						.toString(), cmtext[i].getText().toString());

			}

		} catch (Exception e) {
			System.out.println("Error : Moshkel dar Extract kardane XML" + e);
		}
	}

	/**
	 * Returns three strings per update element, in document order: message ID, message and link.
	 * Entry k therefore sits at indexes 3k, 3k+1 and 3k+2; two update elements give a six-entry
	 * list. It does not touch the database.
	 */
	public static List<String> Extract_UpdateOrMessage(Context context, InputStream MyInputStream) {

		List<String> Tmps = new ArrayList<String>();

		try {

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();

			Document doc = db.parse(new InputSource(MyInputStream));

			doc.getDocumentElement().normalize();

			// Zero update elements, or a document that fails to parse, give an empty list, so
			// callers must check the size before reading index 0.
			NodeList nodeList = doc.getElementsByTagName("update");

			TextView[] MessageID = new TextView[nodeList.getLength()];
			TextView[] Message = new TextView[nodeList.getLength()];
			TextView[] UpdateLink = new TextView[nodeList.getLength()];

			for (int i = 0; i < nodeList.getLength(); i++) {

				Node node = nodeList.item(i);

				MessageID[i] = new TextView(context);
				Message[i] = new TextView(context);
				UpdateLink[i] = new TextView(context);

				try {
					Element tmpElement = (Element) node;
					Element tmpElement2 = (Element) tmpElement.getElementsByTagName("messageid")
							.item(0);
					NodeList tmpNodeList = tmpElement2.getChildNodes();
					MessageID[i].setText(tmpNodeList.item(0).getNodeValue());
				} catch (Exception e) {
					// Defaults keep the three-entry stride intact: a missing messageid gives "0",
					// and a missing message or link gives "".
					MessageID[i].setText("0");
				}

				try {
					Element tmpElement = (Element) node;
					Element tmpElement2 = (Element) tmpElement.getElementsByTagName("message")
							.item(0);
					NodeList tmpNodeList = tmpElement2.getChildNodes();
					Message[i].setText(tmpNodeList.item(0).getNodeValue());
				} catch (Exception e) {
					Message[i].setText("");
				}

				try {
					Element tmpElement = (Element) node;
					Element tmpElement2 = (Element) tmpElement.getElementsByTagName("link").item(0);
					NodeList tmpNodeList = tmpElement2.getChildNodes();
					UpdateLink[i].setText(tmpNodeList.item(0).getNodeValue());
				} catch (Exception e) {
					UpdateLink[i].setText("");
				}

				// The three adds run together for every element, so the list length is always a
				// multiple of three unless an exception interrupts them.
				Tmps.add(MessageID[i].getText().toString());
				Tmps.add(Message[i].getText().toString());
				Tmps.add(UpdateLink[i].getText().toString());

			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Error : Moshkel dar Extract kardane XML" + e);
		}

		// After a parse failure this is whatever was collected before it, possibly empty, because
		// the exception is printed rather than rethrown.
		return Tmps;
	}
}
