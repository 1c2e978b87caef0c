/*
 * Reply outcome; valueOfToUpper maps "ok" to OK and throws on unknown text.
 */
package ir.melvono.playstore.webservices;

public enum EnumResponseStatus {
	OK,
	FAIL;
	
	public static EnumResponseStatus valueOfToUpper(String srcString)
	{
		return valueOf(srcString.toUpperCase());
	}
	
}
