/*
 * Describes one kind of route transaction as a described persistent object, adding a second
 * description text and a manual-approval flag to what PersistentObjectDesc provides.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

/**
 * Business object RouteTransactionType.
 */
public class RouteTransactionType extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public RouteTransactionType() {
	}

	public RouteTransactionType(long id) {
		setID(id);
	}

	private String factoryDescription;

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	/**
	 * Defaults to false, so a type reads as not manually approved until this flag is set.
	 */
	private boolean approveManually_YN;

	public boolean isApproveManually_YN() {
		return approveManually_YN;
	}

	public void setApproveManually_YN(boolean approveManually_YN) {
		this.approveManually_YN = approveManually_YN;
	}

	/** Sets one description, used for every language. */
	public void setDescription(String description) {
		// The cast fixes which setAllDescriptions overload a null argument compiles against.
		setAllDescriptions((obvatia.bl.customer.Language) null, description);
	}
}
