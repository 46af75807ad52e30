/*
 * Declares a single query listing a catalogue's products as a raw ArrayList whose elements callers
 * must cast.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for Catalogue.
 */
public interface IPDCatalogue
{
	ArrayList getAllProductsByCatalogue(long catalogueID) throws ServerArchipelException;
}
