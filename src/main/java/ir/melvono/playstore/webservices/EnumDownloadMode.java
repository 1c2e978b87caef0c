/*
 * Two download formats whose toString gives lowercase names: XML prints as "xml".
 */
package ir.melvono.playstore.webservices;

public enum EnumDownloadMode {
	XML,
	JSON;
	
	@Override
	public String toString()
	{
		return super.toString().toLowerCase();
	}
}
