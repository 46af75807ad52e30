package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.GarmentDispenserMessage;
import obvatia.exceptions.ServerArchipelException;

/**
 * Messages garment dispensers send back (GARMENTDISPENSERMESSAGE).
 */
@Repository
public class PDGarmentDispenserMessage extends MappedPD<GarmentDispenserMessage> implements IPDGarmentDispenserMessage {

	public PDGarmentDispenserMessage() {
		super(GarmentDispenserMessage.class);
	}

	/** The message with the notification code; -1 when unknown. */
	@Override
	public long getGDMForCode(String code) throws ServerArchipelException {
		// Codes are matched exactly. A 0 result is returned as -1.
		long id = queryLong("select GARMENTDISPENSERMESSAGE_ID from GARMENTDISPENSERMESSAGE where CODE = ?", code);
		return id == 0 ? -1 : id;
	}
}
