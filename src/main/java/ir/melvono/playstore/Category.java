/*
 * Seven plain constants with no fields or methods.
 */
package ir.melvono.playstore;

public enum Category {
	TOP, LATEST, TOPFEATURED, EDITORSCHOICE, INFOXML,ITEMBASED,USERBASED
}
