/*
 * Formats a euro price in German style as a Spannable: "€ " plus the integer part and a comma,
 * then the two cent digits, shown raised at 65% size, or a hyphen when the cents are zero.
 */
package de.fenmelix.alternate.control;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;

import java.text.NumberFormat;
import java.util.Locale;

public final class DetailsPriceFormatter {
	
	private static final String EUR = "\u20ac ";
	private static final String HYPHEN = "-";
	private static final NumberFormat FORMAT = NumberFormat.getInstance(Locale.GERMANY);
	private static final Character COMMA = Character.valueOf(',');
	
	public static Spannable format(double price) {
		FORMAT.setMinimumFractionDigits(2);
		FORMAT.setMaximumFractionDigits(2);
		
		String[] parts = FORMAT.format(price).split(",");
		parts[0] = EUR + parts[0] + COMMA;
		
		// Examples: 12.5 formats as "12,50" and gives "€ 12,50". 12.0 gives "€ 12,-" with no
		// spans. 1234.5 gives "€ 1.234,50" because German grouping uses dots.
		final String finalStr = parts[0] + ("00".equals(parts[1]) ? HYPHEN : parts[1]);
		Spannable span = new SpannableString(finalStr);
		
		if (!finalStr.endsWith(HYPHEN)) {
			// the cents start right after the euro part
			int spanStart = parts[0].length();
			// The span covers exactly two characters because the fraction digits are fixed at two.
			span.setSpan(new SuperscriptSpan(), spanStart, spanStart + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new RelativeSizeSpan(0.65f), spanStart, spanStart + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		return span;
	}
	
	private DetailsPriceFormatter() {
		/** Don't instantiate. */
	}
}
