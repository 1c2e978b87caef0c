/*
 * Wraps each server operation as a static call that builds a fresh RestClient against
 * Public_Data.Base_URL, adds a form-encoded content type and an "fn" parameter naming the
 * operation, posts it with Execute(false), then reads the text body. Login and comment replies in
 * the form "id|type" are parsed into the shared Public_Data.User_ID and User_Type fields, and
 * Send_Comment sends that User_ID back, so a login is expected before commenting. List calls pass
 * the body to ExtractXML as a UTF-8 stream. Every call catches its own failures and returns false,
 * an empty list or 0 instead of throwing.
 */
package ir.melvono.playstore.webservices;

import android.app.Activity;

import ir.melvono.playstore.PlayStore_Application;
import ir.melvono.playstore.Public_Data;
import ir.melvono.playstore.util.ShareData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * A class to Send and Receive application information to web server
 */
public class ApplicationManager {

	/**
	 * Login to server
	 * 
	 * @param context
	 *            this activity
	 * @return true on successful login, false otherwise
	 */
	public static boolean User_Login(Activity context, String Username, String Password) {
		// Stays false unless every step below succeeds; any exception, including a null body after
		// a failed request or a reply without "|", is caught and yields false.
		boolean Status = false;
		try {
			RestClient client = new RestClient(Public_Data.Base_URL, context);
			client.AddHeader("Content-Type", "application/x-www-form-urlencoded");
			client.AddHeader("Accept-Encoding", "gzip");
			client.AddParam("fn", "login");
			client.AddParam("uname",Username);
			// Only the MD5 hex digest of the password is put into the form, and the same digest is
			// saved after success.
			client.AddParam("pw", md5(Password));
			client.Execute(false);
			String Response = client.getResponse();
			// RestClient ends every body line with a newline, so the body is trimmed before it is
			// compared with the "-1" failure marker.
			if ((client.getResponseCode() == 200) && (!Response.trim().equals("-1"))) {
				// A reply such as "42|admin" gives User_ID "42" and User_Type "admin"; without a
				// "|" indexOf returns -1, substring throws, and the catch returns false before
				// either field changes.
				Public_Data.User_ID=Response.substring(0,Response.indexOf("|")).trim();
				Public_Data.User_Type=Response.substring(Response.indexOf("|")+1).trim(); 
				// The username and hashed password are stored only after the reply has been
				// parsed, under these two keys.
				ShareData.saveData(context, "Setting_UP", md5(Password));
				ShareData.saveData(context, "Setting_UU", Username);
				Status=true;
			}
		} catch (Exception e) {
		}
		return Status;
	}

	/**
	 * Get Update Information & Messages from Server
	 * 
	 * @param context
	 *            this activity
	 * @param ActivityVersion
	 *            Current Version Code of Activity
	 * @return List of Messages
	 */
	public static List<String> Check_Update(Activity context,
			String ActivityVersion) {
		// Returned empty when the request fails, the status is not 200, or the trimmed body has at
		// most one character.
		List<String> Temp_List = new ArrayList<String>();
		try {
			RestClient client = new RestClient(Public_Data.Base_URL, context);
			client.AddHeader("Content-Type",
					"application/x-www-form-urlencoded");
			client.AddParam("fn", "checkversion");
			client.AddParam("version", ActivityVersion);
			client.Execute(false);
			String Response = client.getResponse();
			// A trimmed body of one character or less counts as nothing to report, so ExtractXML
			// is not called for it.
			if ((Response.trim().length() > 1)
					&& (client.getResponseCode() == 200)) {
				Temp_List = ExtractXML.Extract_UpdateOrMessage(context,
						stringToInputStream(Response));
			}
		} catch (Exception e) {
			// The error is printed and the method still returns the list it holds, which is empty
			// unless ExtractXML already returned.
			System.out.println("Error: Moshel dar Ersale Etelaat Be Server");
		}
		return Temp_List;
	}

	/**
	 * Send Comment & Rate to server
	 * 
	 * @param context
	 *            this activity
	 * @param APK_ID
	 *            Apk ID
	 * @param Your_Comment
	 *            Comment to send
	 * @param Your_Rate
	 *            Rate & star to send
	 * @return true if the server accepted the comment, false otherwise
	 */
	public static boolean Send_Comment(Activity context, String APK_ID,
			String Your_Comment, String Your_Rate) {
		// Becomes true only for an HTTP 200 reply that is not "-1" and contains a "|".
		boolean Status = false;
		try {
			RestClient client = new RestClient(Public_Data.Base_URL, context);
			client.AddHeader("Content-Type",
					"application/x-www-form-urlencoded");
			client.AddHeader("Accept-Encoding", "gzip");
			client.AddParam("fn", "comment");
			client.AddParam("appid", APK_ID);
			client.AddParam("cm", Your_Comment);
			client.AddParam("rate", Your_Rate);
			// Uses the id set by a previous User_Login or Send_Comment; a null id makes AddParam
			// throw on trim, and the method returns false.
			client.AddParam("userid", Public_Data.User_ID);
			client.Execute(false);
			if (client.getResponseCode() == 200) {
				String Response = client.getResponse();
				// Same "-1" marker and "id|type" format as User_Login; a success refreshes both
				// shared user fields.
				if (!Response.trim().equals("-1")) {
					Public_Data.User_ID=Response.substring(0,Response.indexOf("|")).trim();
					Public_Data.User_Type=Response.substring(Response.indexOf("|")+1).trim(); 
					Status = true;
				}
			}
		} catch (Exception e) {
		}
		return Status;
	}

	/**
	 * Hashes the UTF-8 bytes of s with MD5 and returns 32 lowercase hex characters, two for each
	 * of the 16 digest bytes; a null s throws NullPointerException.
	 */
	public static String md5(String s) {
		try {
			// Create MD5 Hash
			byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		    // Create Hex String
	        StringBuilder hexString = new StringBuilder(bytes.length*2);
	        for (int index = 0; index < bytes.length; index++) {
	            // Masking turns the signed byte into the range 0 to 255, so byte -1 becomes 255
	            // and prints as "ff".
	            int currentByte = bytes[index] & 0xFF;
	            // Integer.toHexString drops leading zeros, so 10 alone would print as "a"; the
	            // padding makes it "0a" and keeps every byte two characters wide.
	            if (currentByte < 16) hexString.append('0');
	            hexString.append(Integer.toHexString(currentByte));
	        }
	        return hexString.toString();


		} catch (NoSuchAlgorithmException e) {
			// Nothing we can do because MD5 should always be present and if
			// not then we would fail every time, not just sometimes.
			throw new RuntimeException("Huh, MD5 should be supported?", e);

		} catch (UnsupportedEncodingException e) {
			// Nothing we can do because UTF-8 should always be present and if
			// not then we would fail every time, not just sometimes.
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
	}

	/**
	 * Convert String to InputStream
	 * 
	 * @param text
	 *            String to convert
	 * @return InputStream Format
	 * @throws UnsupportedEncodingException
	 */
	private static InputStream stringToInputStream(String text)
			throws UnsupportedEncodingException {
		// ExtractXML reads from streams, so the response text is encoded back into UTF-8 bytes.
		return new ByteArrayInputStream(text.getBytes("UTF-8"));
	}

	/**
	 * Get New Application List from Server
	 * 
	 * @param context
	 *            this activity
	 * @param MyApps
	 *            get Lenth of Apps to receive
	 * @return Application List
	 */
	public static List<PlayStore_Application> GetApps(Activity context,
			int MyApps) {
		// The caller receives this empty list if any step below throws.
		List<PlayStore_Application> Temp_Application = new ArrayList<PlayStore_Application>();
		try {
			
			RestClient client = new RestClient(Public_Data.Base_URL, context);
			client.AddHeader("Content-Type",
					"application/x-www-form-urlencoded");
			client.AddHeader("Accept-Encoding", "gzip");
			client.AddParam("fn", "new");
			client.AddParam("no", String.valueOf(MyApps));
			// The status code is not checked; a failed request leaves the body null, the length
			// call below throws, and the empty list is returned.
			client.Execute(false);
			String Response = client.getResponse();
			System.out.println("Length: " + Response.length());

			// The last argument is a fixed name that differs between the list calls and is passed
			// straight through to ExtractXML.
			Temp_Application = ExtractXML.ExtractApps(context,
					stringToInputStream(Response), false, "playstore_apps");
		} catch (Exception e) {
		}
		return Temp_Application;
	}

	/**
	 * Get Top Application List from Server
	 * 
	 * @param context
	 *            this activity
	 * @param MyApps
	 *            get Lenth of Apps to receive
	 * @return Application List
	 */
	public static List<PlayStore_Application> GetTopApps(Activity context,
			int MyApps) {
		List<PlayStore_Application> Temp_Application = new ArrayList<PlayStore_Application>();
		try {
			RestClient client = new RestClient(Public_Data.Base_URL, context);
			client.AddHeader("Content-Type",
					"application/x-www-form-urlencoded");
			client.AddHeader("Accept-Encoding", "gzip");
			client.AddParam("fn", "top");
			// MyApps goes out as decimal text in "no", so 20 is sent as "20".
			client.AddParam("no", String.valueOf(MyApps));
			client.Execute(false);
			String Response = client.getResponse();
			System.out.println("Length: " + Response.length());

			Temp_Application = ExtractXML.ExtractApps(context,
					stringToInputStream(Response), false, "playstore_topapps");
		} catch (Exception e) {
		}
		return Temp_Application;
	}

	/**
	 * Get Application List from Server which was Query in Search Box
	 * 
	 * @param context
	 *            this activity
	 * @param KeyWord
	 *            KeyWord to Query
	 * @return Application List
	 */
	public static List<PlayStore_Application> SearchApps(Activity context,
			String KeyWord) {
		List<PlayStore_Application> Temp_Application = new ArrayList<PlayStore_Application>();
		try {
			RestClient client = new RestClient(Public_Data.Base_URL, context);
			client.AddHeader("Content-Type",
					"application/x-www-form-urlencoded");
			client.AddHeader("Accept-Encoding", "gzip");
			client.AddParam("fn", "search");
			// A blank keyword is dropped by AddParam, so the request then carries only "fn".
			client.AddParam("word", KeyWord);
			client.Execute(false);
			String Response = client.getResponse();
			System.out.println("Length: " + Response.length());
			Temp_Application = ExtractXML.ExtractApps(context,
					stringToInputStream(Response), false, "");
		} catch (Exception e) {
		}
		return Temp_Application;
	}
	
	/**
	 * Get Application List from Server which was Query in Search Box (Package Name)
	 * 
	 * @param context
	 *            this activity
	 * @param KeyWord
	 *            KeyWord to Query
	 * @return Application List
	 */
	public static List<PlayStore_Application> SearchAppsbyPackage(Activity context,
			String KeyWord) {
		List<PlayStore_Application> Temp_Application = new ArrayList<PlayStore_Application>();
		try {
			RestClient client = new RestClient(Public_Data.Base_URL, context);
			client.AddHeader("Content-Type",
					"application/x-www-form-urlencoded");
			client.AddHeader("Accept-Encoding", "gzip");
			// Same request as SearchApps, except for the "spackage" operation name.
			client.AddParam("fn", "spackage");
			client.AddParam("word", KeyWord);
			client.Execute(false);
			String Response = client.getResponse();
			System.out.println("Length: " + Response.length());
			Temp_Application = ExtractXML.ExtractApps(context,
					stringToInputStream(Response), false, "");
		} catch (Exception e) {
		}
		return Temp_Application;
	}	

	/**
	 * Get New Application List from Server by Category
	 * 
	 * @param context
	 *            this activity
	 * @param MyApps
	 *            get Lenth of Apps to receive
	 * @return Application List
	 */
	public static List<PlayStore_Application> GetAppsByCategory(
			Activity context, int MyApps, int CategoryNumber) {
		List<PlayStore_Application> Temp_Application = new ArrayList<PlayStore_Application>();
		try {
			RestClient client = new RestClient(Public_Data.Base_URL, context);
			client.AddHeader("Content-Type",
					"application/x-www-form-urlencoded");
			client.AddHeader("Accept-Encoding", "gzip");
			client.AddParam("fn", "category");
			// Both numbers are sent as decimal text: the category in "catno" and the count in
			// "no".
			client.AddParam("catno", String.valueOf(CategoryNumber));
			client.AddParam("no", String.valueOf(MyApps));
			client.Execute(false);
			String Response = client.getResponse();
			System.out.println("Length: " + Response.length());
			Temp_Application = ExtractXML.ExtractApps(context,
					stringToInputStream(Response), false,
					"playstore_category_apps");
		} catch (Exception e) {
		}
		return Temp_Application;
	}

	/**
	 * Get Top Application List from Server by Category
	 * 
	 * @param context
	 *            this activity
	 * @param MyApps
	 *            get Lenth of Apps to receive
	 * @return Application List
	 */
	public static List<PlayStore_Application> GetTopAppsByCategory(
			Activity context, int MyApps, int CategoryNumber) {
		List<PlayStore_Application> Temp_Application = new ArrayList<PlayStore_Application>();
		try {
			RestClient client = new RestClient(Public_Data.Base_URL, context);
			client.AddHeader("Content-Type",
					"application/x-www-form-urlencoded");
			client.AddHeader("Accept-Encoding", "gzip");
			// Same request as GetAppsByCategory, with the "topcategory" operation and its own name
			// for the extractor.
			client.AddParam("fn", "topcategory");
			client.AddParam("catno", String.valueOf(CategoryNumber));
			client.AddParam("no", String.valueOf(MyApps));
			client.Execute(false);
			String Response = client.getResponse();
			System.out.println("Length: " + Response.length());
			Temp_Application = ExtractXML.ExtractApps(context,
					stringToInputStream(Response), false,
					"playstore_category_apps_top");
		} catch (Exception e) {
		}
		return Temp_Application;
	}

	/**
	 * Send Installed Application List to Server to check for Updates
	 * 
	 * @param context
	 *            this activity
	 * @param My_apps
	 *            installed applications
	 * @return Application List
	 */
	public static List<PlayStore_Application> SendApps(Activity context,
			List<PlayStore_Application> My_apps) {
		List<PlayStore_Application> Temp_Application = new ArrayList<PlayStore_Application>();
		String My_Apps_PackageName = "";
		String My_Apps_VersionCode = "";
		String My_Apps_Status = "";
		try {
			// Builds three "|"-joined strings whose nth entries describe the same app; apps a
			// (version 3) and b (version 7) give PN "|a|b" and VC "|3|7", each starting with a
			// "|".
			for (int i = 0; i < My_apps.size(); i++) {
				My_Apps_PackageName += "|"+My_apps.get(i).get_packagename();
				My_Apps_VersionCode += "|"+My_apps.get(i).get_version();
				// The ST field carries each app's get_categoryid() value.
				My_Apps_Status += "|"+My_apps.get(i).get_categoryid();
			}
			RestClient client = new RestClient(Public_Data.Base_URL, context);
			client.AddHeader("Content-Type",
					"application/x-www-form-urlencoded");
			client.AddHeader("Accept-Encoding", "gzip");
			client.AddParam("fn", "myapps");
			client.AddParam("PN", My_Apps_PackageName);
			client.AddParam("VC", My_Apps_VersionCode);
			// With an empty list all three strings are empty and AddParam omits them, so only "fn"
			// is posted.
			client.AddParam("ST", My_Apps_Status);
			client.Execute(false);
			String Response = client.getResponse();
			// This is the only list call that passes true as the third ExtractApps argument.
			Temp_Application = ExtractXML.ExtractApps(context,
					stringToInputStream(Response), true,"updateapp");
		} catch (Exception e) {
		}
		return Temp_Application;
	}

	/**
	 * Get Application Details from Server
	 * 
	 * @param context
	 *            this activity
	 * @param APK_ID
	 *            Apk ID
	 * @param Db_Name
	 *            target name passed to the XML extractor
	 * @return HTTP response code (0 on failure)
	 */
	public static int GetAppDetails(Activity context, String APK_ID,String Db_Name) {
		// Stays 0 when the request or the parse throws before the status is read.
		int Status = 0;
		try {
			RestClient client = new RestClient(Public_Data.Base_URL, context);
			client.AddHeader("Content-Type", "application/x-www-form-urlencoded");
			client.AddHeader("Accept-Encoding", "gzip");
			client.AddParam("fn", "detail");
			client.AddParam("no", APK_ID);
			client.Execute(false);
			String Response = client.getResponse();
			// Parsing runs before the status is read, so a body that makes ExtractApps throw
			// leaves the result at 0 even after an HTTP 200.
			ExtractXML.ExtractApps(context,stringToInputStream(Response), false, Db_Name);
			// Whatever status the server sent, not just 200, is returned once parsing succeeds.
			Status = client.getResponseCode();
		} catch (Exception e) {
		}
		return Status;
	}

}
