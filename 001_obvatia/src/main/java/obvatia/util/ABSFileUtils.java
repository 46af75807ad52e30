/*
 * Small static file helpers for deleting a file and zipping a list of files.
 */
package obvatia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers.
 */
public final class ABSFileUtils {

	private ABSFileUtils() {
	}

	public static boolean deleteFileIfExists(String fileName) {
		// A null name gives false without touching the disk; a file that is missing or cannot be
		// deleted also gives false.
		return fileName != null && new File(fileName).delete();
	}

	/** Zips the files that exist into zipFileName; missing files are skipped. */
	public static void zipFiles(List<String> files, String zipFileName) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFileName))) {
			for (String name : files) {
				File f = name == null ? null : new File(name);
				if (f != null && f.isFile()) {
					// Entries take only the base name, so two paths ending in the same name clash
					// inside the zip.
					zip.putNextEntry(new ZipEntry(f.getName()));
					Files.copy(f.toPath(), zip);
					zip.closeEntry();
				}
			}
		}
	}
}
