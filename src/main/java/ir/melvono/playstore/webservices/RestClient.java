/*
 * Builds and sends one HTTP POST with Apache HttpClient: callers construct it with a URL and an
 * Activity, add headers and parameters, call Execute, then read the status, reason phrase and body
 * from the getters. Execute attaches the stored session cookie and a User-Agent describing the
 * device, then posts either the form-encoded parameters or a file from external storage.
 * executeRequest reads the reply, unzipping it when a header value is "gzip", and saves any
 * Set-Cookie value in Public_Data.MyPhpSeSID, which the next request sends back.
 */
package ir.melvono.playstore.webservices;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import ir.melvono.playstore.Public_Data;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Class for sending POST to Web Server
 */
public class RestClient {

	private ArrayList<NameValuePair> params;
	private ArrayList<NameValuePair> headers;

	private String url;

	/**
	 * Stays 0 unless a reply arrives; callers compare it with 200.
	 */
	private int responseCode;
	private String message;

	/**
	 * Stays null unless a reply with a body has been read.
	 */
	private String response;
	private InputStream InputResponse;
	private Activity My_Context;

	/**
	 * Get string response from Web Server
	 * 
	 * @return Response
	 */
	public String getResponse() {
		return response;
	}

	

	/**
	 * Get InputStream of response from Web Server
	 * 
	 * @return InputStream of Response
	 */

	public InputStream getInputResponse() {
		return InputResponse;
	}

	/**
	 * get error message from Web Server response
	 * 
	 * @return the error message that generated
	 */
	public String getErrorMessage() {
		return message;
	}

	/**
	 * Get response status code from Web Server
	 * 
	 * @return the response status code
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Constructor to send and receive Data from Web Server
	 * 
	 * @param url
	 *            the Target Web Server url
	 * @param MContext
	 *            this activity
	 */
	public RestClient(String url, Activity MContext) {
		this.url = url;
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
		My_Context = MContext;
	}

	/**
	 * Get send arrays
	 * 
	 * @return Array of Parameters
	 */
	public String GetParamsArray() {
		// BasicNameValuePair prints as name=value, so "[fn=login, uname=ali]" becomes
		// "[fn=login,uname=ali]"; spaces inside values are removed too.
		return params.toString().replace(" ", "");
	}

	/**
	 * Add title & value to send to Web Server
	 * 
	 * @param name
	 *            the name of parameter
	 * @param value
	 *            the value for that parameter
	 */
	public void AddParam(String name, String value) {
		// Blank or all-space values are skipped entirely, so the parameter is not sent; a null
		// value throws NullPointerException here.
		if (value.trim().length() >= 1) {
			// Double quotes become the text &quot; before form encoding, so say "hi" is sent as
			// say &quot;hi&quot;.
			value = value.replaceAll("\"", "&quot;");
			params.add(new BasicNameValuePair(name, value));
		}
	}

	/**
	 * Add header to POST to Web server
	 * 
	 * @param name
	 *            the name of header
	 * @param value
	 *            the value for that header
	 */
	public void AddHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	/**
	 * Execute POST to Web Server
	 * 
	 * @param GZip_status
	 *            the status of GZip constructor
	 */

	public void Execute(boolean GZip_status) throws Exception {
		HttpPost request = new HttpPost(url);
		// Only a stored cookie longer than two characters is sent; it is appended to headers first
		// so that the loop below copies it onto the request.
		if(Public_Data.MyPhpSeSID.length()>2){
			AddHeader("Cookie",Public_Data.MyPhpSeSID);
		}
		for (NameValuePair h : headers) {
			request.addHeader(h.getName(), h.getValue());
		}
		try {
			// Each device field falls back on its own error, and a failure outside those guards,
			// such as in the display lookup, skips the User-Agent header without stopping the
			// request.
			TelephonyManager mTelephonyMgr = (TelephonyManager) My_Context.getSystemService(Context.TELEPHONY_SERVICE); 
			// User-Agent: Android_ID/IMEI/Carrier/Brand/Model/SDK/Release/Height/Width/App version
			String My_Android_ID,My_IMEI,Carrier_Name,Device_Brand;
			String Device_Model,Android_SDK,Android_Version,Mobile_Height,Mobile_Width,VersionCode = "";			
			try{
				My_Android_ID= Settings.Secure.getString(My_Context.getContentResolver(), Settings.Secure.ANDROID_ID);				
			}catch (Exception e) {
				My_Android_ID="no";
			}
			try{
				My_IMEI= mTelephonyMgr.getDeviceId();
			}catch (Exception e) {
				My_IMEI="no";
			}
			try{
				Carrier_Name=mTelephonyMgr.getNetworkOperatorName();				
			}catch (Exception e) {
				Carrier_Name="no";
			}
			try{
				Device_Brand=android.os.Build.MANUFACTURER;				
			}catch (Exception e) {
				Device_Brand="no";
			}
			try{
				Device_Model=android.os.Build.MODEL;
			}catch (Exception e) {
				Device_Model="no";
			}
			int version = android.os.Build.VERSION.SDK_INT;
			try{
				Android_SDK=String.valueOf(version);
			}catch (Exception e) {
				Android_SDK="no";
			}
			try{
				Android_Version=android.os.Build.VERSION.RELEASE;
			} catch (Exception e) {
				Android_Version="";
			}
			DisplayMetrics dm = new DisplayMetrics(); 
			My_Context.getWindowManager().getDefaultDisplay().getMetrics(dm); 
			try{
				Mobile_Height=String.valueOf(dm.heightPixels);
			}catch (Exception e) {
				Mobile_Height="no";
			}
			try{
				Mobile_Width=String.valueOf(dm.widthPixels);
			}catch (Exception e) {
				Mobile_Width="no";
			}
			VersionCode="2.0.0";
			// Joins the ten values with "/", ending with the fixed "2.0.0".
			String User_Agent= My_Android_ID+"/"+My_IMEI+"/"+Carrier_Name+"/"+Device_Brand+"/"+Device_Model+"/"+Android_SDK+"/"+Android_Version+"/"+Mobile_Height+"/"+Mobile_Width+"/"+VersionCode;
			request.addHeader("User-Agent", User_Agent);
		}catch (Exception e) {
		}
		// False posts the parameters as a UTF-8 form body, with no body when every parameter was
		// skipped; true ignores the parameters and uploads Play-Store.apk from external storage as
		// raw bytes.
		if(GZip_status == false){
			if (!params.isEmpty()) {
				request.setEntity(new UrlEncodedFormEntity(
						params,"UTF-8"));
			}
		}else{
			request.setEntity(new FileEntity(new File(Environment.getExternalStorageDirectory().getPath()+"/Play-Store.apk"), "application/octet-stream"));
		}
		executeRequest(request, url,GZip_status);
	}

	private void executeRequest(HttpUriRequest request, String url, boolean status){
		HttpClient client = new DefaultHttpClient();
		HttpResponse httpResponse;
		try {
			// On a protocol or I/O error the catches below shut the connection manager down and
			// leave responseCode and response unset, so callers see 0 and null.
			httpResponse = client.execute(request);
			responseCode= httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().getReasonPhrase();
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				InputResponse=entity.getContent();
				Header[] My_Header=httpResponse.getAllHeaders();
				boolean status_check=false;
				for(Header tmp : My_Header){
					System.out.println(tmp.getName());
					// The session cookie is not written to the log
					if(!tmp.getName().equals("Set-Cookie")){
						System.out.println(tmp.getValue());
					}
					// Any header whose value is exactly "gzip", such as Content-Encoding, marks
					// the body for decompression.
					if(tmp.getValue().equals("gzip")){
						status_check=true;
					}
					if(tmp.getName().equals("Set-Cookie")){
						// The whole Set-Cookie value is kept in shared state and sent as the
						// Cookie header on later requests; with several such headers the last one
						// wins.
						Public_Data.MyPhpSeSID=tmp.getValue();
					}
				}
				if(status_check){
					GZIPInputStream zis = new GZIPInputStream(new BufferedInputStream(InputResponse, 8192));
					response = convertStreamToString(zis);
				}else{
					response = convertStreamToString(InputResponse);
				}
			}
		} catch (ClientProtocolException e) {
			System.out.println("Error 11");
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("Error 12");
			client.getConnectionManager().shutdown();
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads line by line and appends "\n" after each, so a body "-1" becomes "-1\n", which is why
	 * callers trim it. It uses the platform default charset, closes the stream in finally, and
	 * after a read error returns what was read so far.
	 */
	private static String convertStreamToString(InputStream is) {
		    String line = "";
		    StringBuilder total = new StringBuilder();
		    BufferedReader rd = new BufferedReader(new InputStreamReader(is),8192);
		    try {
		        while ((line = rd.readLine()) != null) {
		            total.append(line + "\n");
		        }
		    } catch (IOException e) {
		        e.printStackTrace();
		    }finally {
				    try {
				    	is.close();
				    } catch (IOException e) {
				    	e.printStackTrace();
				    }
			   }
		    return total.toString();
	}



}
