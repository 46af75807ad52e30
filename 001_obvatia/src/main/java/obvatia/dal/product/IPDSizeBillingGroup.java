/*
 * Extends the generic SizeBillingGroup operations with a standard group lookup and lists of groups
 * per product group or product size. It adds two in-use checks, one global and one within a
 * product group.
 */
package obvatia.dal.product;

import java.util.List;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for SizeBillingGroup.
 */
public interface IPDSizeBillingGroup extends IPersistenceDelegate<SizeBillingGroup>
{
	SizeBillingGroup getStandardSizeBillingGroup() throws ServerArchipelException;

	List<SizeBillingGroup> getAllSizeBillingGroupAvailable(long productGroupID) throws ServerArchipelException;

	List<SizeBillingGroup> getSizeBillingGroupForProductGroup(long productGroupID) throws ServerArchipelException;

	boolean isSizeBillingGroupAlreadyInUse(long oldStandardSBGID) throws ServerArchipelException;

	boolean isSizeBillingGroupAlreadyInUseWithinProductGroup(long sizeBillingGroupID, long productGroupID) throws ServerArchipelException;

	/**
	 * The product size is given here by a String sizeCode, not by an ID as in the other lookups.
	 */
	List<SizeBillingGroup> getSizeBillingGroupForProductSize(long productGroupID, String sizeCode) throws ServerArchipelException;
}
