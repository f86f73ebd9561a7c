/*
 * Shows the splash layout while a background task loads the category tree into Cache.TREE_ROOT,
 * and opens Home only once the load has finished and 2000 ms have passed. The timer task and the
 * task's onPostExecute each set their own flag and then check the other's, so the display time and
 * the load can finish in either order. If the backend is unavailable, the load cancels itself and
 * a fresh PrefetchTree is passed to backendGone.
 */
package de.fenmelix.alternate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import de.fenmelix.alternate.control.NavigationStack;
import de.fenmelix.alternate.control.cache.Cache;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.TreeController;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashScreen  extends BackendDependendActivity {
	
	/**
	 * enough marks the 2000 ms minimum display time, loaded the finished tree fetch. Whichever
	 * comes second calls done(); both set and check under the screen's lock, so only one does.
	 */
	private AtomicBoolean enough = new AtomicBoolean(), loaded = new AtomicBoolean();
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splash);
		init();
		
		// Both flags start false on every onCreate, so neither path can call done() until its own
		// event has happened.
		enough.set(false);
		loaded.set(false);
		
		final Timer timer = new Timer();
		timer.schedule(splashTimer, 2000);
		
		final PrefetchTree prefetchTree = new PrefetchTree();
		prefetchTree.execute();
	}
	
	
	
	private TimerTask splashTimer = new TimerTask() {

		@Override
		public void run() {
			synchronized (SplashScreen.this) {
				enough.set(true);
				if (loaded.get()) done();
			}
		}
	};
	
	/**
	 * Builds the navigation stack from the loaded tree root, so it may run only after the load has
	 * finished. finish() takes the splash screen off the back stack.
	 */
	private void done() {
		Alternate app = (Alternate) getApplicationContext();
		app.setNavigationStack(new NavigationStack(Cache.TREE_ROOT));
		final Intent i = new Intent(this, Home.class);
		startActivity(i);
		finish();
	}
	
	
	
	public class PrefetchTree extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Cache.TREE_ROOT = new TreeController().load();
			} catch (BackendUnavailableException e) {
				// The tree root is left as it was, and the cancelled task is routed to
				// onCancelled.
				cancel(true);
				return null;
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// A new PrefetchTree is passed on because an AsyncTask instance can be executed only
			// once.
			backendGone(new PrefetchTree());
		}

		@Override
		protected void onPostExecute(Void result) {
			if (isCancelled()) {
				onCancelled();
			}
			else {
				synchronized (SplashScreen.this) {
					loaded.set(true);
					if (enough.get()) done();
				}
			}
		}

	}
	
}
