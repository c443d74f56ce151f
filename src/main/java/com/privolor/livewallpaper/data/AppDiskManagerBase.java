/*
 * Makes folders under the app's internal files folder and downloads a zip over HTTP, holding the
 * whole body in memory before unpacking it into a target folder. downloadZip returns a cold
 * Observable: nothing runs until subscription, and each subscriber starts its own download. It
 * emits percentages during the transfer, completes after unpacking, and errors on a non-200 status
 * or any IO failure.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Observable;

/** The app's folders for downloaded files, and the download of a zip of files into one. */
public class AppDiskManagerBase {

    public static File getAppsDir(Context context, String subdir) {
        File dir = new File(context.getFilesDir(), subdir);
        // If the folder already exists, mkdirs does nothing and the same folder is returned.
        dir.mkdirs();
        return dir;
    }

    /** Downloads the zip at the URL and unpacks it into the folder; emits percentages done. */
    public static Observable<Integer> downloadZip(String url, File dir) {
        return Observable.create(emitter -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 is thrown as an IOException, which reaches the
                // subscriber as onError.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                // Is -1 when the server sends no length, and then only completion is emitted,
                // without progress.
                int length = connection.getContentLength();
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                try (InputStream in = connection.getInputStream()) {
                    for (int read; (read = in.read(buffer)) != -1; ) {
                        zip.write(buffer, 0, read);
                        // Integer percent after each chunk: 3000 of 8000 bytes gives 37;
                        // consecutive values can repeat.
                        if (length > 0) emitter.onNext(zip.size() * 100 / length);
                    }
                }
                // Unpacking starts only after the whole body is read, so a transfer that fails
                // writes nothing into the folder.
                unzip(zip.toByteArray(), dir);
                emitter.onComplete();
            } finally {
                // Runs on success and on failure alike.
                connection.disconnect();
            }
        });
    }

    /**
     * Writes each entry under dir by its stored name, replacing any file already there; directory
     * entries are created, and a file's parent folders are made before it is written.
     */
    private static void unzip(byte[] zip, File dir) throws IOException {
        dir.mkdirs();
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // in.read reads only the current entry and returns -1 at that entry's end.
                    for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
                }
            }
        }
    }
}
