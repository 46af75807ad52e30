package obvatia.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A file writer that writes the program's log and export files in UTF-8, whatever the
 * platform's default encoding.
 */
public class FileEncodingWriter extends FileWriter {

	public FileEncodingWriter(File file) throws IOException {
		// Truncates an existing file; the charset is fixed whatever the platform default.
		super(file, StandardCharsets.UTF_8);
	}

	public FileEncodingWriter(File file, boolean append) throws IOException {
		// With append true new text goes after the existing contents.
		super(file, StandardCharsets.UTF_8, append);
	}
}
