/*
 * Two independent booleans describing a file, presence and write permission; both default to
 * false, and nothing here stops writeAllowed being true while filePresent is false.
 */
package obvatia.dto.util;

import java.io.Serializable;

/**
 * Whether a file is present and may be written.
 */
public class FileFlags implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean filePresent;
	private boolean writeAllowed;

	public boolean isFilePresent() {
		return filePresent;
	}

	public void setFilePresent(boolean filePresent) {
		this.filePresent = filePresent;
	}

	public boolean isWriteAllowed() {
		return writeAllowed;
	}

	public void setWriteAllowed(boolean writeAllowed) {
		this.writeAllowed = writeAllowed;
	}
}
