/*
 * Element names that a simple server reply may contain, matched by their lowercase names.
 */
package ir.melvono.playstore.webservices;

public enum EnumSimpleResponse {
	
	RESPONSE,
	STATUS,
	ERRORS,
	ENTRY;
	
	public static EnumSimpleResponse valueOfToUpper(String srcString)
	{
		// Compares srcString exactly with the lowercase names, so "entry" gives ENTRY, while
		// "ENTRY" or an unknown name gives null.
		EnumSimpleResponse retEnum = null;
		for(EnumSimpleResponse eSR : values())
			if(eSR.toString().equals(srcString))
			{
				retEnum = eSR;
				break;
			}
		return retEnum;
	}
	
	@Override
	public String toString()
	{
		return super.toString().toLowerCase();
	}

}
