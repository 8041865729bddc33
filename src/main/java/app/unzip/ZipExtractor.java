package app.unzip;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A simple utility class to extract zip archive.
 *
 */
public class ZipExtractor {

    private boolean writeEntry(ZipInputStream zis, String path, File file) {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Copies the current entry in 4 KiB chunks until read returns -1 at its end.
            byte[] buffer = new byte[4 * 1024];

            int len;
            while((len = zis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // Write errors are logged, and the entry is left out of the returned list.
            Log.e("AFFIRM_ALARM_CLOCK", e.toString());
            return false;
        }
        return true;
    }

    /**
     * Extracts archive to given destination directory.
     *
     * @param zipFile the zip archive stream to unzip.
     * @param destDir the destination directory.
     * @return a list of extracted file paths.
     * @throws IOException if error occurred while extracting the zip file.
     */
    public List<String> unzip(InputStream zipFile, String destDir) throws IOException {
        List<String> files = new ArrayList<String>();
        File dir = new File(destDir);

        // create extracted directory if not exists
        if(!dir.exists()) {
            // Only the last path level is created; a missing parent makes later writes fail.
            dir.mkdir();
        }
        // Canonical form resolves ".." and links so the prefix test below compares real paths.
        String canonicalDir = dir.getCanonicalPath();

        ZipInputStream zis = new ZipInputStream(zipFile);
        ZipEntry ze;      // archive entry
        String fileName;  // entry name

        while((ze = zis.getNextEntry()) != null) {
            fileName = destDir + File.separator + ze.getName();
            File file = new File(fileName);
            Log.d("AFFIRM_ALARM_CLOCK", "Распаковываем: " + file.getAbsolutePath());

            // skip entries that would end up outside the destination directory
            if(!file.getCanonicalPath().startsWith(canonicalDir + File.separator)) {
                zis.closeEntry();
                continue;
            }

            if(ze.isDirectory()) {
                file.mkdir();
            } else {
                // create directory of file
                new File(file.getParent()).mkdirs();
                if (writeEntry(zis, fileName, file)) {
                    // The list holds the joined, non-canonical path, not the absolute one.
                    files.add(fileName);
                }
            }
            zis.closeEntry();
        }

        // Closing the ZipInputStream also closes the caller's stream.
        zis.close();
        return files;
    }
}
