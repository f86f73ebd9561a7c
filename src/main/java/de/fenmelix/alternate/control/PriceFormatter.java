/*
 * Formats prices as euro amounts in German style through one shared currency formatter, e.g.
 * 1234.5 as "1.234,50 €".
 */
package de.fenmelix.alternate.control;

import java.text.NumberFormat;
import java.util.Locale;

public final class PriceFormatter
{

	private static NumberFormat FORMAT = NumberFormat.getCurrencyInstance(Locale.GERMANY);

	public static String format(double price) 
	{
		return FORMAT.format(price);
	}

	private PriceFormatter() {}

}
