package obvatia.dal.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.MBYOProcessing;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.PhaseOutWearerInventory;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineReplacement;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductConversionSize;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDNonUniqueItem;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.garment.DTOWoReplacement;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.dto.product.DTOProductConversion;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class ReplacementRenewalProcedure implements MethodObject {

  private ResourceBundle res;
  private Session session = AppServer.getCurrentSession();

  private IPDWearerInventory pdWearerInventory;

  private IPDProductListPerCustomer pdPLPC;

  private IPDNonUniqueItem pdNonUniqueItem;

  private IPDUniqueItemFlag pdUniqueItemFlag;

  private IPDUniqueItem pdUniqueItem;

  private IPDProduct pdProduct;

  private IPDSizeDefinition pdSizeDefinition;

  private IPDProductConversion pdProductConversion;

  private IPDProductConversionSize pdProductConversionSize;

  private IPDProductConversionLine pdProductConversionLine;

  private IPDPhaseOutWearerInventory pdPhaseOutWearerInventory;

  private IPDFinishingMethod pdFinishingMethod;

  private IPDWorkOrderLineReplacement pdWorkOrderLineReplacement;

  private  IPDReasonCode pdReasonCode;

  private boolean hasBatchJob;

  private boolean hasModuleNODELIVERYREASONS;

  private ProxyCallbackProgressListenerWithLogger getProxyPL(CallbackObject pl,
      ProxyCallbackProgressListenerWithLogger proxyPL)
  {
    if (pl != null)
      return proxyPL;
    else
      return null;
  }

  /**
   * Flags each non-unique item and returns how many replacement items are still left to activate.
   * The loop stops early once that count reaches zero.
   */
  private int updateAllNonUniqueItems(DTOWoReplacement dto, Flag flag,
      ReplacementRenewal replace, WearerInventory wi, List<NonUniqueItem> nonUniques,
      boolean replacedItemWasRaged, WorkOrderLine wol, int noItems) throws ServerArchipelException
  {
    if (nonUniques != null && !replace.isOrderOnlyNoReplace()) {

      Iterator it3 = nonUniques.iterator();

      while (it3.hasNext()) {

        NonUniqueItem nui = (NonUniqueItem)it3.next();

        // A ragged source item forces the count back to 1 before each item, so every item is
        // activated and none are parked.
        if (replacedItemWasRaged)  // if source item was rag after replacement -> cut replacement item for sure.
          noItems = 1;

        noItems =
            setFlagForReplacementAndCreateMBYO(dto, flag, wi, wol, noItems, nui);
        if (noItems == 0)
          break;
      }
    }
    return noItems;
  }

  private int updateAllUniqueItems(boolean searchForDamageScanFlag, DTOWoReplacement dto,
      Flag damageScanFlag, Flag flagShowOnRepl, Flag flag, ReplacementRenewal replace,
      WorkOrder wo, WearerInventory wi, List<UniqueItemNonPool> uniques,
      WearerInventory destWi, WorkOrderLine wol, WorkOrderLine wolFreeOfCharge, int noItems) throws ServerArchipelException
  {
    // Unique items are flagged only when the source is not ragged after replacement, the
    // replacement is not order-only, and it is not replace-only-quantity with replace option 1.
    if (!dto.isRagAfterReplacement() &&
        (!replace.isReplaceOnlyQty() || replace.getReplaceOption() != 1) &&
        !replace.isOrderOnlyNoReplace() && uniques != null) {

      // A non-positive activate flag falls back to the plant setting, so later checks for 1, 2 or
      // 3 see a real mode.
      if (dto.getActivateFlag() <= 0) {
        dto.setActivateFlag(AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
            "ACTIVATEREPLACEMENTFLAG"));
      }

      Iterator it5 = uniques.iterator();
      // Without replace-only-quantity, the loop walks every unique item; with it, it stops after
      // the destination inventory's maximum (or the replacement's destination maximum when there
      // is no destination inventory). Example: a maximum of 3 with 5 items flags only the first 3.
      for (int index = 1; it5.hasNext() && (
          (!replace.isReplaceOnlyQty() || (destWi != null && index <= destWi.getMaxInventory())) ||
          (destWi == null && index <= replace.getDestMaxInventory())); index++)
      {
        UniqueItemNonPool uinp = (UniqueItemNonPool)it5.next();
        UniqueItemFlag uif = prepareUniqueItemFlag(flag, uinp);
        // Activate flag 1 starts the flag now; any other value parks it at the maximum date so it
        // stays inactive.
        if (dto.getActivateFlag() == 1) {
           // exact start date when activating on activation date
           uif.setStartDate(new java.sql.Date(System.currentTimeMillis()));
           // The count drops only when no damage-scan flag is searched, so each immediately
           // activated item without a damage-scan flag uses up one item.
           if (!searchForDamageScanFlag)
             noItems--;
        } else
          uif.setStartDate(ABSDateUtils.getABSMaxDate()); // non active replacement flag

        // Inclusion of the replacement reason in FreeText of the
        // UniqueItemFlag
        String descr = setUniqueItemFlagFreeText(dto.getReasonCode(), dto.getReasonCodeFreeOfCharge(), wo, uinp, uif);

        //We need an MBYO merchandise buyout when we order a unique item (flag)
        if (AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE) &&
            flag.getID() == uif.getID() && !uinp.isCustomerOwned()) {
          // A buyout is created only when the module is on, the prepared flag is the replacement
          // flag itself, and the item is not customer owned.
          MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
          mbyoProcessing.createUniqueMBYOForReplacement(
              dto.getCustomerID(), wi, uinp, uif, dto.getReasonCode());
        }

        List<UniqueItemFlag> allflags = new ArrayList<UniqueItemFlag>();
        allflags.add(uif);

        // The damage-scan flag takes the same start date and free text as the replacement flag, so
        // both become active together.
        if (searchForDamageScanFlag) {
          UniqueItemFlag uniqueItemDamageScanFlag =
            prepareUniqueItemFlag(damageScanFlag, uinp);
          if (dto.getActivateFlag() == 1) {
            uniqueItemDamageScanFlag.setStartDate(new java.sql.Date(System.currentTimeMillis()));
          }
          else {
            uniqueItemDamageScanFlag.setStartDate(ABSDateUtils.getABSMaxDate()); // non active replacement flag
          }

          // Inclusion of the replacement reason in FreeText of the
          // UniqueItemFlag
          setUniqueItemFlagFreeText(dto.getReasonCode(), dto.getReasonCodeFreeOfCharge(), wo, uinp, uniqueItemDamageScanFlag);

          allflags.add(uniqueItemDamageScanFlag);  // all flags found for this uinp
        } // if searchForDamageScanFlag

        // In test mode nothing is stored and no work-order links are written; the flags are only
        // prepared.
        if (!dto.isTest()) {

          // Modes 2 and 3 also add the show-on-replacement flag, which starts at once whatever the
          // activation mode.
          if (dto.getActivateFlag() == 2 ||
              dto.getActivateFlag() == 3) {

            // create uniqueitemflag if activate on order or next servicedate
            UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagShowOnRepl.getID());
            uniqueItemFlag.setCode(flagShowOnRepl.getCode());
            uniqueItemFlag.setAllDescriptions(flagShowOnRepl.getAllDescriptions());
            uniqueItemFlag.setStartDate(new java.sql.Date(System.currentTimeMillis()));
            uniqueItemFlag.setSystemUserID(session.getSysUserProfile().getID());
            uniqueItemFlag.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
            uniqueItemFlag.setUniqueItemID(uinp.getID());

            // The flag is marked as an update when it already exists on the item and as an insert
            // otherwise, so storing it again does not add a duplicate.
            if (pdUniqueItemFlag.existsFlagForUniqueItem(flagShowOnRepl.getID(), uinp.getID()))
              uniqueItemFlag.setDbFlag('U');
            else
              uniqueItemFlag.setDbFlag('I');

            //FreeText
            if (uinp.isFreeExtraGarment() && dto.getReasonCodeFreeOfCharge() != null) {
              uniqueItemFlag.setFreeText(res.getString("msg_repl_uif_FreeText") + wo.getWorkOrderNumber() + ">," +
                  "<" + dto.getReasonCodeFreeOfCharge().getCode() + " " + descr + "> " +
                  ABSStringUtils.getABSDateFormatted(session.getLocale(), wo.getEntryDate()));
            } else {
              uniqueItemFlag.setFreeText(res.getString("msg_repl_uif_FreeText") + wo.getWorkOrderNumber() + ">," +
                  "<" + dto.getReasonCode().getCode() + " " + descr + "> " +
                  ABSStringUtils.getABSDateFormatted(session.getLocale(), wo.getEntryDate()));
            }

            // FreeText is limited to 80 characters
            if (uniqueItemFlag.getFreeText().length() > 80) {
              uniqueItemFlag.setFreeText(uniqueItemFlag.getFreeText().substring(0, 80));
            }

            allflags.add(uniqueItemFlag);
          }

          // allflags = all flags within this uniqueItem
          pdUniqueItemFlag.storeAll(uinp.getID(), allflags);

          // A free extra garment with a free-of-charge reason and line links to the free-of-charge
          // line; otherwise it links to the regular line, and nothing is linked when that line is
          // null.
          if (dto.getReasonCodeFreeOfCharge() != null && uinp.isFreeExtraGarment() &&
              wolFreeOfCharge != null) { //Extra gré

            // update uniqueitem info if uniqueitem is present
                pdUniqueItemFlag.updateColumn("UNIQUEITEMNONPOOL", "UNIQUEITEM_ID", Long.valueOf(
                    uinp.getID()), "REPLACEMENTWORKORDERLINE_ID",
                    Long.valueOf(wolFreeOfCharge.getID()), 2);

            // The work order's timestamp is refreshed from the update result so later stores of
            // that order carry the current value.
            wolFreeOfCharge.getWorkOrder().setTimestamp(pdUniqueItem
                    .updateReplacementWoForUI(wolFreeOfCharge.getWorkOrder().getID(),
                    uinp.getID()));
            wolFreeOfCharge.getWorkOrder().setSystemUserID(getSysUserID());

          } else { //gré
            if (wol != null) {

              // update uniqueitem info if uniqueitem is present
                  pdUniqueItemFlag.updateColumn("UNIQUEITEMNONPOOL", "UNIQUEITEM_ID", Long.valueOf(
                      uinp.getID()), "REPLACEMENTWORKORDERLINE_ID",
                      Long.valueOf(wol.getID()), 2);

              wol.getWorkOrder().setTimestamp(pdUniqueItem
                  .updateReplacementWoForUI(wol.getWorkOrder().getID(),
                  uinp.getID()));
              wol.getWorkOrder().setSystemUserID(getSysUserID());
            }
          }
          // Replacement lines without a replacement item are recorded only when a batch job runs
          // and the no-delivery-reasons module is present.
          if (hasBatchJob && hasModuleNODELIVERYREASONS) {
          // create wolr for unique item replacements without replacement item
          WorkOrderLineReplacement wolr = new WorkOrderLineReplacement();
          if (dto.getReasonCodeFreeOfCharge() != null && uinp.isFreeExtraGarment() &&
              wolFreeOfCharge != null) { //Extra gré
            wolr.setWorkOrderLine(wolFreeOfCharge);
          } else {
            //gré
            if (wol != null) {
              wolr.setWorkOrderLine(wol);
            }
          }

          wolr.setUniqueItemLink(new UniqueItemLink(uinp.getID()));
          wolr.setReplacementUniqueitemLink(null);
            try {
              // Creation may fail because the record already exists; that failure is ignored so
              // the loop goes on.
              pdWorkOrderLineReplacement.create(wolr);
            } catch (ServerArchipelException e) {
              // no action needed, wolr could already exist
            }
          } // if hasBatchJob and hasModuleNODELIVERYREASONS
        } // if !dto.isTest()
      }
    }
    return noItems;
  }


  /**
   * Overwrites the given inventory in place and stores it. The temporary maximum is set to the
   * same replaced quantity.
   */
  private WearerInventory updateDestWearerInventory(int replacedQty,
      WearerInventory wiOld) throws ServerArchipelException
  {
    WearerInventory destWi = wiOld;
    destWi.setMaxInventory(replacedQty);
    destWi.setTemporaryMaxInventory(destWi.getMaxInventory());
    pdWearerInventory.store(destWi);
    return destWi;
  }


  /**
   * Sets the replacement flag on a non-unique item and returns the remaining count. Activation
   * happens when the mode is 1 or items remain. Example: with a count of 2 and another mode, the
   * first two items start now and the third is parked at the maximum date.
   */
  private int setFlagForReplacementAndCreateMBYO(DTOWoReplacement dto, Flag flag,
      WearerInventory wi, WorkOrderLine wol, int noItems,
      NonUniqueItem nui) throws ServerArchipelException
  {
    nui.setFlag(flag);
    if (dto.getActivateFlag() == 1 ||
        noItems > 0) {
      nui.setFlagStartDate(new java.sql.Date(System.currentTimeMillis()));
      noItems--;
    } else {
      nui.setFlagStartDate(ABSDateUtils.getABSMaxDate()); // non active replacement flag
    }
    nui.setReplacementWorkOrderLine(wol);

    if (!dto.isTest()) {
      pdNonUniqueItem.store(nui);  // all flags within nui
    }

    //We need an MBYO merchandise buyout when we order a non-unique item (flag)
    if (AppServer.getInstance().hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE)
          && 9 != pdReasonCode.getInventoryTrigger(nui.getReasonCode().getID())) {
      MBYOProcessing mbyoProcessing = Main.getBean(MBYOProcessing.class);
      mbyoProcessing.createNonUniqueMBYOForReplacement(
          dto.getCustomerID(), wi, nui, dto.getReasonCode());
    }

    return noItems;
  }


  /**
   * Sends the message to the listener when there is one and always logs it. Only the first message
   * is kept as the returned error.
   */
  private String composeErrorMessage(ProxyCallbackProgressListenerWithLogger proxyPL,
      String errorMessage, ReplacementRenewalProcedure.ProcessLogFile logFile, String message) throws ServerArchipelException
  {
    if (proxyPL != null)
      proxyPL.setErrorMessage(message);
    logFile.addLine(message);
    if (errorMessage == null) {
      errorMessage = message;
    }
    return errorMessage;
  }


  /**
   * Builds the free text from the free-of-charge reason for free extra garments, or from the
   * regular reason otherwise. Returns the description used, or an empty string when no description
   * exists in the session language.
   */
  private String setUniqueItemFlagFreeText(ReasonCode reasonCode,
      ReasonCode reasonCodeFreeOfCharge, WorkOrder wo, UniqueItemNonPool uinp,
      UniqueItemFlag uif)
  {
    String descr = "";
    if (uinp.isFreeExtraGarment() && reasonCodeFreeOfCharge != null) {
      if (reasonCodeFreeOfCharge.getDescription(session.getCurrentLanguage()) != null)
        descr = reasonCodeFreeOfCharge.getDescription(
          session.getCurrentLanguage()).getDescription();
      uif.setFreeText(res.getString("msg_repl_uif_FreeText") + wo.getWorkOrderNumber() + ">," +
                             "<" + reasonCodeFreeOfCharge.getCode() + " " + descr + "> " +
                             ABSStringUtils.getABSDateFormatted(session.getLocale(), wo.getEntryDate()));
    } else {
      if (reasonCode.getDescription(session.getCurrentLanguage()) != null)
        descr = reasonCode.getDescription(
          session.getCurrentLanguage()).getDescription();
      uif.setFreeText( res.getString("msg_repl_uif_FreeText") +
                      wo.getWorkOrderNumber() + ">," +
                               "<" + reasonCode.getCode() + " " + descr + "> " +
                               ABSStringUtils.getABSDateFormatted(session.getLocale(), wo.getEntryDate()));
    }
    // FreeText is limited to 80 characters
    if (uif.getFreeText().length() > 80) {
      uif.setFreeText(uif.getFreeText().substring(0, 80));
    }
    return descr;
  }


  /**
   * Marks the flag as an update when the item already has it and as an insert otherwise.
   */
  private UniqueItemFlag prepareUniqueItemFlag(Flag flag, UniqueItemNonPool uinp) throws ServerArchipelException
  {
    // the new UniqueItemFlag carries the identity of its flag
    UniqueItemFlag uif = new UniqueItemFlag(flag.getID());
    uif.setFlagType(flag.getFlagType());
    if (pdUniqueItemFlag.existsFlagForUniqueItem(
      flag.getID(), uinp.getID()))
      uif.setDbFlag('U');
    else
      uif.setDbFlag('I');

    return uif;
  }


  /**
   * Builds a phase-in inventory from the product conversion and adds the pair to the employment's
   * conversion list. Returns null when there is no conversion; exceptions are handled here and
   * also give null.
   */
  private DTOPhaseOutWearerInventory buildPhaseOutWearerInventoryDTO(WearerInventory phaseOutWi, long alternativeSizeID, long alternativeEmblemTemplateID)
  throws ServerArchipelException
  {
    final long custID = phaseOutWi.getWearerEmployment().getWearer().getCustomer().getID();
    final long prodID = phaseOutWi.getProduct().getID();
    final long sizeID = phaseOutWi.getSizeDefinition().getID();
    final long finMethID = phaseOutWi.getFinishingMethod().getID();

    DTOProductConversion dtoProdConv = null;
    ProductConversionSize pcSize = null;
    long destSizeID = -1;
    long destFmID = -1;
    EmblemTemplate destEmblemTemplate = null;
    DTOPhaseOutWearerInventory dtoPhaseOutWi = null;

    try{
      dtoProdConv = pdProductConversion.getProductConversionDTOByCheckingType(custID, prodID, true, -1, false);

        if (dtoProdConv != null) {

          pcSize = pdProductConversionSize.getProductConversionSize(dtoProdConv.getID(), sizeID);
          // An explicit alternative size takes precedence over the conversion's size mapping; with
          // neither, the size stays -1.
          if (alternativeSizeID != -1)
            destSizeID = alternativeSizeID;
          else
            if (pcSize != null)
              destSizeID = (pcSize.getDestinationSizeDefinition() != null ?  pcSize.getDestinationSizeDefinition().getID() : -1);

          ProductListPerCustomer sourcePLPC = pdPLPC.getProductListPerCustomer(null, custID, prodID, sizeID, finMethID, -1, false, true);

          //get first productconversionline
          ProductConversionLine pcLine = pdProductConversionLine.getProductLineToConvertTo(sourcePLPC.getID(), -1);
          if(pcLine != null)
            destFmID = (pcLine.getDestinationPLPC().getFinishingMethod() != null ? pcLine.getDestinationPLPC().getFinishingMethod().getID() : -1);

          // the phase-in WearerInventory starts as a copy of the phase-out one
          WearerInventory phaseInWi = (WearerInventory) phaseOutWi.makeCopy();

          if (phaseInWi != null) {

            phaseInWi.setProduct(new Product(dtoProdConv.getProductID()));
            pdProduct.load(phaseInWi.getProduct());
            phaseInWi.setSizeDefinition(new SizeDefinition(destSizeID));
            pdSizeDefinition.load(phaseInWi.getSizeDefinition());

            phaseInWi.setFinishingMethod(new FinishingMethod(destFmID));
            pdFinishingMethod.load(phaseInWi.getFinishingMethod());
            // The phase-in inventory starts with zero quantities and becomes active on the
            // conversion start date.
            phaseInWi.setMaxInventory(0);
            phaseInWi.setMaxFreeOfCharge(0);
            phaseInWi.setCircInventory(0);
            phaseInWi.setFreeOfChargerQty(0);
            phaseInWi.setChangesPerWeek(0);
            phaseInWi.setDateActive(dtoProdConv.getStartDate());

            if (alternativeEmblemTemplateID != -1)
              destEmblemTemplate = new EmblemTemplate(alternativeEmblemTemplateID);
            else
              destEmblemTemplate = dtoProdConv.getEmblemTemplateID() > 0 ? new EmblemTemplate(dtoProdConv.getEmblemTemplateID()):null;

            phaseInWi.setEmblemTemplate(destEmblemTemplate);

            dtoPhaseOutWi = new DTOPhaseOutWearerInventory();
            dtoPhaseOutWi.setPhaseOutWearerInventory(phaseOutWi);
            dtoPhaseOutWi.setPhaseInWearerInventory(phaseInWi);
            // The conversion size is attached only when its destination matches the chosen size,
            // so an alternative size drops it.
            dtoPhaseOutWi.setProductConversionSize(
                pcSize != null && pcSize.getDestinationSizeDefinition() != null &&
                pcSize.getDestinationSizeDefinition().getID() == destSizeID ?
                pcSize:null);
            phaseOutWi.getWearerEmployment().getWearerInventoriesForProductConversion().add(dtoPhaseOutWi);
          }
        }
      } catch (Exception Ex) {
        ExceptionHandlerServer.handle(Ex, session.getSysUserProfile().getName());
    }
    return dtoPhaseOutWi;
  } // method


  /**
   * Links the source inventory to the destination through a phase-out record. That record is
   * created when createPowi is set and updated otherwise.
   */
  private void linkByPhaseOutWearerInventory(long customerID, WearerInventory sourceWi,
      WearerInventory destinationWi, boolean createPowi) throws Exception
  {
    // only link source wearerinventory through PowiHistory with dest wio
    PhaseOutWearerInventory storePowi = new PhaseOutWearerInventory(sourceWi.getID());//POWI has same ID as WearerInventory
    storePowi.setPhaseInWearerInventory(destinationWi);    // link to dest wearerinv

    //check productconversionsize is relevant or not, set relevant pcs for powi
    ProductConversionSize newPcs = null;
    DTOProductConversion pc = pdProductConversion.getProductConversionDTOByCheckingType(customerID, sourceWi.getProduct().getID(),
        true, -1, false);
    if(pc != null) {
      ProductConversionSize pcs = pdProductConversionSize.getProductConversionSize(
          pc.getID(), sourceWi.getSizeDefinition().getID());
      // The conversion size is kept only when its destination size equals the source's own size.
      if (pcs != null && (pcs.getDestinationSizeDefinition() != null &&
          pcs.getDestinationSizeDefinition().getID() == sourceWi.getSizeDefinition().getID()))
        newPcs = pcs;
    }
    storePowi.setProductConversionSize(newPcs);

    // sets in the renewed wio the phase in code and description
    if (destinationWi.getProduct() != null && destinationWi.getProduct().getCode() != null)
      sourceWi.setPhaseInProductCode(destinationWi.getProduct().getCode());
    if (destinationWi.getSizeDefinition() != null && destinationWi.getSizeDefinition().getCode() != null)
      sourceWi.setPhaseInSizeCode(destinationWi.getSizeDefinition().getCode());

    if (createPowi) // during the creation
      pdPhaseOutWearerInventory.create(storePowi);
    else
      pdPhaseOutWearerInventory.store(storePowi);
  }


}
