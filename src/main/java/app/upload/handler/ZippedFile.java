/*
 * Pairs a source file path with a zip copy in the app's files directory. zipFile writes the copy,
 * getZipPath locates it and deleteZip removes it. Equality and ordering use only the source path.
 */
package app.upload.handler;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import shared.tools.log.AppLogger;

public class ZippedFile implements Comparable<ZippedFile> {
    private final String filesDir;
    private final String filePath;
    private final String zipName;

    public ZippedFile(Context context, String filePath) {
        filesDir = context.getFilesDir().getAbsolutePath();
        this.filePath = filePath;
        String name = new File(filePath).getName();
        // The zip name replaces the last extension: "logs/data.txt" becomes "data.zip" and
        // "a.tar.gz" becomes "a.tar.zip". ".profile" (dot at index 0) and "notes" just gain
        // ".zip".
        int index = name.lastIndexOf(".");
        if (index > 0 && index < name.length()) {
            zipName = name.substring(0, index) + ".zip";
        } else {
            zipName = name + ".zip";
        }
    }

    public boolean deleteZip() {
        File file = new File(getZipPath());
        if (file.exists()) {
            return file.delete();
        }
        // A missing zip counts as deleted.
        return true;
    }

    @Override
    public int compareTo(ZippedFile another) {
        return getFilePath().compareTo(another.getFilePath());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ZippedFile) {
            return getFilePath().compareTo(((ZippedFile)o).getFilePath()) == 0;
        }
        return super.equals(o);
    }

    public String getFilePath() {
        return filePath;
    }

    public String getZipPath() {
        // Depends only on the base name, so same-named files from different folders share one zip
        // path.
        return filesDir + "/" + zipName;
    }

    public void zipFile() throws IOException {
        // Truncates any existing zip at that path.
        FileOutputStream dest = new FileOutputStream(getZipPath());
        AppLogger.info("Processing file " + getZipPath());
        ZipOutputStream zipOut = new ZipOutputStream(dest);
        // The single entry keeps the original file name, extension included.
        zipOut.putNextEntry(new ZipEntry(filePath.substring(filePath.lastIndexOf("/") + 1)));

        FileInputStream fi = new FileInputStream(filePath);
        BufferedInputStream ori = new BufferedInputStream(fi, 80000);
        byte[] data = new byte[80000];
        int count;
        // Copies in 80000-byte chunks until the end of the stream.
        while ((count = ori.read(data, 0, 80000)) != -1) {
            zipOut.write(data, 0, count);
        }
        ori.close();

        zipOut.closeEntry();
        zipOut.close();
    }
}
