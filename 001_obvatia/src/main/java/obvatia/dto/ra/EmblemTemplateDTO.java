/*
 * Describes one emblem template owned by a customer: its id, code, description and an active
 * switch.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * An emblem template of a customer, as sent to the Route Assistant.
 */
public class EmblemTemplateDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * The owning customer is held by id only and reads 0 until set.
	 */
	private long customerID;
	private String templateCode;
	private String templateDescription;
	/**
	 * Starts false, so a template built without calling setActiveYN reads as inactive; code and
	 * description stay null until set.
	 */
	private boolean activeYN;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getTemplateCode() {
		return templateCode;
	}

	public void setTemplateCode(String templateCode) {
		this.templateCode = templateCode;
	}

	public String getTemplateDescription() {
		return templateDescription;
	}

	public void setTemplateDescription(String templateDescription) {
		this.templateDescription = templateDescription;
	}

	public boolean isActiveYN() {
		return activeYN;
	}

	public void setActiveYN(boolean activeYN) {
		this.activeYN = activeYN;
	}
}
