/*
 * Extends the generic Image delegate with loadDetails, which takes an Image and returns nothing.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.Image;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for Image rows.
 */
public interface IPDImage extends IPersistenceDelegate<Image> {

	void loadDetails(Image image) throws ServerArchipelException;

}
