/*
 * Base activity that warns when the backend cannot be reached: init builds a non-cancelable
 * dialog, and backendGone stores the failed task and shows the dialog. Retry executes that task if
 * it is still PENDING, and cancel closes the activity. Every start and finish here turns off the
 * transition animation.
 */
package de.fenmelix.alternate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

public class BackendDependendActivity extends Activity {
	protected Context ctx;
	protected AlertDialog backendProblemDlg;
	private AsyncTask<?, ?, ?> retryTask;

	/**
	 * Must run before backendGone, which uses backendProblemDlg.
	 */
	protected void init() {
		// initialize backendProblemDlg to warn user if backend gone
		this.ctx = this;
		backendProblemDlg = new AlertDialog.Builder(this).setCancelable(false)
			.setTitle(R.string.alert_backend_unavailable_title)
			.setMessage(R.string.alert_backend_unavailable_text).create();
		backendProblemDlg.setButton( AlertDialog.BUTTON_POSITIVE, ctx.getText(R.string.alert_backend_unavailable_btnRetry), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// An AsyncTask runs only once, so retry does something only when backendGone was
				// given a task not yet executed.
				if (retryTask != null && retryTask.getStatus() == AsyncTask.Status.PENDING) {
					((AsyncTask<Object, ?, ?>) retryTask).execute((Object[]) null);
				}
			}
		});
		backendProblemDlg.setButton( AlertDialog.BUTTON_NEGATIVE, ctx.getText(R.string.alert_backend_unavailable_btnCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				backendProblemDlg.dismiss();
				finish(); // finish the current activity
			}
		});
	}
	
	public void backendGone(AsyncTask<?, ?, ?> task) {
		this.retryTask = task;
		// A failure to show the dialog is logged as a warning instead of reaching the caller.
		try {
			this.backendProblemDlg.show();
		} catch (Exception e) {
			Log.w(Alternate.LOG_TAG, "", e);
		}
	}

	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Passing 0 for both animations switches off the transition.
		overridePendingTransition(0, 0);
	}
	
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(0, 0);
	}
	
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}
}
