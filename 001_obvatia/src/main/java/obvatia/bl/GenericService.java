package obvatia.bl;

import java.util.ArrayList;

import org.apache.log4j.Logger;

import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.bm6.BM6Service;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.CustomerService;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.ors.ORSService;
import obvatia.bl.plant.PlantService;
import obvatia.bl.product.ProductService;
import obvatia.bl.scan.ScanService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * Base of the services and managers. Their fields that refer to beans (<code>IPD*</code>
 * delegates, other services) carry no annotation: they are filled from the Spring context when the
 * bean is made (see {@link obvatia.spring.DependencyInjector}), as are the services declared here
 * for all subclasses.
 */
public abstract class GenericService implements MethodObject {

	/**
	 * Named after the runtime class, so each subclass logs under its own name rather than
	 * GenericService.
	 */
	protected final Logger logger = Logger.getLogger(getClass());

	protected HelperService helperService;
	protected BillingService billingService;
	protected BM6Service bm6Service;
	protected ContractService contractService;
	protected CustomerService customerService;
	protected DeliveryService deliveryService;
	protected GarmentService garmentService;
	protected PlantService plantService;
	protected ProductService productService;
	protected ScanService scanService;
	protected StockRoomService stockRoomService;
	protected ORSService orsService;

	/** The session of the current call. */
	public Session getSession() {
		return AppServer.getCurrentSession();
	}

	/**
	 * The texts of this class, the bundle named after it (e.g. <code>CustomerMgr_Res</code>), in
	 * the language of the session.
	 */
	public ABSResourceBundle getResourceBundle() {
		// getUserClass skips the Spring proxy subclass, so a proxied bean still finds the bundle
		// named after its own class, not the generated one.
		return getResourceBundle(org.springframework.util.ClassUtils.getUserClass(this).getSimpleName() + "_Res");
	}

	/** The texts of the bundle in the language of the session. */
	public ABSResourceBundle getResourceBundle(String baseName) {
		// If the session or its locale cannot be had (e.g. no session on this thread), the
		// RuntimeException falls back to the bundle without a locale.
		try {
			return ABSResourceBundle.getBundle(baseName, getSession().getLocale());
		} catch (RuntimeException e) {
			return ABSResourceBundle.getBundle(baseName);
		}
	}

	/** The objects of the class that match the criteria (all for null), from its persistence delegate. */
	public <T extends PersistentObject> ArrayList<T> genericGetAll(SelectionCriteria sc, Class<T> type) throws ServerArchipelException {
		// Null criteria is replaced by a new SelectionCriteria, so the delegate is never given
		// null.
		return PersistenceDelegate.getPersistenceDelegateByPO(type).getCollection(sc == null ? new SelectionCriteria() : sc);
	}

	/** The object of the class with the id, loaded (with its details) by its persistence delegate. */
	public <T extends PersistentObject> T genericLoad(long id, Class<T> type) throws ServerArchipelException {
		return PersistenceDelegate.genericLoad(newInstance(id, type));
	}

	/** The object of the class with the id, only its own row read. */
	public <T extends PersistentObject> T genericLoadInfo(long id, Class<T> type) throws ServerArchipelException {
		return PersistenceDelegate.genericLoadInfo(newInstance(id, type));
	}

	/** The children of the parent, from the persistence delegate of the child class. */
	public <T extends PersistentObject> ArrayList<T> genericLoadAll(long parentID, Class<T> childClass) throws ServerArchipelException {
		return PersistenceDelegate.genericLoadAll(parentID, childClass);
	}

	/** Creates the object with its persistence delegate; returns the new id. */
	public long genericCreate(PersistentObject po) throws ServerArchipelException {
		return PersistenceDelegate.genericCreate(po);
	}

	/** Stores the object with its persistence delegate. */
	public void genericStore(PersistentObject po) throws ServerArchipelException {
		PersistenceDelegate.genericStore(po);
	}

	/** Same as {@link #genericStore(PersistentObject)}. */
	public void genericUpdate(PersistentObject po) throws ServerArchipelException {
		genericStore(po);
	}

	/**
	 * The class needs a no-arg constructor. Only the id is set, and the delegate reads the rest.
	 * On a reflection failure the handler is called, and null comes back only if it returns.
	 */
	private static <T extends PersistentObject> T newInstance(long id, Class<T> type) throws ServerArchipelException {
		try {
			T po = type.getDeclaredConstructor().newInstance();
			po.setID(id);
			return po;
		} catch (ReflectiveOperationException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
	}
}
