package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemPool;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of bundle sort box.
 */
public interface IPDBundleSortBox {

	public void deleteBundleSortBoxContentForRag(long value) throws ServerArchipelException;

	public void getBundleSortBoxForScan(UniqueItemPool uniqueItemPool, long value) throws ServerArchipelException;

	public void remove(long value) throws ServerArchipelException;

}
