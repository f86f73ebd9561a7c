package de.fenmelix.alternate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.ListView;

import de.fenmelix.alternate.control.cache.StaticContentCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StaticWebTest extends AppTest {
	private Search from;

	@Before
	public void open() {
		StaticContentCache.flush();
		from = Robolectric.buildActivity(Search.class).setup().get();
	}

	/** Starts the intent the app started and returns the page it shows. */
	private String shown() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(StaticWeb.class, next).setup().get();
		WebView web = (WebView) page.findViewById(R.id.static_web_webview);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void eachPopupPageShows() {
		String[] headings = { "Impressum", "Allgemeine Geschäftsbedingungen", "Widerrufsrecht", "Datenschutz", "Versandkosten", "Hilfe" };
		for (int i = 0; i < headings.length; i++) {
			from.openOptionsMenu();
			ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
			// The page entries start at popup position 4, and headings is in the same order as
			// positions 4 to 9.
			entries.performItemClick(null, 4 + i, 0);
			assertTrue(shown().contains("<h2>" + headings[i] + "</h2>"));
		}
	}

	@Test
	public void eachUriShowsItsPage() {
		String[][] links = { { "gtc", "Allgemeine Geschäftsbedingungen" }, { "privacy", "Datenschutz" }, { "row", "Widerrufsrecht" },
				{ "imprint", "Allgemeine Geschäftsbedingungen" } };
		for (String[] link : links) {
			// URLSpan.onClick starts a view intent for its URL from the view's context; the Search
			// input only supplies that view.
			new URLSpan("fenmelix://" + link[0]).onClick(from.findViewById(R.id.search_input));
			// peek leaves the intent in the queue so shown() can still take it.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			// Resolving through the package manager checks that the app declares StaticWeb as the
			// handler for the link.
			assertEquals(StaticWeb.class.getName(), from.getPackageManager().resolveActivity(next, 0).activityInfo.name);
			assertTrue(shown().contains("<h2>" + link[1] + "</h2>"));
		}
	}
}
