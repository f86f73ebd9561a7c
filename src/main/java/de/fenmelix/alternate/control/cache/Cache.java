/*
 * Holds one shared tree root that any class can read or replace.
 */
package de.fenmelix.alternate.control.cache;

import de.fenmelix.alternate.bean.TreeElement;

public class Cache {
	public static TreeElement TREE_ROOT = new TreeElement();
}
