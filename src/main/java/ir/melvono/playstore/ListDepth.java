/*
 * Nine list levels, from stores down to all applications.
 */
package ir.melvono.playstore;

public enum ListDepth {
	STORES,
	CATEGORY1,
	CATEGORY2,
	APPLICATIONS,
	TOPAPPS,
	LATEST_LIKES,
	LATEST_COMMENTS,
	RECOMMENDED,
	ALLAPPLICATIONS
}
