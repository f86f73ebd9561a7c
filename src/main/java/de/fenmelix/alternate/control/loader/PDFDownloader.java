/*
 * Downloads a PDF on a background thread into the PDF cache directory and hands the local path, or
 * null, to the registered listener on the UI thread. The file name is the last path segment of the
 * URL, and a file of that name already on disk is reused without any download. The listener must
 * be set before the task runs.
 */
package de.fenmelix.alternate.control.loader;

import android.os.AsyncTask;

import de.fenmelix.alternate.control.cache.DiskCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDFDownloader extends AsyncTask<Void, Void, String> {

    private OnPostExecuteListener onPostExecuteListener;

    public void setOnPostExecuteListener(OnPostExecuteListener onPostExecuteListener) {
        this.onPostExecuteListener = onPostExecuteListener;
    }

    public interface OnPostExecuteListener {
        public void onPostExecute(String result);
    }

    private String url;

    private final String name;

    public PDFDownloader(String url) {
        this.url = url;
        this.name = url.substring(url.lastIndexOf("/")+1);
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            final File dir = DiskCache.getDirForType(DiskCache.FileType.PDF);
            // The cache directory is created when it is missing. If it cannot be created, the task
            // returns null without downloading.
            if (dir.exists() || dir.mkdirs()) {
                File fd = new File(dir.getAbsolutePath() + "/" + name);
                // The cache is keyed by name only, so two URLs ending in the same file name share
                // one file.
                if (fd.exists()) {
                    return fd.getAbsolutePath();
                }
                downloadFile(url, fd);
                return fd.getAbsolutePath();
            }
            return null;
        } catch (Exception e) {
            // Any failure becomes a null result, which the listener must treat as "no file".
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        this.onPostExecuteListener.onPostExecute(result);
    }

    /**
     * A failed download throws and leaves no file behind, so the next call downloads again.
     */
    private void downloadFile(String fileURL, File targetAbsFile) throws Exception {
        FileOutputStream output = new FileOutputStream(targetAbsFile);
        HttpURLConnection connection = null;
        try {
            URL url = new URL(fileURL);
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            InputStream in = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int len = 0;
            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) > 0) {
                output.write(buffer, 0, len);
            }
            in.close();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
            output.close();
            targetAbsFile.delete();
            throw e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

    }

}
