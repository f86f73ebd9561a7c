package de.fenmelix.alternate;

import android.os.Bundle;

/**
 * Start screen showing the top level of the category tree; all behaviour comes from
 * AlternateActivityWithTree.
 */
public class Home extends AlternateActivityWithTree {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_home);
		init();
	}
}
