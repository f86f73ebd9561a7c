/*
 * Builds the HTML shown for static pages and product text: helpWith and helpWithTechData wrap a
 * body fragment in a full document with reduced font size, the latter adding the techData table
 * classes and top-aligned cells, and getTitle maps the page ids below to localized titles.
 */
package de.fenmelix.alternate.control;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.R;

public class HTMLContentHelper
{
	/**
	 * Page ids understood by getTitle; the values have gaps, so they cannot be treated as a range.
	 */
	public static final int AGB_ID = 1;
	public static final int IMPRINT_ID = 2;
	public static final int SHIPPING_ID = 3;
	public static final int PRIVACY_ID = 32;
	public static final int RIGHT_OF_WITHDRAWAL_ID = 33;
	public static final int HELP_ID = 35;
	
	/**
	 * Styles elements with these class names inside a tech data fragment; only helpWithTechData
	 * includes it.
	 */
	public static final String TECHDATA_TABLE_CSS =
	    ".techData { width: 100%; } " +
	    ".techDataTable { width: 100%; border-collapse: collapse;} " +
	    ".techDataTable tr { height:25px;} " +
	    ".techDataCol1 {font-weight: bold; padding-right:3px;} " +
	    ".techDataCol2 {padding-right:3px;} " +
	    ".techDataSubCol {padding-right:3px;} " +
	    ".techDataSubColValue{padding-right:3px;}";

	/**
	 * The fragment is inserted as is, so it has to be HTML already; e.g. "<p>x</p>" becomes the
	 * body's only paragraph.
	 */
	public static String helpWith(String html)
	{
		return "<html><head><style>body {font-size:0.8em}\ntd {font-size:0.8em}</style></head><body>" + html + "</body></html>";
	}

	/**
	 * The title of a static page: the name of its popup entry. Unknown ids give null.
	 */
	public static String getTitle(int pageId)
	{
		switch (pageId) {
		case AGB_ID:
			return Alternate.getContext().getString(R.string.popup_entry_gtc);
		case IMPRINT_ID:
			return Alternate.getContext().getString(R.string.popup_entry_imprint);
		case SHIPPING_ID:
			return Alternate.getContext().getString(R.string.popup_entry_shipping_costs);
		case PRIVACY_ID:
			return Alternate.getContext().getString(R.string.popup_entry_privacy);
		case RIGHT_OF_WITHDRAWAL_ID:
			return Alternate.getContext().getString(R.string.popup_entry_row);
		case HELP_ID:
			return Alternate.getContext().getString(R.string.popup_entry_help);
		}
		return null;
	}

	public static String helpWithTechData(String html)
	{
		return "<html><head><style>" + TECHDATA_TABLE_CSS + "body {font-size:0.8em}\ntd {font-size:0.8em;vertical-align:top}</style></head><body>" + html + "</body></html>";
	}
}
