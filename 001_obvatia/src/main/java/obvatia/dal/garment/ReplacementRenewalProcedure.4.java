package obvatia.dal.garment;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductConversionSize;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ReplacementRenewalProcedure implements MethodObject
{
    private Session          session                 = AppServer.getCurrentSession();
    private IPDWearerInventory          pdWearerInventory;
    private IPDWearerInvPrice          pdWearerInvPrice;
    private IPDProductListPerCustomer    pdPLPC;
    private IPDSizeDefinition          pdSizeDefinition;
    private IPDProductConversionSize    pdProductConversionSize;
    private IPDProductConversionLine    pdProductConversionLine;
    private IPDFinishingMethod          pdFinishingMethod;
    private int difCircMethod = 0;

    /**
     * If the replaced product has an active product conversion that has started
     * on or before the requested date, the converted product, size and finishing
     * method are set as destination of the replacement.
     * Returns true when the destination was set.
     */
    private boolean setDestinationProductAsConvertedProduct(ReplacementRenewal replace, long customerID,
                                                            Date requestedDate) throws ServerArchipelException
    {
        // Without a product, or without either a source or destination size, no customer product
        // list entry can be found, so no conversion applies.
        if (replace == null || replace.getProduct() == null
            || (replace.getSize() == null && replace.getDestSize() == null)) return false;
        long product_id = replace.getProduct().getID();
        // The source size is preferred; the destination size is used only when the source size is
        // missing.
        long size_id = replace.getSize() != null ? replace.getSize().getID() : replace.getDestSize().getID();
        // -1 is passed when the replacement has no finishing method.
        long finishing_id = replace.getFinishingMethod() != null ? replace.getFinishingMethod().getID() : -1;
        ProductListPerCustomer sourcePLPC = pdPLPC.getProductListPerCustomer(null, customerID, product_id, size_id,
            finishing_id, -1, false, true);
        if (sourcePLPC == null) return false;
        ProductConversionLine conversionLine = pdProductConversionLine.getProductLineToConvertTo(
            sourcePLPC.getID(), -1);
        if (conversionLine != null)
        {
            ProductConversion productConversion = conversionLine.getProductConversion();
            // Only a conversion with status 1 is applied; a line under any other status stops the
            // lookup with false.
            if (productConversion.getStatus() != 1) return false;
            pdPLPC.loadInfo(conversionLine.getDestinationPLPC());
                // A conversion starting after the requested date leaves the destination untouched
                // and returns false.
                if (ABSDateUtils.compareSQLDates(productConversion.getStartDate(), requestedDate) <= 0)
                {
                    replace.setDestProduct(productConversion.getDestinationProduct());
                    // The converted size is looked up per conversion, source size and wearer
                    // inventory, so the same source size can map differently for different
                    // inventories.
                    long sizeToConvertTo = pdProductConversionSize.getSizeToConvertTo(productConversion.getID(),
                        size_id, replace.getWearerInventoryId());
                    replace.setDestSize(new SizeDefinition(sizeToConvertTo));
                    pdSizeDefinition.loadInfo(replace.getDestSize());
                    replace.setDestFinishingMethod(conversionLine.getDestinationPLPC().getFinishingMethod());
                    pdFinishingMethod.loadInfo(replace.getDestFinishingMethod());
                    // The conversion start date becomes the destination start date, which later
                    // bounds the new inventory's active date.
                    replace.setDestStartDate(productConversion.getStartDate());
                    return true;
                }
        }
        return false;
    }

    /**
     *  this is a new record that will be added to the wearerInventory
     *  the circ value will be 0
     */
    private WearerInventory createDestinationWearerInventory(WearerInventory wi, WearerEmployment we,
                                                             ReplacementRenewal replace,
                                                             int replacedQty) throws ServerArchipelException
    {
        WearerInventory destWi = new WearerInventory();
        destWi.setWearerEmployment(we);
        destWi.setProduct((replace.getDestProduct() == null) ? wi.getProduct() : replace.getDestProduct());
        destWi.setSizeDefinition((replace.getDestSize() == null) ? wi.getSizeDefinition() : replace.getDestSize());

        //--- If finishing and embroidery are set in replacement template they must replace the once in wInv
        destWi.setFinishingMethod((replace.getDestFinishingMethod() == null) ? wi.getFinishingMethod()
                                    : replace.getDestFinishingMethod());
        //--- set emblem template from replacement if set else from wearer inv
        if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() > 0)
        {
            destWi.setEmblemTemplate(replace.getDestEmblemTemplate());
        }
        else if (replace.getDestEmblemTemplate() != null && replace.getDestEmblemTemplate().getID() <= 0)
        {
            destWi.setEmblemTemplate(null);
        }
        else
        {
            destWi.setEmblemTemplate(wi.getEmblemTemplate());
        }
        //--- set special grade from replacement if set else from wearer inv
        if (replace.getDestSpecialGrade() != null && replace.getDestSpecialGrade().getID() > 0)
        {
            destWi.setSpecialGrade(replace.getDestSpecialGrade());
        }
        else if (replace.getDestSpecialGrade() != null && replace.getDestSpecialGrade().getID() <= 0)
        {
            destWi.setSpecialGrade(null);
        }
        else
        {
            destWi.setSpecialGrade(wi.getSpecialGrade());
        }

        destWi.setMaxFreeOfCharge(wi.getMaxFreeOfCharge());
        destWi.setChangesPerWeek((replace.getDestChangesPerWeek() > 0) ? replace.getDestChangesPerWeek()
                                    : wi.getChangesPerWeek());
        // The new record starts with nothing in circulation, nothing free of charge and nothing
        // returned; those counts build up after creation.
        destWi.setCircInventory(0);
        destWi.setFreeOfChargerQty(0);

        //--- different dif/circ instruction means max inventory will be set to the replaced qty of this wearer/product/size
        destWi.setMaxInventory((difCircMethod == 2) ? replacedQty :
                               ((replace.getDestMaxInventory() > 0) ? replace.getDestMaxInventory() : wi.getMaxInventory()));

        destWi.setTemporaryMaxInventory(destWi.getMaxInventory());

        //--- keep the active period within the wearer's active period
        Date startDate = (replace.getDestStartDate() == null) ? wi.getDateActive() : replace.getDestStartDate();
        // The start date is clamped so it never falls before the wearer's own active date.
        if (ABSDateUtils.compareSQLDates(startDate, we.getWearer().getDateActive()) < 0)
        {
            startDate = we.getWearer().getDateActive();
        }
        destWi.setDateActive(startDate);
        Date endDate = (replace.getDestEndDate() == null) ? wi.getDateInActive() : replace.getDestEndDate();
        // The end date is clamped so it never extends past the wearer's inactive date.
        if (ABSDateUtils.compareSQLDates(endDate, we.getWearer().getDateInactive()) > 0)
        {
            endDate = we.getWearer().getDateInactive();
        }
        destWi.setDateInActive(endDate);

        destWi.setSwingSuitStatus(wi.getSwingSuitStatus());

        if (replace.getDestSeason() != null && replace.getDestSeason().getID() > 0)
        {
            destWi.setSeason(replace.getDestSeason());
        }
        else if (replace.getDestSeason() != null && replace.getDestSeason().getID() <= 0)
        {
            destWi.setSeason(null);
        }
        else
        {
            destWi.setSeason(wi.getSeason());
        }

        destWi.setReturnedQty(0);
        destWi.setQtyToBeReturnedDecreaseMax(0);
        destWi.setQtyToBeReturnedReplacement(0);
        destWi.setTemporaryRentStopStartDate(wi.getTemporaryRentStopStartDate());
        destWi.setTemporaryRentStopEndDate(wi.getTemporaryRentStopEndDate());
        destWi.setRemark(wi.getRemark());

        //--- set dispense credit
        if (replace.getDestDispenseCredit() != -999)
        {
            destWi.setDispenseCredit(replace.getDestDispenseCredit());
        }
        else
        {
            destWi.setDispenseCredit(wi.getDispenseCredit());
        }

        destWi.setPersonalizedGarment(wi.isPersonalizedGarment());

        ArrayList modifications = new ArrayList();
        for (int j = 0; j < 3; j++)
        {
            if (replace.getDestModification(j).getID() != -2)
            {
                if (replace.getDestModification(j).getID() == -1)
                {
                    WearerInventoryModification wim = getModification(wi.getID(), destWi.getProduct().getID(), (short) (j + 1));
                    if (wim != null)
                    {
                        modifications.add(wim);
                    }
                }
                else
                {
                    // Any other ID is inserted as a new modification at sequence number j + 1;
                    // slot 0 becomes sequence 1, slot 2 becomes sequence 3.
                    WearerInventoryModification wim = new WearerInventoryModification(replace.getDestModification(j).getID());
                    wim.setSequenceNumber((short) (j + 1));
                    wim.setDbFlag('I');
                    modifications.add(wim);
                }
            }
        }
        destWi.setAllModifications(modifications);

        // A null destination price means "copy the source prices" only when the replacement is not
        // explicitly marked as having no price; when it is marked and no prices are given, the
        // destination gets no default prices.
        if (replace.getDestPrice() == null && !replace.isNullPrice())
        {
            //--- no new price is set: copy the prices of the original wearer inventory
            List<WearerInvPrice> prices = pdWearerInvPrice.loadAll(wi.getID());
            if (prices != null)
            {
                Iterator<WearerInvPrice> priceIterator = prices.iterator();
                WearerInvPrice          wip;
                while (priceIterator.hasNext())
                {
                    wip = priceIterator.next();
                    // The loaded prices are flagged for insert so they are stored as new rows for
                    // the destination inventory rather than updates of the source rows.
                    wip.setDbFlag('I');
                }
            }
            destWi.setDefaultPrices(prices);
        }
        else
        {
            if (replace.getAllPrices() != null)
            {
                ArrayList       prices = new ArrayList();
                Iterator        allPricesIterator = replace.getAllPrices().iterator();
                WearerInvPrice  wip;
                while (allPricesIterator.hasNext())
                {
                    wip = (WearerInvPrice) allPricesIterator.next();
                    wip.setDbFlag('I');
                    // Prices already linked to an inventory keep that link; only unlinked ones are
                    // attached to the new destination.
                    if (wip.getWearerInventory() == null)
                    {
                        wip.setWearerInventory(destWi);
                    }
                    prices.add(wip);
                }
                destWi.setDefaultPrices(prices);
            }
        }
        return destWi;
    }

    /**
     * Retrieve the wi for the given employment and the destination product (and size) of the replacement,
     * with its counts of customer owned and leased unique items in circulation. Returns null if none exists.
     */
    private WearerInventory getDestinationInventory(long employmentID, ReplacementRenewal replace)
                            throws ServerArchipelException
    {
        Connection con  = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            // Status "UI"/"20" is the status counted as in circulation for both counts in the
            // query below.
            long statusInCirculationID = AppServer.getInstance().getStatusID("UI", "20",
                                                                           session.getLocale());
            //--- count the customer owned and the leased uniqueitems in circulation that are linked to
            //--- the wearerinventory through uniqueitemnonpool.
            String sqlStatement = "select a.wearerinventory_id," +
                                        "        (select count(ui.uniqueitem_id)" +
                                        "          from uniqueitem ui, uniqueitemnonpool uinp" +
                                        "          where uinp.wearerinventory_id = a.wearerinventory_id and" +
                                        "                ui.uniqueitem_id = uinp.uniqueitem_id and" +
                                        "                ui.customerowned = 'Y' and ui.status_id = ?) countCOG," +
                                        "        (select count(ui.uniqueitem_id)" +
                                        "          from uniqueitem ui, uniqueitemnonpool uinp" +
                                        "          where uinp.wearerinventory_id = a.wearerinventory_id and" +
                                        "                ui.uniqueitem_id = uinp.uniqueitem_id and" +
                                        "                ui.customerowned = 'N' and ui.leaseweeks is not null and ui.status_id = ?) countLease" +
                                        "   from wearerinventory a" +
                                        "  where a.weareremployment_id = ? and a.product_id = " +
                                             replace.getDestProduct().getID();
            // Without a destination size the match is on product only, and only the first returned
            // row is used when several sizes exist.
            if (replace.getDestSize() != null)
            {
                sqlStatement = sqlStatement + " and a.sizedefinition_id = " + replace.getDestSize().getID();
            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, statusInCirculationID);
            stmt.setLong(2, statusInCirculationID);
            stmt.setLong(3, employmentID);

            rs = stmt.executeQuery();
            if (rs.next())      //-- destination wearerinventory does exist for this wearer/product/size
            {
                long id = rs.getLong(1);
                WearerInventory wi = new WearerInventory(id);
                // The full record is loaded first and the circulation counts from the query are
                // set on it afterwards.
                pdWearerInventory.load(wi);
                wi.setCircInvCOG(rs.getInt(2));
                wi.setCircInvLease(rs.getInt(3));
                return wi;
            }
            else
            {
                return null;
            }
        }
        catch (Exception e)
        {
            // Any failure is passed to the server exception handler and reported as "no
            // destination inventory", so callers cannot tell an error from a missing row.
            ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            return null;
        }
        finally
        {
            try
            {
                // Only the result set and statement are closed; the connection belongs to the
                // transaction.
                DbUtils.close(rs, stmt);
            }
            catch (Exception e)
            {
                ExceptionHandlerServer.handle(e, session.getSysUserProfile().getName());
            }
        }
    }

    private void addMsg(ProxyCallbackProgressListener proxyPL, ProcessLogFile logFile, String message) throws ServerArchipelException
    {
        // The progress listener is optional; the log file is required and always receives the
        // message.
        if (proxyPL != null)
        {
            proxyPL.setMessage(message);
        }
        logFile.addLine(message);
    }
}
