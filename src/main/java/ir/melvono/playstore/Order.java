/*
 * Four sort keys for app lists: name, downloads, date and rating.
 */
package ir.melvono.playstore;

public enum Order {
	NAME,
	DOWNLOADS,
	DATE,
	RATING
}
