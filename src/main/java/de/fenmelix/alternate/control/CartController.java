/*
 * Keeps one process-wide shopping cart in static fields: a list of entries, one per product id,
 * plus an optional partner string. add creates an entry with amount 1 or hands off to inc, inc and
 * dec move an entry's amount up to MAX_ARTICLE_AMOUNT or down until it is removed, and the count
 * and sum methods total over the list. clear resets the list and the partner together.
 */
package de.fenmelix.alternate.control;

import android.widget.Toast;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.CartEntry;

import java.util.LinkedList;
import java.util.List;

public class CartController
{
	/**
	 * inc stops at this amount, so 15 add calls for one product id end with a single entry of
	 * amount 12.
	 */
	public static final int MAX_ARTICLE_AMOUNT = 12;
	
	/**
	 * Shared by every caller; getEntries hands out this very list and setEntries replaces it, so
	 * changes made through either are seen by all methods here.
	 */
	private static List<CartEntry> entries = new LinkedList<CartEntry>();
	/**
	 * Starts null and goes back to null on clear.
	 */
	private static String partner = null;
	
	public static List<CartEntry> getEntries()
	{
		return entries;
	}
	
	public static void setEntries(List<CartEntry> entries)
	{
		CartController.entries = entries;
	}
	
	/**
	 * Repeated adds for a known id go through inc and are capped there, and only the first add
	 * shows the toast.
	 */
	public static void add(int productId, int maxAmount)
	{
		CartEntry entry = findByProductId(productId);
		if(entry == null)
		{
			entry = new CartEntry();
			entry.setProductId(productId);
			entry.setAmount(1);
			entry.setMaxAmount(maxAmount);
			entries.add(entry);
			Toast.makeText(Alternate.getContext(), R.string.cart_added_toast, Toast.LENGTH_SHORT).show();
		}
		else
		{
			inc(productId);
		}
	}
	
	/**
	 * Returns the first match; add keeps ids unique, but a list installed through setEntries may
	 * hold duplicates, which this ignores while getProductCount(int) still counts them.
	 */
	public static CartEntry findByProductId(int productId)
	{
		for(CartEntry entry : entries)
		{
			if(productId == entry.getProductId())
			{
				return entry;
			}
		}
		return null;
	}
	
	/**
	 * Sums amounts, not entries: entries with amounts 2 and 3 give 5.
	 */
	public static int getProductCount()
	{
		int count = 0;
		for(CartEntry entry : entries)
		{
			count += entry.getAmount();
		}
		return count;
	}
	
	public static int getProductCount(int productId)
	{
		int count = 0;
		for(CartEntry entry : entries)
		{
			if(entry.getProductId() == productId)
			{
				count += entry.getAmount();
			}
		}
		return count;
	}
	
	/**
	 * Entries whose product is null add nothing; e.g. price 9.99 with amount 3 adds 29.97.
	 */
	public static double getWaresSum()
	{
		double price = 0;
		for(CartEntry entry : entries)
		{
			if(entry.getProduct() != null)
			{
				price += entry.getProduct().getPrice() * entry.getAmount(); 
			}
		}
		return price;
	}
	
	public static void inc(int productId)
	{
		CartEntry entry = findByProductId(productId);
		if(entry != null)
		{
			if(entry.getAmount() < MAX_ARTICLE_AMOUNT)
			{
				entry.setAmount(entry.getAmount()+1);	
			}
		}
	}
	
	/**
	 * Once the amount reaches 0 the entry is removed, so a later dec for that id finds nothing and
	 * does nothing.
	 */
	public static void dec(int productId)
	{
		CartEntry entry = findByProductId(productId);
		if(entry != null)
		{
			entry.setAmount(entry.getAmount()-1);
			if(entry.getAmount() <= 0)
			{
				entries.remove(entry);
			}
		}
	}
	
	public static void clear()
	{
		entries.clear();
		partner = null;
	}
	
	public static String getPartner()
	{
		return partner;
	}
	
	public static void setPartner(String partner)
	{
		CartController.partner = partner;
	}
}
