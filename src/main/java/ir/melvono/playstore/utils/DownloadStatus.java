/*
 * Fixed integer codes that are written to and compared against the AppStatus column.
 */
package ir.melvono.playstore.utils;

/** The AppStatus values of the dlmanager rows. */
public class DownloadStatus {
	public static final int DOWNLOADING = 0;
	public static final int DOWNLOADED = 1;
	public static final int CANCELED = 2;
}
