/*
 * Plain holder for one download. _id matches a dlmanager row. DLID is the system DownloadManager
 * id. GroupID is a DownloadStatus value that picks the header and the tap action, and GroupName is
 * the header text. progress changes only in memory, set by the polling task.
 */
package ir.melvono.playstore.classes;

/** One row of the download list, under its status group. */
public class DLApps {

	private int _id;
	private String AppName;
	private String AppIconURL;
	private int GroupID;
	private String GroupName;
	private long DLID;
	private int progress;

	public int get_id() {
		return _id;
	}

	public void set_id(int id) {
		_id = id;
	}

	public String get_AppName() {
		return AppName;
	}

	public void set_AppName(String appName) {
		AppName = appName;
	}

	public String get_AppIconURL() {
		return AppIconURL;
	}

	public void set_AppIconURL(String appIconURL) {
		AppIconURL = appIconURL;
	}

	public int get_GroupID() {
		return GroupID;
	}

	public void set_GroupID(int groupID) {
		GroupID = groupID;
	}

	public String get_GroupName() {
		return GroupName;
	}

	public void set_GroupName(String groupName) {
		GroupName = groupName;
	}

	public long get_DLID() {
		return DLID;
	}

	public void set_DLID(long dLID) {
		DLID = dLID;
	}

	/** Percent downloaded while the download runs. */
	public int get_progress() {
		return progress;
	}

	public void set_progress(int progress) {
		this.progress = progress;
	}
}
