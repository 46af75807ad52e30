/*
 * Extends the generic GarmentDispenserMessage delegate with one lookup from a String code to a
 * long.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.GarmentDispenserMessage;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for GarmentDispenserMessage rows.
 */
public interface IPDGarmentDispenserMessage extends IPersistenceDelegate<GarmentDispenserMessage> {

	long getGDMForCode(String code) throws ServerArchipelException;

}
