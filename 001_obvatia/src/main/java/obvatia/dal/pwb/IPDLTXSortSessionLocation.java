package obvatia.dal.pwb;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ltx sort session location.
 */
public interface IPDLTXSortSessionLocation {

	public long getSequenceNextVal(String text) throws ServerArchipelException;

	public void updateColumn(String text, String text2, long value, Object value2) throws ServerArchipelException;

	public void updateColumn(String text, String text2, long value, Object value2, int value3) throws ServerArchipelException;

}
