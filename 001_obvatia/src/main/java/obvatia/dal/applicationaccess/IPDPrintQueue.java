package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of PrintQueue.
 */
public interface IPDPrintQueue extends IPersistenceDelegate<PrintQueue> {


}
