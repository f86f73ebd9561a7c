package de.fenmelix.alternate.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import de.fenmelix.alternate.AlternateActivity;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.control.loader.PDFDownloader;

import java.io.File;

/**
 * Shows PDF documents: they are downloaded to the disk cache and handed to a PDF viewer. The file
 * shown last is removed again once the viewer returns.
 */
public class PDFTools {
	private static String cachedFile = null;

	public static void showPDFUrl(final AlternateActivity activity, final String url) {
		PDFDownloader downloader = new PDFDownloader(url);
		downloader.setOnPostExecuteListener(new PDFDownloader.OnPostExecuteListener() {
			@Override
			public void onPostExecute(String result) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				if (result != null) {
					i.setDataAndType(Uri.fromFile(new File(result)), "application/pdf");
				}
				if (result != null && !activity.getPackageManager().queryIntentActivities(i, 0).isEmpty()) {
					cachedFile = result;
					activity.startActivityForResult(i, AlternateActivity.VIEW_PDF_REQUEST_CODE);
				} else {
					// no viewer or no file: offer to show the document online
					new AlertDialog.Builder(activity)
						.setTitle(R.string.pdf_show_online_dialog_title)
						.setMessage(R.string.pdf_show_online_dialog_question)
						.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						})
						.setNegativeButton(R.string.alert_button_cancel, null).show();
				}
			}
		});
		downloader.execute();
	}

	public static void removeFromCache() {
		if (cachedFile != null) {
			new File(cachedFile).delete();
			cachedFile = null;
		}
	}
}
