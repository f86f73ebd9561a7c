package de.fenmelix.alternate;

import android.app.Application;
import android.content.Context;
import android.util.TypedValue;

import de.fenmelix.alternate.bean.LoginData;
import de.fenmelix.alternate.control.NavigationStack;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.cache.ImageCache;
import de.fenmelix.alternate.control.cache.ListingProductCache;
import de.fenmelix.alternate.control.cache.ProductCache;
import de.fenmelix.alternate.control.cache.ProductHighlightCache;
import de.fenmelix.alternate.control.cache.RatingsCache;
import de.fenmelix.alternate.control.cache.RegulationCache;
import de.fenmelix.alternate.control.cache.StaticContentCache;
import de.fenmelix.alternate.window.LoginDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Custom Application class for globally needed methods and constants 
 */
public class Alternate extends Application {
	/**
	 * Every class of the app logs under this one tag.
	 */
	public static final String LOG_TAG = Alternate.class.getName();
	private static Context ctx;
	/**
	 * This is 18,000,000 ms, which still fits in an int.
	 */
	private static final long AUTO_LOGOUT_TIME = 1000*60*60*5; // 5 hours
	/**
	 * Edge length of the pictures in the listing grid, in dp.
	 */
	private static final int LISTING_IMAGE_SIZE_DP = 120;
	private static LoginData loginData; 
	private NavigationStack navigationStack;
	
	@Override
	public void onCreate() {
		// save context as static variable to be back-referenced from everywhere
		ctx = getApplicationContext();
		// The disk cache is cleaned 10 s after start, then every 108,000,000 ms (30 h). It runs on
		// the Timer's own thread, not the UI thread.
		new Timer().scheduleAtFixedRate(new DiskCacheCleanerTask(), 1000*10, 1000*60*60*30); // every 30 hours
	}

	@Override
	public void onLowMemory() {
		// flush all cachable elements if asked for it
		ImageCache.flush();
		RatingsCache.flush();
		ListingProductCache.flush();
		StaticContentCache.flush();
		RegulationCache.flush();
		ProductCache.flush();
		ProductHighlightCache.flush();
	}
	
	public static Context getContext() {
		return ctx;
	}
	
	/**
	 * This never returns null, because a fresh LoginData is created if none is set. Each call
	 * while verified moves the last activity to now. After 5 idle hours the user becomes
	 * unverified, e.g. last activity 6 h ago gives false.
	 */
	public static LoginData getLoginData() {
		if (Alternate.loginData != null) {
			// Logout users automatically after x ms
			if (Alternate.loginData.isVerified()) {
				if (Alternate.loginData.getLastActivity() < System.currentTimeMillis() - AUTO_LOGOUT_TIME) {
					Alternate.loginData.setVerified(false);
				}
				else Alternate.loginData.setLastActivity(System.currentTimeMillis());
			} 
		}
		else setLoginData(new LoginData());
		return Alternate.loginData;
	}
	
	/**
	 * converts a dp value to a pixel value
	 */
	public static int dp2Px(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, ctx.getResources().getDisplayMetrics());
	}

	/**
	 * width and height in pixels of the stored listing pictures
	 */
	public static int getListingImageSize() {
		return dp2Px(LISTING_IMAGE_SIZE_DP);
	}

	/**
	 * Calls the listener at once when a verified user is logged in, otherwise after a login in a
	 * LoginDialog.
	 */
	public void doAfterLogin(Context context, LoginDialog.OnLoggedInListener listener) {
		if (getLoginData().isVerified()) {
			listener.onLoggedIn(context);
		} else {
			LoginDialog loginDialog = new LoginDialog(context);
			loginDialog.setOnLoggedInListener(listener);
			loginDialog.show();
		}
	}

	public void setNavigationStack(NavigationStack navigationStack) {
		this.navigationStack = navigationStack;
	}

	public static void setLoginData(LoginData loginData) {
		Alternate.loginData = loginData;
	}
	
	private class DiskCacheCleanerTask extends TimerTask {
		@Override
		public void run() {
			DiskCache.removeOldFiles();
		}
	}
}
