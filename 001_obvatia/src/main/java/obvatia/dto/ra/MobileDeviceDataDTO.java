package obvatia.dto.ra;

import obvatia.dto.DTOMobileResponse;

import java.util.List;

/**
 * All route data downloaded by a Route Assistant device.
 */
public class MobileDeviceDataDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	private List<TruckDTO> trucks;
	private List<CustomerDTO> customers;
	private List<ProductDTO> products;
	private List<FinishingMethodDTO> finishingMethods;
	private List<ContactDTO> contacts;
	private List<RouteDownloadedDTO> routes;

	public List<TruckDTO> getTrucks() {
		return trucks;
	}

	public void setTrucks(List<TruckDTO> trucks) {
		this.trucks = trucks;
	}

	public List<CustomerDTO> getCustomers() {
		return customers;
	}

	public void setCustomers(List<CustomerDTO> customers) {
		this.customers = customers;
	}

	public List<ProductDTO> getProducts() {
		return products;
	}

	public void setProducts(List<ProductDTO> products) {
		this.products = products;
	}

	public List<FinishingMethodDTO> getFinishingMethods() {
		return finishingMethods;
	}

	public void setFinishingMethods(List<FinishingMethodDTO> finishingMethods) {
		this.finishingMethods = finishingMethods;
	}

	public List<ContactDTO> getContacts() {
		return contacts;
	}

	public void setContacts(List<ContactDTO> contacts) {
		this.contacts = contacts;
	}

	public List<RouteDownloadedDTO> getRoutes() {
		return routes;
	}

	public void setRoutes(List<RouteDownloadedDTO> routes) {
		this.routes = routes;
	}
}
