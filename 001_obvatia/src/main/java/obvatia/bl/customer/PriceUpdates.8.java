package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerWashPrice;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.TransactionShouldNotBeCommittedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype-scoped method object that bulk-updates customer prices for one price list type. Its
 * fields hold the selection ranges and options for a single run. Price routines return 1 when a
 * price is left unchanged and 2 when a new price was written.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject
{
	ABSResourceBundle res;
	private ScheduledProcessLogFile logProcessing = null;
	ProxyCallbackProgressListener proxyPL;
	long businessUnitID;
	boolean updateMoreCustomerPriceListType;
	int priceUpdateListType;
	boolean allPriceIndexCodes;
	String priceIndexCode;
	boolean allMarketSegments;
	String fromMarketSegmentCode;
	String toMarketSegmentCode;
	boolean allCustomers;
	long minCustomerNumber;
	long maxCustomerNumber;
	boolean allChains;
	String fromChainCode;
	String toChainCode;
	boolean allProductGroups;
	boolean allProducts;
	boolean allSizes;
	boolean allFinishingMethods;
	boolean allBudgetProtectionComponents;
	boolean allWeighingCategories;
	boolean allRepairTypes;
	boolean allSpecialCharges;
	boolean allWearerFunction;
	String fromProductGroupCode;
	String toProductGroupCode;
	String fromProductCode;
	String toProductCode;
	String fromSizeCode;
	String toSizeCode;
	String fromFinishingMethodCode;
	String toFinishingMethodCode;
	int fromBudgetProtectionComponent;
	int toBudgetProtectionComponent;
	String fromWeighingCategoryCode;
	String toWeighingCategoryCode;
	long fromChanges;
	long toChanges;
	long fromFrequency;
	long toFrequency;
	String fromRepairTypeCode;
	String toRepairTypeCode;
	String fromSpecialChargeCode;
	String toSpecialChargeCode;
	String fromWearerFunctionCode;
	String toWearerFunctionCode;
	boolean applyPercentage;
	boolean applyCurrency;
	long currencyID;
	Date startDate;
	Date undoPriceUpdateDate;
	Date undoPriceUpdateDateMinusOne;
	boolean skipProduct;
	boolean excludeAniversary;
	boolean includeInactive;
    boolean canCommit;
    int priceType = 0;
	
	int totalRecords = 0;
	int totalRecordsCSPLUpdated = 0;
    String logFileName = "";
	
    String msg = null;
    String msgProductTitle = null;
    String msgPriceTypeCode = null;
    /**
     * Read once when the instance is created. Prototype scope gives each instance the session
     * current at that moment.
     */
    Session session =  AppServer.getCurrentSession();
    IPricesPDHelper pdPrices;
    IPDCustomer pdCustomer;
    IPDCustomerWashPrice pdCustomerWashPrice;
    IPDContractsPerCustomer pdPDContractsPerCustomer;
    IPDPriceListPerCustomer pdPriceListPerCustomer;
    int currencyDecimals = 0;
    ArrayList customerList = new ArrayList();
    private boolean hasCustomerInsurancePriceProduct;
    
    
	private void updatePricesPLPC(boolean fromPriceUpdatePerChainDlg) throws Exception
	{
		int returnCode = 0;
		boolean isWearerInvPrice = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "WEARERINVENTPRICE");

		// if price update list type is Wearer inventory, but WearerInventory price
		// setting is off, price update cannot be performed. Show a message and exit method
		if (priceUpdateListType == 12 && !isWearerInvPrice)
		{
			msg = res.getString("Price_not_updated_") + " " + res.getString("WEARERINVENTPRICE1");
			showMessage(proxyPL, logProcessing, msg, false);
			return;
		}

		// Types 91 and 92 are folded into 9 before any fetch, so both take the repair path in
		// updatePrices. The field itself is overwritten for the rest of the run.
		if (priceUpdateListType == 91 || priceUpdateListType == 92) priceUpdateListType = 9;

		ArrayList<Customer> alCustomers = pdPrices.getCustomersForPriceUpdate(businessUnitID, allMarketSegments, fromMarketSegmentCode, toMarketSegmentCode, allChains, fromChainCode, toChainCode,
																				allCustomers, minCustomerNumber, maxCustomerNumber, applyCurrency, currencyID, startDate, updateMoreCustomerPriceListType, allPriceIndexCodes,
																				(!allPriceIndexCodes && !"".equals(priceIndexCode)) ? priceIndexCode : null, priceType);
		// In multi-type mode the customer list fills the sub-unit bar and the unit bar is left to
		// the caller. The per-customer line is then deferred until a customer has products.
		if (!updateMoreCustomerPriceListType)
			proxyPL.setNoOfUnitsBar(alCustomers == null ? 0 : alCustomers.size());
		else
			proxyPL.setNoOfSubunitsBar(alCustomers == null ? 0 : alCustomers.size());

		// The bar has already been sized to 0, so a null result is treated as an empty list from
		// here on.
		if (alCustomers == null) alCustomers = new ArrayList<Customer>();
		Iterator<Customer> itCustomers = alCustomers.listIterator();
		long customerID = -1L;
		
		while (itCustomers.hasNext())
		{
			Customer customer = itCustomers.next();
			
			if (!updateMoreCustomerPriceListType)
				proxyPL.incrementBar();
			else
				proxyPL.incrementSubUnitsBar();
			if (!updateMoreCustomerPriceListType)
				showCustomer(proxyPL, logProcessing, customer.getID(), customer.getNumber(), customer.getName());
			// Skip this customer if it has an anniversary price
			if (excludeAniversary && pdPDContractsPerCustomer.hasAniversaryPrice(customer.getID(), startDate))
			{
				msg = res.getString("Customer") + " " + customer.getNumber() + " " + customer.getName() + " " + res.getString("skipped_because_this");
				showMessage(proxyPL, logProcessing, msg, false);
				continue;
			}
			// Reset for each customer. Within the product loop it carries over from one product to
			// the next.
			returnCode = 1; // customer not affected	
			// && binds tighter than ||. A single-type run always enters. A multi-type run enters
			// only for a percentage or undo update, and only when the customer has no lost date or
			// startDate is after it.
			if (!updateMoreCustomerPriceListType
				|| (applyPercentage || undoPriceUpdateDate != null)
					&& (customer.getLostDate() == null || ABSDateUtils.compareSQLDates(startDate, customer.getLostDate()) > 0))

				{
					ArrayList<?> al = pdPrices.getProductsForPriceUpdatePLPC(customer.getID(), priceType, priceUpdateListType, allProductGroups, allProducts, allSizes, allFinishingMethods,
																	allWeighingCategories, allRepairTypes, allSpecialCharges, allWearerFunction, fromProductGroupCode,
																	toProductGroupCode, fromProductCode, toProductCode, fromSizeCode, toSizeCode, fromFinishingMethodCode,
																	toFinishingMethodCode, fromWeighingCategoryCode, toWeighingCategoryCode, fromChanges, toChanges,
																	fromFrequency, toFrequency, fromRepairTypeCode, toRepairTypeCode, fromSpecialChargeCode, toSpecialChargeCode,
																	fromWearerFunctionCode, toWearerFunctionCode, startDate, includeInactive, undoPriceUpdateDate, 
																	allBudgetProtectionComponents, fromBudgetProtectionComponent, toBudgetProtectionComponent);
					if (!updateMoreCustomerPriceListType) proxyPL.setNoOfSubunitsBar(al.size());
					if (al.isEmpty())
					{
						msg = res.getString("Price_not_updated_");
						if (priceUpdateListType == 11)
						{
							msg = msg + (" " + res.getString("Wearer_not_active_at"));
						}
						else if (priceUpdateListType == 12)
						{
							msg = msg + (" " + res.getString("Wearer_or_wearer"));
						}
						else if (!includeInactive)
						{
							msg = msg + (" " + res.getString("msgContract_finishes"));
						}
						else
						{
							msg = msg + (" " + res.getString("No_contract_found_for"));
						}
						if (!updateMoreCustomerPriceListType) showMessage(proxyPL, logProcessing, msg, false);
					}
					else
					{
						if (updateMoreCustomerPriceListType)
						{
							// -1 means no earlier customer produced products. The price type and
							// product headers are therefore written once, just before the first
							// customer that has any.
							if (customerID == -1L)
							{
								showMessage(proxyPL, logProcessing, msgPriceTypeCode, false);
								showMessage(proxyPL, logProcessing, msgProductTitle, false);
							}
							showCustomer(proxyPL, logProcessing, customer.getID(), customer.getNumber(), customer.getName());
						}
						Iterator<?> it = al.listIterator();
						while (it.hasNext())
						{
							String plcPriceIndexCode = "";
							if (!allPriceIndexCodes)
							{
								plcPriceIndexCode = pdPriceListPerCustomer.getPriceIndexCodeForCustomerAndPriceType(customer.getID(), priceType);
							}
							// The price index filter applies only when called from the per-chain
							// dialog. Every other caller updates all fetched products.
							boolean shouldUpdateForThisPriceIndex = ( (allPriceIndexCodes || plcPriceIndexCode.equals(priceIndexCode)) && fromPriceUpdatePerChainDlg) || !fromPriceUpdatePerChainDlg;
							
							if (!updateMoreCustomerPriceListType)
								proxyPL.incrementSubUnitsBar();
							totalRecords++;							
							if (shouldUpdateForThisPriceIndex)
							{
							    if (canCommit)
							    {
							        try
							        {
							            // The call goes through self(this) so that the
							            // REQUIRES_NEW transaction on updatePricesWitCommit
							            // applies. Each product is then committed or rolled back
							            // on its own.
							            returnCode = self(this).updatePricesWitCommit(customer, returnCode, it);
							        }
							        catch (TransactionShouldNotBeCommittedException e)
							        {
							            // The exception carries the return code as its message, so
							            // the code is recovered here.
							            returnCode = Integer.parseInt(e.getMessage());
							        }
							        catch (Exception e)
							        {
							            // Any other failure is only logged, and returnCode keeps
							            // its previous value.
							            ExceptionHandlerServer.addToLog("Result of updatePricesPLPC: " + returnCode);	                    
							        }
							    }
							    else
							    {
							        returnCode = updatePrices(customer, returnCode, it);
							    }
							}
							else
							            it.next();
							if (returnCode == 2)
								totalRecordsCSPLUpdated++;
						}
						customerID = customer.getID();
					}
				}
		}
		// Processed customers are collected only for committed multi-type runs.
		if (canCommit)
		    if (updateMoreCustomerPriceListType)
		        customerList.addAll(alCustomers);
	}
	
	/**
	 * Runs one product update in its own transaction. Any result other than 2 is thrown as
	 * TransactionShouldNotBeCommittedException so nothing is committed. The caller parses the code
	 * back out of the message.
	 */
	@AbsTransactional(doCommit = true, propagation=AbsPropagation.REQUIRES_NEW)
	public int updatePricesWitCommit(Customer customer, int returnCode, Iterator<?> it) throws Exception
	{
	    returnCode = updatePrices(customer, returnCode, it);
	    if (returnCode != 2)
	        throw new TransactionShouldNotBeCommittedException(String.valueOf(returnCode)); 
	    return returnCode;
	}
	
	/**
	 * Each case reads the next element of it and casts it. The element type the fetch returned
	 * must match priceUpdateListType. For a type not listed, or for 28 without budget protection,
	 * the incoming returnCode is passed back unchanged.
	 */
	public int updatePrices(Customer customer, int returnCode, Iterator<?> it) throws Exception
	{
	    ProductListPerCustomer productListPerCustomer = null;
	     
						// select product list type row
						// update products row with selected price update
	    switch (priceUpdateListType) {
	            case 1: //wash
	            case 13:
	            case 15:
	            case 24:
                productListPerCustomer =  (ProductListPerCustomer) it.next();
                productListPerCustomer.setCustomer(customer);
	            returnCode = updatePricesCustomerWash(logProcessing, productListPerCustomer);
	            break;
	            case 2:
	            case 3:
	            case 4:
	            case 14:
	            case 16:
	            case 17:
	            case 22:
	            case 23:
	            case 21:
	                CustomerRentPrice rentPrice = (CustomerRentPrice) it.next();
	                rentPrice.getProductListPerCustomer().setCustomer(customer);
	                returnCode = updatePricesCustomerRent(logProcessing, rentPrice);
	                break;
	           case 5:
	           case 6:
	               returnCode = updatePricesCustomerWeight(logProcessing, (WeighingCategoryPerCustomer) it.next(), customer);
				   break;
	            case 7:
	                productListPerCustomer =  (ProductListPerCustomer) it.next();
	                productListPerCustomer.setCustomer(customer);
	                returnCode = updatePricesCustomerSales(logProcessing, productListPerCustomer);
	                break;
	            case 8:
	                productListPerCustomer =  (ProductListPerCustomer) it.next();
	                productListPerCustomer.setCustomer(customer);
	                returnCode = updatePricesCustomerReplacement(logProcessing, productListPerCustomer);
	                break;
	            case 9: //customer repair
	                returnCode = updatePricesCustomerRepair(logProcessing, (RepairType) it.next(), customer);
	                break;  
	            case 10: //customer emblem
	                EmblemTemplateLine emblem = (EmblemTemplateLine) it.next();
	                returnCode = updatePricesCustomerEmblem(logProcessing, emblem, customer);
	                break;  
	            case 11:
	                WearerEmployment we = (WearerEmployment) it.next();
	                we.getWearer().setCustomer(customer);
	                returnCode = updatePricesWearerEmployment(logProcessing, we);
	                break;
	            case 12: //wearer inventory
	                WearerInventory wi = (WearerInventory) it.next(); 
	                wi.getWearerEmployment().getWearer().setCustomer(customer);	               
	                returnCode = updatePricesWearerInventory(logProcessing, wi);
	                break;
	            case 18:
	                productListPerCustomer =  (ProductListPerCustomer) it.next();
	                productListPerCustomer.setCustomer(customer);                
	                returnCode = updatePricesCustomerImageCare(logProcessing, productListPerCustomer);
	                break;
	            case 19:
	                if (hasCustomerInsurancePriceProduct) {
			                productListPerCustomer =  (ProductListPerCustomer) it.next();
			                productListPerCustomer.setCustomer(customer);	                
			                returnCode = updatePricesPLPCInsurance(logProcessing, productListPerCustomer);
	                }
	                break;
	            case 20:
	                SpecialCharge specialCharge = (SpecialCharge) it.next();
	                returnCode = updatePricesCustomerSpecialCharge(logProcessing, specialCharge, customer);
	                break;
	            case 25:
	                WearerFunction wearerFunction = (WearerFunction) it.next();
	                returnCode = updateWearerFunctionSpecialPrice(logProcessing, wearerFunction, customer);
	                break;
                case 26: //easy care
	                productListPerCustomer =  (ProductListPerCustomer) it.next();
	                productListPerCustomer.setCustomer(customer);	                
	                returnCode = updatePricesCustomerEasyCare(logProcessing, productListPerCustomer);
	                break;
                case 27:
	                productListPerCustomer =  (ProductListPerCustomer) it.next();
	                productListPerCustomer.setCustomer(customer);	                
	                returnCode = updatePricesPLPCInsurance(logProcessing, productListPerCustomer);
                    break;
                case 28: //budget protection
	                productListPerCustomer =  (ProductListPerCustomer) it.next();
	                productListPerCustomer.setCustomer(customer);
	                PLPCBudgetProtection plpcBudgetProtection = productListPerCustomer.getPlpcBudgetProtection();
                    if (plpcBudgetProtection != null)
                    {
		                // Components 1 to 4 are all updated, but only the result of component 4 is
		                // returned.
		                if (allBudgetProtectionComponents){
		                	updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, 1);
		                	updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, 2);
		                	updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, 3);
		                	returnCode = updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, 4);
		                }
		                else{
		                	// The range is inclusive. If from is greater than to, nothing is
		                	// updated and returnCode is unchanged.
		                	for (int i=fromBudgetProtectionComponent;i<=toBudgetProtectionComponent;i++)
		                		returnCode = updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, i);
		                }
                    }
                    break;
	    }
	    return returnCode;
	}
	
	private int updatePricesCustomerWash(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception
	{
		CustomerWashPrice washPrice = null;
		// This local shadows the field. Type 1 maps to 1, type 24 to 5, and types 13 and 15 to 2.
		int priceType = priceUpdateListType == 1 ? 1 : priceUpdateListType == 24 ? 5 : 2;
		washPrice = (CustomerWashPrice) pdPrices.findCustomerWashPriceDiscount(plpc, startDate, true, false, false, priceType);
		// A zero price is treated the same as a missing one.
		if (washPrice == null || washPrice.getPrice() == 0)
		{
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition()
					.getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), 0, 0, currencyDecimals,
					3);
			return 1; // price not affected - not found
		}
		double newPrice = 0;
		double oldPrice = washPrice.getPrice();
		int compareResultDates = 0;
		Date dbStartDate = washPrice.getStartDate();
		// In an undo run, the existing start date is compared with the undo date instead of
		// startDate.
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate);
		// With skipProduct set, a normal run skips prices starting on or after startDate, and an
		// undo run skips only those starting after the undo date. For example, with both dates on
		// the 1st, a price starting on the 1st is skipped in a normal run but not in an undo run.
		if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate == null || compareResultDates > 0))
		{
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(),plpc.getSizeDefinition().getCode(), plpc.getFinishingMethod().getID(),
					plpc.getFinishingMethod().getCode(), washPrice.getPrice(), newPrice, currencyDecimals, 4);
			return 1; // price not affected - skipped
		}
		// A price that starts after startDate is looked up again with a different flag, and its
		// start date is re-compared.
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0)
		{
			washPrice = (CustomerWashPrice) pdPrices.findCustomerWashPriceDiscount(plpc, startDate, true, true, false,
															priceType);
			if (washPrice == null)
				{
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition()
					.getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice,
					currencyDecimals, 1);
					return 1; // price not affected - not found
				}
			dbStartDate = washPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);		
		}
		// A price already starting exactly on startDate is never overwritten.
		if (compareResultDates == 0)
		{
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition()
					.getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice,
					currencyDecimals, 2);
			return 1; // price not affected - overwritten
		}
		// Re-read because washPrice may have been replaced by the second lookup.
		oldPrice = washPrice.getPrice();
		if (undoPriceUpdateDate == null)
			newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
		else
		{
			// An undo restores the price that was valid on the day before the undo date.
			washPrice = (CustomerWashPrice) pdPrices.findCustomerWashPriceDiscount(plpc, undoPriceUpdateDateMinusOne,
											true, true, false, priceType);
			if (washPrice == null)
				{
					showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition()
					.getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice,
					currencyDecimals, 1);
					return 1; // price not affected - not found
				}
			// The return value is not used here; newPrice is taken from the record found above.
			getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
			newPrice = washPrice.getPrice();
		}
		try
		{
			// The fetched record is reused as the new row, dated startDate, before createInfo
			// writes it.
			washPrice.setStartDate(startDate);
			washPrice.setPrice(newPrice);
			pdCustomerWashPrice.createInfo(washPrice);
			// The customer is reloaded with its details before its chain is copied into the
			// history record.
			pdCustomer.load(plpc.getCustomer());
			pdCustomer.loadCustomerDetails(plpc.getCustomer(), false);
			GeneralPriceList gpl = new GeneralPriceList();
			gpl.setChain(plpc.getCustomer().getChain());
			createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), plpc.getProduct(), 
					plpc.getSizeDefinition(), plpc.getFinishingMethod(), null, 
					null, null, oldPrice, newPrice);
		}
		catch (Exception ex2)
		{
			msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
			// A failed write counts as unaffected. In a committed run this code leads
			// updatePricesWitCommit to throw, so nothing is committed.
			return 1; // price not affected - error
		}
		showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
				plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals,
				0);
		return 2; // price updated
	}

	
}
