package de.fenmelix.alternate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import de.fenmelix.alternate.bean.LoginData;
import de.fenmelix.alternate.bean.RegistrationBean;
import de.fenmelix.alternate.control.loader.RegistrationController;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import shopstub.ShopStub;

/**
 * Base of the app's tests: the app talks to the backend stub, started once on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static ShopStub stub;

	@BeforeClass
	public static void startStub() throws Exception {
		if (stub == null) {
			stub = ShopStub.start(0);
			System.setProperty("alternate.backend", stub.baseUrl());
		}
	}

	static final String PASSWORD = "geheim123";

	private static int stoppedPort = 0;

	/** Registers the user at the stub (again is harmless) and returns the e-mail. */
	public static String user(String email) throws Exception {
		RegistrationBean bean = new RegistrationBean();
		bean.setEmail(email);
		bean.setPassword(PASSWORD);
		bean.setPasswordRepeat(PASSWORD);
		bean.setSalutation("Herr");
		bean.setFirstName("Max");
		bean.setLastName("Muster");
		bean.setStreet("Weg");
		bean.setStreetNo("1");
		bean.setZip("12345");
		bean.setCity("Ort");
		new RegistrationController().register(bean);
		return email;
	}

	/** Verified login data of the user, as Login leaves them. */
	public static LoginData loggedIn(String email) {
		LoginData ld = new LoginData();
		ld.setLoginname(email);
		ld.setPassword(PASSWORD);
		ld.setVerified(true);
		Alternate.setLoginData(ld);
		return ld;
	}

	/** Stops the backend stub, as if the backend were gone. */
	public static void backendDown() {
		stoppedPort = stub.port();
		stub.stop();
	}

	/** Starts a stopped backend stub again on its port. */
	@After
	public void backendUp() throws Exception {
		if (stoppedPort != 0) {
			stub = ShopStub.start(stoppedPort);
			stoppedPort = 0;
		}
	}

	/** Runs the main looper until the condition holds, while background tasks go on. */
	public static void waitFor(BooleanSupplier condition) {
		waitFor(condition, 10000);
	}

	/** As {@link #waitFor(BooleanSupplier)}, for at most the given milliseconds. */
	public static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the background tasks queued so far have run, then runs what they handed to the main thread. */
	public static void waitForTasks() {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		waitFor(() -> done.getCount() == 0);
		ShadowLooper.idleMainLooper();
	}

	/** Plays the browser on the payment page that the web view loaded: runs its page events and returns the page's result. */
	public static String paymentResult(WebView web) throws Exception {
		String url = shadowOf(web).getLastLoadedUrl();
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.ResultChecker.check("));
		Matcher result = Pattern.compile("id=\"result\">([^<]*)<").matcher(new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8));
		return result.find() ? result.group(1) : "";
	}

	/** The texts of all shown TextViews below the view. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) return texts;
		if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
