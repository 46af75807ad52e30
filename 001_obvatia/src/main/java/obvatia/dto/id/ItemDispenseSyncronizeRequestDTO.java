/*
 * Carries the sync request fields as a mutable Serializable bean. Each setter stores its argument
 * as is and each getter returns the stored value, with no validation or copying. The numeric field
 * reads 0 and the String and list fields read null until they are set.
 */
package obvatia.dto.id;

import java.io.Serializable;
import java.util.List;

/**
 * Synchronize request of the Item Dispense app: the web user and the customer.
 */
public class ItemDispenseSyncronizeRequestDTO implements Serializable {

	/**
	 * Fixed at 1; if it changes, forms of this class serialized with the value 1 can no longer be
	 * deserialized.
	 */
	private static final long serialVersionUID = 1L;

	private String appVersion;
	private String webUserLoginName;
	private String webUserPassword;
	private long customerID;
	/**
	 * The setter keeps the caller's own list reference, so later changes to that list show through
	 * getProductIDs.
	 */
	private List<Long> productIDs;

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getWebUserLoginName() {
		return webUserLoginName;
	}

	public void setWebUserLoginName(String webUserLoginName) {
		this.webUserLoginName = webUserLoginName;
	}

	public String getWebUserPassword() {
		return webUserPassword;
	}

	public void setWebUserPassword(String webUserPassword) {
		this.webUserPassword = webUserPassword;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public List<Long> getProductIDs() {
		return productIDs;
	}

	public void setProductIDs(List<Long> productIDs) {
		this.productIDs = productIDs;
	}
}
