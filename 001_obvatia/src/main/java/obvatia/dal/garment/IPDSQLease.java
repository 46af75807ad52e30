package obvatia.dal.garment;

import obvatia.bl.garment.SQLease;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for SQLease rows.
 */
public interface IPDSQLease extends IPersistenceDelegate<SQLease> {

}
