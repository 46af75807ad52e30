/*
 * Header of an access template, identified by maaTemplateHeaderID with a code and description; its
 * detail rows are kept apart in MAATDetailDTO objects that carry the same id.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A mobile-app access template.
 */
public class MAATHeaderDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long maaTemplateHeaderID;
	private String code;
	private String description;

	public long getMaaTemplateHeaderID() {
		return maaTemplateHeaderID;
	}

	public void setMaaTemplateHeaderID(long maaTemplateHeaderID) {
		this.maaTemplateHeaderID = maaTemplateHeaderID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
