/*
 * Adds to the generic LabelPrinter delegate a single yes/no check over the rows that match a
 * SelectionCriteria.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of LabelPrinter.
 */
public interface IPDLabelPrinter extends IPersistenceDelegate<LabelPrinter> {

	boolean isAnyLabelPrinterDefined(obvatia.util.SelectionCriteria sc) throws ServerArchipelException;
}
