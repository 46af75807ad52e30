/*
 * Serializable pair of an active flag and a description; the flag starts false and the description
 * null until their setters are called.
 */
package obvatia.dto;

import java.io.Serializable;

/**
 * An active flag with a description.
 */
public class DTOActiveDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private String description;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
