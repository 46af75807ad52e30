package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.scan.BatchJobContent;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of batch job content.
 */
public interface IPDBatchJobContent extends IPersistenceDelegate<BatchJobContent> {

	public ArrayList<BatchJobContent> getAllBatchJobContentsForDeliveryNote(long value, Object value2) throws ServerArchipelException;

	public void updateColumn(String text, String text2, long value, int value2, int value3) throws ServerArchipelException;

	public boolean hasAnotherBatchJobContent(long value) throws ServerArchipelException;

}
