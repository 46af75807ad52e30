package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

/**
 * Persistence for invoice line subtypes and their language dependent descriptions.
 */
public interface IPDInvoiceLineSubType extends IPersistenceDelegate<InvoiceLineSubType> {

   public String getDescription(int subType, long type, long languageID) throws ServerArchipelException;

   /**
    * Subtypes of a line type within a range of subtypes, described in the plant's language.
    */
   ArrayList<InvoiceLineSubType> getDescriptionForInvoiceLineSubtypeBasedOnTypes(int invoiceLineType, int invoicelineSubTypeMin,
           int invoicelineSubTypeMax, long plantLanguageID) throws ServerArchipelException;

   List<InvoiceLineSubType> getSubtypesForOveruse(long customerId, long productID, long sizeID, long finishingMethodID,
           long languageId) throws ServerArchipelException;

   /**
    * Subtypes used for ruin charges, described in the plant's language.
    */
   List<InvoiceLineSubType> getSubtypesForRuin(long plantLanguageID) throws ServerArchipelException;
}
