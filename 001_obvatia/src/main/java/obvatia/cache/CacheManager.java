package obvatia.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sets of persistent object classes a long process caches in its transaction
 * (<code>Transaction.startCaching(CacheManager.OBJECTS)</code>): reference data that the process
 * reads again and again and does not change.
 */
public final class CacheManager {

	/** Reference data used by most processes. */
	public static final List<Class<?>> OBJECTS = classes("obvatia.bl.customer.Language", "obvatia.bl.delivery.Status",
			"obvatia.bl.product.Product", "obvatia.bl.product.SizeDefinition", "obvatia.bl.product.FinishingMethod",
			"obvatia.bl.product.ProductGroup", "obvatia.bl.product.Activity", "obvatia.bl.plant.Plant",
			"obvatia.bl.plant.BusinessUnit", "obvatia.bl.garment.ReasonCode", "obvatia.bl.garment.QualityGrade",
			"obvatia.bl.garment.Flag", "obvatia.bl.garment.StockRoom", "obvatia.bl.DescriptionObject");

	/** The invoice job: reference data plus the customers' delivery structure. */
	public static final List<Class<?>> PROC_INVOICE_JOB = join(OBJECTS, classes("obvatia.bl.customer.Department",
			"obvatia.bl.customer.DistributionPoint", "obvatia.bl.customer.DeliveryPoint"));

	/** Delivery note generation in batches: reference data plus routes. */
	public static final List<Class<?>> BATCHDELIVERYNOTES = join(OBJECTS, classes("obvatia.bl.delivery.Route",
			"obvatia.bl.delivery.RouteStop", "obvatia.bl.delivery.Truck", "obvatia.bl.customer.DeliveryPoint"));

	private CacheManager() {
	}

	/**
	 * Class.forName loads and initializes each class when CacheManager loads. A missing class is
	 * dropped, so a list can be shorter than its names.
	 */
	private static List<Class<?>> classes(String... names) {
		List<Class<?>> list = new ArrayList<>();
		for (String name : names) {
			try {
				list.add(Class.forName(name));
			} catch (ClassNotFoundException e) {
				// a class this build does not have is simply not cached
			}
		}
		// Unmodifiable because the lists are shared constants; a caller's add throws
		// UnsupportedOperationException.
		return Collections.unmodifiableList(list);
	}

	/**
	 * Keeps order, a before b, and keeps duplicates. OBJECTS must be declared above its users,
	 * since static fields initialize in textual order and a null would fail here.
	 */
	private static List<Class<?>> join(List<Class<?>> a, List<Class<?>> b) {
		List<Class<?>> list = new ArrayList<>(a);
		list.addAll(b);
		return Collections.unmodifiableList(list);
	}
}
