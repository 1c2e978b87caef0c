/*
 * Holds one store application's fields, with a getter and setter for most of them plus two string
 * lists for screenshots and permissions. One constructor fills just the fields a list row shows,
 * and the other only creates a placeholder icon view. clear resets every field to an empty string,
 * zero or false and empties both lists. equals compares hashCode values, and toString prints the
 * id, package, name and version.
 */
package ir.melvono.playstore;

import android.content.Context;
import android.widget.ImageView;

import java.util.ArrayList;

public class PlayStore_Application {

	private long App_ID;
	private String App_PackageName;
	private String App_Name;
	private String App_Version;
	private int App_VersionCode;
	private int App_SDKVersion;
	private boolean App_Root;
	private boolean App_Data;
	private int App_FileSize;
	private String App_FaDescription;
	private String App_EnDescription;
	private String App_IconFileName;
	private String App_FileName;
	private int App_DownloadCount;
	private int App_LikeCount;
	private int App_VisitCount;
	private int App_Special;
	private int App_CategoryID;
	private String App_UploaderName;
	private long App_UploaderID;
	private float App_Rate;

	private ArrayList<String> App_Screenshots = new ArrayList<String>();
	private ArrayList<String> App_Permissions = new ArrayList<String>();

	/**
	 * Only the Context constructor sets this view; after the other constructor it stays null.
	 */
	public ImageView App_Image;

	/**
	 * Sets only id, name, version, size, icon and file names, download count and special flag; the
	 * other strings stay null and the numbers stay 0 until a setter runs.
	 */
	public PlayStore_Application(long ID, String Name, String Version,
			int FileSize, String IconFileName, String FileName,
			int DownloadCount, int Special) {
		App_ID = ID;
		App_Name = Name;
		App_Version = Version;
		App_FileSize = FileSize;
		App_IconFileName = IconFileName;
		App_FileName = FileName;
		App_DownloadCount = DownloadCount;
		App_Special = Special;
	}

	/**
	 * Shows the launcher icon as a default image; every data field keeps its Java default, so the
	 * strings are null rather than the empty strings clear sets.
	 */
	public PlayStore_Application(Context MyContext) {
		App_Image = new ImageView(MyContext);
		App_Image.setImageDrawable(MyContext.getResources().getDrawable(
				R.drawable.ic_launcher));
	}

	public long get_appid() {
		return this.App_ID;
	}

	public String get_packagename() {
		return this.App_PackageName;
	}

	public String get_name() {
		return this.App_Name;
	}

	public String get_version() {
		return this.App_Version;
	}

	public int get_VersionCode() {
		return this.App_VersionCode;
	}

	public int get_sdkversion() {
		return this.App_SDKVersion;
	}

	public boolean get_root() {
		return this.App_Root;
	}

	public boolean get_data() {
		return this.App_Data;
	}

	public int get_filesize() {
		return this.App_FileSize;
	}

	public String get_fadescription() {
		return this.App_FaDescription;
	}

	public String get_endescription() {
		return this.App_EnDescription;
	}

	public String get_iconfilename() {
		return this.App_IconFileName;
	}

	public String get_filename() {
		return this.App_FileName;
	}

	public int get_downloadcount() {
		return this.App_DownloadCount;
	}

	public int get_likecount() {
		return this.App_LikeCount;
	}

	public int get_visitcount() {
		return this.App_VisitCount;
	}

	public int get_special() {
		return this.App_Special;
	}

	public int get_categoryid() {
		return this.App_CategoryID;
	}

	public String get_uploadername() {
		return this.App_UploaderName;
	}

	public long get_uploaderid() {
		return this.App_UploaderID;
	}

	public float get_rate() {
		return this.App_Rate;
	}

	public void set_appid(long id) {
		this.App_ID = id;
	}

	public void set_packagename(String value) {
		this.App_PackageName = value;
	}

	public void set_name(String value) {
		this.App_Name = value;
	}

	public void set_version(String value) {
		this.App_Version = value;
	}

	public void set_VersionCode(int value) {
		this.App_VersionCode = value;
	}

	public void set_sdkversion(int value) {
		this.App_SDKVersion = value;
	}

	public void set_root(boolean value) {
		this.App_Root = value;
	}

	public void set_data(boolean value) {
		this.App_Data = value;
	}

	public void set_filesize(int value) {
		this.App_FileSize = value;
	}

	public void set_fadescription(String value) {
		this.App_FaDescription = value;
	}

	public void set_endescription(String value) {
		this.App_EnDescription = value;
	}

	public void set_iconfilename(String value) {
		this.App_IconFileName = value;
	}

	public void set_filename(String value) {
		this.App_FileName = value;
	}

	public void set_downloadcount(int value) {
		this.App_DownloadCount = value;
	}

	public void set_likecount(int value) {
		this.App_LikeCount = value;
	}

	public void set_visitcount(int value) {
		this.App_VisitCount = value;
	}

	public void set_special(int value) {
		this.App_Special = value;
	}

	public void set_categoryid(int id) {
		this.App_CategoryID = id;
	}

	public void set_uploadername(String value) {
		this.App_UploaderName = value;
	}

	public void set_uploaderid(long id) {
		this.App_UploaderID = id;
	}

	public void set_rate(float value) {
		this.App_Rate = value;
	}

	/**
	 * Replaces the list with the caller's own object instead of copying it, so later
	 * add_Screenshot(String) or clear calls change the caller's list too;
	 * add_Permissions(ArrayList) behaves the same way.
	 */
	public void add_Screenshot(ArrayList<String> value) {
		this.App_Screenshots = value;
	}

	public void add_Permissions(ArrayList<String> value) {
		this.App_Permissions = value;
	}

	public void add_Screenshot(String value) {
		this.App_Screenshots.add(value);
	}

	public void add_Permissions(String value) {
		this.App_Permissions.add(value);
	}

	/**
	 * Returns the internal list itself, so changes the caller makes show up in this object.
	 */
	public ArrayList<String> get_Screenshots() {
		return this.App_Screenshots;
	}

	public ArrayList<String> get_Permissions() {
		return this.App_Permissions;
	}

	/**
	 * Resets all fields, including both lists, so a reused instance starts from empty strings,
	 * zeros and false, while App_Image stays as it was.
	 */
	public void clear() {
		this.App_ID = 0;
		this.App_PackageName = "";
		this.App_Name = "";
		this.App_Version = "";
		this.App_VersionCode = 0;
		this.App_SDKVersion = 0;
		this.App_Root = false;
		this.App_Data = false;
		this.App_FileSize = 0;
		this.App_FaDescription = "";
		this.App_EnDescription = "";
		this.App_IconFileName = "";
		this.App_FileName = "";
		this.App_DownloadCount = 0;
		this.App_LikeCount = 0;
		this.App_VisitCount = 0;
		this.App_Special = 0;
		this.App_CategoryID = 0;
		this.App_UploaderID = 0;
		this.App_UploaderName = "";
		this.App_Screenshots.clear();
		this.App_Permissions.clear();
		this.App_Rate = 0;
	}

	// simple compare
	@Override
	public boolean equals(final Object object) {
		// Any PlayStore_Application whose hashCode() matches this one's counts as equal; null or
		// any other type gives false.
		if (object instanceof PlayStore_Application) {
			PlayStore_Application app = (PlayStore_Application) object;
			if (app.hashCode() == this.hashCode())
				return true;
		}
		return false;
	}

	@Override
	public String toString() {
		// For example, id 5, package com.foo, name Foo and version 1.0 print as " AppId: 5
		// PackageName: com.foo Name: Foo  VersionName: 1.0", with two spaces before VersionName.
		return " AppId: " + this.App_ID + " PackageName: "
				+ this.App_PackageName + " Name: " + this.App_Name
				+ "  VersionName: " + this.App_Version;
	}

}
