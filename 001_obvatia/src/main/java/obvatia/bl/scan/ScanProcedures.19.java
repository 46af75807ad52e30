package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.Stay;
import obvatia.bl.product.FabricCharge;
import obvatia.bl.session.AppServer;
import obvatia.dto.ResidualValueAmtPerc;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ScanProcedures extends ScanProcesses {

    public UniqueItemPool updateUniqueItemForPoolOutscan(String cleanroombatchNumber, long uiID, long dipID) throws ScanException, ServerArchipelException {
        Date currentDate = new Date(System.currentTimeMillis());
        UniqueItem currentUniqueItem = getCurrentUniqueItem(uiID);

        // Only pool items can be outscanned here; any other type is rejected with a message.
        if (!(currentUniqueItem instanceof  UniqueItemPool)) {
            throw new ScanException(res.getString("msgUniqueItemNonPool"));
        }
        UniqueItemPool uniqueItem = (UniqueItemPool)currentUniqueItem;
        pdUniqueItem.loadInfo(uniqueItem);
        // -------------------------------------------------------------------------------------------------------------
        // UPDATE/INSERT UNIQUE ITEM
        // -------------------------------------------------------------------------------------------------------------
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());

        uniqueItem.setLastOutScanDate(timestamp);
        uniqueItem.setLastScanDate(timestamp);

        // Clear the active stock location
        uniqueItem.setActiveStockLocation(null);

        // The old stay is kept before it is overwritten, so the wash check in
        // setTotalWashesAndPutFlagIfNeeded can compare it with the new stay.
        uniqueItem.setPrevStay(uniqueItem.getStay());
        uniqueItem.setStayChangeDate(timestamp);

        uniqueItem.setBatchNumber(cleanroombatchNumber);
        long stayID = getStayIdForOutscanGarment();
        uniqueItem.setStay(new Stay(stayID));
        // This runs before deliveryFromStock is reset, because the wash check reads that flag.
        setTotalWashesAndPutFlagIfNeeded(currentDate, uniqueItem, stayID);
        uniqueItem.setDeliveryFromStock(false);
        uniqueItem.setPlannedDeliveryDate(null);
        // The current distribution point is kept as the last link before dipID replaces it.
        if (uniqueItem.getDistributionPoint() != null) {
            uniqueItem.setLastDistributionPointLink(new DistributionPointLink(uniqueItem.getDistributionPoint().getID()));
        }
        uniqueItem.setDistributionPoint(new DistributionPoint(dipID));
        return uniqueItem;
    }

    public long getStayIdForOutscanGarment() throws ServerArchipelException {
        return (AppServer.getInstance().getStayID(1, 20, getSession().getLocale()));
    }

    public void setTotalWashesAndPutFlagIfNeeded(Date currentDate, UniqueItemPool uniqueItem, long stayID) throws ServerArchipelException {
        char countWashesAt = getCountWashesAt();
        int outscanAllowHourInterval = getOutscanAllowHourInterval();
        Flag flagMaxWashes = getAutomaticFlag(1);

        // Counting on 'O' adds a wash unless the item came from stock with at most one issue;
        // counting on 'I' adds one only with a positive allowed hour interval and when the
        // previous stay is the outscan stay. && binds tighter than ||, so each mode's conditions
        // group on their own.
        if (countWashesAt == 'O' && ((!uniqueItem.isDeliveryFromStock()) // Not from stock, count wash regardless of previous stay
                || uniqueItem.getUniqueItemFixedInfo() != null && uniqueItem.getUniqueItemFixedInfo().getNumberOfIssues() > 1)
                || countWashesAt == 'I' && outscanAllowHourInterval > 0 && uniqueItem.getPrevStay().getID() == stayID) {
            uniqueItem.setWashesTotal(uniqueItem.getWashesTotal() + 1);
            // We reached a wash break; so we put a flag on it (if necessary).
            int maxWashes = getMaxWashes(uniqueItem, null);
            // The flag is added only when the new total equals the maximum exactly, so it is added
            // once, on the wash that reaches the limit; a maximum of 0 never flags.
            if (maxWashes != 0 && maxWashes == uniqueItem.getWashesTotal() && flagMaxWashes != null) {
                UniqueItemFlag uif = new UniqueItemFlag(flagMaxWashes.getID());
                uif.setFlagType((short) 1);
                uif.setStartDate(currentDate);
                uif.setDbFlag('I');
                // The flag list may be null, so it is created before the new flag is appended;
                // setting 'I' on it marks it for insertion.
                if (uniqueItem.getAllUniqueItemFlags() == null) uniqueItem.setAllUniqueItemFlags(new ArrayList<UniqueItemFlag>());
                uniqueItem.getAllUniqueItemFlags().add(uif);
            }
        }
    }

    public long[] checkFabricChargesForIssue(long productID, long stockroomID) throws ServerArchipelException {
        long fabricCharges[] = {0L, 0L, 0L};
        long[] fabrics = pdProduct.getFabricIDsForProduct(productID);
        List<FabricCharge> fabricChargesPerFabric;
        for (int i = 0; i < 3; i++) {
            // Each of the three fabric slots is checked; a slot of 0 or below stays 0 in the
            // result.
            if (fabrics[i] > 0L) {
                fabricChargesPerFabric = pdFabricCharge.getFabricCharges(fabrics[i], stockroomID);
                if (!fabricChargesPerFabric.isEmpty()) {
                    // The first charge being consumed gives -2; a second charge also unconsumed
                    // gives -1; otherwise the first charge ID is returned. This relies on the list
                    // order from getFabricCharges.
                    if (fabricChargesPerFabric.get(0).getConsumed() == 1) {
                        fabricCharges[i] = -2;      // Charges are fully consumed
                    } else if ((fabricChargesPerFabric.size() != 1) && (fabricChargesPerFabric.get(1).getConsumed() != 1)) {
                        fabricCharges[i] = -1;      // Amount of not consumed charges is > 1
                    } else
                        fabricCharges[i] = fabricChargesPerFabric.get(0).getID();  // Normal situation
                }
            }
        }
        return fabricCharges;
    }

    public long determinePurchaseOrderLineForFIFOUniqueItem(UniqueItemFixedInfo uniqueItemFixedInfo, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException {
        long poLineID = -1;
        QualityGrade qg = new QualityGrade(qualityGradeID);
        pdQualityGrade.load(qg);
        // A purchase order line is looked up only without the advanced purchasing module and with
        // valuation method 1; otherwise, or when the lookup fails or finds no line, -1 is
        // returned.
        if (!AppServer.getInstance().hasModule(ABSModules.ADVANCEDPURCHASING) && qg.getStockValuationMethod() == 1) {
            try {
                pdUniqueItemFixedInfo.getFIFOPurchaseInfoViaWO(uniqueItemFixedInfo, -1L, uniqueItemFixedInfo.getIssuedByWorkOrder().getID(), productID, sizeDefinitionID, qualityGradeID, new Date(System.currentTimeMillis()));
                if (uniqueItemFixedInfo.getPurchaseOrderLine() != null) {
                    poLineID = uniqueItemFixedInfo.getPurchaseOrderLine().getID();
                }
            } catch (Exception e) {
                // A lookup failure is passed to the handler and not rethrown, so the caller gets
                // -1.
                ExceptionHandlerServer.handle(e);
            }
        }
        return poLineID;
    }

    public ReturnToStockUIPO fillReturntoStockUIPoMinimal(UniqueItem uniqueItem, ArrayList normValueAndResValue) {
        // The list must hold an Integer at index 0 and a Double at index 1, or the casts throw.
        int normLifeTime = (Integer) normValueAndResValue.get(0);
        double calculatedPercentage = (Double) normValueAndResValue.get(1);
        ReturnToStockUIPO dto = new ReturnToStockUIPO();
        dto.setUniqueItem(uniqueItem);
        dto.setSize(uniqueItem.getSizeDefinition());
        dto.setCalculatedPercentage(calculatedPercentage);
        dto.setEnteredPercentage(new ResidualValueAmtPerc(calculatedPercentage));
        dto.setNormLifeTime(normLifeTime);
        dto.setQualityGrade(uniqueItem.getUniqueItemFixedInfo().getQualityGrade());
        return dto;
    }
}
