package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.scan.BatchJobContent;

/**
 * IPDBatchJobContent.
 */
public interface IPDBatchJobContent extends IPersistenceDelegate<BatchJobContent> {

	// generated-members
	public ArrayList<BatchJobContent> getAllBatchJobContentsForDeliveryNote(long value, Object value2) throws ServerArchipelException;

	public void updateColumn(String text, String text2, long value, int value2, int value3) throws ServerArchipelException;

	public boolean hasAnotherBatchJobContent(long value) throws ServerArchipelException;

}
