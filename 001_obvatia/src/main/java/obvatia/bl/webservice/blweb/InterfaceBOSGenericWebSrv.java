/*
 * Subclasses call initializeWebServiceForUsage first, because it sets the session and the
 * wearer-inventory flag and enforces the licence. They then resolve each code or number in a
 * message through a validate method. Each validate method looks up a database ID by code, throws
 * its own error code when no positive ID comes back, and otherwise loads the object's info through
 * the matching persistence delegate. The outcome of a call is written to the web service log
 * through setWebServiceLogAndMessageResponse.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDWebServiceLog;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDEmblemTemplate;
import obvatia.dal.garment.IPDOrderPriority;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;

import java.math.BigInteger;
import java.sql.Date;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Base of the inbound XML web services of the BOS system: licence check, header mode, the
 * validation of the codes and numbers a message refers to (each failing with its error code) and
 * the web service log.
 */
public abstract class InterfaceBOSGenericWebSrv implements MethodObject {

	/**
	 * Set from the current application server session on every initializeWebServiceForUsage call.
	 */
	protected Session session;
	/**
	 * Read from the server's module licences at initialization, whatever moduleChecked says.
	 */
	protected boolean hasWS_WEARERINVENTORY;

	/**
	 * The validate methods call these delegates, so the one a validator uses must be non-null
	 * before that validator runs.
	 */
	protected IPDPlant pdPlant;
	protected IPDPlantDepartment pdPlantDepartment;
	protected IPDBusinessUnit pdBusinessUnit;
	protected IPDEmployee pdEmployee;
	protected IPDCustomer pdCustomer;
	protected IPDCustomerActivities pdCustomerActivities;
	protected IPDDepartment pdDepartment;
	protected IPDDistributionPoint pdDistributionPoint;
	protected IPDStockRoom pdStockRoom;
	protected IPDReasonCode pdReasonCode;
	protected IPDOrderPriority pdOrderPriority;
	protected IPDWorkOrder pdWorkOrder;
	protected IPDRoute pdRoute;
	protected IPDProduct pdProduct;
	protected IPDProductGroup pdProductGroup;
	protected IPDSizeDefinition pdSizeDefinition;
	protected IPDFinishingMethod pdFinishingMethod;
	protected IPDQualityGrade pdQualityGrade;
	protected IPDModification pdModification;
	protected IPDEmblemTemplate pdEmblemTemplate;
	protected IPricesPDHelper pdPrices;
	protected IPDWebServiceLog pdWebServiceLog;

	/**
	 * Takes the call's session and checks that the web service's module is licensed (ABS001).
	 */
	protected void initializeWebServiceForUsage(boolean moduleChecked, ABSModules module) throws ServerArchipelException {
		// The session and the flag are assigned before the licence check, so they are set even
		// when ABS001 is thrown.
		session = AppServer.getCurrentSession();
		hasWS_WEARERINVENTORY = AppServer.getInstance().hasModule(ABSModules.WS_WEARERINVENTORY);
		// Passing moduleChecked as true skips the licence check entirely; with false, an
		// unlicensed module fails with ABS001.
		if (!moduleChecked && !AppServer.getInstance().hasModule(module)) {
			throw new ABSWebServiceException("ABS001");
		}
	}

	/**
	 * Whether the header asks to add a new object (and no object ID is given).
	 */
	protected boolean isAddMode(ABSServiceHeader header, long objectID) {
		// The mode is compared ignoring case, so "add" also counts. For example, mode "ADD" with
		// objectID 42 gives false, the same mode with objectID 0 gives true, and a null header
		// always gives false.
		return header != null && "ADD".equalsIgnoreCase(header.getMode()) && objectID <= 0;
	}

	protected Customer validateCustomer(String customerNumber, BusinessUnit processBusinessUnit, boolean checkActive, boolean checkProcessBusinessUnit,
			boolean loadDetails) throws ServerArchipelException {
		// An unknown customer number gives an ID of zero or less, which the next check turns into
		// CUS001.
		Customer customer = new Customer(HelperService.findIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", customerNumber));
		if (customer.getID() <= 0) {
			throw new ABSWebServiceException("CUS001");
		}
		// loadDetails chooses a full load over loadInfo; the active-date check below needs the
		// dates loaded by either one.
		if (loadDetails) {
			pdCustomer.load(customer);
		} else {
			pdCustomer.loadInfo(customer);
		}
		// Holds the current instant to the millisecond, not midnight, so the date comparisons
		// below are made against the present moment.
		Date today = new Date(System.currentTimeMillis());
		// The customer must already be active and not yet inactive. A customer whose inactive date
		// is now or earlier, or whose active date lies in the future, fails with CUS002.
		if (checkActive && (customer.getDateActive().after(today) || !customer.getDateInactive().after(today))) {
			throw new ABSWebServiceException("CUS002");
		}
		// processBusinessUnit is dereferenced only here, so it may be null when
		// checkProcessBusinessUnit is false.
		if (checkProcessBusinessUnit) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("processbusinessunit", SelectionCriteria.EQUAL, Long.valueOf(processBusinessUnit.getID()), 9);
			sc.addCondition("customer_id", SelectionCriteria.EQUAL, Long.valueOf(customer.getID()), 9);
			// Passes when at least one customer-activity row links this customer to the process
			// business unit; if there is none, the call fails with CUS0010.
			if (pdCustomerActivities.getCollection(sc).isEmpty()) {
				throw new ABSWebServiceException("CUS0010");
			}
		}
		return customer;
	}

	protected StockRoom validateStockRoom(String code) throws ServerArchipelException {
		// Unknown codes fail inside load with STR001 before any delegate call.
		return load(pdStockRoom, new StockRoom(HelperService.findIDByCode("STOCKROOM", "CODE", "STOCKROOM_ID", code)), "STR001");
	}

	protected BusinessUnit validateBusinessUnit(String code) throws ServerArchipelException {
		// Same lookup-then-load path as the stock room, failing with BUS001.
		return load(pdBusinessUnit, new BusinessUnit(HelperService.findIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", code)), "BUS001");
	}

	protected Department validateDepartment(BigInteger number, long customerID, boolean mandatory) throws ServerArchipelException {
		// An absent number is allowed only when the department is optional; a missing mandatory
		// number becomes ID -1 and fails in load with DEP001.
		if (number == null && !mandatory) {
			return null;
		}
		// The number is looked up within the given customer, and longValue keeps only the low 64
		// bits of a BigInteger beyond the long range.
		long id = number == null ? -1
				: HelperService.findIDByCode("DEPARTMENT", "DEPARTMENT_ID", "DEPARTMENTNUMBER", number.longValue(), "CUSTOMER_ID", customerID);
		return load(pdDepartment, new Department(id), "DEP001");
	}

	protected DistributionPoint validateDistribPoint(BigInteger number, long departmentID, boolean mandatory) throws ServerArchipelException {
		// Same optional and mandatory handling as validateDepartment, scoped to the department
		// instead of the customer, failing with DIP001.
		if (number == null && !mandatory) {
			return null;
		}
		long id = number == null ? -1
				: HelperService.findIDByCode("DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "DISTRIBUTIONPOINTNUMBER", number.longValue(), "DEPARTMENT_ID",
						departmentID);
		return load(pdDistributionPoint, new DistributionPoint(id), "DIP001");
	}

	protected Employee validateEmployee(long employeeNumber, long plantID, boolean mandatory) throws ServerArchipelException {
		// Unlike the department case, the lookup always runs first. An unknown employee number is
		// then tolerated only when the employee is optional, and the search is limited to the
		// plant.
		long id = HelperService.findIDByCode("EMPLOYEE", "EMPLOYEE_ID", "EMPLOYEENUMBER", employeeNumber, "PLANT_ID", plantID);
		if (id <= 0 && !mandatory) {
			return null;
		}
		return load(pdEmployee, new Employee(id), "EMP001");
	}

	/**
	 * The plant's route with this number (the day of week is that of the delivery).
	 */
	protected Route validateRoute(String routeNumber, long plantID, int dayOfWeek) throws ServerArchipelException {
		// The route number is searched within the plant only, and an unknown number fails with
		// ROU001.
		return load(pdRoute, new Route(HelperService.findIDByCode("ROUTE", "ROUTE_ID", "ROUTENUMBER", routeNumber, "PLANT_ID", plantID)), "ROU001");
	}

	protected OrderPriority validateOrderPriority(String code, OrderPriority.OrderType orderType, boolean mandatory) throws ServerArchipelException {
		// An unknown code returns null if the priority is optional; if it is mandatory, it fails
		// with SAL006.
		long id = HelperService.findIDByCode("ORDERPRIORITY", "CODE", "ORDERPRIORITY_ID", code);
		if (id <= 0 && !mandatory) {
			return null;
		}
		return load(pdOrderPriority, new OrderPriority(id), "SAL006");
	}

	protected Product validateProduct(String code, boolean mandatory, long customerID) throws ServerArchipelException {
		// An unknown code returns null if the product is optional; if it is mandatory, it fails
		// with PRD001.
		long id = HelperService.findIDByCode("PRODUCT", "CODE", "PRODUCT_ID", code);
		if (id <= 0 && !mandatory) {
			return null;
		}
		return load(pdProduct, new Product(id), "PRD001");
	}

	protected Product validateEmblemProduct(String code) throws ServerArchipelException {
		// Mandatory is fixed at true, so an unknown emblem product code always throws PRD001 and
		// never returns null.
		return validateProduct(code, true, -1L);
	}

	protected SizeDefinition validateSizeDefinition(String code, long productID, boolean mandatory) throws ServerArchipelException {
		// An unknown code returns null if the size definition is optional; if it is mandatory, it
		// fails with SIZ001.
		long id = HelperService.findIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", code);
		if (id <= 0 && !mandatory) {
			return null;
		}
		return load(pdSizeDefinition, new SizeDefinition(id), "SIZ001");
	}

	protected FinishingMethod validateFinishingMethod(String code, long productID, boolean mandatory, boolean allowInactive, boolean useDefault)
			throws ServerArchipelException {
		// An unknown code returns null if the finishing method is optional; if it is mandatory, it
		// fails with FIN001.
		long id = HelperService.findIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", code);
		if (id <= 0 && !mandatory) {
			return null;
		}
		return load(pdFinishingMethod, new FinishingMethod(id), "FIN001");
	}

	protected EmblemTemplate validateEmplemTemlpate(String code, long customerID) throws ServerArchipelException {
		// The template code is searched within the customer, and there is no optional path: an
		// unknown code always fails with EMB001.
		long id = HelperService.findIDByCode("EMBLEMTEMPLATE", "EMBLEMTEMPLATE_ID", "CODE", code, "CUSTOMER_ID", customerID);
		return load(pdEmblemTemplate, new EmblemTemplate(id), "EMB001");
	}

	protected Date convertFromDateTimaStampToDate(XMLGregorianCalendar calendar) {
		// A null calendar gives null; otherwise the calendar's own time zone fixes the instant
		// that becomes the java.sql.Date.
		return calendar == null ? null : new Date(calendar.toGregorianCalendar().getTimeInMillis());
	}

	/**
	 * Logs the call with its outcome in the web service log.
	 */
	protected void setWebServiceLogAndMessageResponse(ABSServiceHeader header, String codeError, String codeAddition, String returnCode, String response)
			throws ServerArchipelException {
		WebServiceLog log = new WebServiceLog();
		log.setLogType("BOS");
		log.setReference(header == null ? null : header.getReference());
		// For example, return code "1" with error "CUS001" is stored as "1 CUS001", while a null
		// or empty error leaves just "1".
		log.setCode(returnCode + (codeError == null || codeError.isEmpty() ? "" : " " + codeError));
		// A non-empty codeAddition replaces the response text as the log message.
		log.setMessage(codeAddition == null || codeAddition.isEmpty() ? response : codeAddition);
		pdWebServiceLog.create(log);
	}

	private static <T extends PersistentObject> T load(IPersistenceDelegate<T> pd, T po, String errorCode) throws ServerArchipelException {
		// Rejects an ID of zero or less before any database access, so callers can pass -1 for an
		// absent number.
		if (po.getID() <= 0) {
			throw new ABSWebServiceException(errorCode);
		}
		// Fills the given object in place and returns that same instance.
		pd.loadInfo(po);
		return po;
	}
}
