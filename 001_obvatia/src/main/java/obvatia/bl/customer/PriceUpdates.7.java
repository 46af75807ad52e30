package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDGeneralRepairPrice;
import obvatia.dal.customer.IPDGeneralSpecialChargePrice;
import obvatia.dal.customer.IPDGeneralWeightPrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, which matters because the fields hold the
 * state of a single run.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject
{
   ABSResourceBundle res;

   ProxyCallbackProgressListener proxyPL;
   int priceUpdateListType;
   boolean updatePerMinutePrice;
   boolean updateFixedRepairPrice;
   boolean applyCurrency;
   long currencyID;
   Date startDate;
   Date undoPriceUpdateDate;
   /**
    * Used to fetch the price that was valid just before the undo date; this is what an undo
    * restores.
    */
   Date undoPriceUpdateDateMinusOne;
   boolean skipProduct;

   int priceType = 0;

   String logFileName = "";
   String msg = null;

   /**
    * The session is captured when the instance is created and is used to name the user in error
    * reports.
    */
   Session session = AppServer.getCurrentSession();

   IPricesPDHelper pdPrices;
   IPDGeneralRepairPrice pdGeneralRepairPrice;
   IPDGeneralWeightPrice pdGeneralWeightPrice;
   IPDGeneralSpecialChargePrice pdGeneralSpecialChargePrice;

   /**
    * Passed to every display call to format the shown prices.
    */
   int currencyDecimals = 0;

   // Return codes: 1 = not updated, 2 = updated.
   // Display reasons: 0 = updated, 1 = no later price, 2 = already exists, 3 = no price, 4 = skipped.
   private int updatePricesGeneralRepair(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception
   {
      //a price without a repair type cannot be updated
      GeneralRepairPrice repairPrice = (GeneralRepairPrice)genericPrice;
      if ((repairPrice != null) && //if repair price not null
            (repairPrice.getRepairType() == null || repairPrice.getRepairType().getID() == 0))
         return 1;

      //get the price with the requested properties
      int returnCode = pdPrices.getLastPriceForUpdateGPL(repairPrice.getGeneralPriceList().getID(), repairPrice.getRepairType().getID(), 0L, 0L, false, repairPrice, this.priceType, priceUpdateListType, this.applyCurrency, currencyID, startDate);
      if (returnCode == 1)
      {
         // Nothing was loaded, so all prices are shown as zero with reason 3.
         showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(), repairPrice.getRepairType().getCode(), 0.0, 0.0, 0.0, 0.0, currencyDecimals, 3);
         return 1;
      }

      double newPrice = 0.0;
      double newPricePerMinute = 0.0;
      double oldPrice = repairPrice.getPrice();
      double oldPricePerMinute = repairPrice.getPricePerMinute();

      //check the start date of the last price
      Date dbStartDate = repairPrice.getStartDate();
      // Compares against the undo date when one is set, otherwise against the requested start
      // date. The skip test below relies on which of the two was used.
      int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate == null ? startDate : undoPriceUpdateDate);

      // With no undo date, a product is skipped once its latest price starts on or after the
      // requested start date. When undoing, it is skipped only if the latest price starts strictly
      // after the undo date, so a price starting on the undo date itself is still processed.
      if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0)))
      {
         showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(), repairPrice.getRepairType().getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 4);
         return 1;
      }

      //if the db start date greater than the requested - find a price(later) with date exactly as requested
      compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
      if (compareResultDates > 0)
      {
         // Passing true asks for a price dated exactly at the requested start date. The result is
         // written into repairPrice, so the start date has to be read again afterwards.
         returnCode = pdPrices.getLastPriceForUpdateGPL(repairPrice.getGeneralPriceList().getID(), repairPrice.getRepairType().getID(), 0L, 0L, true, repairPrice, this.priceType, priceUpdateListType, this.applyCurrency, currencyID, startDate);
         if (returnCode == 1)
         {
            showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(), repairPrice.getRepairType().getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
            return 1;
         }
         //reload the date
         dbStartDate = repairPrice.getStartDate();
         // A match here means the target price already exists and is reported below as reason 2.
         compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
      }

      //is the requested price for the requested date exists - show it and prepare for the next one
      if (compareResultDates == 0)
      {
         showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(), repairPrice.getRepairType().getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 2);
         return 1;
      }

      try
      {
         //compute and set the price
         if (updateFixedRepairPrice)
         {
            oldPrice = repairPrice.getPrice();
            if (undoPriceUpdateDate == null) //if there is no need to undo price update => compute and set price
               newPrice = computeNewPrice(logProcessing, repairPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
            else //if there is undo price update => get price
            {
               // Undoing does not compute anything. It reloads the price that was in effect the
               // day before the undo date into repairPrice and reuses that value. No such price
               // means nothing to restore, so the result is reason 1.
               returnCode = pdPrices.getLastPriceForUpdateGPL(repairPrice.getGeneralPriceList().getID(), repairPrice.getRepairType().getID(), 0L, 0L, true, repairPrice, this.priceType, priceUpdateListType, this.applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
               if (returnCode == 1)
               {
                  showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(), repairPrice.getRepairType().getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
                  return 1;
               }
               // Only called for its effect; its result is not used, since the restored price is
               // taken as stored.
               getCurrencyForNewPrice(logProcessing, repairPrice.getGeneralPriceList().getCurrency().getID());
               newPrice = repairPrice.getPrice();//set the new price
            }
         }
         if (updatePerMinutePrice)
         {
            oldPricePerMinute = repairPrice.getPricePerMinute();
            if (undoPriceUpdateDate == null) //if there is no need to undo price update => compute and set price
               newPricePerMinute = computeNewPrice(logProcessing, repairPrice.getGeneralPriceList().getCurrency().getID(), oldPricePerMinute);
            else //if there is undo price update => get price
            {
               // This lookup overwrites repairPrice in place, just like the fixed-price branch.
               // Both branches read their values from the object as last reloaded.
               returnCode = pdPrices.getLastPriceForUpdateGPL(repairPrice.getGeneralPriceList().getID(), repairPrice.getRepairType().getID(), 0L, 0L, true, repairPrice, this.priceType, priceUpdateListType, this.applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
               if (returnCode == 1)
               {
                  showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(), repairPrice.getRepairType().getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
                  return 1;
               }
               getCurrencyForNewPrice(logProcessing, repairPrice.getGeneralPriceList().getCurrency().getID());
               newPricePerMinute = repairPrice.getPricePerMinute();//set the new price
            }
         }

         //saving the repair type with the new price to the db
         repairPrice.setStartDate(startDate);
         // Only the selected parts are overwritten. An unselected part keeps the value of the
         // loaded price.
         if (updateFixedRepairPrice)
            repairPrice.setPrice(newPrice);
         if (updatePerMinutePrice)
            repairPrice.setPricePerMinute(newPricePerMinute);
         // The price is stored before the history entry is written, so a failed save never leaves
         // a history row.
         pdGeneralRepairPrice.createInfo(repairPrice);
      }
      catch (Exception ex2)
      {
         msg = res.getString("Error_updating_price2") + " " + repairPrice.getRepairType().getCode() + " .";
         String msgAdd;
         msgAdd = res.getString("See_server_error_log_");
         showMessage(proxyPL, logProcessing, msg + msgAdd, true);
         msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
         ExceptionHandlerServer.handle(
               ex2,
               session.getSysUserProfile().getName(),
               msg + msgAdd, false, true);

         // A failure is logged and shown, then counted as not updated, so one bad price does not
         // stop the rest of the run.
         return 1;
      }

      showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(), repairPrice.getRepairType().getCode(), oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 0);

      // Only the repair type slot is filled. Other price kinds pass their own object in a
      // different position of this call.
      createPriceUpdateHistory(logProcessing, repairPrice.getGeneralPriceList(), null, null, null, null, null, null, repairPrice.getRepairType(), oldPrice, newPrice);

      return 2;
   }

   private int updatePricesGeneralWeighing(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception
   {
      GeneralWeightPrice foundWeightPrice = (GeneralWeightPrice)genericPrice;
      if ((foundWeightPrice != null) &&
            (foundWeightPrice.getWeighingCategory() == null || foundWeightPrice.getWeighingCategory().getID() == 0))
         return 1;

      GeneralPriceList priceDiscountList = new GeneralPriceList(foundWeightPrice.getGeneralPriceList().getID());

      WeighingCategoryPerCustomer weighCategPerCust = new WeighingCategoryPerCustomer();
      weighCategPerCust.setWeighingCategory(foundWeightPrice.getWeighingCategory());
      // The invoice method used for the lookup depends on the list type: 2 for list type 5, 3 for
      // every other type.
      weighCategPerCust.setInvoiceMethod((priceUpdateListType == 5 ? 2 : 3));
      GeneralWeightPrice weightPrice = (GeneralWeightPrice)
            pdPrices.findGeneralWeightPriceDiscount(priceDiscountList,
                  weighCategPerCust, startDate, true, false);
      // A zero price is treated the same as a missing one and reported as "no price".
      if ((weightPrice == null) || (weightPrice.getPrice() == 0))
      {
         showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), 0.0, 0.0, currencyDecimals, 3);
         return 1;
      }

      double newPrice = 0.0;
      double oldPrice = weightPrice.getPrice();
      Date dbStartDate = weightPrice.getStartDate();

      // The same date rules as for repair prices apply here. The undo date replaces the start date
      // in the skip test.
      int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate == null ? startDate : undoPriceUpdateDate);

      if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0)))
      {
         showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 4);
         return 1;
      }
      compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
      if (compareResultDates > 0)
      {
         weightPrice = (GeneralWeightPrice)
               pdPrices.findGeneralWeightPriceDiscount(
                     priceDiscountList, weighCategPerCust, startDate, true, true);
         // After the exact-date lookup only null is rejected, so a zero price found here is still
         // processed.
         if (weightPrice == null)
         {
            showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);
            return 1;
         }
         dbStartDate = weightPrice.getStartDate();
         compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
      }
      if (compareResultDates == 0)
      {
         showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 2);
         return 1;
      }

      try
      {
         // Read again because weightPrice may have been replaced by the exact-date lookup above.
         oldPrice = weightPrice.getPrice();
         if (undoPriceUpdateDate == null) //if there is no need to undo price update => compute and set price
            newPrice = computeNewPrice(logProcessing, foundWeightPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
         else //if there is undo price update => get price
         {
            // weightPrice now refers to the price from the day before the undo date. That object
            // is what gets saved with the new start date, while oldPrice keeps the value read
            // before the replacement.
            weightPrice = (GeneralWeightPrice)
               pdPrices.findGeneralWeightPriceDiscount(
                     priceDiscountList, weighCategPerCust, undoPriceUpdateDateMinusOne, true, true);
            if (weightPrice == null)
            {
               showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);
               return 1;
            }
            getCurrencyForNewPrice(logProcessing, foundWeightPrice.getGeneralPriceList().getCurrency().getID());
            newPrice = weightPrice.getPrice();//set the new price
         }
         // The start date is set on the object about to be stored, whether it was computed or
         // restored.
         weightPrice.setStartDate(startDate);
         weightPrice.setPrice(newPrice);
         pdGeneralWeightPrice.createInfo(weightPrice);
      }
      catch (Exception ex2)
      {
         msg = res.getString("Error_updating_price3") + " " + foundWeightPrice.getWeighingCategory().getCode() + " .";

         String msgAdd;
         msgAdd = res.getString("See_server_error_log_");
         showMessage(proxyPL, logProcessing, msg + msgAdd, true);
         msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
         ExceptionHandlerServer.handle(
               ex2,
               session.getSysUserProfile().getName(),
               msg + msgAdd, false, true);

         return 1;
      }

      showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 0);

      // History is written only after a successful save, with the weighing category in its own
      // slot.
      createPriceUpdateHistory(logProcessing, foundWeightPrice.getGeneralPriceList(), null, null, null, null, null, foundWeightPrice.getWeighingCategory(), null, oldPrice, newPrice);

      return 2;
   }

   private int updatePricesGeneralSpecialCharge(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception
   {
      GeneralSpecialChargePrice foundSpecialChargePrice = (GeneralSpecialChargePrice)genericPrice;
      if ((foundSpecialChargePrice != null) &&
            (foundSpecialChargePrice.getSpecialCharge() == null || foundSpecialChargePrice.getSpecialCharge().getID() == 0))
         return 1;

      GeneralPriceList priceList = new GeneralPriceList(foundSpecialChargePrice.getGeneralPriceList().getID());

      SpecialCharge specialCharge = foundSpecialChargePrice.getSpecialCharge();

      GeneralSpecialChargePrice specialChargePrice = (GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice(priceList, specialCharge, startDate);
      // A zero price counts as no price, reported as reason 3.
      if ((specialChargePrice == null) || (specialChargePrice.getPrice() == 0))
      {
         showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), 0.0, 0.0, currencyDecimals, 3);
         return 1;
      }

      double newPrice = 0.0;
      double oldPrice = specialChargePrice.getPrice();
      Date dbStartDate = specialChargePrice.getStartDate();

      // Same skip rule as the other price kinds: inclusive without an undo date, strict with one.
      int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate == null ? startDate : undoPriceUpdateDate);

      if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0)))
      {
         showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 4);
         return 1;
      }
      compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
      if (compareResultDates > 0)
      {
         specialChargePrice = (GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice(priceList, specialCharge, startDate);
         if (specialChargePrice == null)
         {
            showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 1);
            return 1;
         }
         dbStartDate = specialChargePrice.getStartDate();
         compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
      }
      if (compareResultDates == 0)
      {
         showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 2);
         return 1;
      }

      try
      {
         oldPrice = specialChargePrice.getPrice();

         if (undoPriceUpdateDate == null)//if there is no need to undo price update => compute and set price
            newPrice = computeNewPrice(logProcessing, foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
         else//if there is undo price update => get price
         {
            // Undo reuses the special charge price that was in effect the day before the undo date
            // instead of computing a new one.
            specialChargePrice = (GeneralSpecialChargePrice)pdPrices.findGeneralSpecialChargePrice(priceList, specialCharge, undoPriceUpdateDateMinusOne);
            if (specialChargePrice == null)
            {
               showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 1);
               return 1;
            }
            getCurrencyForNewPrice(logProcessing, foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID());
            newPrice = specialChargePrice.getPrice();//set the new price
         }

         specialChargePrice.setStartDate(startDate);
         specialChargePrice.setPrice(newPrice);

         // Stored only after the start date and price are set; the history entry below depends on
         // this succeeding.
         pdGeneralSpecialChargePrice.createInfo(specialChargePrice);
      }
      catch (Exception ex2)
      {
         msg = res.getString("Error_updating_price3") + " " + foundSpecialChargePrice.getSpecialCharge().getCode() + " .";

         String msgAdd;
         msgAdd = res.getString("See_server_error_log_");
         showMessage(proxyPL, logProcessing, msg + msgAdd, true);
         msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
         ExceptionHandlerServer.handle(
               ex2,
               session.getSysUserProfile().getName(),
               msg + msgAdd, false, true);

         // Errors become "not updated" so processing moves on to the next price.
         return 1;
      }

      showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 0);

      createPriceUpdateHistory(logProcessing, foundSpecialChargePrice.getGeneralPriceList(), null, null, null, null, foundSpecialChargePrice.getSpecialCharge(), null, null, oldPrice, newPrice);

      return 2;
   }

}
