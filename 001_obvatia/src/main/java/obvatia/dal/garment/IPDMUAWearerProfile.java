/*
 * Extends the generic MUAWearerProfile delegate with a profile load, a PIN check, a token read and
 * a welcome-status read per wearer.
 */
package obvatia.dal.garment;

import java.util.Set;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.MUAWearerProfile;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for MUAWearerProfile rows.
 */
public interface IPDMUAWearerProfile extends IPersistenceDelegate<MUAWearerProfile> {

	MUAWearerProfile loadWearerProfile(long wearerId) throws ServerArchipelException;
	/**
	 * The PIN is passed as a String and the result is a boolean.
	 */
	boolean isPinValid(long wearerID, String pin) throws ServerArchipelException;
	/**
	 * Returns a Set, so the result holds no duplicate tokens.
	 */
	Set<String> getAllResetTokens() throws ServerArchipelException;
	int getMUAProfileWelcomeStatus(long wearerID) throws ServerArchipelException;

}
