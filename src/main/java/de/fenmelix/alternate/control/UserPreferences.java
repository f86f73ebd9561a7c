/*
 * Stores and reads single string values in one private shared preferences file of the app, keyed
 * by the constants below.
 */
package de.fenmelix.alternate.control;

import android.content.Context;
import android.content.SharedPreferences;

import de.fenmelix.alternate.Alternate;

public class UserPreferences
{

	public static final String KEY_LISTING_SORT_OPTION = "listing_sortoption";
	public static final String KEY_USER_EMAIL_ADDRESS = "user_email";

	public static void save(String key, String value)
	{
		SharedPreferences sp = getSharedPreferences();
		SharedPreferences.Editor ed = sp.edit();

		ed.putString(key, value);
		ed.commit();
	}

	/**
	 * Returns null for a key that was never saved.
	 */
	public static String load(String key)
	{
		SharedPreferences sp = getSharedPreferences();
		return sp.getString(key, null);
	}

	private static SharedPreferences getSharedPreferences()
	{
		// commit() in save() writes synchronously.
		return Alternate.getContext().getSharedPreferences("de.fenmelix.alternate", Context.MODE_PRIVATE);
	}

}
