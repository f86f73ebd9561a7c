/*
 * Lists the sort choices for product listings, each pairing a numeric index with a string resource
 * for its label. getByIndex maps a stored index back to an option, falling back to RELEVANT, and
 * getValuesOrdered returns the options sorted by index, which puts RELEVANT first although it is
 * declared last.
 */
package de.fenmelix.alternate.control;

import de.fenmelix.alternate.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum SortOption
{
	PRICE_ASC(1, R.string.sort_option_price_asc),
	PRICE_DESC(2, R.string.sort_option_price_desc),
	MANUFACTURER_ASC(3, R.string.sort_option_manufacturer_asc),
	MANUFACTURER_DESC(4, R.string.sort_option_manufacturer_desc),
	AVAILABLE(5, R.string.sort_option_available),
	FOUR_STARS_OR_MORE(6, R.string.sort_option_four_stars_or_more),
	RELEVANT(0, R.string.sort_option_relevant);

	private int textRes;
	private int index;

	SortOption(int index, int textRes)
	{
		this.textRes = textRes;
		this.index = index;
	}

	/**
	 * Unknown indices, e.g. 9 or -1, yield RELEVANT rather than null, so callers can pass any
	 * stored value.
	 */
	public static SortOption getByIndex(int index)
	{
		for(SortOption option : SortOption.values())
		{
			if(index == option.index)
			{
				return option;
			}
		}
		return RELEVANT;
	}

	public int getTextRes()
	{
		return textRes;
	}

	public int getIndex()
	{
		return index;
	}

	public static List<SortOption> getValuesOrdered()
	{
		// Arrays.asList over the fresh array from values() allows sorting in place without
		// touching the enum's declaration order.
		List<SortOption> values = Arrays.asList(SortOption.values());
		Collections.sort(values, new Comparator<SortOption>() {
			@Override
			public int compare(SortOption lhs, SortOption rhs)
			{
				// Subtraction cannot overflow here because every index lies between 0 and 6.
				return lhs.getIndex() - rhs.getIndex();
			}
		});
		return values;
	}
}
