package obvatia.dal.scan;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.scan.UniqueItemFlag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of unique item flag.
 */
public interface IPDUniqueItemFlag extends IPersistenceDelegate<UniqueItemFlag> {

	public int updateUniqueItemFlagWhenReplaced(long value, int value2, int value3, boolean value4, int value5, Date date, boolean value6, boolean value7) throws ServerArchipelException;

	public void createUniqueItemFlagWhenForReplacedItems(long value, long value2, Date date) throws ServerArchipelException;

	public void createUniqueItemFlagWhenMakeCOG(List list, long value, Date date) throws ServerArchipelException;

	public boolean existsFlagForUniqueItem(long value, long value2) throws ServerArchipelException;

	public void removeUniqueItemFlagForFlag(long value, long value2) throws ServerArchipelException;

	public void storeAll(long value, List<UniqueItemFlag> list) throws ServerArchipelException;

	public void updateColumn(String text, String text2, Long value, String text3, Long value2, int value3) throws ServerArchipelException;

	public void updateUniqueItemFlagReplacementOnDeliveryNoteProcessing(long value, Date date) throws ServerArchipelException;

	public UniqueItemFlag getUniqueItemFlag(long value, long value2) throws ServerArchipelException;

	public ArrayList loadAll(long value, boolean value2) throws ServerArchipelException;

	/** The flags the scan dialog with the code may set. */
	public List<obvatia.bl.garment.Flag> getFlagOptionsForDialog(String dialogCode) throws ServerArchipelException;

}
