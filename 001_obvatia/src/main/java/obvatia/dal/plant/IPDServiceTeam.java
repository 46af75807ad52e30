/*
 * Declares one lookup taking a customer id and a default business unit id, returning a raw
 * ArrayList.
 */
package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for ServiceTeam.
 */
public interface IPDServiceTeam
{
	ArrayList getAllServiceTeamsForCustomersBU(long customerID, long defaultBusinessUnitID) throws ServerArchipelException;
}
