/*
 * Maps predefined characteristic values and finds the one marked as default for a characteristic.
 */
package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.CharacteristicPredefValue;
import obvatia.exceptions.ServerArchipelException;

/**
 * Predefined values of characteristics (CHARACTERISTICPREDEFVALUE).
 */
@Repository
public class PDCharacteristicPredefValue extends MappedPD<CharacteristicPredefValue> implements IPDCharacteristicPredefValue {

	public PDCharacteristicPredefValue() {
		super(CharacteristicPredefValue.class);
	}

	@Override
	public CharacteristicPredefValue getDefaultValueForCharacteristicID(long characteristicID) throws ServerArchipelException {
		// Only rows flagged DEFAULTVALUE = 'Y' count, and they come in SEQUENCENUMBER order, so
		// the lowest sequence number leads when several are flagged.
		return queryOne(getSelect() + " where CHARACTERISTIC_ID = ? and DEFAULTVALUE = 'Y' order by SEQUENCENUMBER", characteristicID);
	}
}
