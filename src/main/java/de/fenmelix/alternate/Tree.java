/*
 * Shows the tree layout and leaves all behaviour to AlternateActivityWithTree, calling init after
 * setContentView like the other screens.
 */
package de.fenmelix.alternate;

import android.os.Bundle;

public class Tree extends AlternateActivityWithTree {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tree);
		init();
	}
}
