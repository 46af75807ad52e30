package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Persistence for invoice line subtypes and their language and customer dependent descriptions.
 */
public interface IPDInvoiceLineSubType extends IPersistenceDelegate<InvoiceLineSubType> {

   public String getDescription(int subType, long languageId, long customerId) throws ServerArchipelException;

   /**
    * Subtypes valid for a combination of line type, invoice type and contract type.
    */
   ArrayList<InvoiceLineSubType> getDescriptionForInvoiceLineSubtypeBasedOnTypes(int invoiceLineType, int invoiceType,
           int contractType, long contractTypeId) throws ServerArchipelException;

   List<InvoiceLineSubType> getSubtypesForOveruse(long customerId, long contractId, long wearerId, long productId,
           long languageId) throws ServerArchipelException;

   /**
    * Subtypes used for ruin charges of one product.
    */
   List<InvoiceLineSubType> getSubtypesForRuin(long productId) throws ServerArchipelException;
}
