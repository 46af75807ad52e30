package obvatia.dal;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Plain queries any persistence delegate can run.
 */
public interface IPersistenceDelegateBasic {

	/** The first column of the first row of the query, or null. */
	Object selectOneColumnGeneric(String sql) throws ServerArchipelException;

	/** As {@link #selectOneColumnGeneric(String)}, binding the values of the criteria's conditions. */
	Object selectOneColumnGeneric(String sql, SelectionCriteria sc) throws ServerArchipelException;
}
