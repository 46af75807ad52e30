/*
 * Declares one query that lists BankInstitution data as DTOCode entries filtered by a
 * SelectionCriteria.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the BankInstitution records.
 */
public interface IPDBankInstitution {

	public ArrayList<DTOCode> getCollectionForCombo(SelectionCriteria selectionCriteria) throws ServerArchipelException;
}
