/*
 * Business-layer service that answers product master-data questions and applies product changes,
 * mostly by handing each call to one data-access object or shared service held in its fields. The
 * parts with their own logic are these: deleting a product size or finishing method is refused
 * while it is still referenced by active lines, and the reason goes back as a warning; size types
 * are checked before they are saved; a weekly-variations CSV file is written with progress
 * reporting; a product conversion run is logged as a job. Date arguments arrive as long values and
 * are converted with ABSDateUtils before they reach the data layer. Several lookups first fetch
 * the ID of the "*" size or finishing method and pass it on, or drop "*" entries from their
 * results.
 */
package obvatia.bl.product;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.billing.bm6.FactorsBM6;
import obvatia.bl.customer.BudgetProtectionHelper;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerProductContractModel;
import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.LeanLiftProcedures;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.Wearer;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.UniqueItemFabricCharge;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.PDPOSequence;
import obvatia.dal.Transaction;
import obvatia.dal.billing.bm6.IPDProductGroupBM6;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.customer.IPDProductConvWrInventory;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductConversionSize;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.ors.IPDPackContentsAlternative;
import obvatia.dal.ors.IPDProductORPack;
import obvatia.dal.product.IPDAggSupplierOrderingTerms;
import obvatia.dal.product.IPDAggSupplierPriceTerms;
import obvatia.dal.product.IPDAggSupplierProduct;
import obvatia.dal.product.IPDAggSupplierProductSize;
import obvatia.dal.product.IPDAlternativeSizeDefinition;
import obvatia.dal.product.IPDCatalogue;
import obvatia.dal.product.IPDColor;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDMRPCode;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDModificationGroup;
import obvatia.dal.product.IPDOutOfServiceProduct;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDPlantProduct;
import obvatia.dal.product.IPDPlantProductGroupSettings;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDPlantProductSizeSettings;
import obvatia.dal.product.IPDPlantProductSizeTranspArticle;
import obvatia.dal.product.IPDPlantProductTransportArticle;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDProductRanking;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDProductSizePerSupProduct;
import obvatia.dal.product.IPDProductSizeTransportArticle;
import obvatia.dal.product.IPDProductTransportArticle;
import obvatia.dal.product.IPDProductWashingProcess;
import obvatia.dal.product.IPDQualityTestType;
import obvatia.dal.product.IPDQualityTestTypePerBU;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSizeType;
import obvatia.dal.product.IPDSubcontractor;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDSupplierModel;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.dal.product.IPDTreatmentType;
import obvatia.dal.product.IPDTreatmentTypePerBU;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.dal.product.PDProduct;
import obvatia.dal.product.ProductTablePDHelper;
import obvatia.dal.scan.IPDUniqueItemFabricCharge;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.customer.DTOPlpcEmblemTemplateInfo;
import obvatia.dto.product.DTOProductConversion;
import obvatia.dto.product.DTOProductSearchCriteria;
import obvatia.dto.product.DTOSupplierPerProductSizes;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.HelperTools;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Spring service published through a class-based scoped proxy and carrying the class-level
 * AbsTransactional marker. Write methods additionally declare doCommit=true. Calls that must get
 * their own transactional behaviour from inside this class go through self(this), as updateProduct
 * does, instead of calling this directly.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ProductMgr extends GenericManager implements IProductMgr {
  /**
   * Data-access objects for the product, size, finishing-method, plant, supplier, pack and
   * conversion tables. None is assigned in this class. Each method delegates to one or more of
   * them, so they must be set before any method is called.
   */
  private IPDProductGroup pdProductGroup;
  private IPDWeighingCategory pdWeighingCategory;
  private IPDProduct pdProduct;
  private IPDSizeDefinition pdSizeDefinition;
  private IPDProductORPack pdProductORPack;
  private IPDSizeType pdSizeType;
  private IPDFinishingMethod pdFinishingMethod;
  private IPDColor pdColor;
  private IPDSupplier pdSupplier;
  private IPDWashingProcess pdWashingProcess;
  private IPDProductWashingProcess pdProductWashingProcess;
  private IPDPackContents pdPackContents;
  private IPDPackContentsAlternative pdPackContentsAlternative;
  private IPDProductSize pdProductSize;
  private IPDProductFinishingMethod pdProductFinishingMethod;
  private IPDStandardDelivery pdStandardDelivery;
  private IPDModification pdModification;
  private IPDModificationGroup pdModificationGroup;
  private IPDSupplierProduct pdSupplierProduct;
  private IPDPlantProduct pdPlantProduct;
  private IPDProductListPerCustomer pdProductListPerCustomer;
  private IPDProductSizePerSupProduct pdProductSizePerSupProduct;
  private IPDPlantProductSettings pdPlantProductSettings;
  private IPDPlantProductSizeSettings pdPlantProductSizeSettings;
  private IPDQualityTestType pdQualityTestType;
  private IPDQualityTestTypePerBU pdQualityTestTypePerBU;
  private IPDTreatmentType pdTreatmentType;
  private IPDTreatmentTypePerBU pdTreatmentTypePerBU;
  private IPDAlternativeSizeDefinition pdAlternativeSizeDefinition;
  private IPDCatalogue pdCatalogue;
  private IPDProductConversion pdProductConversion;
  private IPDProductConversionSize pdProductConversionSize;
  private IPDPlantProductGroupSettings pdPlantProductGroupSettings;
  private IPDProductConversionLine pdProductConversionLine;
  private IPDProductConvWrInventory pdProductConvWrInventory;
  private IPDMRPCode pdMRPCode;
  private IPDProductRanking pdProductRanking;
  private IPDOutOfServiceProduct pdOutOfServiceProduct;
  private IPDProductConversionCPL pdProductConversionCPL;
  private IPDSupplierModel pdSupplierModel;
  private IPDAggSupplierProduct pdAggSupplierProduct;
  private IPDAggSupplierProductSize pdAggSupplierProductSize;
  private IPDAggSupplierOrderingTerms pdAggSupplierOrderingTerms;
  private IPDAggSupplierPriceTerms pdAggSupplierPriceTerms;
  private IPDProductTransportArticle pdProductTransportArticle;
  private IPDProductSizeTransportArticle pdProductSizeTransportArticle;
  private IPDPlantProductTransportArticle pdPlantProductTransportArticle;
  private IPDPlantProductSizeTranspArticle pdPlantProductSizeTranspArticle;
  private IPDSubcontractor pdSubcontractor;
  private IPDSizeBillingGroup pdSizeBillingGroup;
  private IPDContract pdContract;
  private IPDUniqueItemFabricCharge pdUniqueItemFabricCharge;
  private IPDProductGroupBM6 pdProductGroupBM6;



  public ArrayList getAllLinkWeighingCategorys(SelectionCriteria sc)
      throws ServerArchipelException {
    return pdWeighingCategory.getAllLinkWeighingCategorys(sc);
  }

  /**
   * A null excludeFilter argument is treated as false. The data layer takes the exclude flag
   * before checkInternalBU, which is the reverse of this method's parameter order.
   */
  public PersistentObject getInvoiceBusinessUnitForProduct(long customerID, long productID, boolean checkInternalBU, Boolean excludeFilterForCurrentBUCustomerActivities)
      throws ServerArchipelException {
    return pdProduct.getInvoiceBusinessUnit(customerID, productID, excludeFilterForCurrentBUCustomerActivities != null ? excludeFilterForCurrentBUCustomerActivities : false,checkInternalBU);
  }

  /**
   * Get the BU that will process the product.
   */
  public PersistentObject getInternalProcessingBusinessUnitForProduct(long processBusinessUnitId, long customerID, long productID)
      throws ServerArchipelException {
    return pdProduct.getInternalProcessingBusinessUnitForProduct(processBusinessUnitId,customerID, productID);
  }

  /**
   * Get the invoice BU based on the first product of the delivery standard or, if there is none,
   * on the first product of the customer's product list.
   */
  public PersistentObject getInvoiceBusinessUnitForProduct(long customerID, long distributionPointID, byte sequenceNumber, Boolean excludeFilterForCurrentBUCustomerActivities) throws ServerArchipelException {
    // The first product of the distribution point's delivery standard decides the invoice business
    // unit. A result of zero or less means the standard has no product.
    long productID = pdStandardDelivery.getFirstProductOfDeliveryStandard(distributionPointID, sequenceNumber);
    if (productID > 0) {
      return pdProduct.getInvoiceBusinessUnit(customerID, productID, excludeFilterForCurrentBUCustomerActivities != null ? excludeFilterForCurrentBUCustomerActivities : false, false);
    } else {
      // Fallback when the delivery standard is empty: the first product of the customer's product
      // list is used instead.
      productID = pdProductListPerCustomer.getFirstProductOfProductListPerCustomer(customerID);
      if (productID > 0) {
        // This branch calls the data layer with one more false argument than the delivery-standard
        // branch. Both branches pass checkInternalBU as false.
        return pdProduct.getInvoiceBusinessUnit(customerID, productID,excludeFilterForCurrentBUCustomerActivities != null ? excludeFilterForCurrentBUCustomerActivities : false,false, false);
      }
    }
    //Customer does not have Standard products or PLPC
    return null;
  }

  public ArrayList getAllProductsPerCustomer(DTOProductSearchCriteria dtoProductSearchCriteria)
      throws ServerArchipelException {
    return pdProduct.getProductListPerCustomer(dtoProductSearchCriteria);
  }

  /**
   * The data layer expects the customer ID before the business unit ID, so the two are swapped
   * here relative to this method's own parameter order.
   */
  public ArrayList getAllProductsPerCustomer(long businessUnitID, long customerID, boolean onlyActive, boolean checkInvoiceBU, ArrayList allowedTypesOfMerchandise)
      throws ServerArchipelException {
    return pdProduct.getProductListPerCustomer(customerID, businessUnitID,onlyActive, checkInvoiceBU, allowedTypesOfMerchandise);
  }

  public ArrayList getAllProductsPerCustomer(long businessUnitID, long invoiceBusinessUnitID, long customerID, boolean onlyActive, boolean checkCleanCount, long deliveryDateL)
      throws ServerArchipelException {
    // The delivery date arrives as a long and is turned into a java.sql.Date before the query
    // runs.
    Date deliveryDate = ABSDateUtils.fromLongToDate(deliveryDateL);
    return pdProduct.getProductListPerCustomer(customerID, businessUnitID, invoiceBusinessUnitID, onlyActive, checkCleanCount, deliveryDate);
  }

  public ArrayList getAllProductsPerCustomerForStock(long businessUnitID, long customerID, boolean onlyActive)
      throws ServerArchipelException {
    return pdProduct.getAllProductsPerCustomerForStock(businessUnitID, customerID, onlyActive);
  }

  public ArrayList getAllProductsPerCustomer(long customerID, long businessUnitID, Boolean onlyActive, ArrayList allowedMerchandizeTypes, ArrayList allowedBillingMethods,
      String uniquePoolProducts)
      throws ServerArchipelException {
    return pdProduct.getProductListPerCustomer(customerID, businessUnitID, onlyActive, allowedMerchandizeTypes, allowedBillingMethods, uniquePoolProducts);
  }

  public ArrayList getAllProductsPerCustomer(long customerID, long businessUnitID, Boolean onlyActive, ArrayList allowedMerchandizeTypes, boolean activeProducts)
      throws ServerArchipelException {
    return pdProduct.getProductListPerCustomer(customerID, businessUnitID,onlyActive, allowedMerchandizeTypes, activeProducts);
  }

  public ArrayList getAllProductsPerCustomer(long customerID, long businessUnitID, Boolean onlyActive,
      ArrayList allowedMerchandizeTypes, boolean activeProducts, boolean isCalledFromORS, long processingBuID, long internalBuID)
      throws ServerArchipelException {
    return pdProduct.getProductListPerCustomer(customerID, businessUnitID, onlyActive,
        allowedMerchandizeTypes, activeProducts, isCalledFromORS, processingBuID, internalBuID);
  }

  public ArrayList getAllProductsTurnoverGroups(SelectionCriteria sc)
      throws ServerArchipelException {
    return pdProduct.getAllProductsTurnoverGroups(sc);
  }

  public int getTypeOfMerchandiseFromPLPC(long plpcID)
      throws ServerArchipelException {
    return pdProductListPerCustomer.getTypeOfMerchandiseFromPLPC(plpcID);
  }

  public ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long customerID, boolean excludeConvertedPlpc)
      throws ServerArchipelException {
    return pdProduct.getMerchandiseGarmentsPerCustomerMinimalInfo(customerID, excludeConvertedPlpc);
  }

  public ArrayList getMerchandiseGarmentsPerCustomerForReplacement(long customerID)
      throws ServerArchipelException {
    return pdProduct.getMerchandiseGarmentsPerCustomerForReplacement(customerID);
  }

  public ArrayList getAllProductsOrModels(SelectionCriteria sc, long buID)
      throws ServerArchipelException {
    return pdProduct.getCollection(sc,buID);
  }

  /**
   * Loads only what pdProduct.load fills for the given ID. Use getProductComplete for details and
   * ranking, or getProductInfo for pack-aware loading.
   */
  public PersistentObject getProduct(long id)
      throws ServerArchipelException {
    Product product = new Product();
    product.setID(id);
    pdProduct.load(product);
    return product;
  }

  public PersistentObject getProductComplete(long id, boolean loadProductFinishingMethodCharge)
      throws ServerArchipelException {
    Product product = new Product(id);
    // Basic info is loaded first, then the details. The true argument and
    // loadProductFinishingMethodCharge are passed to the detail load unchanged.
    pdProduct.loadInfo(product);
    pdProduct.loadProductDetails(product, true, loadProductFinishingMethodCharge);
    // A ranking is attached only to some products. Its own fields are loaded only when the detail
    // load left a ranking object in place.
    if (product.getProductRanking() != null) {
      pdProductRanking.load(product.getProductRanking());
    }
    return product;
  }

  public boolean hasModels(long productID)
      throws ServerArchipelException {
    return pdProduct.hasModels(productID);
  }

  public PersistentObject getProductInfo(long id)
      throws ServerArchipelException {
    Product product = null;
    // First tries to load the ID as a ProductORPack. If that load throws for any reason, a plain
    // Product with the same ID is used instead, so the caller always gets an object back.
    try {
      product = new ProductORPack(id);
      pdProductORPack.loadInfo((ProductORPack) product, false);
    } catch (Exception ex) {
      product = new Product(id);
    }
    // Runs for both the pack and the plain product, so both share the same basic product fields.
    pdProduct.loadInfo(product);
    return product;
  }



  /**
   * Returns the ID that the data layer assigns to the new product.
   */
  @AbsTransactional(doCommit=true)
  public long addProduct(PersistentObject obj)
      throws ServerArchipelException {
    return pdProduct.create((Product)obj);
  }

  @AbsTransactional(propagation=AbsPropagation.SUPPORTS)
  public void updateProduct(PersistentObject obj)
      throws ServerArchipelException {
    // Store through the proxy so storeProduct runs in its own transaction before the warnings are checked
    String strWarningT = self(this).storeProduct(obj);
    // Runs only after storeProduct has returned. A non-empty warning therefore reaches the caller
    // as a WarningException after the kept sizes and the product have been handed to the data
    // layer.
    checkWarningsOnProductSizes(strWarningT);
  }

  /**
   * An empty string means no size was blocked and nothing is thrown. Otherwise the collected
   * per-size text is wrapped between two localized messages and thrown as a WarningException with
   * an empty second argument.
   */
  public void checkWarningsOnProductSizes(String strWarningT) throws WarningException {
    if (!"".equals(strWarningT)) {
      strWarningT = getResourceBundle().getString("msgCan_t_delete_all")+" "+strWarningT+"\n"+getResourceBundle().getString("The_sequences_can");
      throw new WarningException(strWarningT, "");
    }
  }

  /**
   * Dry run of the size checks done by storeProduct. It sorts the product's size list in place and
   * walks it with the same helper, then throws a warning if any deleted size is still in use.
   * Unlike storeProduct it keeps the original list object and stores nothing.
   */
  public void validateProductSizes(Product product)
      throws ServerArchipelException{
    String warningMessage = "";
    if (product.getAllProductSizes() != null) {
      // Sorting by sequence first makes the renumbering below follow the current order of the
      // sizes.
      Collections.sort(product.getAllProductSizes(), new PDPOSequence.SequenceComparator());
      List newProductSizes = new ArrayList();
      Iterator itSize = product.getAllProductSizes().iterator();
      short newSequence = 1;
      // The helper changes the size objects themselves (flag, sequence, billing group), so these
      // changes stay on the product even though newProductSizes is discarded here.
      warningMessage = buildWarningMessageForProductSize(product, warningMessage,
          newProductSizes, itSize, newSequence);
      checkWarningsOnProductSizes(warningMessage);
    }
  }

  /**
   * Renumbers the sizes and protects deleted sizes that are still in use, runs the
   * budget-protection step when it applies, and then stores the product. It returns the collected
   * warning text instead of throwing, which lets updateProduct decide when to raise it.
   */
  @AbsTransactional(doCommit=true)
  public String storeProduct(PersistentObject obj)
      throws ServerArchipelException {
    Product product = (Product)obj;
    String strWarningT ="";
    if (product.getAllProductSizes() != null) {
      Collections.sort(product.getAllProductSizes(), new PDPOSequence.SequenceComparator());
      List newProductSizes = new ArrayList();
      Iterator itSize = product.getAllProductSizes().iterator();
      short newSequence = 1;
      strWarningT = buildWarningMessageForProductSize(product, strWarningT,
              newProductSizes, itSize, newSequence);
      // The rebuilt list, in sorted order with fresh sequence numbers, replaces the product's own
      // list before it is stored.
      product.setAllProductSizes(newProductSizes);
    }
    boolean hasBudgetProtection = AppServer.getInstance().hasModule(ABSModules.BUDGETPROTECTION);
    // The budget-protection step runs only when that module is licensed and the product's type of
    // merchandise is 1.
    if (hasBudgetProtection && product.getTypeOfMerchandise() == 1) {
      Main.getBean(BudgetProtectionHelper.class).actionsBeforeStoreProduct(product);
    }
    pdProduct.store(product);
    return strWarningT;
  }

  /**
   * Walks the sorted sizes, fills newProductSizes and returns the warning text built so far plus
   * any new entries. Every size is added to the list, including deleted ones. Example: S(flag D,
   * unused), M(flag I), L(flag D, used in WEARERINVENTORY) gives S kept with flag D and its old
   * sequence, M sequence 1, L flag U with sequence 2, and a warning naming L. newSequence is a
   * local copy, so the caller's counter is unchanged.
   */
  public String buildWarningMessageForProductSize(Product product, String strWarningT,
      List newProductSizes, Iterator itSize, short newSequence) throws ServerArchipelException {
    while (itSize.hasNext()) {
      ProductSize ps = (ProductSize)itSize.next();
      // A size marked 'D' is checked against four tables for active lines of this product and
      // size. The -1 argument leaves the finishing method out of the check.
      if (ps.getDbFlag()=='D') {
        boolean foundInPRODUCTLISTPERCUSTOMER = this.pdProduct.checkForActiveLines("PRODUCTLISTPERCUSTOMER", product.getID(), -1, ps.getID());
        boolean foundInPRODUCTLISTPERDISTRIBPOINT = this.pdProduct.checkForActiveLines("PRODUCTLISTPERDISTRIBPOINT", product.getID(), -1, ps.getID());
        boolean foundInDELIVERYVARIATIONS = this.pdProduct.checkForActiveLines("DELIVERYVARIATIONS", product.getID(), -1, ps.getID());
        boolean foundInWEARERINVENTORY = this.pdProduct.checkForActiveLines("WEARERINVENTORY", product.getID(), -1, ps.getID());
        if (foundInPRODUCTLISTPERCUSTOMER || foundInPRODUCTLISTPERDISTRIBPOINT || foundInDELIVERYVARIATIONS || foundInWEARERINVENTORY) {
          // Blocked deletion: the flag becomes 'U', so the size is stored again instead of
          // removed, and it gets the next sequence number.
          ps.setDbFlag('U');
          ps.setSequenceNumber(newSequence++);
          // The size code and a localized text are appended, then the list of tables that still
          // reference the size, composed by productService.
          strWarningT = "\n"+strWarningT.concat(getResourceBundle().getString("Size")+" "+ps.getCode()+" "+getResourceBundle().getString("msgfound_in"));
          strWarningT = strWarningT.concat(productService.composePSFMErrorMessage(foundInPRODUCTLISTPERCUSTOMER, foundInPRODUCTLISTPERDISTRIBPOINT, foundInDELIVERYVARIATIONS, foundInWEARERINVENTORY));
        }
      }
      else {
        // Only new sizes ('I') get a billing group here, only with the CHARGESPECIALSIZE module,
        // and only when none is set yet.
        if (ps.getDbFlag() == 'I' && AppServer.getInstance().hasModule(ABSModules.CHARGESPECIALSIZE) && ps.getMySizeBillingGroup() == null) {
          // The "*" size gets the standard billing group. Any other size gets the group configured
          // for its own size definition ID.
          if ("*".equals(ps.getCode())) {
            ps.setMySizeBillingGroup(pdSizeBillingGroup.getStandardSizeBillingGroup());
          }
          else {
            ps.setMySizeBillingGroup(pdSizeDefinition.loadSizeBillingGroupForSpecificSize(ps.getID()));
          }
        }
        // Every size not marked 'D' is renumbered consecutively, so the stored sequences have no
        // gaps among kept sizes.
        ps.setSequenceNumber(newSequence++);
      }
      newProductSizes.add(ps);
    }
    return strWarningT;
  }

  @AbsTransactional(doCommit=true)
  public void deleteProduct(long id)
      throws ServerArchipelException {
    pdProduct.remove(id);
  }

  /**
   * The helper bean is fetched from Main on every call rather than held in a field.
   */
  public ArrayList getAllProductsForSearchFieldTable(SelectionCriteria sc, long processedBUID, long customerID, long invoicedBUID, long productGroupID, int productType, int orderByCondition,
      ArrayList allowedTypesOfMerchandize, ArrayList allowedSoilMethods, boolean alsoNotExisting)
      throws ServerArchipelException {
    ProductTablePDHelper pdProductTableHelper = Main.getBean(ProductTablePDHelper.class);
    return pdProductTableHelper.dynamicGetCollectionForSearchField(sc, processedBUID, customerID, invoicedBUID, productGroupID, productType, orderByCondition, allowedTypesOfMerchandize, allowedSoilMethods, alsoNotExisting);
  }

  public boolean isProductAPackContent(long productID)
      throws ServerArchipelException {
    return pdPackContents.isProductaPackContent(productID);
  }

  public ArrayList getPackContentsWithNoPLPC(long packID, long customerID)
      throws ServerArchipelException {
    return pdPackContents.getPackContentsWithNoPLPC(packID, customerID);
  }

  /**
   * The elapsed time of the size load is written to the log at info level on every call.
   */
  public List<ProductSize> getAllSizeDefinitionsForProduct(long productID)
      throws ServerArchipelException {
    LocalDateTime begin = LocalDateTime.now();
    final List<ProductSize> allSizeDefinitionsForProduct = pdProductSize.loadAll(productID);
    LocalDateTime end = LocalDateTime.now();
    logger.info("getAllSizeDefinitionsForProduct() took: "+begin.until(end, ChronoUnit.MILLIS)+" milliseconds ("+begin+"->"+end+").");
    return allSizeDefinitionsForProduct;
  }

  /**
   * Returns null when the data layer returns null, and an empty list when no size belongs to the
   * group. Sizes without a grouping code never match.
   */
  public ArrayList<SizeDefinition> getAllSizeDefinitionsForProductAndGroup(long productID, long sizeGroupID)
      throws ServerArchipelException {
    List<ProductSize> al = pdProductSize.loadAll(productID);
    if (al == null) return null;
    ArrayList<SizeDefinition> dataForSizeGroup = new ArrayList<>();
    for(ProductSize ps : al) {
      // Matching is by the ID of the size grouping only.
      if (ps.getSizeGroupingCode() != null && ps.getSizeGroupingCode().getID() == sizeGroupID) {
        dataForSizeGroup.add(ps);
      }
    }
    return dataForSizeGroup;
  }

  public Product loadProdForSearchField(String productCode, boolean searchForNotExisting)
      throws ServerArchipelException {
    return pdProduct.loadProdForSearchField(productCode, searchForNotExisting);

  }

  /**
   * The -1 and false arguments switch off the other filters of loadAll, so only the customer and
   * finishing-method price-list filters apply.
   */
  public ArrayList getAllProductSizesInPriceListPerCustomer(long productID, long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_FinMethodID)
      throws ServerArchipelException {
    ArrayList al = pdProductSize.loadAll(productID, -1, -1, false, false, false,
        filterForPriceListPerCustomer_CustomerID, filterForPriceListPerCustomer_FinMethodID);
    if (al == null) return null;
    return al;
  }

  public ArrayList getAllSizeDefinitionsForProductWithoutStar(long productID)
      throws ServerArchipelException {
    return productService.getAllSizeDefinitionsForProductWithoutStar(productID);
  }

  public ArrayList getAllSizeDefinitionsForSizeType(long sizeTypeID, boolean onlyForEmblems, long productGroupID)
      throws ServerArchipelException {
    return pdSizeType.loadAllSizeDefinitions(sizeTypeID, onlyForEmblems, productGroupID);
  }


  /**
   * Returns null if the data layer returns null. Otherwise it returns a new list with every "*"
   * size removed, keeping the order of the rest.
   */
  public ArrayList getAllSizeDefForProductPerSupplierNoStar(long productID, long supplierID)
      throws ServerArchipelException {
    ArrayList al = pdProductSize.getAllSizeDefForProductPerSupplierNoStar(productID, supplierID);
    if (al == null) return null;
    Iterator it = al.iterator();
    ArrayList sizeDefinitions = new ArrayList(al.size());
    while (it.hasNext()) {
      SizeDefinition ps = (SizeDefinition)it.next();
      if (!"*".equals(ps.getCode()))
        sizeDefinitions.add(ps);
    }
    return sizeDefinitions;
  }


  /**
   * The ID is set on a new SizeType before it is loaded, so the caller gets a fresh object filled
   * by the data layer.
   */
  public PersistentObject getSizeType(long id)
      throws ServerArchipelException {
    SizeType sizeType = new SizeType(id);
    pdSizeType.load(sizeType);
    return sizeType;
  }

  /**
   * The checks are skipped when the session is in conversion mode, so conversion runs can create
   * size types that normal use would reject.
   */
  @AbsTransactional(doCommit=true)
  public long addSizeType(PersistentObject obj)
      throws ServerArchipelException {
    if (!getSession().isConversion()) {
      SizeType st = (SizeType)obj;
      // First rule: the list returned for true must not be null and the list returned for false
      // must not be empty.
      if (st.getSizeDefinitions(true) == null || st.getSizeDefinitions(false).isEmpty())
        throw new ServerArchipelException(getResourceBundle().getString("msgYou_should_define_at"), "");
      // Second rule: when the list for true is empty, a list for false with exactly one entry is
      // rejected with a different message. Example: an empty true list with one false entry throws
      // "msgAt_least_one_size".
      if (st.getSizeDefinitions(true).isEmpty() && st.getSizeDefinitions(false).size() == 1)
        throw new ServerArchipelException(getResourceBundle().getString("msgAt_least_one_size"), "");
    }
    return pdSizeType.create((SizeType)obj);
  }

  /**
   * Applies the same two rules as addSizeType, then also requires at least one size that is
   * neither marked 'D' nor "*" among the sizes returned for false. The checks are skipped in
   * conversion mode.
   */
  @AbsTransactional(doCommit=true)
  public void updateSizeType(PersistentObject obj)
      throws ServerArchipelException {
    if (!getSession().isConversion()) {
      SizeType st = (SizeType)obj;
      if (st.getSizeDefinitions(true) == null || st.getSizeDefinitions(false).isEmpty())
        throw new ServerArchipelException(getResourceBundle().getString("msgYou_should_define_at"), "");
      if (st.getSizeDefinitions(true).isEmpty() && st.getSizeDefinitions(false).size() == 1)
        throw new ServerArchipelException(getResourceBundle().getString("msgAt_least_one_size"), "");
      // The loop stops at the first size that is kept and not "*". Any "*" size met before that is
      // remembered for the message choice below.
      boolean found = false;
      Iterator it = st.getSizeDefinitions(false).iterator();
      SizeTypeSizeDefinition sdStar = null;
      while(it.hasNext() && !found) {
        SizeTypeSizeDefinition sd = (SizeTypeSizeDefinition)it.next();
        found = sd.getDbFlag() != 'D' && !"*".equals(sd.getCode());
        if ("*".equals(sd.getCode())) {
          sdStar =sd;
        }
      }
      // When no usable size remains, the message depends on the lists. If the false list is longer
      // than the true list and the "*" size is not marked 'D', the message is
      // "msgAt_least_one_size"; otherwise it is "msgYou_should_define_at".
      if (!found) {
        if (st.getSizeDefinitions(false).size() > st.getSizeDefinitions(true).size() && sdStar.getDbFlag() != 'D')
          throw new ServerArchipelException(getResourceBundle().getString("msgAt_least_one_size"), "");
        else
          throw new ServerArchipelException(getResourceBundle().getString("msgYou_should_define_at"), "");
      }
    }
    pdSizeType.store((SizeType)obj);
  }

  @AbsTransactional(doCommit=true)
  public void deleteSizeType(long id)
      throws ServerArchipelException {
    pdSizeType.remove(id);
  }
  /**
   * Object caching is switched on for the current transaction before the collection is read.
   */
  public Collection getAllSizeTypes(SelectionCriteria sc)
      throws ServerArchipelException {
    Transaction.startCaching(CacheManager.OBJECTS);
    return pdSizeType.getCollection(sc);
  }

  public boolean existsProductFinishingMethod(long productID, long finishingMethodID)
      throws ServerArchipelException {
    return pdProductFinishingMethod.existsFinMethodSize(productID, finishingMethodID);
  }

  public boolean existsProductSize(long productID, long sizeID)
      throws ServerArchipelException {
    return pdProductSize.existsProductSize(productID, sizeID);

  }

  public List getAllFinishingMethodsForProduct(long productID)
      throws ServerArchipelException {
    return pdProductFinishingMethod.loadAll(productID);
  }
  public ArrayList getAllFinishingMethodsForProductWithoutSpecialCharge(long productID)
      throws ServerArchipelException {
    return productService.getAllFinishingMethodsForProductWithoutSpecialCharge(productID);
  }

  public ArrayList getAllProductFinMethWithoutSpChInPriceListPerCustomer(long productID, long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_SizeDefID)
      throws ServerArchipelException  {
    return pdProductFinishingMethod.loadAll(productID, false, false, filterForPriceListPerCustomer_CustomerID, filterForPriceListPerCustomer_SizeDefID);

  }

  @AbsTransactional(doCommit=true)
  public long addPackContents(PersistentObject obj)
      throws ServerArchipelException {
    return pdPackContents.create((PackContents)obj);
  }

  @AbsTransactional(doCommit=true)
  public void updatePackContents(PersistentObject obj)
      throws ServerArchipelException {
    pdPackContents.store((PackContents)obj);
  }

  @AbsTransactional(doCommit=true)
  public void deletePackContents(long id)
      throws ServerArchipelException {
    pdPackContents.remove(id);
  }

  /**
   * Finishing methods marked 'D' that are still referenced by active lines are taken out of the
   * list, so they are neither deleted nor stored. The rest are stored. The blocked ones are
   * reported afterwards as one warning.
   */
  @AbsTransactional(doCommit=true)
  public void updateProductFinishingMethods(long productID, ArrayList productFinishingMethods) throws
      ServerArchipelException {
    // These flags are overwritten for every deleted entry. Only the current entry's values feed
    // its part of the message.
    boolean foundInPRODUCTLISTPERCUSTOMER = false;
    boolean foundInPRODUCTLISTPERDISTRIBPOINT = false;
    boolean foundInDELIVERYVARIATIONS = false;
    boolean foundInWEARERINVENTORY = false;
    String strWarningT = "";

    try {
      Iterator it = productFinishingMethods.iterator();
      while (it.hasNext()) {
        ProductFinishingMethod fm =(ProductFinishingMethod)it.next();
        if (fm.getDbFlag() == 'D') {
          foundInPRODUCTLISTPERCUSTOMER = this.pdProduct.checkForActiveLines("PRODUCTLISTPERCUSTOMER", productID, fm.getID(), -1);
          foundInPRODUCTLISTPERDISTRIBPOINT = this.pdProduct.checkForActiveLines("PRODUCTLISTPERDISTRIBPOINT", productID, fm.getID(), -1);
          foundInDELIVERYVARIATIONS = this.pdProduct.checkForActiveLines("DELIVERYVARIATIONS", productID, fm.getID(), -1);
          foundInWEARERINVENTORY = this.pdProduct.checkForActiveLines("WEARERINVENTORY", productID, fm.getID(), -1);
          if (foundInPRODUCTLISTPERCUSTOMER || foundInPRODUCTLISTPERDISTRIBPOINT || foundInDELIVERYVARIATIONS || foundInWEARERINVENTORY) {
            // Removing the entry through the iterator keeps the caller's list consistent while it
            // is being walked. Afterwards the list no longer contains the blocked methods.
            it.remove();
            strWarningT = "\n"+strWarningT.concat(getResourceBundle().getString("FinishingMethod")+" "+fm.getCode()+" "+getResourceBundle().getString("msgfound_in"));
            strWarningT = strWarningT.concat(productService.composePSFMErrorMessage(foundInPRODUCTLISTPERCUSTOMER, foundInPRODUCTLISTPERDISTRIBPOINT, foundInDELIVERYVARIATIONS, foundInWEARERINVENTORY));
          }
        }
      }
      if (!"".equals(strWarningT)) {
        strWarningT = getResourceBundle().getString("msgCannot_delete_all")+" "+strWarningT;
      }
      // When every entry was removed, nothing is stored. A warning is thrown if something was
      // blocked, otherwise the method just returns.
      if (productFinishingMethods.isEmpty()) {
        if(!"".equals(strWarningT)) {
          throw new WarningException(strWarningT,"");
        }
        return;
      }

      // Runs even when some entries were blocked. The warning then comes from the finally block
      // after this store.
      pdProductFinishingMethod.storeAll(productID, productFinishingMethods);
    } catch (Exception e) {
      // Any failure, including the WarningException thrown above, is passed to
      // ExceptionHandlerServer.
      ExceptionHandlerServer.handle(e);
    }
    finally {
      // A non-empty warning is thrown here in every case, so it is raised after the remaining
      // methods have been given to storeAll.
      if (!"".equals(strWarningT)) {
        throw new WarningException(strWarningT,"");
      }
    }
  }

  /**
   * All four tables are checked before anything is removed. If any still references this product
   * and finishing method, a warning is thrown and the finishing method stays.
   */
  @AbsTransactional(doCommit=true)
  public void deleteProductFinishingMethod(long productID, long finishingMethodID) throws
      ServerArchipelException {
    boolean foundInPRODUCTLISTPERCUSTOMER = this.pdProduct.checkForActiveLines("PRODUCTLISTPERCUSTOMER", productID, finishingMethodID, -1);
    boolean foundInPRODUCTLISTPERDISTRIBPOINT = this.pdProduct.checkForActiveLines("PRODUCTLISTPERDISTRIBPOINT", productID, finishingMethodID, -1);
    boolean foundInDELIVERYVARIATIONS = this.pdProduct.checkForActiveLines("DELIVERYVARIATIONS", productID, finishingMethodID, -1);
    boolean foundInWEARERINVENTORY = this.pdProduct.checkForActiveLines("WEARERINVENTORY", productID, finishingMethodID, -1);

    // productService builds the text naming the tables with active lines. An empty result means
    // none do.
    String strWarningT = productService.composePSFMErrorMessage(foundInPRODUCTLISTPERCUSTOMER, foundInPRODUCTLISTPERDISTRIBPOINT, foundInDELIVERYVARIATIONS, foundInWEARERINVENTORY);
    if (!"".equals(strWarningT)) {
      strWarningT = "\n"+getResourceBundle().getString("Entries_found_in")+" "+strWarningT;
      throw new WarningException(strWarningT,"");
    }
    pdProductFinishingMethod.removeProductFinishingMethod(productID, finishingMethodID);
  }

  /**
   * Loads the whole group and returns its modification list, not a separate query per
   * modification.
   */
  public List getAllModificationsPerGroup(long modificationGroupID)
      throws ServerArchipelException {
    ModificationGroup mg = new ModificationGroup(modificationGroupID);
    pdModificationGroup.load(mg);
    return mg.getModifications();
  }

  public boolean canChangeStockWithStandardSizeFlag(long modificationID, boolean stockWithStandardSize)
      throws ServerArchipelException {
    return pdModification.canChangeStockWithStandardSizeFlag(modificationID, stockWithStandardSize);
  }

  /**
   * Returns one modification-group list per distinct product ID. Example: input [5, null, 5, 7]
   * gives keys 5 and 7 and two data-layer loads.
   */
  public HashMap<Long, ArrayList> getAllModificationGroupsForW(ArrayList<Long> productIDs) throws
      ServerArchipelException {
    HashMap<Long, ArrayList> map = new HashMap<Long, ArrayList>();

    // A null or empty input returns an empty map without starting any caching.
    if (productIDs == null || productIDs.isEmpty()){
      return map;
    }
    // Caching for these classes is switched on for the current transaction before the loop, so
    // repeated loads across products can be served from the cache.
    List<Class<?>> cache = Arrays.asList(Product.class, Wearer.class, Modification.class, ModificationsPerGroup.class, ProductModificationGroup.class, Flag.class, RepairType.class, Activity.class, ReasonCode.class, DescriptionObject.class);
    Transaction.startCaching(cache);

    ArrayList mods = null;
    long productID = -1;
    Long key = null;
    Iterator<Long> it = productIDs.iterator();
    while(it.hasNext()) {
      key = it.next();
      // Null entries in the input are skipped.
      if (key == null) {
        continue;
      }
      productID = key.longValue();
      // Duplicate IDs are loaded only once.
      if (!map.containsKey(key)) {
        mods = pdProduct.loadAllModificationGroups(productID);
        // A null result from the data layer is stored as an empty list, so every non-null input ID
        // has a non-null value in the map.
        if (mods == null)
          mods = new ArrayList();
        map.put(key, mods);
      }
    }
    return map;
  }

  public ArrayList<ProductModificationGroup> getAllModificationGroupsForProduct(long productID, boolean loadDetails) throws
      ServerArchipelException {
    return pdProduct.loadAllModificationGroups(productID, loadDetails);
  }

  /**
   * The whole conversion is run by the ProductProcessor bean, which gets the callback for progress
   * reporting.
   */
  @AbsTransactional(doCommit=true)
  public void convertOldProductsToNewProducts(CallbackObject pl) throws ServerArchipelException {
    Main.getBean(ProductProcessor.class).convertOldProductToNewProduct(pl);
  }

  public ArrayList getModificationsOfProduct(long productID, int productModificationSeqNr,
      boolean onlyWEB, long uniqueItemId) throws ServerArchipelException {
    return this.pdModification.getModificationsOfProduct(productID, productModificationSeqNr, onlyWEB, uniqueItemId);
  }

  public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean poolItem,
      boolean codeUniquely, boolean onlyCleanCount, int filterForSalesOnly) throws
      ServerArchipelException {
    return pdProduct.getGarmentsAndNonGarmentsPerCustomer(customerID, poolItem, codeUniquely, onlyCleanCount, filterForSalesOnly);
  }

  /**
   * The long date is converted to a java.sql.Date before the query. The other IDs pass through
   * unchanged.
   */
  public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean codeUniquely, boolean onlyCleanCount, long processingBusinessUnitId, long internalBusinessUnitId,  long distrPointId, long ldate)
      throws ServerArchipelException {
    Date date = ABSDateUtils.fromLongToDate(ldate);
    return pdProduct.getGarmentsAndNonGarmentsPerCustomer(customerID, codeUniquely, onlyCleanCount,
        processingBusinessUnitId, internalBusinessUnitId, distrPointId, date);
  }

  /**
   * Same query as getGarmentsAndNonGarmentsPerCustomer, with an extra true argument that selects
   * the non-garment variant.
   */
  public ArrayList getNonGarmentsPerCustomer(long customerID, boolean poolItem,
      boolean codeUniquely, boolean onlyCleanCount, int filterForSalesOnly) throws
      ServerArchipelException {
    return pdProduct.getGarmentsAndNonGarmentsPerCustomer(customerID, poolItem, codeUniquely, onlyCleanCount, true, filterForSalesOnly);
  }

  public ArrayList getMerchandiseGarmentsPerCustomer(long customerID, int billingMethod) throws
      ServerArchipelException {
    return pdProduct.getMerchandiseGarmentsPerCustomer(customerID, billingMethod);
  }

  public ArrayList getMerchandiseGarmentsPerCustomer(long customerID, int billingMethod, boolean excludeConvertedPlpc) throws ServerArchipelException {
    return pdProduct.getMerchandiseGarmentsPerCustomer(customerID, billingMethod, excludeConvertedPlpc);
  }

  public boolean isEANWNumberUnique(long wcID, long eanNumber) throws
      ServerArchipelException {
    return pdWeighingCategory.isEANNumberUnique(wcID, eanNumber);
  }

  public boolean isEANPNumberUnique(long productID, long eanNumber) throws
      ServerArchipelException {
    return pdProduct.isEANNumberUnique(productID, eanNumber);
  }

  public ArrayList getSizesAvailableForProductsPerSupplier(long productID, long supplierProductID, long supplierID, boolean shouldCheckAlsoAlreadyUsedSizeDef) throws
      ServerArchipelException {
    return pdProductSize.getSizesAvailableForProductsPerSupplier(productID, supplierProductID, supplierID, shouldCheckAlsoAlreadyUsedSizeDef);
  }

  public ArrayList<Supplier> getAllSuppliersForCombo(SelectionCriteria sc) throws
      ServerArchipelException {
    return pdSupplier.getCollectionForCombo(sc);
  }

  public ArrayList<Color> getAllColorsForCombo(SelectionCriteria sc) throws
      ServerArchipelException {
    return pdColor.getCollectionForCombo(sc);
  }

  public ArrayList<WeighingCategory> getAllWeighingCategoriesForCombo(SelectionCriteria sc) throws ServerArchipelException {
    return pdWeighingCategory.getCollectionForCombo(sc);
  }

  public ArrayList getSuppliersFromProductSupplier(SelectionCriteria sc) throws
      ServerArchipelException {
    return pdSupplierProduct.getSuppliersFromProductSupplier(sc);
  }

  /**
   * The date arrives as a long and is converted before the supplier price lookup.
   */
  public PersistentObject getSupplierProductAndPriceForDate(long supplierID, long productID, long sizeID, long ldate) throws
      ServerArchipelException {
    Date date = ABSDateUtils.fromLongToDate(ldate);
    return pdSupplierProduct.getSupplierProductAndPriceForDate(supplierID, productID, sizeID, date);
  }

  public ArrayList<Product> loadAllProductsForPlantProduct(SelectionCriteria sc) throws
      ServerArchipelException {
    return pdPlantProduct.loadAllProducts(sc);
  }

  public ArrayList getAllProductsPerPlant(SelectionCriteria sc, long plantID) throws
      ServerArchipelException {
    return pdPlantProduct.loadAll(sc, plantID);
  }

  @AbsTransactional(doCommit=true)
  public void storeAllProductsPerPlant(long plantID, List<PlantProduct> products) throws
      ServerArchipelException {
    pdPlantProduct.storeAll(plantID, products);
  }

  @AbsTransactional(doCommit=true)
  public void deletePlantProduct(long plantID, long productID) throws
      ServerArchipelException {
    pdPlantProduct.deletePlantProduct(plantID, productID);
  }

  /**
   * Only converts the start date and hands everything, including the current session, to
   * ImportSupplierCatalog.initialize, which does the import.
   */
  public void importSupplierCatalog(CallbackObject pl, long supplierID, int importFormat,
      String fileName, long lstartDate, ArrayList linesFile) throws ServerArchipelException {
    Date startDate = ABSDateUtils.fromLongToDate(lstartDate);
    ImportSupplierCatalog importSupplierCatalog = Main.getBean(ImportSupplierCatalog.class);
    importSupplierCatalog.initialize(pl, supplierID, importFormat, fileName, startDate, linesFile,getSession());
  }

  public ArrayList getAllSubstituteProducts(long productGroupID, long sizeID, boolean onlyStock) throws
      ServerArchipelException {
    return pdProduct.getAllSubstituteProducts(productGroupID, sizeID, onlyStock);
  }

  public ArrayList getAllSubstituteSizes(long productID, long sizeID,
      boolean onlyAvailableStock) throws ServerArchipelException {
    return pdProduct.getAllSubstituteSizes(productID, sizeID, onlyAvailableStock);
  }

  @AbsTransactional(doCommit=true)
  public void disconnectLaundryPSFromSupplierPS(long productID, long sizeID, long supplierProductID) throws
      ServerArchipelException {
    pdProductSizePerSupProduct.removeProductSizePerSupProduct(productID, sizeID, supplierProductID);
  }

  /**
   * Returns null when the data layer reports no "*" finishing method, that is an ID of zero or
   * less. Otherwise it returns a loaded object.
   */
  public FinishingMethod getFinishingMethodStar() throws ServerArchipelException {
    FinishingMethod fm = null;
    long finishingMethodStarID = pdFinishingMethod.getFinishingMethodStarID();
    if (finishingMethodStarID > 0) {
      fm = new FinishingMethod(finishingMethodStarID);
      pdFinishingMethod.loadInfo(fm);
    }
    return fm;
  }

  /**
   * Unlike getFinishingMethodStar, the ID is not checked before loading.
   */
  public FinishingMethod getFinishingMethodMinID()
      throws ServerArchipelException {
    FinishingMethod fm = new FinishingMethod(pdFinishingMethod.getFinishingMethodMinID());
    pdFinishingMethod.loadInfo(fm);
    return fm;
  }

  /**
   * Only the ID of the "*" size is set. No other field of the returned object is loaded.
   */
  public SizeDefinition getSizeDefinitionStar() throws ServerArchipelException {
    return new SizeDefinition(pdSizeDefinition.getSizeStarID());
  }

  public ArrayList getGarmentsAndNonGarmentsForWorkOrder(long customerID,
      long distributionPointID, int filterForSalesOnly) throws ServerArchipelException {
    return pdProduct.getGarmentsAndNonGarmentsForWorkOrder(customerID, distributionPointID, filterForSalesOnly);

  }

  /**
   * Non-garment variant of getGarmentsAndNonGarmentsForWorkOrder, chosen by the extra true
   * argument.
   */
  public ArrayList getNonGarmentsForWorkOrder(long customerID,
      long distributionPointID, int filterForSalesOnly) throws ServerArchipelException {
    return pdProduct.getGarmentsAndNonGarmentsForWorkOrder(customerID, distributionPointID, true, filterForSalesOnly);

  }

  public long getMaxLegacyProductCode() throws ServerArchipelException {
    return pdProduct.getMaxLegacyProductCode();
  }


   /**
    * Retrieves a list of all active products of a customer for a specific distribution point and department
    */
   public List<Product> getAllProductsPerDistributionPoint(long customerID, long distributionPointID, long departmentID, long deliveryDate,
            boolean onlySER, boolean isORPack, boolean isFromDV) throws ServerArchipelException {
      return pdProduct.getAllProductsPerDistributionPoint(customerID, distributionPointID, departmentID, ABSDateUtils.fromLongToDate(deliveryDate), onlySER, isORPack, isFromDV);
   }


  public List<Product> getAllProductContentForCabinetService(long customerID) throws ServerArchipelException {
    return pdProduct.getAllProductContentForCabinetService(customerID);
  }

  public ArrayList getAllProductsForPlant(long plantID, SelectionCriteria sc) throws
      ServerArchipelException {
    return pdPlantProductSettings.getAllProductsForPlant(plantID, sc);
  }

  /**
   * Lines with ID 1 are stored as existing records. All other lines are created, but only when
   * they are activated now or already active; the rest are skipped.
   */
  @AbsTransactional(doCommit=true)
  public void saveOrUpdatePlantProductSettings(ArrayList lines, boolean makeActive)
      throws ServerArchipelException {
    // The company short name is compared, ignoring case, with the AMM customer code. For that
    // company the product-list-per-customer update below is never made.
    boolean isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(
        AppServer.getInstance().getCompanyShortName());

    for (int i = 0; i < lines.size(); i++) {
      PlantProductSettings ps = (PlantProductSettings)lines.get(i);

      // When makeActive is set, a changed but inactive line is switched on before it is stored.
      if (ps.getID() == 1) {
        if (makeActive && ps.isChangedForUpdate() && !ps.isActive()) {
          ps.setActive(true);
        }
        // Only active lines that were changed push their put-up type and the product's washing
        // process to the customer product lists of that plant.
        if (ps.isActive() && ps.isChangedForUpdate() && !isAMM) {
          pdProductListPerCustomer.updateForPlantSpecificSettings(ps.getPlant().getID(),
              ps.getProduct().getID(), ps.getPutUpType(), ps.getProduct().getWashingProcess().getID());
        }
        pdPlantProductSettings.store(ps);
      }
      else {
        // A changed line is activated, pushes its settings to the product lists (except for AMM)
        // and is created.
        if (makeActive && ps.isChangedForUpdate()) {
          ps.setActive(true);
          if(!isAMM) {
            pdProductListPerCustomer.updateForPlantSpecificSettings(ps.getPlant().getID(),
                ps.getProduct().getID(), ps.getPutUpType(), ps.getProduct().getWashingProcess().getID());
          }
          pdPlantProductSettings.create(ps);
        }
        else {
          // Lines not changed under makeActive are created only if they are already active.
          if (ps.isActive()) {
            pdPlantProductSettings.create(ps);
          }
        }
      }
    }
  }

  @AbsTransactional(doCommit=true)
  public void saveAllPlantProductSettings(ArrayList lines)
      throws ServerArchipelException {
    pdPlantProductSettings.saveAllPlantProductSettings(lines);
  }

  public ArrayList getAllProductSizesForPlant(long plantID, SelectionCriteria sc) throws
      ServerArchipelException {
    return pdPlantProductSizeSettings.getAllProductSizesForPlant(plantID, sc);
  }

  @AbsTransactional(doCommit=true)
  public void saveAllPlantProductSizeSettings(ArrayList lines)
      throws ServerArchipelException {
    pdPlantProductSizeSettings.saveAllPlantProductSizeSettings(lines);
  }

  /**
   * Product settings are copied before size settings, both with the same copy type.
   */
  @AbsTransactional(doCommit=true)
  public void copyPlantProductAndSizeSettings(long fromPlantID, long toPlantID, int copyType) throws
      ServerArchipelException {
    pdPlantProductSettings.copyPlantProductSettings(fromPlantID, toPlantID, copyType);
    pdPlantProductSizeSettings.copyPlantSizeSettings(fromPlantID, toPlantID, copyType);
  }

  public ArrayList getAllStockRoomProducts(long locationID) throws
      ServerArchipelException {
    return pdProduct.getAllStockRoomProducts(locationID);
  }

  public ArrayList getAllStockRoomSize(long locationID, long productID) throws
      ServerArchipelException {
    return pdSizeDefinition.getAllStockRoomSize(locationID, productID);
  }

  public void importProductAssign(CallbackObject progress, boolean testRun) throws
      ServerArchipelException {
    Main.getBean(ImportProductAssign.class).importProduct(progress, testRun);
  }

  public void exportProductsToLeanLift(boolean hasKARDEXSHUTTLE) throws
      ServerArchipelException {
    Main.getBean(LeanLiftProcedures.class).exportProducts(hasKARDEXSHUTTLE);
  }

  /**
   * Writes WEEKLYVARIATION.CSV with comma-separated lines for the given date and code ranges,
   * reporting progress through the callback when one is passed. The export itself runs in
   * pdProduct.writeExportWeekly. This method handles messages, the file, the charset and cleanup.
   */
  public void exportWeeklyVariations(CallbackObject pl, long minDateL,
      long maxDateL, String minProductGroup, String maxProductGroup, String minProduct,
      String maxProduct) throws ServerArchipelException {

    Date minDate = ABSDateUtils.fromLongToDate(minDateL);
    Date maxDate = ABSDateUtils.fromLongToDate(maxDateL);

    ProxyCallbackProgressListener proxyPL = null;
    if (pl != null) {
      proxyPL = new ProxyCallbackProgressListener(pl);
    }

    FileOutputStream fos = null;
    OutputStreamWriter osw = null;

    try {
      if (proxyPL != null) {
        proxyPL.startProcess();
      }

      // Bounds " " to "ZZZZZZ" for product groups, and " " to "ZZZZZZZZZZZZ" for products, are
      // treated as "all". The progress message then says all instead of showing the range.
      boolean allProductGroups = " ".equals(minProductGroup) && "ZZZZZZ".equals(maxProductGroup);
      boolean allProducts = " ".equals(minProduct) && "ZZZZZZZZZZZZ".equals(maxProduct);
      ABSResourceBundle resWeeklyExport = ABSResourceBundle.getBundle("ReportWeeklyVariationsForm_Res");
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
      if (proxyPL != null) {
        proxyPL.setMessage(resWeeklyExport.getString("dateSelection") + " "+
            resWeeklyExport.getString("from") + " "+ dateFormat.format(minDate) + " " +resWeeklyExport.getString("to") + " " + dateFormat.format(maxDate));
        if (allProductGroups) {
          proxyPL.setMessage(resWeeklyExport.getString("productGroupSelection") + " "+
              resWeeklyExport.getString("lblAll"));
        }
        else {
          proxyPL.setMessage(resWeeklyExport.getString("productGroupSelection") + " "+
              resWeeklyExport.getString("from") + " "+ minProductGroup + " " +resWeeklyExport.getString("to") + " " + maxProductGroup);
        }
        if (allProducts) {
          proxyPL.setMessage(resWeeklyExport.getString("productSelection") + " "+
              resWeeklyExport.getString("lblAll"));
        }
        else {
          proxyPL.setMessage(resWeeklyExport.getString("productSelection") + " "+
              resWeeklyExport.getString("from") + " "+ minProduct + " " +resWeeklyExport.getString("to") + " " + maxProduct);
        }
        proxyPL.setMessage(" ");
      }

      // If reading the EXPORTCHARSET setting fails, the error is handled and setting value 0 is
      // used for the charset lookup.
      int chset = 0;
      try {
        chset = AppServer.getIntSettingValue("EXPORTCHARSET");
      }
      catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
        chset = 0;
      }

      String charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
      String exportDirName = AppServer.getStringSettingValue("EXPWEEKLYVARIATIONS");
      // The export directory from EXPWEEKLYVARIATIONS is passed to makeFolder before the file is
      // opened.
      HelperTools.makeFolder(exportDirName);
      String fileName = "WEEKLYVARIATION.CSV";
      File file = new File(exportDirName,fileName);
      // Append is false, so each run replaces the previous file.
      fos = new FileOutputStream(file.getAbsolutePath(), false);
      osw = new OutputStreamWriter(fos, charsetName);

      // The ID of the "*" size is passed to the export together with the ranges.
      long sizeStarID= pdSizeDefinition.getSizeStarID();

      // Returns the number of exported products, which is reported as the last progress message.
      long noOfExportedProducts = pdProduct.writeExportWeekly(osw,proxyPL,minDate,maxDate,minProductGroup,maxProductGroup,allProductGroups,minProduct,maxProduct,allProducts,sizeStarID,",", resWeeklyExport.getString("msgExportingProduct"));

      if (proxyPL != null) {
        proxyPL.setMessage(" ");
        proxyPL.setMessage(resWeeklyExport.getString("totalExported")+" "+ noOfExportedProducts);
      }
    }
    catch (IOException ioe) {
      if (proxyPL != null) {
        // I/O errors are only shown on the progress listener. They are not passed to
        // ExceptionHandlerServer, and a cancelled process ends silently.
        proxyPL.setErrorMessage(ioe.getMessage());
      }
    }
    catch (ProcessCancelledException e) {
    }
    catch (Exception e) {
      if (proxyPL != null) {
        proxyPL.setErrorMessage(e.getMessage());
      }
      // Other failures are shown on the listener when there is one and are always passed to the
      // handler.
      ExceptionHandlerServer.handle(e);
    }
    finally {

      try {
        // the writer is closed first so its buffered output reaches the file
        if (osw != null) {
          osw.close();
        }
        if (fos != null) {
          fos.close();
        }
      }
      catch (IOException ioe) {
        if (proxyPL != null) {
          proxyPL.setErrorMessage(ioe.getMessage());
        }
      }

      // endProcess runs whether the export succeeded, failed or was cancelled.
      if (proxyPL != null) {
        proxyPL.endProcess(getSession());
      }
    }
  }

  public int countQualityTestTypesPerBU(long qtt_ID) throws
      ServerArchipelException {
    return pdQualityTestType.countQualityTestTypesPerBU(qtt_ID);
  }

  public ArrayList loadAllQualityTestTypesPerBU(long buID) throws
      ServerArchipelException {
    return pdQualityTestTypePerBU.loadAllQualityTestTypesPerBU(buID);
  }

  public ArrayList loadAllActiveQualityTestTypesAvailable() throws
      ServerArchipelException {
    return pdQualityTestType.loadAllActiveQualityTestTypesAvailable();
  }

  public QualityTestType getDefaultQualityTestType() throws
      ServerArchipelException {
    return pdQualityTestTypePerBU.getDefaultQualityTestType();
  }

  public short getSequenceOfProductSize(long productID, long sizeID) throws
      ServerArchipelException {
    return pdProductSize.getSequenceOfProductSize(productID, sizeID);
  }

  public ArrayList getAllTreatmentTypesForCombo(SelectionCriteria sc) throws
      ServerArchipelException {
    return pdTreatmentType.getCollectionForCombo(sc);
  }

  public boolean isTreatmentTypeConnectedToBU(long treatmentTypeID) throws
      ServerArchipelException {
    return pdTreatmentType.isTreatmentTypeConnectedToBU(treatmentTypeID);
  }

  /**
   * All given lines are removed by ID first, and only then created again from the same objects. No
   * create runs before every removal has been made.
   */
  @AbsTransactional(doCommit=true)
  public void updateAllTreatmentTypesPerBU(List all) throws
      ServerArchipelException {

    Iterator it = all.iterator();
    while (it.hasNext()) {
      TreatmentTypePerBU tt = (TreatmentTypePerBU)it.next();
      pdTreatmentTypePerBU.remove(tt.getID());
    }
    it = all.iterator();
    while (it.hasNext()) {
      TreatmentTypePerBU tt = (TreatmentTypePerBU)it.next();
      pdTreatmentTypePerBU.create(tt);
    }
  }

  public ArrayList getAllProductsMinimalInfo(SelectionCriteria sc) throws
      ServerArchipelException {
    return pdProduct.getAllProductsMinimalInfo(sc);
  }

  public ArrayList getAllProductsPerProductGroupAndActivePLPC(long productGroupID, long customerID) throws ServerArchipelException {
    return pdProduct.getAllProductsPerProductGroupAndActivePLPC(productGroupID, customerID);
  }

  public ArrayList getAllProductsPerTreatmentCheckScheme(long treatmentCheckSchemeID, SelectionCriteria sc) throws ServerArchipelException {
    return pdProduct.getAllProductsPerTreatmentCheckScheme(treatmentCheckSchemeID, sc);
  }

  public ArrayList getAllFinishedSizeDefinitions(long sizeDefID, boolean filterOnAlternativeSize) throws ServerArchipelException {
    return pdAlternativeSizeDefinition.getAllFinishedSizeDefinitions(sizeDefID, filterOnAlternativeSize);
  }

  public boolean isAlternativeForSize(long sizeDefID, long alternativeSIzeToCheck) throws ServerArchipelException {
    return pdAlternativeSizeDefinition.isAlternativeForSize(sizeDefID, alternativeSIzeToCheck);
  }

  public ArrayList getAllAlternativeSizesForProductSize(long sizeDefID, long productID) throws ServerArchipelException {
    return pdAlternativeSizeDefinition.getAllAlternativeSizesForProductSize(sizeDefID, productID);
  }

  /**
   * The active flag picks between the active-only query and the query for all pack contents. Both
   * use the same reference date and pack type.
   */
  public ArrayList loadAllActivePackContents(long productID, boolean active, long mReferenceDate, int packType) throws ServerArchipelException {
    if (active) {
      return pdPackContents.loadAllActive(productID,  ABSDateUtils.fromLongToDate(mReferenceDate), packType);
    } else {
      return pdPackContents.loadAllPackContents(productID, ABSDateUtils.fromLongToDate(mReferenceDate), packType);
    }
  }

  /**
   * Fills extra properties of each catalogue product through PDProduct using the transaction's
   * current connection.
   */
  public ArrayList getAllProductsByCatalogue(long catalogueID) throws ServerArchipelException {
    ArrayList al = pdCatalogue.getAllProductsByCatalogue(catalogueID);

    //load product properties!
    Iterator it = al.iterator();
    while (it.hasNext()) {
      Product prod = (Product)it.next();
      // A failure for one product is handled and the loop continues, so the list is returned even
      // if some products are only partly filled.
      try {
        ((PDProduct)pdProduct).loadProductInfo(Transaction.getConnection(), prod);
      }
      catch (Exception e) {
        ExceptionHandlerServer.handle(e);
      }
    }

    return al;
  }

   public ArrayList getCollectionForAssembleOrPack(SelectionCriteria sc)
      throws ServerArchipelException {
      return pdPackContents.getCollectionForAssembleOrPack(sc);
   }

  /**
   * Committing entry point that hands the whole quick-load to orsService with unchanged arguments.
   */
  @AbsTransactional(doCommit = true)
   public String quickLoadORSAssembler(String firstUniqueItemID, String lastUniqueItemID, long cartID,
                               double cartVolume, long loadEmployeeID, long assembleEmployeeID,
                               Timestamp timestamp, Stay stay, int type, long treatmentTypeID) throws
      ServerArchipelException {
     return orsService.quickLoadORSAssembler(firstUniqueItemID, lastUniqueItemID, cartID, cartVolume, loadEmployeeID, assembleEmployeeID, timestamp, stay, type, treatmentTypeID);
   }

  public boolean isParentPack(long productID, long packID)
      throws ServerArchipelException {
    return pdPackContents.isParentPack(productID, packID);
  }

  public boolean existAlternativeProducts(long packContentsID)
      throws ServerArchipelException {
    return pdPackContentsAlternative.existAlternativeProducts(packContentsID);
  }

  public ArrayList refreshProductsForConversion(long customerID, int customerSelection, long startDateL, int productCategory) throws ServerArchipelException {
    Date startDate = ABSDateUtils.fromLongToDate(startDateL);
    return pdProduct.refreshProductsForConversion(customerID, customerSelection, startDate, productCategory);
  }


  public List<DTOPlpcEmblemTemplateInfo> getAllEmblemTemplatesFromPlpcForProductConversion(long customerID, long productId, int customerSelection) throws ServerArchipelException {
    return pdProduct.getAllEmblemTemplatesFromPlpcForProductConversion(customerID, productId, customerSelection);
  }

  public ArrayList<FinishingMethod> getAllFinishingMethodsForPwbWeb(long customerId, long productId, long webUserLanguageId) throws ServerArchipelException {
    return pdFinishingMethod.getAllFinishingMethodsForPwbWeb(customerId, productId, webUserLanguageId);
  }

  public ArrayList<Product> getAllResidentialProductsForPwbWeb(long customerId, long webUserLanguageId) throws ServerArchipelException {
    return pdProduct.getAllResidentialProductsForPwbWeb(customerId, webUserLanguageId);
  }

  @AbsTransactional(doCommit = true)
  public void updatePlantProduct(PlantProductSettings pps, long productGroupID, long plantID, boolean status, boolean crbPairScan) throws ServerArchipelException {
    pdPlantProductSettings.updatePlantProduct(pps, productGroupID, plantID, status, crbPairScan);
  }

  public boolean isUniquePoolItem(long productID) throws ServerArchipelException {
    return pdProduct.isUniquePoolItem(productID);
  }

  /**
   * Builds a new settings object holding only the plant and product group of the argument and
   * loads it. The argument itself is not changed.
   */
  public PlantProductGroupSettings getPlantProductGroupSettings(PlantProductGroupSettings ppgs)
       throws ServerArchipelException {
    PlantProductGroupSettings p = new PlantProductGroupSettings();
    p.setPlant(ppgs.getPlant());
    p.setProductGroup(ppgs.getProductGroup());
    try {
      // Load errors are handed to ExceptionHandlerServer. If it returns, the object is returned as
      // far as it was filled.
      pdPlantProductGroupSettings.load(p, false);
    }
    catch(Exception e) {
       ExceptionHandlerServer.handle(e);
    }
    return p;
  }

  @AbsTransactional(doCommit=true)
  public void savePlantProductGroupSettings(PlantProductGroupSettings ppgs)
       throws ServerArchipelException {
      pdPlantProductGroupSettings.create(ppgs);
  }

  //PRODUCT CONVERSION LINE

    public boolean existsProductConversionForSourcePlpc(long sourcePlpcID)
       throws ServerArchipelException {
      return pdProductConversionLine.existsProductConversionForSourcePlpc(sourcePlpcID);
    }

    public ProductConversionLine getProductLineToConvertTo(long sourcePlpcID, long productConversionID)
       throws ServerArchipelException {
       return pdProductConversionLine.getProductLineToConvertTo(sourcePlpcID, productConversionID);
    }

  public ArrayList getAllMRPCodes(SelectionCriteria sc) throws ServerArchipelException {
     return pdMRPCode.getCollection(sc);
  }

  @AbsTransactional(doCommit = true)
  public long addMRPCode(MRPCode po) throws ServerArchipelException {
     return pdMRPCode.create(po);
  }

  @AbsTransactional(doCommit = true)
  public void deleteMRPCode(long ID) throws ServerArchipelException {
     pdMRPCode.remove(ID);
  }

  @AbsTransactional(doCommit = true)
  public void updateMRPCode(MRPCode po) throws ServerArchipelException {
     pdMRPCode.store(po);
  }

  public ArrayList getExtendedDTOMRPCode(long id) throws ServerArchipelException {
     return pdMRPCode.getExtendedDTOMRPCode(id);
  }

  public boolean existsMRPCode(MRPCode code) throws ServerArchipelException {
     return pdMRPCode.existsMRPCode(code);
  }

  public boolean existsProductsHavingThisMRPCode(long MRPCodeID, boolean checkForActive) throws ServerArchipelException {
     return pdMRPCode.existsProductsHavingThisMRPCode(MRPCodeID, checkForActive);
  }

  public ArrayList getModificationsByRepairType(long repairTypeID) throws ServerArchipelException {
     return pdModification.getModificationsByRepairType(repairTypeID);
  }

  public ArrayList<WashingProcess> getAllWashingProcesForWeb(long languageID, long productID) throws ServerArchipelException {
     return pdWashingProcess.getAllWashingProcesForWeb(languageID, productID );
  }

  public ArrayList<Color> getAllColorsForWeb(long languageID, boolean useForResidential) throws ServerArchipelException {
     return pdColor.getAllColorsForWeb(languageID, useForResidential);
  }

  public int getPLPCBillingMethod(long customerID, long productID,
                                  long sizeID, long finishingmethodID)
      throws ServerArchipelException {
    return pdProductListPerCustomer.getPLPCBillingMethod(customerID, productID, sizeID, finishingmethodID);
  }

  public int getPLPCBillingMethod(long customerID, long productID,
      long sizeID, long finishingmethodID, long deliveryDate)
      throws ServerArchipelException {
    return pdProductListPerCustomer.getPLPCBillingMethod(customerID, productID, sizeID, finishingmethodID, ABSDateUtils.fromLongToDate(deliveryDate));
  }

  /**
   * The "*" size ID is fetched first and passed to the web query, as getFinishingMethodsForWeb and
   * getFirstSize also do.
   */
  public ArrayList<ProductSize> getSizeDefinitionsForWeb(long productID, long customerID, long webUserLanguageID, int webUserSizeSelection) throws ServerArchipelException {
     long sizeStarId = pdSizeDefinition.getSizeStarID();
     return pdProductSize.getSizeDefinitionsForWeb(productID, customerID, webUserLanguageID, sizeStarId, webUserSizeSelection);
  }

  public ArrayList<ProductFinishingMethod> getFinishingMethodsForWeb(long customerID, long productID, long sizeID, long webUserLanguageID) throws ServerArchipelException {
    return pdProductFinishingMethod.getFinishingMethodsForWeb(customerID, productID, sizeID, webUserLanguageID, pdSizeDefinition.getSizeStarID());
  }

  public SizeDefinition getFirstSize(long productID) throws ServerArchipelException {
    return pdProductSize.getFirstSize(productID, pdSizeDefinition.getSizeStarID());
  }

  public long getFirstSizeNotStar(long customerID, long productID, long finishingmethodID) throws ServerArchipelException {
    return pdProductListPerCustomer.getFirstSizeNotStar(customerID, productID, finishingmethodID);
  }

  public List getAllProductWashingProcesses(long productID) throws ServerArchipelException {
    return pdProductWashingProcess.loadAll(productID);
  }

  @AbsTransactional(doCommit=true)
  public void updateProductWashingProcesses(long productID, ArrayList productWashingProcesses) throws ServerArchipelException {
    pdProductWashingProcess.storeAll(productID, productWashingProcesses);
  }

  @AbsTransactional(doCommit=true)
  public void deleteProductWashingProcess(long productID, long washingProcessID) throws ServerArchipelException {
    pdProductWashingProcess.removeProductWashingProcess(productID, washingProcessID);
  }

  public ArrayList getAllProductGroupsForCustomer(long customerID, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException {
    return pdProductGroup.getCollectionForCustomer(customerID, webUserLanguageId, plantLanguageId);
  }

   /**
    * Returns the packing sequence for this product.
    *
    * @return int - packing sequence value
    */
  public int getPackingSequence(long productID) throws ServerArchipelException {
    return pdProduct.getPackingSequence(productID);
  }

  public boolean fileExist(File f) throws ServerArchipelException {
    return f.exists();
  }

   public ArrayList getAllProductsForTouchScreenSearch(SelectionCriteria sc) throws ServerArchipelException {
     return  pdProduct.getAllProductsForTouchScreenSearch(sc);
  }

  public Product loadProdSizesAndProdFM(Product product) throws ServerArchipelException {
    return pdProduct.loadProdSizesAndProdFM(product);
  }

   public ArrayList<ProductConvWrInventory> getAllProductConvWrInventories(long productConversionId, int customerSelection, long customerID, long productId, long startDateL) throws ServerArchipelException {
     Date startDate = ABSDateUtils.fromLongToDate(startDateL);
     return pdProductConvWrInventory.loadAllIncludingWearerDetails(productConversionId, customerSelection, customerID, productId, startDate);
   }

   public ArrayList getAllSizesForConversion(long customerID, String customerField, long productID) throws ServerArchipelException {
      return pdSizeDefinition.getAllSizesForConversion(customerID, customerField, productID);
   }

  /**
   * -1 is passed as the default business unit ID.
   */
  public BusinessUnit getProcessingBUByProductGroup(long productID, long customerID) throws ServerArchipelException {
    return getProcessingBUByProductGroup(productID, customerID, -1);
  }

  public BusinessUnit getProcessingBUByProductGroup(long productID, long customerID, long defaultBusinessUnitID) throws ServerArchipelException {
    return pdProduct.getProcessingBUByProductGroup(productID, customerID, defaultBusinessUnitID);
  }

  public SupplierProduct getSupplierProductForWeb(long productID) throws ServerArchipelException {
    return pdSupplierProduct.getSupplierProductForWeb(productID);
  }

  public QualityGrade getGetDefaultSalesGrade(long productID) throws ServerArchipelException {
    return pdProduct.getGetDefaultSalesGrade(productID);
  }

  public boolean checkProductConversionForMoveWearerEmployment(long customerID, long wearerEmploymentID) throws ServerArchipelException {
    return pdProductConversion.checkProductConversionForMoveWearerEmployment(customerID, wearerEmploymentID);
  }

  public DTOProductConversion getProductConversionDTO(long customerID, long productID, boolean addMode,
                                                      long distributionPointId,
                                                      boolean ignoreProductConversionStartDate)
          throws ServerArchipelException {
    return pdProductConversion.getProductConversionDTOByCheckingType(customerID, productID, addMode, distributionPointId, ignoreProductConversionStartDate);
  }

  public DTOProductConversion getProductConversionDTOForMoveWearerEmployment(long customerID, long productID) throws ServerArchipelException {
    return pdProductConversion.getProductConversionDTO(customerID, productID, true, 2, -1, true);
  }

  public ProductConversionSize getProductConversionSize(long productConversionID, long sourceSizeID) throws ServerArchipelException {
   return pdProductConversionSize.getProductConversionSize(productConversionID, sourceSizeID);
  }

  public ProductConversionSize getProductConversionForIssue(long customerID, long sourceProductID, long wearerInventoryID, long sourceSizeDefinitionID, int checkDate, boolean checkSource) throws ServerArchipelException {
    return pdProductConversion.getProductConversionForIssue(customerID, sourceProductID, wearerInventoryID, sourceSizeDefinitionID, checkDate, checkSource);
  }

  @AbsTransactional(doCommit = true)
  public void updateTurnOverGroupsForProduct(Product p) throws ServerArchipelException {
     pdProduct.updateTurnOverGroupsForProduct(p);
  }

  /**
   * Asks productService with isFromRQA set to true. updatePLPCRentBusinessUnitForRQA asks with
   * false.
   */
  public String getBusinessUnitRentForPLPC(long customerID, long productID, long sizeID, long finishingmethodID) throws ServerArchipelException {
    boolean isFromRQA = true;
    return productService.getBusinessUnitRentForPLPC(customerID, productID, sizeID, finishingmethodID, isFromRQA);
  }

  @AbsTransactional(doCommit = true)
  public void updatePLPCRentBusinessUnitForRQA(long customerID, long productID, long sizeID, long finishingmethodID) throws ServerArchipelException {
    // The update happens only when productService returns an empty string for this combination
    // with isFromRQA false.
    if ("".equals(productService.getBusinessUnitRentForPLPC(customerID, productID, sizeID, finishingmethodID, false))) {
      ProductListPerCustomer plpc = pdProductListPerCustomer.getPLPCRentBU(customerID, productID, sizeID, finishingmethodID, null);
      // A product list line with billing method 4 is left unchanged.
      if (plpc.getBillingMethod() != 4) {
        pdProductListPerCustomer.updatePLPCRentBusinessUnitForRQA(customerID, productID, sizeID, finishingmethodID);
      }
    }
  }

  public boolean isModificationActive(long id) throws ServerArchipelException {
    return pdModification.isModificationActive(id);
  }

  public ArrayList<FinishingMethod> getFinishingMethodsFromCPL(long customerID, long productID, long distribPointID, long departmentID, long deliveryDate, long sizeDefinitionID) throws ServerArchipelException {
    return pdFinishingMethod.getFinishingMethodsFromCPL(customerID, productID, distribPointID, departmentID, ABSDateUtils.fromLongToDate(deliveryDate), sizeDefinitionID);
  }

  public ArrayList getProductSizeFromCPL(long customerID, long productID, long distribPointID, long departmentID, long deliveryDate) throws ServerArchipelException {
    return pdProductSize.getProductSizeFromCPL(customerID, productID, distribPointID, departmentID, ABSDateUtils.fromLongToDate(deliveryDate));
  }


  public boolean existsProductConversionForWearerInvProductAndSizeDef(long customerId, long sourceProductId, long destinationProductId, long sourceSizeDefId, long destinationSizeDefId, long wearerInvId) throws ServerArchipelException {
        return pdProductConversion.existsProductConversion(customerId,
                                                           sourceProductId, destinationProductId,
                                                           sourceSizeDefId, destinationSizeDefId,
                                                           wearerInvId);
  }

  public double getMTheoreticalWeightForPack(long packID, long prodID, long sizeID, long mReferenceDate) throws ServerArchipelException {
    return pdPackContents.getMTheoreticalWeightForPack(packID, prodID, sizeID, ABSDateUtils.fromLongToDate(mReferenceDate));
  }

  public boolean isEasyCareFromPLPC(long product_id, long sizedefinition_id, long finishingmethod_id, long customer_id) throws ServerArchipelException {
    return pdProductListPerCustomer.isEasyCareFromPLPC(product_id, sizedefinition_id, finishingmethod_id, customer_id);
  }

  public ArrayList getAllFinishingMethodsForConversion(long customerID,
      String customerField, long productID) throws ServerArchipelException {
    return pdFinishingMethod.getAllFinishingMethodsForConversion(customerID, customerField, productID);
  }

  /**
   * Creates or stores each out-of-service line and returns a copy of each in input order. A null
   * input returns an empty list.
   */
  @AbsTransactional(doCommit=true)
  public ArrayList createOrUpdateAllOutOfServiceProduct(ArrayList oosList) throws ServerArchipelException {
    ArrayList results = new ArrayList();
    if ( oosList == null )
      return results;

    Iterator it = oosList.iterator();
    OutOfServiceProduct oos = null;
    Object tmp = null;
    while(it.hasNext()) {
       oos = (OutOfServiceProduct)it.next();
       // An ID of -1 marks a line not yet saved, so it is created. Any other ID is stored as an
       // update.
       if (oos.getID() == -1) {
           pdOutOfServiceProduct.create(oos);
       } else {
           pdOutOfServiceProduct.store(oos);
       }
       // The copy is taken after create or store, so it carries whatever those calls set on the
       // object.
       tmp = oos.makeCopy();
       OutOfServiceProduct oosCopy = (OutOfServiceProduct)tmp;
       results.add(oosCopy);
    }
    return results;
  }

  public ArrayList getPhaseOutCPLForDIP(long plpdpID) throws ServerArchipelException {
    return pdProductConversionCPL.getPhaseOutCPLForDIP(plpdpID);
  }

  public boolean existsPLPCForAllowPreWashProduct(long productID, boolean filterCustomer, boolean filterPLPC, boolean plpcWithPreWash) throws ServerArchipelException {
    return pdProductListPerCustomer.existsPLPCForAllowPreWashProduct(productID, filterCustomer, filterPLPC, plpcWithPreWash);
  }

  /**
   * Get the valid Product/Size/FinishingMethod combinations of the customer's contract
   * together with the sizes and finishing methods of the product.
    */
  public CustomerProductContractModel getCustomerProductContractModel(long customerID, long productID, boolean all) throws ServerArchipelException {
    // Combines three lookups: the valid contract combinations, the product sizes without "*", and
    // all finishing methods of the product.
    return new CustomerProductContractModel(
        pdProductListPerCustomer.getProdContractValidCombinations(
            customerID, productID, all),
        productService.getAllSizeDefinitionsForProductWithoutStar(productID),
        pdProductFinishingMethod.loadAll(productID));
  }

  /**
   * Get all FinishingMethods for Product and Customer that are defined in PLPC for
   * the specified date.
   */
  public List getAllProductContractFinishingMethods(long customerID, long productID,
    long date, boolean loadSpecialCharge, boolean excludeConvertedPlpc) throws ServerArchipelException {
    // Starts from the finishing methods in the customer's product list for that date. A "*" entry
    // among them widens the result to all of the product's finishing methods.
    List pcFinMeths = pdProductListPerCustomer.getProdContractFinMethCollection(customerID, productID, ABSDateUtils.fromLongToDate(date), excludeConvertedPlpc);
    Iterator it = pcFinMeths.iterator();
    boolean sizeStarFound = false;
    while (it.hasNext()) {
      FinishingMethod fm = (FinishingMethod)it.next();
      if ("*".equals(fm.getCode()))
        sizeStarFound = true;
    }
    // With "*" present, the list is replaced by the full list for the product, either with or
    // without special charges. Example: PLPC methods ["*"] with loadSpecialCharge false return
    // every finishing method of the product without special charge.
    if (sizeStarFound) {
      if (loadSpecialCharge) {
        pcFinMeths = productService.getAllFinishingMethodsForProduct(productID);
      } else {
        pcFinMeths = productService.getAllFinishingMethodsForProductWithoutSpecialCharge(productID);
      }
      // keep only finishing methods that have a not converted PLPC
      if(excludeConvertedPlpc && pcFinMeths != null) {
          FinishingMethod fm = null;
          it = pcFinMeths.iterator();
          while (it.hasNext()) {
              fm = (FinishingMethod)it.next();
              // The -1 leaves the size out of the check. A method is kept only if some
              // not-converted product list line exists for it. This filter runs only in the "*"
              // branch.
              if (! pdProductListPerCustomer.existsNotConvertedPlpc(customerID, productID, -1, fm.getID())) {
                  it.remove();
              }
          }
      }

    }
    return pcFinMeths;
  }

  /**
   * Get all FinishingMethods for Product and Customer that are defined in PLPC for
 * today. Only returns the FinishingMethods that have the ProductSizeFinishingMethod for
 * the specified size.
 */
public ArrayList getAllProductContractFinishingMethodsAndCheckDefined(long customerID,
    long prodID, long sizeID) throws ServerArchipelException {
        // Uses today's date, loads special charges and does not exclude converted lines.
        List allFm = getAllProductContractFinishingMethods(customerID, prodID,
        ABSDateUtils.fromDateToLong(new Date(System.currentTimeMillis())),
        true, false);
        if (allFm == null)
            return null;
        ArrayList allFmFiltered = new ArrayList(); 
        Iterator it = allFm.iterator();
        while(it.hasNext()) {
            FinishingMethod fm = (FinishingMethod)it.next();
            // Marks on each finishing method whether it is defined for this customer, product and
            // size. Only the marked ones are kept.
            pdFinishingMethod.loadProductSizeFMDefined(fm, customerID, prodID, sizeID);
            if (fm.isProductFinishingMethodDefined())
              allFmFiltered.add(fm);
        }
        // An empty result is returned as null, not as an empty list.
        return allFmFiltered.isEmpty() ? null : allFmFiltered;
    }


  /**
   * Get the FinishingMethods of the Product contract in the customer's price list. If the star
   * FinishingMethod is among them, all FinishingMethods of the Product are returned.
   */
  public List getProductContractFinMethInPriceListPerCustomer(long customerID, long productID, long filterForPriceListPerCustomer_CustomerID, long filterForPriceListPerCustomer_SizeDefID) throws ServerArchipelException {
    // If any entry is "*", the full finishing-method list of the product is returned at once.
    // Otherwise the price-list result is returned as it came.
    ArrayList pcFinMeths = pdProductListPerCustomer.getProdContractFinMethInPriceListPerCustomer(customerID, productID, filterForPriceListPerCustomer_CustomerID, filterForPriceListPerCustomer_SizeDefID);
    Iterator it = pcFinMeths.iterator();
    while (it.hasNext()) {
      FinishingMethod fm = (FinishingMethod)it.next();
      if ("*".equals(fm.getCode()))
        return getAllFinishingMethodsForProduct(productID);
    }
    return pcFinMeths;
  }

  public boolean existSupplierProductsForSupplierModel(long supplierModel_id)  throws ServerArchipelException {
    return pdAggSupplierProduct.existSupplierProductsForSupplierModel(supplierModel_id);
  }

  public boolean existActiveOrderingTermsForLevelParent(int level, long parentID)  throws ServerArchipelException {
    return pdAggSupplierOrderingTerms.existActiveOrderingTermsForLevelParent(level, parentID);
  }

  public boolean existActivePriceTermsForLevelParent(int level, long parentID)  throws ServerArchipelException {
    return pdAggSupplierPriceTerms.existActivePriceTermsForLevelParent(level, parentID);
  }

  public ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long productID, long sizeDefinitionID, long referenceDate, boolean checkDate, long supplierID) throws ServerArchipelException {
    return pdAggSupplierProduct.getAllAggSupplierProductsForProductSize(productID, sizeDefinitionID, ABSDateUtils.fromLongToDate(referenceDate), checkDate, supplierID);
  }

  public ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(long productID, long sizeDefinitionID, long referenceDate , boolean checkDate, boolean forExternalSuppliers)
      throws ServerArchipelException {
    return pdAggSupplierProduct.getAllAggSupplierProductsForProductSize(productID, sizeDefinitionID, ABSDateUtils.fromLongToDate(referenceDate), checkDate, forExternalSuppliers);
  }

  /**
   * True only when a "*" size exists (ID above zero) and the size type's definitions include it.
   */
  public boolean isSizeStarDefinedForSizeType(long sizeTypeID) throws ServerArchipelException {
    long sizeStarID = -1;
    ArrayList<SizeDefinition> sizeDefPerSizeType = null;

    sizeStarID = pdSizeDefinition.getSizeStarID();
    sizeDefPerSizeType = pdSizeType.loadAllSizeDefinitions(sizeTypeID, false, -1);

    // contains uses equals, so the match depends on how SizeDefinition compares an instance built
    // from the "*" ID alone.
    if (sizeStarID > 0 && sizeDefPerSizeType != null && !sizeDefPerSizeType.isEmpty() && sizeDefPerSizeType.contains(new SizeDefinition(sizeStarID)))
      return true;
    else
      return false;
  }

  public AggSupplierProductSize getAggSupplierProductsForBackOrderExecution(long boeID, long supplierID, boolean isEmblem) throws ServerArchipelException {
    AggSupplierProductSize result = null;

    // The emblem flag chooses which back-order lookup supplies the supplier product size ID. The
    // object built from that ID is then loaded.
    if(isEmblem) {
      result = new AggSupplierProductSize(pdAggSupplierProductSize.getAggSupplierProductSizeForBackOrderWOLE(boeID, supplierID));
    } else {
      result = new AggSupplierProductSize(pdAggSupplierProductSize.getAggSupplierProductSizeForBackOrderWOL(boeID, supplierID));
    }
    if(result!=null){
      pdAggSupplierProductSize.load(result);
    }
    return result;
  }

  public SizeDefinition getMatchingSizeDefinitionForSupplierProductSize(long productID, long aggSupplierProductSizeID)
      throws ServerArchipelException {
    return pdSizeDefinition.getMatchingSizeDefinitionForSupplierProductSize(productID, aggSupplierProductSizeID);
  }

  public ArrayList<AggSupplierProductSize> getAllAggSupplierProductSizes(SelectionCriteria sc)
      throws ServerArchipelException {
      return pdAggSupplierProductSize.getAllAggSupplierProductSizes(sc);
  }

  public List<Product> getAllProductsForProdSizeAggSupplProduct(long aggSupplierProductID) throws ServerArchipelException {
    return pdProduct.getAllProductsForProdSizeAggSupplProduct(aggSupplierProductID);
  }

  public List<SizeDefinition> getAllSizesForProdSizeAggSupplProdSize(long productID, long aggSupplierProductSizeID) throws ServerArchipelException {
     return pdSizeDefinition.getAllSizesForProdSizeAggSupplProdSize(productID, aggSupplierProductSizeID);
  }

    public ArrayList<SupplierModel> getSupplierModelCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException {
        return pdSupplierModel.getSupplierModelCollectionForPurchaseOrderLine(condition);
    }

    public ArrayList<AggSupplierProduct> getAggSupplierProductCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException {
        return pdAggSupplierProduct.getAggSupplierProductCollectionForPurchaseOrderLine(condition);
    }

    public ArrayList<AggSupplierProductSize> getAggSupplierProductSizeCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException {
        return pdAggSupplierProductSize.getAggSupplierProductSizeCollectionForPurchaseOrderLine(condition);
    }

  /**
   * Returns null when the data layer returns null. Otherwise it returns a new list without "*"
   * sizes, in the original order.
   */
  public ArrayList<SizeDefinition> getAllSizeDefForAggSupplierProductNoStar(long productID, long supplierID)
      throws ServerArchipelException {
    ArrayList al = pdProductSize.getAllSizeDefForAggSupplierProductNoStar(productID, supplierID);
    if (al == null) return null;
    Iterator it = al.iterator();
    ArrayList sizeDefinitions = new ArrayList<>(al.size());
    while (it.hasNext()) {
      SizeDefinition ps = (SizeDefinition)it.next();
      if (!"*".equals(ps.getCode()))
        sizeDefinitions.add(ps);
    }
    return sizeDefinitions;
  }

  public boolean hasOrderingTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException {
    boolean result = false;
    // Errors are handled by ExceptionHandlerServer. If it returns, the method answers false.
    try{
      result = pdSupplierModel.hasOrderingTermsLinkedToSupplierProducts(supplierModelID);
    }catch (Exception e){
      ExceptionHandlerServer.handle(e);
    }
    return result;
  }

  public boolean hasOrderingTermsLinkedToSupplierProductSizes(long supplierProductID) throws ServerArchipelException {
    return pdAggSupplierProduct.hasOrderingTermsLinkedToSupplierProductSizes(supplierProductID);
  }

  public boolean hasPriceTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException {
    return pdSupplierModel.hasPriceTermsLinkedToSupplierProducts(supplierModelID);
  }

  public boolean hasPriceTermsLinkedToSupplierProductSizes(long supplierProductID) throws ServerArchipelException {
    return pdAggSupplierProduct.hasPriceTermsLinkedToSupplierProductSizes(supplierProductID);
  }


    /**
     * Creates a job log entry and a job part for this run, then runs the conversion with the
     * part's ID. Any failure is handled and reported as false; success returns true.
     */
    public boolean convertProduct(CallbackObject callbackObject, long fromProductID, long intoProductID,long fromSizeID, long intoSizeID, long plantID, long buID, boolean includePriceLists, boolean testRun, boolean isCustomerSelected, long jobRunID) throws ServerArchipelException {
        try {
            LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
            // The job is created for context "ProductConversionWizard" and tagged with the plant.
            ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("ProductConversionWizard");
            contextAbsLogprocess.setPlantID(plantID);
            AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
            AbsLogProcessJobPart absLogProcessJobPart = new AbsLogProcessJobPart();
            absLogProcessJobPart.setAbsLogProcessJob(absLogProcessJob);
            // The part name carries the run ID. Example: jobRunID 42 gives "Product
            // Conversion-42".
            absLogProcessJobPart.setProcessName("Product Conversion-" + jobRunID);
            absLogProcessJobPart = Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(absLogProcessJobPart);

            // The data layer receives the source and target product and size as from-size then
            // into-product, which differs from this method's parameter order.
            pdProduct.convertProduct(fromProductID, fromSizeID, intoProductID, intoSizeID, buID, includePriceLists, testRun, absLogProcessJobPart.getID(),isCustomerSelected,jobRunID);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        }
        return true;
    }


  /**
   * Always returns exactly two entries: index 0 is the phase-in product and index 1 the phase-out
   * product. An empty Product stands in when a side has none, so callers can index without null
   * checks.
   */
  public ArrayList<Product> getPhaseInOutProductsForPLPC(long plpcID) throws ServerArchipelException {
       ArrayList<Product> result =  new ArrayList<>(2);
       Product phaseInProduct = pdProductConversionLine.getPhaseProductsForPLPC(plpcID, true);
       if (phaseInProduct != null)
          result.add(phaseInProduct);
       else
          result.add(new Product());
       Product phaseOutProduct = pdProductConversionLine.getPhaseProductsForPLPC(plpcID, false);
       if (phaseOutProduct != null)
         result.add(phaseOutProduct);
        else
         result.add(new Product());

      return result;
  }


  public List<Product> getAllProductsForProdSizeAggSupplModel(long supplierModelID) throws ServerArchipelException {
     return pdProduct.getAllProductsForProdSizeAggSupplModel(supplierModelID);
  }

  public List<Product> getAllProductsForProdSizeAggSupplProductSize(long aggSupplierProductSizeID) throws ServerArchipelException {
     return pdProduct.getAllProductsForProdSizeAggSupplProductSize(aggSupplierProductSizeID);
  }

  public List<SizeDefinition> getAllSizesForProdSizeAggSupplProduct(long productID, long aggSupplierProductID) throws ServerArchipelException {
     return pdSizeDefinition.getAllSizesForProdSizeAggSupplProduct(productID, aggSupplierProductID);
  }

  public List<SizeDefinition> getAllSizesForProdSizeAggSupplModel(long productID, long supplierModelID) throws ServerArchipelException {
     return pdSizeDefinition.getAllSizesForProdSizeAggSupplModel(productID, supplierModelID);
  }

  public List<AggSupplierProductSize> getAggSupplierProductSizesForManualPREQ(long aggSupplierProductID, long laundryProductID, long laundrySizeID) throws ServerArchipelException {
    return pdAggSupplierProductSize.getAggSupplierProductSizesForManualPREQ(aggSupplierProductID, laundryProductID, laundrySizeID);
  }

  public ArrayList<ProductTransportArticle> getTransportArticlesPerProduct(long productID) throws ServerArchipelException {
    return pdProductTransportArticle.getTransportArticlesPerProduct(productID);
  }

  public ArrayList<ProductTransportArticle> getTransportArticlesPerProductSize(long productID, long sizeID) throws ServerArchipelException {
    return pdProductTransportArticle.getTransportArticlesPerProductSize(productID, sizeID);
  }

  public ArrayList<ProductTransportArticle> getTransportArticlesPerPlantProduct(long plantID, long productID) throws ServerArchipelException {
    return pdPlantProductTransportArticle.getTransportArticlesPerPlantProduct(plantID, productID);
  }

  public ArrayList<ProductTransportArticle> getTransportArticlesPerPlantProductSize(long plantID, long productID, long sizeID) throws ServerArchipelException {
    return pdPlantProductSizeTranspArticle.getTransportArticlesPerPlantProductSize(plantID, productID, sizeID);
  }

  @AbsTransactional(doCommit=true)
  public void saveTransportArticlesPerProduct(ArrayList lines) throws ServerArchipelException {
    pdProductTransportArticle.saveTransportArticlesPerProduct(lines);
  }

  @AbsTransactional(doCommit=true)
  public void saveTransportArticlesPerProductSize(ArrayList lines) throws ServerArchipelException {
    pdProductSizeTransportArticle.saveTransportArticlesPerProductSize(lines);
  }

  @AbsTransactional(doCommit=true)
  public void saveTransportArticlesPerPlantProduct(ArrayList lines) throws ServerArchipelException {
    pdPlantProductTransportArticle.saveTransportArticlesPerPlantProduct(lines);
  }

  @AbsTransactional(doCommit=true)
  public void saveTransportArticlesPerPlantProductSize(ArrayList lines) throws ServerArchipelException {
    pdPlantProductSizeTranspArticle.saveTransportArticlesPerPlantProductSize(lines);
  }

  public List<TreatmentsPerSubcontractor> getAllTreatmentsTypePerSubcontractor(long subcontractorID) throws ServerArchipelException{
    return pdSubcontractor.getAllTreatmentsTypePerSubcontractor(subcontractorID);
  }

  public List<TreatmentType> getAllExternalAvailableTreatmentsType(long subcontractorID) throws ServerArchipelException{
    return pdSubcontractor.getAllExternalAvailableTreatmentsType(subcontractorID);
  }

  public int getPlantProductPackingGroup(long plantID, long productID) throws ServerArchipelException {
    return pdPlantProductSettings.getPlantProductPackingGroup(plantID, productID);
  }

  public ArrayList<WashingProcess> getWashingProcessesForMachine(long machineID) throws ServerArchipelException {
    return pdWashingProcess.getCollectionForMachine(machineID);
  }

  public List<Subcontractor> getAllSubcontractorsForCurrentPlant() throws ServerArchipelException {
    return pdSubcontractor.getAllSubcontractorsForCurrentPlant();
  }

  public ArrayList<WashingProcess> getWashingProcessesForActiveMachinesOfPlant(long plantID) throws ServerArchipelException {
    return pdWashingProcess.getCollectionForActiveMachinesOfPlant(plantID);
  }

  public boolean existsMaxCartTransportArticlesPerProduct(long productID)throws ServerArchipelException {
    return pdProductTransportArticle.existsMaxCartTransportArticlesPerProduct(productID);
  }

  public boolean existsMaxCartTransportArticlesPerPlantProduct(long plantID, long productID)throws ServerArchipelException {
    return pdPlantProductTransportArticle.existsMaxCartTransportArticlesPerPlantProduct(plantID, productID);
  }

  public boolean existsMaxCartTransportArticlesPerProductSize(long productID, long sizeDefID)throws ServerArchipelException {
    return pdProductSizeTransportArticle.existsMaxCartTransportArticlesPerProductSize(productID, sizeDefID);
  }

  public boolean existsMaxCartTransportArticlesPerPlantProductSize(long plantID, long productID, long sizeDefID)throws ServerArchipelException {
    return pdPlantProductSizeTranspArticle.existsMaxCartTransportArticlesPerPlantProductSize(plantID, productID, sizeDefID);
  }

  public boolean existsActiveSuppProdWithModificationsForSupplier(long supplierID) throws ServerArchipelException {
    return pdAggSupplierProduct.existsActiveSuppProdWithModificationsForSupplier(supplierID);
  }

  public int getMaterialMaintenanceProtection(long productID) throws ServerArchipelException{
     // Reads MATERIALMAINTENANCEPROTECTION from PRODUCT for the given PRODUCT_ID as an Integer
     // through HelperService.
     return HelperService.getObjectByCode("PRODUCT", "MATERIALMAINTENANCEPROTECTION", 1, new String[]{"PRODUCT_ID"}, new Object[]{productID}, Integer.class);
  }

  public boolean isProductScanCleanroomPair(long productID) throws ServerArchipelException {
    // true if the plant settings or the product itself require pair scanning in the clean room
    PlantProductSettings pps = pdPlantProductSettings.getUnique(getSession().getCurrentBusinessUnit().getPlant().getID(), productID);
    // The plant is that of the session's current business unit. The product-level check is queried
    // only when the plant setting does not already give true.
    return (pps != null && pps.isCleanRoomBatchPairScan()) || pdProduct.isProductScanCleanroomPair(productID);
  }

  public HashMap<ProductSizeDTO, ArrayList<SizeDefinition>> getAllProductConversionForScannedUI(long custID, long destProdID, long destSizeID, long wiID) throws ServerArchipelException {
    return pdProductConversion.getAllProductConversionForScannedUI(custID, destProdID, destSizeID, wiID);
  }

  public boolean hasRecordsToPrintingOrderFormReport(long reportParamRunID, long customerID, long distributionPointID) throws ServerArchipelException {
    return pdProduct.hasRecordsToPrintingOrderFormReport(reportParamRunID, customerID, distributionPointID);
  }

  public List<SizeBillingGroup> getAllSizeBillingGroupsAvailable(long productGroupID) throws ServerArchipelException {
    return pdSizeBillingGroup.getAllSizeBillingGroupAvailable(productGroupID);
  }

  public SizeBillingGroup getStandardSizeBillingGroup() throws ServerArchipelException {
    return pdSizeBillingGroup.getStandardSizeBillingGroup();
  }

  public List<SizeBillingGroup> getSizeBillingGroupForProductGroup(long productGroupID) throws ServerArchipelException {
    return pdSizeBillingGroup.getSizeBillingGroupForProductGroup(productGroupID);
  }
  /**
   * With the CHARGESPECIALSIZE module and a billing group set, product sizes are updated to that
   * group before the size definition itself is saved generically.
   */
  @AbsTransactional(doCommit=true)
  public void updateSizeDefinition(PersistentObject obj) throws
      ServerArchipelException {
    if (AppServer.getInstance().hasModule(ABSModules.CHARGESPECIALSIZE)) {
      SizeDefinition sd  = (SizeDefinition)obj;
      if (sd.getSizeBillingGroup() != null) {
         pdProductSize.updateSizeBillingGroupOfProductSize(sd);
      }
    }
    genericUpdate(obj);
  }

  public SizeBillingGroup getDefaultSizeBillingGroupForProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException {
    return productService.getDefaultSizeBillingGroupForProductSize(productID, sizeDefinitionID);
  }

  /**
   * Returns true when either the old or the new standard size billing group is in use. The new one
   * is queried only when the old one is not.
   */
  public boolean canChangeStandardSizeBillingGroup(long oldStandardSBGID, long newStandardSBGID) throws ServerArchipelException {
    boolean isSizeBillingGroupAlreadyInUse = pdSizeBillingGroup.isSizeBillingGroupAlreadyInUse(oldStandardSBGID);
    if (!isSizeBillingGroupAlreadyInUse) {
      isSizeBillingGroupAlreadyInUse = pdSizeBillingGroup.isSizeBillingGroupAlreadyInUse(newStandardSBGID);
    }
    return isSizeBillingGroupAlreadyInUse;
  }

  public boolean isSizeBillingGroupAlreadyInUse(long sizeBillingGroupID) throws ServerArchipelException {
    return pdSizeBillingGroup.isSizeBillingGroupAlreadyInUse(sizeBillingGroupID);
  }

  public boolean isSizeBillingGroupAlreadyInUseWithinProductGroup(long sizeBillingGroupID, long productGroupID) throws ServerArchipelException {
    return pdSizeBillingGroup.isSizeBillingGroupAlreadyInUseWithinProductGroup(sizeBillingGroupID, productGroupID);
  }


  @AbsTransactional(doCommit=true)
  public void updateContractForComponentsProducts(long contractID, boolean allowNonContractProducts) throws ServerArchipelException {
    pdContract.updateContractForComponentsProducts(contractID, allowNonContractProducts);
  }

  public long getExistingStandardProduct(long customerID, long productID) throws ServerArchipelException{
    return pdProductListPerCustomer.getExistingStandardProduct(customerID, productID);
  }

  public List<FinishingMethod> getFinishingMethodsPerProductForClientFilter(long customerID, long productID, long languageID, long clientID)
      throws ServerArchipelException {
    return productService.getFinishingMethodsPerProductForClientFilter(customerID, productID, languageID, clientID);
  }

  public boolean isFabricChargeUsedOnUniqueItem(long fabricChargeID) throws ServerArchipelException {
    return pdUniqueItemFabricCharge.isFabricChargeUsedOnUniqueItem(fabricChargeID);
  }

  public DTOCodeDesc[] getFabricsForProduct(long productID) throws ServerArchipelException{
    return pdProduct.getFabricsForProduct(productID);
  }

  public List<UniqueItemFabricCharge> getUniqueItemFabricCharge(long itemID, boolean rag) throws ServerArchipelException{
    return pdUniqueItemFabricCharge.getUniqueItemFabricCharge(itemID, rag);
  }

  public boolean existsSupplierOrderingTermsForDelDay(long id) throws ServerArchipelException {
    return pdAggSupplierOrderingTerms.existsSupplierOrderingTermsForDelDay(id);
  }

  public boolean existsSupplierPriceTermsForDelDay(long id) throws ServerArchipelException {
    return pdAggSupplierPriceTerms.existsSupplierPriceTermsForDelDay(id);
  }

  public boolean existsSupplierForDelDay(SupplierDelDays sdd) throws ServerArchipelException {
    return pdSupplier.existsSupplierForDelDay(sdd);
  }

  public List<SizeBillingGroup> getSizeBillingGroupForSize(long productGroupID, String sizeCode) throws ServerArchipelException {
    return pdSizeBillingGroup.getSizeBillingGroupForProductSize(productGroupID, sizeCode);
  }

  public int getTypeOfMerchandiseForContractProduct(long contractProductID) throws ServerArchipelException {
    return pdProduct.getTypeOfMerchandiseForContractProduct(contractProductID);
  }

  public EmblemTemplate getEmblemTemplate(long customerID, long productID,
      long sizeDefinitionID) throws ServerArchipelException {
    return pdProductListPerCustomer.getEmblemTemplate(customerID, productID, sizeDefinitionID);
  }

  public ProductListPerCustomer getProductListPerCustomerBasicInfo(long deliveryDateL, long customerID, long productID,
                                                                   long sizeID, long finishingmethodID) throws ServerArchipelException {
    Date deliveryDate = ABSDateUtils.fromLongToDate(deliveryDateL);
    return pdProductListPerCustomer.getProductListPerCustomerBasicInfo(deliveryDate, customerID, productID, sizeID, finishingmethodID, false);
  }

  public boolean existsProductForSearchField(long processedBUID, long customerID, List allowedTypesOfMerchandize) throws ServerArchipelException {
    return pdProduct.existsProductForSearchField(processedBUID, customerID, allowedTypesOfMerchandize);
  }

  public boolean isSeasonLinkedToSDL(long plpc_id) throws ServerArchipelException {
    return pdProductListPerCustomer.isSeasonLinkedToSDL(plpc_id);
  }

  public List<Product> getProductsForActiveStockLocations(long customerID) throws ServerArchipelException {
    return pdProductListPerCustomer.getProductsForActiveStockLocations(customerID);
  }

  public boolean existsPlpcWithSpecificBulkPackingTypeUpdated(long productID) throws ServerArchipelException {
    return pdProductListPerCustomer.existsPlpcWithSpecificBulkPackingTypeUpdated(productID);
  }

  public ArrayList getAllPlpcForCustomer(long customerID) throws ServerArchipelException {
    return pdProductListPerCustomer.getActivePLPCForCustomer(customerID);
  }

  @AbsTransactional(doCommit = true)
  public void deleteProductSizes(long productID) throws ServerArchipelException {
    pdProductSize.removeAll(productID );
  }

  public List<Product> getActivePLPCProducts(long customerID, List<Integer> allowedMerchandiseTypes, long deliveryDate, SelectionCriteria sc) throws ServerArchipelException {
    return pdProduct.getActivePLPCProducts(customerID, allowedMerchandiseTypes, ABSDateUtils.fromLongToDate(deliveryDate), sc);
  }

  public WeighingCategory loadWeighingCategoryForWeighingCategoryDialog(long weighingCategoryID) throws ServerArchipelException{
    return pdWeighingCategory.loadWeighingCategoryForWeighingCategoryDialog(weighingCategoryID);
  }

  public long getCirculationInventoryBasedOnActiveSDL(long plpcID) throws ServerArchipelException {
    return pdProductListPerCustomer.getCirculationInventoryBasedOnActiveSDL(plpcID);
  }

  public List<ProductListPerCustomer> getActivePLPCWithBudgetProtectionForCustomer(long customerID) throws ServerArchipelException {
    List<ProductListPerCustomer> plpcs = pdProductListPerCustomer.getActivePLPCForCustomer(customerID);
    // Removes, in place, every line of the list returned by the data layer that has no budget
    // protection.
    plpcs.removeIf(plpc -> plpc.getPlpcBudgetProtection() == null);
    return plpcs;
  }

  public FactorsBM6 getBM6CurrentFactors(long plpcId) throws ServerArchipelException {
    return pdProductListPerCustomer.getBM6CurrentFactors(plpcId);
  }

  public FactorsBM6 getFactorsBM6Level(FactorsBM6.BM6Levels levelBM6, Long productGroupId, Long productId, Long plantId) throws ServerArchipelException {
    return pdProductGroupBM6.getFactorsBM6Levels(levelBM6, productGroupId, productId, plantId);
  }

  public boolean isBM6Customer(long customerID) throws ServerArchipelException {
    return pdProductListPerCustomer.isBM6Customer(customerID);
  }

  public List<FinishingMethod> getCommonFinishingMethodsForMultipleProductsExcludingAlreadyFMs(Set<Long> productIDs, Set<Long> finishingMethodIDs) throws ServerArchipelException {
    return pdFinishingMethod.getCommonFinishingMethodsForMultipleProductsExcludingAlreadyFMs(productIDs, finishingMethodIDs);
  }

  /**
   * Records which customers a conversion run should process. Returns the count from the data
   * layer.
   */
  @AbsTransactional(doCommit=true)
  public int writeCustomersToBeProcessed(List<Long> customerIDsList, int filterOn, long jobRunID, long sourceProductID, long destProductID, long sourceSizeID, long destSizeID) throws ServerArchipelException{
    return pdProductConversion.writeCustomersProductConversionWizard(customerIDsList, filterOn, jobRunID, sourceProductID, destProductID, sourceSizeID, destSizeID);
  }

  public long getNextProductConversionJobRunId() throws ServerArchipelException {
    return pdProductConversion.getNextJobRunID();
  }

  /**
   * The only method here that declares REQUIRES_NEW propagation as well as doCommit.
   */
  @AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
  public void deleteCheckProductConversionRun() throws ServerArchipelException {
    pdProductConversion.deleteCheckProductConversionRun();
  }

  /**
   * Returns the existing check-run record, or one created by the data layer when none exists.
   */
  @AbsTransactional(doCommit=true)
  public DTOCodeDesc getOrCreateCheckProductConversionRunRecord() throws ServerArchipelException{
    return pdProductConversion.getOrCreateCheckProductConversionRunRecord();
  }

}
