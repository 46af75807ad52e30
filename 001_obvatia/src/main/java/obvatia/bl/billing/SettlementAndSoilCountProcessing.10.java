package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDWashingProcessAlternative;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.HelperTools;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/*
 * Settlement and soil count handling: loading or creating soil counts for a
 * distribution point, building their lines from product lists and unrelated loans,
 * and creating AR transactions.
 */
@Service
@Scope("prototype")
public class SettlementAndSoilCountProcessing implements MethodObject {	

	private Session session = AppServer.getCurrentSession();
	
	private IPDARTransaction pdARTransaction;
	private IPDUnrelatedLoan pdUnrelatedLoan;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDSoilCount pdSoilCount;
	private IPDSoilCountLine pdSoilCountLine;
	private IPDProductFinishingMethod pdProductFinishingMethod;
	
	private IPDWashingProcessAlternative pdWashingProcessAlternative;
	
	

	private BusinessUnit actualBusinessUnit = null;
	
	protected static String lastLogMask = "";	

	
	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadCircInv) throws ServerArchipelException {
		return getSoilCount(dipID, customerID, date, loadCircInv, false);
	}
	
	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadCircInv, boolean onlyExisting) throws ServerArchipelException {		
		return getSoilCount(dipID, customerID, date, loadCircInv, onlyExisting, false, null);
	}
	
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public List<SoilCount> loadOrCreateSoilCount(long dipID, Date date) throws ServerArchipelException {		
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("distributionPointLink", 1, dipID, 9);
		sc.addCondition("countDate", 1, date, 9);
		sc.addCondition("processBusinessUnit", 1, session.getCurrentBusinessUnit().getID(), 9);
		List<SoilCount> soilCountList = pdSoilCount.getCollection(sc);
		// A count is created only when none exists for this distribution point, date and current
		// business unit, so the returned list is never empty and callers may take element 0.
		if (soilCountList.isEmpty()) {			
			SoilCount soilCount = new SoilCount();
			soilCount.setDistributionPoint(new DistributionPoint(dipID));
			soilCount.setCountDate(date);
			soilCount.setProcessBusinessUnit(session.getCurrentBusinessUnit());
			// The ID comes from create and must be set before loadInfo, which works on the stored
			// record.
			soilCount.setID(pdSoilCount.create(soilCount));
			pdSoilCount.loadInfo(soilCount);
			soilCountList.add(soilCount);
		}
		return soilCountList;
	}
	
	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadCircInv, boolean onlyExisting,
			boolean alsoLoanProd, SoilCount soilCount) throws ServerArchipelException {
		return getSoilCount(dipID, customerID, date, loadCircInv, onlyExisting, alsoLoanProd, soilCount, false);
	}
	
	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadCircInv, boolean onlyExisting,
			boolean alsoLoanProd, SoilCount soilCount, boolean isForRouteAssistant) throws ServerArchipelException {
		return getSoilCount(dipID, customerID, date, loadCircInv, onlyExisting, alsoLoanProd, soilCount, isForRouteAssistant, false, false, -1, -1);
	}
	
	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadCircInv, boolean onlyExisting,
			boolean alsoLoanProd, SoilCount soilCount, boolean isForRouteAssistant, boolean fromSoilCountEntryPerCons, boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID) throws ServerArchipelException {
		return getSoilCount(dipID, customerID, date, loadCircInv, onlyExisting, alsoLoanProd, soilCount, isForRouteAssistant, fromSoilCountEntryPerCons, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID, false);
	}
	
	protected SoilCount getSoilCount(long dipID, long customerID, Date date, boolean loadCircInv, boolean onlyExisting,
			boolean alsoLoanProd, SoilCount soilCount, boolean isForRouteAssistant, boolean fromSoilCountEntryPerCons, boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID, boolean fromInscan) throws ServerArchipelException {			
		DTOSoilCountProcessing soilCountDTO = new DTOSoilCountProcessing();
		soilCountDTO.setDistributionPointID(dipID);
		soilCountDTO.setCustomerID(customerID);
		soilCountDTO.setCountDate(date);
		soilCountDTO.setLoadCircInv(loadCircInv);
		soilCountDTO.setOnlyExisting(onlyExisting);
		soilCountDTO.setAlsoLoanProducts(alsoLoanProd);
		soilCountDTO.setSoilCount(soilCount);
		soilCountDTO.setForRouteAssistant(isForRouteAssistant);		
		soilCountDTO.setFromSoilCountEntryPerConsPoint(fromSoilCountEntryPerCons);
		soilCountDTO.setFromCleanroomBatch(calledFromCleanroomBatch);
		soilCountDTO.setWashingProcessID(washingProcessID);
		soilCountDTO.setCleanroomBatchID(cleanroomBatchID);
		soilCountDTO.setFromInscan(fromInscan);
		// Goes through self(this) rather than a direct call so the @AbsTransactional settings on
		// getSoilCount(DTOSoilCountProcessing) take effect.
		return self(this).getSoilCount(soilCountDTO);
	}
	
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public SoilCount getSoilCount(DTOSoilCountProcessing soilCountDTO) throws ServerArchipelException {
		List<SoilCount> soilCountList = loadOrCreateSoilCount(soilCountDTO.getDistributionPointID(), soilCountDTO.getCountDate());
		// The first stored or newly created count is used when the caller gave none, and always
		// for the route assistant, even if a count was passed in.
		if (soilCountDTO.getSoilCount() == null || soilCountDTO.isForRouteAssistant()) {
			soilCountDTO.setSoilCount(soilCountList.get(0));
		}
		List<SoilCountLine> initialLines = loadInitialSoilCountLines(soilCountDTO, soilCountList);
		soilCountDTO.getSoilCount().setAllSoilLines(initialLines);
		
		// Runs on the lines that existed before any new lines are added, so only already stored
		// lines are brought in line with the delayed even exchange on the product list.
		storeDelayEvenExchangeForInitialSCL(soilCountDTO.getCustomerID(), initialLines);
		
		// The route assistant always gets lines added, even when onlyExisting is set.
		if (!soilCountDTO.isOnlyExisting() || soilCountDTO.isForRouteAssistant()) {
			addSoilCountLines(soilCountDTO);
		}
		// Reloaded after adding so the returned count reflects what is stored, not the in-memory
		// list built by addSoilCountLines.
		List<SoilCountLine> allSoilCountLines = loadSoilCountLines(soilCountDTO);
		soilCountDTO.getSoilCount().setAllSoilLines(allSoilCountLines);
		
		return soilCountDTO.getSoilCount();
	}
	
	
	/**
	 * New lines are built from the product lists first and then from unrelated loans; the count is
	 * stored with all of them and its info is reloaded.
	 */
	private void addSoilCountLines(DTOSoilCountProcessing soilCountDTO) throws ServerArchipelException {
		List<SoilCountLine> allLines = getSoilCountLinesFromPLPC(soilCountDTO);
		allLines.addAll(getSoilCountLinesFromUnrelatedLoans(soilCountDTO));
		soilCountDTO.getSoilCount().setAllSoilLines(allLines);
		pdSoilCount.store(soilCountDTO.getSoilCount());
		pdSoilCount.loadInfo(soilCountDTO.getSoilCount());
	}
	
	private List<SoilCountLine> loadSoilCountLines(DTOSoilCountProcessing soilCountDTO) throws ServerArchipelException {
		boolean hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
		boolean internalCalcAndBatchJob = (AppServer.getInstance().hasModule(ABSModules.INTERNALCALC) && AppServer.getInstance().hasModule(ABSModules.BATCHJOB) && soilCountDTO.isFromInscan());
		// The date narrows the line load only when circulating inventory is loaded or the call
		// comes from a cleanroom batch; otherwise null is passed.
		Date countDate = (soilCountDTO.isLoadCircInv() || soilCountDTO.isFromCleanroomBatch())? soilCountDTO.getCountDate():null;
		// -1 is passed when customer and distribution point should not narrow the load.
		long customerID = (hasInternalCalc || soilCountDTO.isLoadCircInv())? soilCountDTO.getCustomerID():-1;
		long distributionPointID = (hasInternalCalc || soilCountDTO.isLoadCircInv())? soilCountDTO.getDistributionPointID():-1;
		return pdSoilCountLine.loadAll(soilCountDTO.getSoilCount().getID(), 
				soilCountDTO.isLoadCircInv(), customerID, distributionPointID, countDate, hasInternalCalc,
				soilCountDTO.isFromCleanroomBatch(), soilCountDTO.getWashingProcessID(), soilCountDTO.getCleanroomBatchID(),
				soilCountDTO.isFromSoilCountEntryPerConsPoint(), internalCalcAndBatchJob);
	}
	
	/**
	 * Returns true, meaning the loan is skipped, when the product has no finishing method or a
	 * line with the same key already exists. As a side effect, it sets the finishing method and
	 * the unrelated-loan flag on scl.
	 */
	private boolean shouldSkipUnrelatedLoan(UnrelatedLoan unrelatedLoan, SoilCountLine scl) throws ServerArchipelException {
		ArrayList<ProductFinishingMethod> prodFinMeths = pdProductFinishingMethod.loadAll(unrelatedLoan.getProduct().getID(), true, false);
		if (prodFinMeths == null || prodFinMeths.isEmpty()) {
			return true;
		}
		// Only the first finishing method returned is used for the line key.
		scl.setFinishingMethod((FinishingMethod) prodFinMeths.get(0));
		scl.setUnrelatedLoan(true);
		return (pdSoilCountLine.getUnique(scl) > -1);
	}
	
	private List<SoilCountLine> getSoilCountLinesFromUnrelatedLoans(DTOSoilCountProcessing soilCountDTO) throws ServerArchipelException {
		List<UnrelatedLoan> allUnrelatedLoans = pdUnrelatedLoan.getCollectionForSoilTicket(
				soilCountDTO.getCustomerID(), soilCountDTO.getCountDate(), soilCountDTO.isFromCleanroomBatch());
		List<SoilCountLine> soilCountLines = new ArrayList<SoilCountLine>();
		for (UnrelatedLoan unrelatedLoan:allUnrelatedLoans) {
			SoilCountLine scl = new SoilCountLine();
			scl.setSoilCount(soilCountDTO.getSoilCount());
			scl.setProduct(unrelatedLoan.getProduct());
			scl.setSizeDefinition(unrelatedLoan.getSizeDefinition());
			if (shouldSkipUnrelatedLoan(unrelatedLoan, scl)) {				
				continue;
			}
			// -999 is set on the three counts of every new line, while the abused count starts at
			// 0.
			scl.setCountConverted(-999);
			scl.setCountKeyPad(-999);
			scl.setCountLightFrame(-999);
			scl.setCountAbused(0);
			ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(soilCountDTO.getCountDate(),soilCountDTO.getCustomerID(), 
					scl.getProduct().getID(), scl.getSizeDefinition().getID(), scl.getFinishingMethod().getID());
			scl.setPlpc(plpc);	
			
			// In a cleanroom batch a product list is always attached, and when its soil weight is
			// not positive the product's theoretical weight is used.
			if (soilCountDTO.isFromCleanroomBatch()) {
				if (scl.getPlpc() == null) {
					scl.setPlpc(new ProductListPerCustomer());					
				}
				scl.getPlpc().setSoilWeight(scl.getPlpc().getSoilWeight() > 0? scl.getPlpc().getSoilWeight(): scl.getProduct().getTheoreticalWeight());
			}
			
			// 'I' is set on every new line before it is stored.
			scl.setDbFlag('I');
			long washingProcessToCheck = -1;
			
			// Taken from the product list wash process, falling back to the product's own washing
			// process. It stays -1 outside cleanroom batches, so the check below is then skipped.
			if(soilCountDTO.isFromCleanroomBatch() && scl.getPlpc() != null){
				washingProcessToCheck = (scl.getPlpc().getWashProcess() != null?scl.getPlpc().getWashProcess().getID():scl.getProduct().getWashingProcess().getID());
			}
			
			// Drops loans whose washing process does not match an alternative of the requested
			// washing process.
			if(washingProcessToCheck != -1 && !pdWashingProcessAlternative.washingProcessMatchesAlternative(washingProcessToCheck, soilCountDTO.getWashingProcessID())){
				continue;
			}		

			soilCountLines.add(scl);
		}
		return soilCountLines;
	}
	
	private List<SoilCountLine> getSoilCountLinesFromPLPC(DTOSoilCountProcessing soilCountDTO) throws ServerArchipelException{
		List<ProductListPerCustomer> allPLPC = getPLPCForSoil(soilCountDTO);
		List<SoilCountLine> soilCountLines = new ArrayList<SoilCountLine>();
		for(ProductListPerCustomer plpc:allPLPC) {
			SoilCountLine scl = new SoilCountLine();
			scl.setSoilCount(soilCountDTO.getSoilCount());
			scl.setProduct(plpc.getProduct());
			scl.setSizeDefinition(plpc.getSizeDefinition());
			scl.setFinishingMethod(plpc.getFinishingMethod());
			scl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
			scl.setUnrelatedLoan(false);
			scl.setCountConverted(-999);
			scl.setCountKeyPad(-999);
			scl.setCountLightFrame(-999);
			scl.setCountAbused(0);
			scl.setPlpc(plpc);
			scl.setDbFlag('I');
			soilCountLines.add(scl);			
		}		
		return soilCountLines;
	}
	
	private List<ProductListPerCustomer> getPLPCForSoil(DTOSoilCountProcessing soilCountDTO) throws ServerArchipelException {
		boolean hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
		boolean internalCalcAndBatchJob =  (hasInternalCalc && AppServer.getInstance().hasModule(ABSModules.BATCHJOB) && soilCountDTO.isFromInscan()) ;
		// Without the internal calculation module, the count's ID and its processing business unit
		// must be set, because both are read here.
		List<ProductListPerCustomer> allPLPC = hasInternalCalc? 
				pdProductListPerCustomer.getCollectionForSoilCountInternalCalc(soilCountDTO.getDistributionPointID(),
						soilCountDTO.getCustomerID(), soilCountDTO.getCountDate(), soilCountDTO.getSoilCount(),
						soilCountDTO.isAlsoLoanProducts(), soilCountDTO.isFromCleanroomBatch(), soilCountDTO.getWashingProcessID(), internalCalcAndBatchJob):
				pdProductListPerCustomer.getCollectionForSoilCount(soilCountDTO.getDistributionPointID(),
						soilCountDTO.getCustomerID(), soilCountDTO.getCountDate(), soilCountDTO.getSoilCount().getID(),
						soilCountDTO.isAlsoLoanProducts(), soilCountDTO.getSoilCount().getProcessBusinessUnit().getID(), soilCountDTO.isFromCleanroomBatch(), soilCountDTO.getWashingProcessID());		
			
		// A setting of 1 narrows the product lists to the delivery scheme; any other value leaves
		// them as they are.
		int soilCountCheckDelScheme = AppServer.getInstance().getIntSettingValue(getActualBusinessUnit().getPlant(), "SOILCOUNTCHECKDELSCHEME");
		if (soilCountCheckDelScheme == 1) {
			allPLPC = pdProductListPerCustomer.getSoilCountFilteredOnDeliveryScheme(allPLPC, soilCountDTO.getDistributionPointID(), soilCountDTO.getCountDate());
		}
		return allPLPC;
	}
	
	private void storeDelayEvenExchangeForInitialSCL(long customerID, List<SoilCountLine> initialLines) throws ServerArchipelException {
		for (SoilCountLine soilCountLine : initialLines) {
			int delayEvenExchange = pdProductListPerCustomer.getDelayedEvenExchangeFromPLPC(customerID,//NOSONAR
					soilCountLine.getProduct().getID(), soilCountLine.getSizeDefinition().getID(),
					soilCountLine.getFinishingMethod().getID());
			// The line is stored only when the value differs, which avoids a write per line.
			if (soilCountLine.getDelayedEvenExchange() != delayEvenExchange) {
				soilCountLine.setDelayedEvenExchange(delayEvenExchange);
				pdSoilCountLine.store(soilCountLine);
			}
		}
	}
	
	private List<SoilCountLine> loadInitialSoilCountLines(DTOSoilCountProcessing soilCountDTO, List<SoilCount> soilCountList) throws ServerArchipelException {
		boolean hasInternalCalc = AppServer.getInstance().hasModule(ABSModules.INTERNALCALC);
		boolean internalCalcAndBatchJob =  (hasInternalCalc && AppServer.getInstance().hasModule(ABSModules.BATCHJOB) && soilCountDTO.isFromInscan()) ;
		Date countDate = soilCountDTO.isFromCleanroomBatch()? soilCountDTO.getCountDate():null;
		
		List<SoilCountLine> initialLines = new ArrayList<SoilCountLine>();
		// With internal calculation, lines from every count for this point and date are gathered;
		// without it, only the selected count is read.
		if (hasInternalCalc) {
			for (SoilCount soilCountTemp:soilCountList) {
				initialLines.addAll(pdSoilCountLine.loadAll(
						soilCountTemp.getID(), false,
						soilCountDTO.getCustomerID(), soilCountDTO.getDistributionPointID(), countDate,
						true, soilCountDTO.isFromCleanroomBatch(), soilCountDTO.getWashingProcessID(), soilCountDTO.getCleanroomBatchID(),
						soilCountDTO.isFromSoilCountEntryPerConsPoint(), internalCalcAndBatchJob));
			}
		} else {
			initialLines = pdSoilCountLine.loadAll(soilCountDTO.getSoilCount().getID(),
					soilCountDTO.getDistributionPointID(), soilCountDTO.isFromSoilCountEntryPerConsPoint());
		}
		return initialLines;
	}
	
	/**
	 * Synchronized because lastLogMask is static and shared; without it two threads could read the
	 * same last mask and build the same file name.
	 */
	public static synchronized File createLogFile(String fileName){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		Calendar cal = ABSCalendar.getInstance();
		String logMask = sdf.format(cal.getTime());
		// Loops until the minute-resolution mask differs from the last one handed out, so two
		// calls in the same minute get distinct names: a second call at 14:05 is given "_14h06"
		// instead. The mask can therefore run ahead of the real clock.
		while(logMask.equals(lastLogMask)){
			cal.add(Calendar.MINUTE, 1);	
			logMask = sdf.format(cal.getTime());
		}		
		// Remembered only after the loop, so the next call compares against the mask actually
		// used, including any shifted one.
		lastLogMask = logMask;		
		fileName = fileName + "_" + logMask + ".log";
		String folder = ABSFolders.getInstance().getLogFolder()+"processes";
		HelperTools.makeFolder(folder);
		return new File(folder,fileName);
	}

	public BusinessUnit getActualBusinessUnit() {
		// Falls back to the session's business unit when none was set explicitly.
		return actualBusinessUnit != null? actualBusinessUnit : session.getCurrentBusinessUnit();
	}

	public void setActualBusinessUnit(BusinessUnit actualBusinessUnit) {
		this.actualBusinessUnit = actualBusinessUnit;
	}
	
	/**
	 * Returns the new AR transaction ID, or -1 on any failure; exceptions are logged and never
	 * thrown to the caller.
	 */
	public long createArTransactionWithExtraLog(ARTransaction arTrans, InvoiceHeader invoice) {
		long otherArTransactionID = -1;
		try {
			// The origin is set to 3 and the invoice header is updated before create.
			arTrans.setOrigin(3);
			arTrans.updateInvoiceHeader();
			return pdARTransaction.create(arTrans);
		} catch (Exception e) {
			Date date = new Date(System.currentTimeMillis());
			// A fresh exception is used only to carry log messages; the real cause e is logged
			// last.
			Exception exe = new Exception();
			if (invoice != null) {
				ExceptionHandlerServer.handleWithLogOnly(exe,"Error in creating artransaction in complete settlement : "+date+
						" BusinessUnit_id : " + (session.getCurrentBusinessUnit() != null ? session.getCurrentBusinessUnit().getID() : -1)
						+" For invoice nr : " + invoice.getInvoiceNumber() + " invoice_id" + invoice.getID()+ " invoice status" + (invoice.getStatus() != null ? invoice.getStatus().getID() : -1));
			}
			try{
				// Looks up a matching transaction for the log only. Its ID is never returned, and
				// a failure here is logged and swallowed.
				otherArTransactionID = pdARTransaction.verifyIfAnyOtherTransactionExist(arTrans.getBusinessUnit().getID(), arTrans.getARTransactionType().getID(), arTrans.getDebitCredit(), arTrans.getOriginalArtransaction());
			}catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error in finding the other artransaction that exists !");
			}
			
			
			ExceptionHandlerServer.handleWithLogOnly(exe, "ARTransaction_id for the existing one is : " + otherArTransactionID);			
			ExceptionHandlerServer.handleWithLogOnly(e, "");					
		}
		return -1;
	}
	
	public SoilCount getSoilCountForInternalCalc(long dipID, long customerID, long ldate, boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID) throws ServerArchipelException {
		return getSoilCountForInternalCalc(dipID, customerID, ldate, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID, false);
	}
	
	public SoilCount getSoilCountForInternalCalc(long dipID, long customerID, long ldate, boolean calledFromCleanroomBatch, long washingProcessID, long cleanroomBatchID, boolean fromInscan) throws ServerArchipelException {
		Date date = ABSDateUtils.fromLongToDate(ldate);
		try {				
			// Always loads circulating inventory and marks the call as from soil count entry per
			// consumption point, adding new lines as well.
			return getSoilCount(dipID, customerID, date, true, false, false, null, false, true, calledFromCleanroomBatch, washingProcessID, cleanroomBatchID, fromInscan);
		} catch (Exception e) {
			// Errors are handled here and null is returned, so callers must check for null.
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}
	
}
