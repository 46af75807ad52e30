/*
 * Extends the generic CharacteristicPredefValue delegate with one lookup that returns a single
 * CharacteristicPredefValue for a characteristic ID.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for CharacteristicPredefValue rows.
 */
public interface IPDCharacteristicPredefValue extends IPersistenceDelegate<CharacteristicPredefValue> {

	CharacteristicPredefValue getDefaultValueForCharacteristicID(long characteristicID) throws ServerArchipelException;

}
