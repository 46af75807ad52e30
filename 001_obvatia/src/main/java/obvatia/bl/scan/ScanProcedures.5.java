package obvatia.bl.scan;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Supplier;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses {

   private String driverOrStockroomSelection(String[] typesOfCharges, RagReason ragReason,
                                             ReasonCode reasonCode) {

        String driverOrStockroomSelected=null;

        // Only three flag combinations pick a charge type; any other combination, such as exactly
        // one residual-value flag set, returns null. typesOfCharges must hold at least three
        // entries.
        if ((!ragReason.isChargeResidualValue()) && (!reasonCode.isChargeResidualValue()) && (!ragReason.isBypassCustomerInsurance())) {

            driverOrStockroomSelected = typesOfCharges[0];

        }

        // The three conditions are mutually exclusive, so at most one assignment runs and their
        // order does not matter.
        if ((ragReason.isChargeResidualValue()) && (reasonCode.isChargeResidualValue()) && (!ragReason.isBypassCustomerInsurance())) {

            driverOrStockroomSelected = typesOfCharges[1];

        }

        if ((ragReason.isChargeResidualValue()) && (reasonCode.isChargeResidualValue()) && (ragReason.isBypassCustomerInsurance())) {

            driverOrStockroomSelected = typesOfCharges[2];

        }

        return driverOrStockroomSelected;

    }

    private boolean[] allowCreateAndCancelOOCH(String[] typesOfCharges, String driverSelected,
                                               String stockroomSelected, int invoiceOOCHStatus, long invoiceHeaderIdOOCH) {

        // Index 0 is the create flag and index 1 the cancel flag. Both stay false unless a rule
        // below matches.
        boolean createAndCancelOOCHrecord[] = {false, false};

        // If either selection is null, no record is created or cancelled, and {false, false} is
        // returned.
        if ((driverSelected != null) && (stockroomSelected != null)) {

            // These statuses are read from the status and header id. For example, status 0 with
            // header id 0 is not invoiced, status 0 with header id 15 is charged, and status 2 is
            // invoiced but not charged.
            boolean  statusNotInvoiced = (invoiceOOCHStatus == 0) && (invoiceHeaderIdOOCH <= 0);
            boolean  statusInvoicedButNotCharged = (invoiceOOCHStatus != 0);
            boolean  statusCharged = (invoiceOOCHStatus == 0) && (invoiceHeaderIdOOCH > 0);

            // The three statuses cover every status and header id pair, so the first two branches
            // depend only on which charge types were selected.
            boolean  allStatusesAllowed = (statusNotInvoiced || statusInvoicedButNotCharged || statusCharged);

            // Comparisons ignore case, so selections differing from typesOfCharges only in letter
            // case still match.
            if (driverSelected.equalsIgnoreCase(typesOfCharges[0]) && (allStatusesAllowed) && (stockroomSelected.equalsIgnoreCase(typesOfCharges[1]))) {

                createAndCancelOOCHrecord[0]=true;

            } else if (driverSelected.equalsIgnoreCase(typesOfCharges[0]) && (allStatusesAllowed) && stockroomSelected.equalsIgnoreCase(typesOfCharges[2])) {

                createAndCancelOOCHrecord[0]=true;

            } else if (driverSelected.equalsIgnoreCase(typesOfCharges[1]) && (statusNotInvoiced) && stockroomSelected.equalsIgnoreCase(typesOfCharges[2])) {

                createAndCancelOOCHrecord[0]=true;
                createAndCancelOOCHrecord[1]=true;

            }else if (driverSelected.equalsIgnoreCase(typesOfCharges[1]) && (statusInvoicedButNotCharged) && stockroomSelected.equalsIgnoreCase(typesOfCharges[2])) {

                createAndCancelOOCHrecord[0]=true;

            }

        }

        return createAndCancelOOCHrecord;

    }

    /**
     * The item must be a UniqueItemPool, otherwise the casts below throw ClassCastException.
     */
    private void createGarmentDispenserTransactionWNC(UniqueItem uniqueitem, int gdTransactionType)
            throws ServerArchipelException {
        DistributionPoint dip=null;

        // The current distribution point takes precedence. The last distribution point link is
        // used only when no current one is set.
        if (((UniqueItemPool) uniqueitem).getDistributionPoint() != null) {
            dip = ((UniqueItemPool) uniqueitem).getDistributionPoint();
            // Related info is loaded before use because department, customer and delivery point
            // are read from dip below.
            pdDistributionPoint.loadRelatedInfo(dip);
        } else if (((UniqueItemPool) uniqueitem).getLastDistributionPointLink() != null) {
            dip = new DistributionPoint(((UniqueItemPool)uniqueitem).getLastDistributionPointLink().getID());
            pdDistributionPoint.loadRelatedInfo(dip);
        }

        // With no current or last distribution point, no transaction is written.
        if (dip!=null) {
            GarmentDispenser gd = pdGarmentDispenser.getGarmentDispenserForDeliveryPoint(
                    dip.getDepartment().getCustomer().getID(),
                    dip.getDeliveryPoint().getID());

            // A transaction is written only when the customer has a garment dispenser, the pool
            // kind matches the item, and the dispenser interface type is 6. A related-pool
            // dispenser needs an item with a related customer, and a general-pool dispenser needs
            // one without.
            if (pdCustomerGarmentDispenser.existsGarmentDispenserForCustomer(
                    dip.getDepartment().getCustomer().getID()) &&
                    ((pdCustomerGarmentDispenser.isRelatedPoolCustomerGarmentDispenser(
                            dip.getDepartment().getCustomer().getID()) &&
                            uniqueitem.getRelatedCustomer() != null) ||
                    (pdCustomerGarmentDispenser.isGeneralPoolCustomerGarmentDispenser(
                            dip.getDepartment().getCustomer().getID()) &&
                            uniqueitem.getRelatedCustomer() == null)) && (gd.getInterfaceType() == 6)) {

                // The transaction is filled from the item before it is persisted.
                GDTransaction gdTransaction=contractService.createGDTransaction(gdTransactionType, dip.getDepartment().getCustomer(), uniqueitem.getProduct().getCode(), uniqueitem.getSizeDefinition().getCode(),null, null);

                gdTransaction.setBusinessUnit(uniqueitem.getBusinessUnit());
                gdTransaction.setGarmentDispenserCode(gd.getCode());
                gdTransaction.setDepartmentNumber(dip.getDepartment().getNumber());
                gdTransaction.setPrimaryID(uniqueitem.getPrimaryID());
                gdTransaction.setSecondaryID(uniqueitem.getSecondaryID());
                gdTransaction.setLastIssueDate(uniqueitem.getUniqueItemFixedInfo().getLastIssueDate());
                gdTransaction.setGradeCode(uniqueitem.getUniqueItemFixedInfo().getQualityGrade().getCode());
                gdTransaction.setNumberOfWashings(uniqueitem.getWashesTotal());
                gdTransaction.setCustomerOwned(uniqueitem.isCustomerOwned());

                pdGDTransaction.create(gdTransaction);
            }
        }
    }


    public ArrayList issuePoolItem(boolean isDirectIssue, long workOrderID, long customerID,
                            long productID, long sizeDefID, long finMethodID, long reasonCodeID,
                            long requestedQualityGradeID, long issuedQualityGradeID,
                            String primaryID, long codeLabelLayoutID, ArrayList emblemTemplateLines,
                            java.sql.Date endDateFullRent, boolean isCustomerOwned,
                            boolean isCustomerRelated, BusinessUnit bu, Supplier supplier,
                            long codeLabelPrinterID, long uniqueItemID, boolean
                                                   calledFromReceiveItemsFromPO,
                            PurchaseOrderLine purchaseOrderLine,
                            boolean issueAsLeaseItem, double replacementPrice, boolean putMissingFlag,
                            Date missingFlagDate, String missingFlagRemark, WorkOrderLine workOrderLine, DistributionPoint dip,
                            boolean itemWillBeSold)
                            throws Exception {
        // This overload passes null for the two trailing arguments of the fuller overload.
        return issuePoolItem( isDirectIssue, workOrderID, customerID, productID, sizeDefID, finMethodID, reasonCodeID,
                requestedQualityGradeID,  issuedQualityGradeID, primaryID, codeLabelLayoutID, emblemTemplateLines,
                 endDateFullRent,  isCustomerOwned, isCustomerRelated,bu, supplier, codeLabelPrinterID, uniqueItemID,
                 calledFromReceiveItemsFromPO, purchaseOrderLine, issueAsLeaseItem,replacementPrice, putMissingFlag,
                 missingFlagDate, missingFlagRemark, workOrderLine, dip, itemWillBeSold,null,null);

    }

}
