/*
 * Turns an add-sales-note request into a work order with its lines, line modifications and
 * emblems, and saves it in one transaction. processAndValidateSalesNoteLine is called for each
 * sales-note line, and it calls the modification and emblem helpers for that line's child records.
 * Before that, processAddSalesNote checks the header, customer, stockroom, dates and plant
 * settings and builds the WorkOrder. Each check rejects bad input by throwing
 * ABSWebServiceException with an error code. The work order is shared by all its lines: the first
 * line fixes its invoice business unit and later lines must match it. On any exception the
 * transaction is rolled back, no XML is returned, and the error code goes to the service log and
 * message response.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.Placement;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.process.ProcessAddSalesNote;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDEmblemTemplateLine;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.addsalesnoterequest.AddSalesNoteRequest;
import obvatia.webservice.generated.xmlbindings.addsalesnoterequest.Emblem;
import obvatia.webservice.generated.xmlbindings.addsalesnoterequest.Modification;
import obvatia.webservice.generated.xmlbindings.addsalesnoterequest.SalesNote;
import obvatia.webservice.generated.xmlbindings.addsalesnoterequest.SalesNoteLine;

import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * This class will be the WebService that will take the SalesNote from the
 * request and transform it into a WorkOrder with its WorkOrderLines.
 * After that it will create the objects into DB (via the appropriate Managers)
 * 
 * @see SalesNote
 * @see SalesNoteLine
 */
@Service
@Scope(value=BeanDefinition.SCOPE_PROTOTYPE)
public class InterfaceBOSAddSalesNote extends InterfaceBOSGenericWebSrv {
	//= PD
	private IPDEmblemTemplateLine pdEmblemTemplateLine;

	/**
	 * Validates the request, builds an unsaved WorkOrder, adds one WorkOrderLine per sales-note
	 * line, creates it through pdWorkOrder and returns the XML from ProcessAddSalesNote. On
	 * failure the response stays empty and the transaction is rolled back. ABSWebServiceException
	 * codes are passed on as they are, and any other exception is reported as "Error". The finally
	 * block writes the log and message response in every case.
	 */
	@AbsTransactional(doCommit = true)
	public String processAddSalesNote (AddSalesNoteRequest addSalesNoteRequest, ABSServiceHeader absServiceHeader) 
			throws ServerArchipelException 
	{
		// codeError and codeAdittion stay empty on success; the finally block passes them to the
		// log together with returnCode.
		String codeError = ""; String returnCode="", codeAdittion="";
		String response = "";
		
		try {
			// Set to OK up front; each catch block overwrites it with ERROR.
			returnCode = "OK";
			this.initializeWebServiceForUsage(this.hasWS_WEARERINVENTORY, ABSModules.WS_WEARERINVENTORY);
			
			// The header must be in add mode, otherwise the request fails with ABS006 before any
			// data is read.
			if (!this.isAddMode(absServiceHeader, -1L)) {
				throw new ABSWebServiceException("ABS006");
			}

			// One timestamp serves every date check and the entry date, so all comparisons in a
			// request use the same day.
			Date currentDate = new java.sql.Date(System.currentTimeMillis());
			OrderPriority orderPriority = null;
			Route route = null;
			
			SalesNote salesNote = addSalesNoteRequest.getSalesNote ();

			Customer customer = super.validateCustomer(salesNote.getCustomerNumber(),null,false,false,false);
			// The customer must be active today: the active date may not be later than today, and
			// the inactive date must be strictly after today. For example, an inactive date equal
			// to today gives CUS002.
			if ((ABSDateUtils.compareSQLDates (customer.getDateActive(), currentDate) > 0) ||
				(ABSDateUtils.compareSQLDates (customer.getDateInactive(), currentDate) <= 0)) {
				throw new ABSWebServiceException("CUS002");
			}
			
			StockRoom stockRoom = super.validateStockRoom (salesNote.getStockroomCode()); 
			Department department = super.validateDepartment(BigInteger.valueOf (salesNote.getDepartmentNumber()), customer.getID(), true);	
			DistributionPoint distributionPoint = super.validateDistribPoint(salesNote.getConsumptionPointNumber(), department.getID(), true);			
			BusinessUnit businessUnit = super.validateBusinessUnit(salesNote.getCreationBusinessUnitCode());
			
			//= get related system settings	
			//- load plant
			this.pdPlant.loadInfo (businessUnit.getPlant ());
			// pdPlant.loadInfo has just filled this plant, and the settings read below are looked
			// up per plant. They are read once and handed to the line and emblem helpers.
			Plant plant = businessUnit.getPlant ();
			
			int systemSettingSALESNOTERESERVATION = AppServer.getInstance().getIntSettingValue(plant, "SALESNOTERESERVATION");
			boolean systemSettingSALESNOTEDIRECTINVOICE = AppServer.getInstance().getBooleanSettingValue(plant, "SALESNOTEDIRECTINVOICE");
			int systemSettingEXTENDEDREMARKSALESNOTE = AppServer.getInstance().getIntSettingValue(plant, "EXTENDEDREMARKSALESNOTE");
			int sysemSettingEMBLEMSONSALESNOTE = AppServer.getInstance().getIntSettingValue(plant, "EMBLEMSONSALESNOTE");
			boolean hasModuleEMBROIDERYLETTERING = AppServer.getInstance().hasModuleForPlant (plant.getCode (), ABSModules.EMBROIDERYLETTERING);

			//- get the list with customer activities	
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("processbusinessunit", SelectionCriteria.EQUAL, Long.valueOf(businessUnit.getID()), 9);		
			sc.addCondition("customer_id", SelectionCriteria.EQUAL, Long.valueOf(customer.getID()), 9);
			ArrayList listCA = this.pdCustomerActivities.getCollection(sc);
			// At least one customer activity must exist for this customer and processing business
			// unit, otherwise CUS0010. Only its existence is checked here; the matching per
			// product is done again for each line.
			if(!(listCA != null && !listCA.isEmpty())) {
				throw new ABSWebServiceException("CUS0010");
			}
			
			// The chosen stockroom must service the creation business unit. The same text is
			// passed as both messages of SAL023.
			if (!this.pdStockRoom.isBUServicingStockroom(stockRoom.getID(), businessUnit.getID())) 				
			{
				String msg = "StockRoom " + stockRoom.getCode() + " is not servicing business unit " + businessUnit.getCode();
				throw new ABSWebServiceException("SAL023", msg, msg);
			}
			
			//= get the reason code through the web service lookup
			ReasonCode reasonCode = this.pdReasonCode.getReasonCodeForWebService (salesNote.getReasonCode(), 9);
			// An unknown reason code comes back as null and is rejected with SAL003.
			if(reasonCode == null) {
				throw new ABSWebServiceException("SAL003");
			}
			
			Employee salesEmployee1 = null;
			if (salesNote.isSetSalesEmployee1()) {
				salesEmployee1 = super.validateEmployee(salesNote.getSalesEmployee1().longValue(),plant.getID(), true);
			}
			
			String referenceNumber = salesNote.getReferenceNumber();		
			Date orderDate = this.convertFromDateTimaStampToDate (salesNote.getOrderDate());		
			// The order date may not lie in the future; today itself is accepted.
			if (ABSDateUtils.compareSQLDates (currentDate, orderDate) < 0) {
				throw new ABSWebServiceException("ABS004");
			}
			
			Date requestedDeliveryDate = this.convertFromDateTimaStampToDate (salesNote.getRequestedDeliveryDate());
			// The requested delivery date may not lie in the past; today is accepted, and ABS004
			// is reused for both date errors.
			if (ABSDateUtils.compareSQLDates (currentDate, requestedDeliveryDate) > 0) {
				throw new ABSWebServiceException("ABS004");
			}
			
			// The customer must also be active on the requested delivery date. For example, an
			// inactive date on or before that date gives CUS009.
			if ((ABSDateUtils.compareSQLDates (customer.getDateInactive(), requestedDeliveryDate) <= 0) ||
				(ABSDateUtils.compareSQLDates (customer.getDateActive(), requestedDeliveryDate) > 0)) {
				throw new ABSWebServiceException("CUS009");
			}
			
			if (salesNote.isSetRouteNumber()) {			
				// An optional route is validated against the plant and the weekday of the
				// requested delivery date, not of today.
				route = this.validateRoute(salesNote.getRouteNumber(), plant.getID(), ABSDateUtils.getABSDayOfWeek(requestedDeliveryDate));
			}

			
			// An explicit priority code is validated; otherwise the default work-order priority is
			// used. If either yields null, the request fails with SAL006.
			if (salesNote.isSetPriorityCode()) {
				orderPriority = this.validateOrderPriority(salesNote.getPriorityCode(), OrderPriority.OrderType.WORKORDER, true);				
			} else {
				orderPriority = this.pdOrderPriority.getDefaultPriority(OrderPriority.OrderType.WORKORDER, false);						
			}			
			if (orderPriority == null) {
				throw new ABSWebServiceException("SAL006");
			}		
			
			// -1 marks an absent deliverFrom and chooses the setting-driven status branch below.
			int deliverFrom = (salesNote.isSetDeliverFrom() && salesNote.getDeliverFrom() != null) ? salesNote.getDeliverFrom().intValue() : -1;
			// A direct-invoice value in the request overrides the plant setting. Any value other
			// than Y (case-insensitive) means false.
			boolean directInvoice = (salesNote.isSetDirectInvoice()) ? "Y".equalsIgnoreCase(salesNote.getDirectInvoice()) : systemSettingSALESNOTEDIRECTINVOICE;
			
			//= the AllowPhasedDelivery is processed below as is needed customer too 
			boolean allowPhasedDelivery = (salesNote.isSetAllowPhasedDelivery()) ? "Y".equalsIgnoreCase(salesNote.getAllowPhasedDelivery()) : false;			
			// Without a request value, phased delivery follows the customer flag, which is true
			// only when it equals 1.
			if (!salesNote.isSetAllowPhasedDelivery()) {
				allowPhasedDelivery = (customer.getPhasedDeliverySalesNotes() == 1)  ? true : false;				
			}			
			
			//= remark processing below	
			String remark = salesNote.getRemark();
			// The 80-character limit on the trimmed remark is enforced only when
			// EXTENDEDREMARKSALESNOTE is 0. For example, 81 characters then give ABS005.
			if (systemSettingEXTENDEDREMARKSALESNOTE == 0) {
				if ((remark != null) && (remark.trim().length() > 80)) {
					String msg = "Maximum length of <Remark> field should be 80.";
					throw new ABSWebServiceException("ABS005", msg, msg);
				}
			}
			
			//= the possible statuses for the Sales Note
			Status statusNew = new Status(AppServer.getInstance().getStatusID("WO", "10", this.session.getLocale()));
			Status statusWaitingForApproval = new Status(AppServer.getInstance().getStatusID("WO", "05", this.session.getLocale()));
			
			
			WorkOrder wo = new WorkOrder();
			// The status is chosen as follows. With no deliverFrom, SALESNOTERESERVATION 0 gives
			// statusNew and any other value gives waiting-for-approval, and deliverFrom is stored
			// as 0. When deliverFrom is given, 1 or 2 gives statusNew and any other value, for
			// example 0 or 3, gives waiting-for-approval, and the value is stored as given.
			if (deliverFrom < 0) {
				if (systemSettingSALESNOTERESERVATION == 0) {
					wo.setStatus(statusNew);
				} else {
					wo.setStatus(statusWaitingForApproval);						
				}
				wo.setDeliverFrom(0L);				
			} else {
				switch (deliverFrom) {
					case 1: case 2 :
						wo.setStatus(statusNew);
						break;
					default :
						wo.setStatus(statusWaitingForApproval);						
				}
				wo.setDeliverFrom(deliverFrom);
			}			
			wo.setReferenceNumber(referenceNumber);
			wo.setBusinessUnit(businessUnit);
			// Stays null until the first processed line supplies the invoice business unit from
			// its customer activity.
			wo.setInvoiceBusinessUnit(null); // will be set to non-null when process the first Sales Note Line
			wo.setWorkOrderNumber(-999L);
			wo.setProcessingStockRoom(stockRoom);
			wo.setCustomer(customer);
			wo.setReasonCode(reasonCode);
			wo.setWearerEmployment(null);
			wo.setDistributionPoint(distributionPoint);
			wo.setNeededDate(requestedDeliveryDate);
			wo.setRequestDate(orderDate);
			wo.setEntryDate(currentDate);
			wo.setExpectedCompleteDate(ABSDateUtils.getABSMaxDate());
			wo.setCompletionDate(ABSDateUtils.getABSMaxDate());
			wo.setRoute (route);
			wo.setOrigin(6);
			
			// here will set the plant department from the one set to the customer (default) 
			PlantDepartment plantDepartment = customer.getPlantDepartment();
			// The plant department is taken from the customer first, then from the department,
			// then from the plant's default.
			if(plantDepartment == null) {
				plantDepartment = department.getPlantDepartment();
			}
			if(plantDepartment == null) {
				// fall back to the default plant department of the plant
				plantDepartment = pdPlantDepartment.getDefaultPlantDepartment(plant.getID());
			}			
			wo.setPlantDepartment(plantDepartment);
			
			wo.setSalesEmployee1(salesEmployee1);
			wo.setWebUserName(absServiceHeader.getWebuser());
			// When the session has no user profile, user ID 0 is stored, both here and for the
			// creator.
			wo.setSystemUserID((session.getSysUserProfile() == null) ? 0 : session.getSysUserProfile ().getID());
			wo.setCreationUserID((session.getSysUserProfile() == null) ? 0 : session.getSysUserProfile ().getID());
			wo.setCustomerOwned(false);
			
			wo.setBillToCustomerRelated(false);
			wo.setDirectInvoice(directInvoice); 
			wo.setAllowPhasedDelivery(allowPhasedDelivery);
			wo.setRemark(remark);
			wo.setOrderPriority(orderPriority);
			wo.setFixedStockRoom(false);
			wo.setBlockedForInvoicing(false);
			wo.setOffer(false);
			wo.setAllowPartialInvoicing(false);
			wo.setPickListPrinted(false);
			wo.setEmblemPickListPrinted(false);
			wo.setLabelsPrinted(false);				
			wo.setAddedToItemPickingPool(0);			
							
			//= now ... time to process the SalesNoteLines
			wo.setAllWorkOrderLines(new ArrayList<WorkOrderLine> ());		
			List<SalesNoteLine> lines = salesNote.getSalesNoteLines();
			WorkOrderLine wol = null;
			// Lines are processed in request order, and any failing line throws and aborts the
			// whole work order, so nothing is saved. An empty line list creates a work order with
			// no lines and no invoice business unit.
			for (SalesNoteLine line : lines) {					
				wol = this.processAndValidateSalesNoteLine (hasModuleEMBROIDERYLETTERING, sysemSettingEMBLEMSONSALESNOTE, plant, wo, line);
				wo.getAllWorkOrderLines().add (wol);
			}
					
			
			//= save into DB
			long workOrderID = this.pdWorkOrder.create (wo);
			wo.setID (workOrderID);
			
			//= all good ... process the response
			response = ProcessAddSalesNote.convertToXML (wo);
		} catch (ABSWebServiceException webEx) {
			codeError = webEx.getMessage();
			codeAdittion = webEx.getAditionalErrorMessage();
			returnCode = "ERROR";
			
			// Validation errors keep their own code and extra message and undo any database work
			// already done in this transaction.
			Transaction.rollback();
		} catch (Exception ex) {	
			// Unexpected exceptions are logged and reported with the generic "Error" code and the
			// exception message.
			codeError = "Error";
			codeAdittion = " Error in processing " + ex.getMessage();
			returnCode = "ERROR";
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : " + ex.getMessage());
			Transaction.rollback();
		} finally {			
			// Runs after success and after both error paths. A failure while logging is itself
			// only logged, so the method still returns its response.
			try {
				this.setWebServiceLogAndMessageResponse (absServiceHeader, codeError, codeAdittion , returnCode, response);	
			} catch(Exception ex){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		
		return response;
	}
	
	/**
	 * Builds one unsaved WorkOrderLine for wo from a request line. It validates product, customer
	 * activity, size, finishing method, quality grade, quantity, price, discount, sales employee
	 * and emblem template. It then attaches modifications and emblems through the two helper
	 * methods. As a side effect it sets or checks wo's invoice business unit.
	 */
	private WorkOrderLine processAndValidateSalesNoteLine (boolean hasModuleEMBROIDERYLETTERING, 
			int sysemSettingEMBLEMSONSALESNOTE,  Plant plant, WorkOrder wo, SalesNoteLine line) 
			throws ABSWebServiceException, ServerArchipelException 
	{
		Product product = super.validateProduct(line.getProductCode(), true, -1L);
		
		// The product group is reloaded by ID so that its activity is available for the
		// customer-activity lookup.
		ProductGroup productGroup = new ProductGroup(product.getProductGroup().getID());
		this.pdProductGroup.loadInfo(productGroup);
		
		SelectionCriteria sc = new SelectionCriteria();
		// The customer must carry this product group's activity for the work order's processing
		// business unit, otherwise PNT002.
		sc.addCondition("customer_id", SelectionCriteria.EQUAL, Long.valueOf(wo.getCustomer ().getID()), 9);
		sc.addCondition("activity_id", SelectionCriteria.EQUAL, Long.valueOf(productGroup.getActivity().getID()), 9);
		sc.addCondition("processbusinessunit", SelectionCriteria.EQUAL, Long.valueOf(wo.getBusinessUnit().getID()), 9);
		
		ArrayList<CustomerActivities> listCa = this.pdCustomerActivities.getCollection(sc);			
		
		if(!(listCa != null && !listCa.isEmpty())) {
			throw new ABSWebServiceException("PNT002");
		}			
		
		//= get now the invoiceBusinessUnit
		long invBUID = listCa.get(0).getInvoiceBusinessUnit().getID();
		if (wo.getInvoiceBusinessUnit() == null) {
			wo.setInvoiceBusinessUnit (new BusinessUnit (invBUID));
		} else {
			if (wo.getInvoiceBusinessUnit().getID() != invBUID) {
				throw new ABSWebServiceException("PNT003");
			}
		}
		
		SizeDefinition sizeDefinition = super.validateSizeDefinition (line.getSizeCode(), product.getID(), true);
		// A size whose code is "*" is refused for sales notes with the same PNT002 code as a
		// missing activity.
		if("*".equals (sizeDefinition.getCode())) {
			throw new ABSWebServiceException("PNT002");
		}
		
		// For merchandise type 4 the finishing method is validated with product ID -1 instead of
		// the product's own ID.
		long prdId = (product.getTypeOfMerchandise() == 4) ? -1:product.getID();
		FinishingMethod finishingMethod = super.validateFinishingMethod (line.getFinishingMethodCode(), prdId, true, false, true);
		
		QualityGrade qualityGrade = null;
		// check the quality grade (if exists)
		if (line.isSetGradeCode()) {	
			long qualityGradeId = -1;
			// The grade code is resolved to an ID and loaded. An unknown code ends in SAL009, and
			// a grade marked as a defect item gives SAL010.
			try {
				qualityGradeId =  HelperService.getIDByCode("QUALITYGRADE", "CODE", "QUALITYGRADE_ID", line.getGradeCode());
				qualityGrade = new QualityGrade(qualityGradeId);
				pdQualityGrade.loadInfo(qualityGrade);
			} catch (ExhaustedResultSetException sae) {
				throw new ABSWebServiceException("SAL009");
			} catch(Exception ex){
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			if(qualityGrade == null) {
				throw new ABSWebServiceException("SAL009");
			}
			if(qualityGrade.isDefectItem()) {
				throw new ABSWebServiceException("SAL010");
			}				
		}

		// set the  default qualityGrade (if none provided)
		if(qualityGrade == null) {
			qualityGrade = product.getDefaultSalesGrade();
		}
		// deal with the case when NO qualityGrade provided & none was set for the product
		if(qualityGrade == null) {
			qualityGrade = this.pdQualityGrade.getQualityGradeForHighPriority(true, false, true);		
		}

		// get code Uniquely
		boolean codeUniquely = "Y".equalsIgnoreCase(line.getCodeUniquely());
		
		// get quantity
		int quantity = (line.getQuantity() == null) ? -1 : line.getQuantity().intValue();
		// check the quantity
		if (quantity < 1 || quantity > 999999) {
			// A missing quantity becomes -1, so it fails the 1 to 999999 range check just as 0 or
			// 1000000 would.
			throw new ABSWebServiceException("SAL011");
		}
		
		// get the sales price 
		GenericPrice price = null;
		int salesPriceOrigin = 0;
		double salesPrice = 0d;
		// A price given in the request is used as it is, and a negative one gives SAL012.
		// Otherwise the price is looked up for customer, product, size and finishing method as of
		// today.
		if (line.isSetSalesPrice()) {
			salesPrice = line.getSalesPrice();
			if (salesPrice < 0) {
				throw new ABSWebServiceException("SAL012");
			}
		} else {
			// get the price based on customer, product, size and finishing method
			// create a temporal plcp and search on customer
			ProductListPerCustomer plpc = new ProductListPerCustomer ();
			// This ProductListPerCustomer is built only as the lookup key for findPrice.
			plpc.setBillingMethod(1);
			plpc.setCustomer(wo.getCustomer ());
			plpc.setProduct(product);
			plpc.setSizeDefinition(sizeDefinition);
			plpc.setFinishingMethod(finishingMethod);
			
			try {
				price = this.pdPrices.findPrice(4, plpc, new java.sql.Date(System.currentTimeMillis ()), false);
			} catch(Exception e){				
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			
			// A found price with priority 1 gives origin 2, and any other found price gives origin
			// 1. When no price is found, both the price and its origin stay 0.
			if (price != null) {
				salesPriceOrigin = (price.getPriority() == 1) ? 2 : 1;
				salesPrice = price.getPrice();		
			}
		}
		
		// get the discount percentage (if applicable)
		double discountPercentage = 0d;
		// The discount must lie between 0 and 100 inclusive, and a present but null value counts
		// as 0.
		if (line.isSetDiscountPercentage()) {
			discountPercentage = (line.getDiscountPercentage() == null) ? 0d : line.getDiscountPercentage().doubleValue();
			if ((discountPercentage < 0d) || (discountPercentage > 100d)) {
				throw new ABSWebServiceException("SAL013");
			}			
		}		
		
		// get the instructions (if applicable)
		String instructions = line.getInstructions();		
		
		// get the SalesEmployee
		Employee salesEmployee = null;
		if (line.isSetSalesEmployee()) {
			salesEmployee = super.validateEmployee(line.getSalesEmployee().longValue(), plant.getID(), true);
		}
		
		// get the EmblemTemplateCode (if applicable)
		EmblemTemplate emblemTemplate = null;
		// The template is validated for the work order's customer before the merchandise check, so
		// an invalid code is reported ahead of SAL014 for type-4 products.
		if (line.isSetEmblemTemplateCode()) {
			emblemTemplate = super.validateEmplemTemlpate(line.getEmblemTemplateCode(), wo.getCustomer().getID());
			// not allowed for merchandise type 4
			if (product.getTypeOfMerchandise() == 4) {
				throw new ABSWebServiceException("SAL014");
			}
		}
		
		// create the new WorkOrderLine
		WorkOrderLine wol = new WorkOrderLine();
		wol.setWorkOrder(wo);
		wol.setDbFlag('I');
		wol.setReasonCode(wo.getReasonCode());
		wol.setProduct(product);
		wol.setSizeDefinition(sizeDefinition);
		wol.setFinishingMethod(finishingMethod);
		wol.setRequestedGrade(qualityGrade);
		wol.setCodeUniquely(codeUniquely);
		wol.setQuantityOrdered (quantity);
		wol.setSalesPrice(salesPrice);
		wol.setSalesPriceOrigin(salesPriceOrigin);
		wol.setManualPriceChange(0);
		wol.setDiscount(discountPercentage);
		wol.setInstructions(instructions);
		wol.setEmblemTemplate(emblemTemplate);
		wol.setSalesEmployee1(salesEmployee);
		wol.setSystemUserID((this.session.getSysUserProfile() == null) ? 0 : this.session.getSysUserProfile ().getID());
		
		// the modifications come from the Sales Note line (if any)
		wol.setAllWorkOrderLineModification(new ArrayList<WorkOrderLineModification> ());
		// Each request modification is validated and added in request order; the helper throws on
		// any invalid modification.
		List<Modification> modifications = line.getModifications();
		WorkOrderLineModification wolm = null;
		for (Modification modification : modifications) {
			wolm = this.processAndValidateSalesNoteLineModification (wol, modification);
			if (wolm != null) {
				wol.getAllWorkOrderLineModification().add (wolm);
			}
		}		
		
			
		// the emblems come from the EmblemTemplate first and then from the Sales Note line (if any)
		wol.setAllEmblems(new ArrayList<WorkOrderLineEmblem>());
		// get all the emblems in template
		if(emblemTemplate != null){
			// Emblems from the template are added first and request emblems after them, so
			// template emblems always come first in the list.
			List<EmblemTemplateLine> emblemsForTemplate = this.pdEmblemTemplateLine.loadAll(emblemTemplate.getID());
			if(emblemsForTemplate != null){
				WorkOrderLineEmblem wole = null;
				for(EmblemTemplateLine etl: emblemsForTemplate){								
					wole = new WorkOrderLineEmblem();
					wole.setWorkOrderLine(wol);
					wole.setDbFlag('I');
					wole.setEmblemTemplateLine(etl);
					
					wole.setProduct(null);
					wole.setSizeDefinition(null);
					wole.setAttachmentBy (etl.getAttachmentBy()); 					
					// The requested emblem quantity scales with the garment count; for example, 2
					// per garment on 10 ordered gives 20.
					wole.setQtyRequested(etl.getQtyPerGarment()*wol.getQuantityOrdered());
					wole.setQtyIssued(0);
					wole.setPlacement(etl.getPlacement());
					wole.setEmbroideryLettering(etl.isEmbroideryLettering());
					
					// Lettering text is copied from the template line only when lettering is on
					// and the emblem type is 1; in every other case the three lines are cleared.
					if(etl.isEmbroideryLettering()){
						if(etl.getEmblemType() == 1){
							wole.setEmbroideryLetteringLine1(etl.getEmbroideryLetteringLine1());
							wole.setEmbroideryLetteringLine2(etl.getEmbroideryLetteringLine2());
							wole.setEmbroideryLetteringLine3(etl.getEmbroideryLetteringLine3());
						}
						else{
							wole.setEmbroideryLetteringLine1(null);
							wole.setEmbroideryLetteringLine2(null);
							wole.setEmbroideryLetteringLine3(null);
						}
					}else{
						wole.setEmbroideryLetteringLine1(null);
						wole.setEmbroideryLetteringLine2(null);
						wole.setEmbroideryLetteringLine3(null);
					}					
					wol.getAllEmblems().add(wole);
				}		
			}
		}
		
		List<Emblem> emblems = line.getEmblems();
		WorkOrderLineEmblem wole = null;
		// Request emblems are appended after the template emblems. Each one is validated with the
		// plant's lettering module flag and the emblem-price setting.
		for(Emblem emblem : emblems) {
			wole = this.processAndValidateSalesNoteLineEmblem ( hasModuleEMBROIDERYLETTERING, sysemSettingEMBLEMSONSALESNOTE, wol, emblem);
			wol.getAllEmblems().add(wole);
		}	
		
		return wol;
	}
	
	/**
	 * Resolves the modification group code and modification code to IDs. It checks that the
	 * product is linked to the group, that the modification belongs to the group and that the
	 * modification is still active. It returns a new modification record bound to wol with the
	 * product's sequence number for that group.
	 */
	private WorkOrderLineModification processAndValidateSalesNoteLineModification (WorkOrderLine wol, Modification modification) 
			throws ABSWebServiceException, ServerArchipelException 
	{			
		// get the compatible ProductModificationGroup 
		long modificationGroupID = -1l;
		short seqNumber = 1;
		try {
			modificationGroupID =  HelperService.getIDByCode("MODIFICATIONGROUP", "CODE", "MODIFICATIONGROUP_ID", modification.getModificationGroupCode());
			
			// The sequence number comes from the product-to-group link. When no row exists for
			// this product and group, the request fails with PRD004.
			seqNumber = (short) HelperService.getIDByCode("PRODUCTMODIFICATIONGROUP", "SEQUENCENUMBER",
					2,
					new String[]{"PRODUCT_ID", "MODIFICATIONGROUP_ID"},
					new Object []{Long.valueOf(wol.getProduct().getID()), Long.valueOf(modificationGroupID)});
			
		} catch (ExhaustedResultSetException sae) {
			throw new ABSWebServiceException("PRD004");
		} catch(Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		// A group ID that is still non-positive after the lookup is rejected with the same PRD004
		// code.
		if(modificationGroupID <= 0){
			throw new ABSWebServiceException("PRD004");
		}
		
		obvatia.bl.product.Modification absModification = null;
		long modificationID = -1l;
		try {
			modificationID =  HelperService.getIDByCode("MODIFICATION", "CODE", "MODIFICATION_ID", modification.getModificationCode());
		} catch (ExhaustedResultSetException sae) {
			throw new ABSWebServiceException("PRD005");
		} catch(Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		// A non-positive modification ID means the code did not resolve and gives PRD005.
		if(modificationID <= 0){
			throw new ABSWebServiceException("PRD005");
		}
		
		// A modification that exists but is outside the requested group gives PRD006.
		if (!this.pdModification.existsModificationCodeInModificationGroup(modificationGroupID, modificationID)) {
			throw new ABSWebServiceException("PRD006");
		}
		
		absModification = new obvatia.bl.product.Modification(modificationID);
		this.pdModification.loadInfo(absModification);	
		// The modification's inactive date must be after today; an inactive date of today or
		// earlier gives WRR050.
		if(ABSDateUtils.compareSQLDates(absModification.getDateInactive(), new java.sql.Date(System.currentTimeMillis())) <= 0) {
			throw new ABSWebServiceException("WRR050");
		}		
		
		WorkOrderLineModification wolm = new WorkOrderLineModification(absModification, seqNumber);
		wolm.setDbFlag('I');
		wolm.setWorkOrderLine(wol);
		
		return wolm;		
	}

	/**
	 * Builds one unsaved emblem record for wol from a request emblem. It validates the emblem
	 * product, size, attachment, quantity, placement and lettering. It then sets the price from
	 * the request or from a price lookup, depending on the EMBLEMSONSALESNOTE setting.
	 */
	private WorkOrderLineEmblem processAndValidateSalesNoteLineEmblem (boolean hasModuleEMBROIDERYLETTERING, int sysemSettingEMBLEMSONSALESNOTE, 
			WorkOrderLine wol, Emblem xmlEmblem) 
			throws ABSWebServiceException, ServerArchipelException 
	{
		//emblemProduct			
		Product emblemProduct = super.validateEmblemProduct (xmlEmblem.getEmblemProductCode());
		
		// emblems are not allowed for merchandise type 4
		if (wol.getProduct().getTypeOfMerchandise() == 4) {
			// The emblem product is validated first, so an unknown emblem code on a type-4 garment
			// reports that error rather than SAL016.
			throw new ABSWebServiceException("SAL016");
		}
		
		// emblemSizeDefinition
		SizeDefinition emblemSizeDefinition = null;
		if (xmlEmblem.isSetEmblemSizeCode()) {
			emblemSizeDefinition = super.validateSizeDefinition(xmlEmblem.getEmblemSizeCode(), emblemProduct.getID(), false);
		}
		
		// attachementBy
		int attachementBy = 1;
		// Attachment defaults to 1 and must lie between 0 and 4. For example, 5 gives ABS005
		// naming the AttachmentBy field.
		if (xmlEmblem.getAttachmentBy() != null) {
			attachementBy = xmlEmblem.getAttachmentBy().intValue();
		}
		if ((attachementBy < 0) || (attachementBy > 4)) {
			throw new ABSWebServiceException("ABS005", null, "AttachmentBy");
		}
		
		// qtyPerItem
		int qtyPerItem = xmlEmblem.getQtyPerItem();
		// The quantity per item must be between 1 and 99.
		if (qtyPerItem < 1 || qtyPerItem > 99) {
			throw new ABSWebServiceException("SAL017");
		}
		
		// get the placementCode 
		Placement placement = null;
		// The placement is resolved by code only; an unknown code gives SAL018.
		try {
			long id =  HelperService.getIDByCode("PLACEMENT", "CODE", "PLACEMENT_ID", xmlEmblem.getPlacementCode());
			placement = new Placement(id);
		} catch (ExhaustedResultSetException sae) {
			throw new ABSWebServiceException("SAL018");
		} catch(Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		if(placement == null) {
			throw new ABSWebServiceException("SAL018");
		}	
		
		// embroideryLettering
		boolean embroidoryLettering = "Y".equalsIgnoreCase(xmlEmblem.getEmbroideryLettering());

		// Lettering requested without the embroidery-lettering module for the plant gives SAL019.
		if (embroidoryLettering) {
			if (!hasModuleEMBROIDERYLETTERING) {
				throw new ABSWebServiceException("SAL019");
			}
		}
		
		// embroideryLetteringLine1, embroideryLetteringLine2, embroideryLetteringLine3
		String embroidoryLetteringLine1 = null;
		String embroidoryLetteringLine2 = null;
		String embroidoryLetteringLine3 = null;

		if (embroidoryLettering) {
			embroidoryLetteringLine1 = xmlEmblem.getEmbroideryLetteringLine1();
			if ((embroidoryLetteringLine1 == null) || ("".equals (embroidoryLetteringLine1.trim()))) {
				throw new ABSWebServiceException("SAL020");
			}
			embroidoryLetteringLine2 = xmlEmblem.getEmbroideryLetteringLine2();
			embroidoryLetteringLine3 = xmlEmblem.getEmbroideryLetteringLine3();
		}
		
		// the price
		double price = 0d;
		// A price given in the request must not be negative. A non-zero price is refused with
		// SAL022 when the setting is 0. Without a request price, a lookup runs only when the
		// setting is exactly 1; for any other setting value the price stays 0.
		if (xmlEmblem.isSetEmblemSalesPrice()) {
			price = (xmlEmblem.getEmblemSalesPrice() == null) ? 0d : xmlEmblem.getEmblemSalesPrice().doubleValue();
			if (price < 0) {
				throw new ABSWebServiceException("SAL012");
			}
			// now if set the emblem prices by PO while "System Settings Emblems On Sales Note" system setting is OFF
			if ((sysemSettingEMBLEMSONSALESNOTE == 0) && (price != 0d)) {
				throw new ABSWebServiceException("SAL022");
			}
		} else {
			// try to find the price if the system setting is ON, otherwise - leave it on 0
			if (sysemSettingEMBLEMSONSALESNOTE == 1) {
				// A temporary template line carrying the customer, emblem product and size serves
				// only as the key for the price lookup.
				EmblemTemplateLine dummyObject = new EmblemTemplateLine();
				dummyObject.setEmblemTemplate(new EmblemTemplate());
				dummyObject.getEmblemTemplate().setCustomer(wol.getWorkOrder().getCustomer());				
				dummyObject.setProduct(emblemProduct);
				dummyObject.setSizeDefinition(emblemSizeDefinition);				
				
				GenericPrice pricePo = null;
				try {
					pricePo = this.pdPrices.findPrice(4, dummyObject, new java.sql.Date(System.currentTimeMillis()), false);
				} catch(Exception e){
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}

				// When the lookup fails or finds nothing, the emblem price remains 0.
				if (pricePo != null) {
					price = pricePo.getPrice();
				}		

			} else {
				price = 0d;
			}
		}
		
		xmlEmblem.getEmblemSalesPrice();
		
		WorkOrderLineEmblem wole = new WorkOrderLineEmblem();
		wole.setDbFlag('I');
		wole.setWorkOrderLine(wol);
		wole.setEmblemTemplateLine(null);
		
		wole.setProduct(emblemProduct);
		wole.setSizeDefinition(emblemSizeDefinition);
		wole.setAttachmentBy(attachementBy);
		// The requested quantity is the per-item quantity times the line's ordered quantity; for
		// example, 3 per item on 4 garments gives 12.
		wole.setQtyRequested(qtyPerItem*wol.getQuantityOrdered());
		wole.setQtyIssued(0);
		wole.setPlacement(placement);
		wole.setEmbroideryLettering(embroidoryLettering);
		
		// Lettering lines are stored only when lettering is on, and are cleared otherwise.
		if (embroidoryLettering) {
			wole.setEmbroideryLetteringLine1(embroidoryLetteringLine1);
			wole.setEmbroideryLetteringLine2(embroidoryLetteringLine2);
			wole.setEmbroideryLetteringLine3(embroidoryLetteringLine3);
		} else {
			wole.setEmbroideryLetteringLine1(null);
			wole.setEmbroideryLetteringLine2(null);
			wole.setEmbroideryLetteringLine3(null);			
		}
		
		wole.setSalesPrice(price);
		
		return wole;		
	}	
}
