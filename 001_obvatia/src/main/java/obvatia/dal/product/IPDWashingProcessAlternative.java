/*
 * Declares one yes-or-no check on two washing process IDs, with the one to check passed before the
 * reference.
 */
package obvatia.dal.product;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for WashingProcessAlternative.
 */
public interface IPDWashingProcessAlternative
{
	boolean washingProcessMatchesAlternative(long washingProcessToCheck, long washingProcessID) throws ServerArchipelException;
}
