/*
 * Bundles everything a device receives in one download. That covers trucks, customers, products,
 * finishing methods, contacts, downloaded routes, delivery pick-ups, product sizes, unique items,
 * contracts, access templates, emblem templates, AR transactions and the device's own
 * configuration. It extends DTOMobileResponse, so it travels with whatever response fields that
 * base type holds. Related data is kept in flat lists linked by ids; for example, MAATDetailDTO
 * rows join MAATHeaderDTO rows by maaTemplateHeaderID. No setter copies its argument and no getter
 * returns a copy.
 */
package obvatia.dto.ra;

import obvatia.bl.billing.ARTransaction;
import obvatia.bl.garment.MobileDevice;
import obvatia.dto.DTOMobileResponse;

import java.util.List;

/**
 * All route data downloaded by a Route Assistant device.
 */
public class MobileDeviceDataDTO extends DTOMobileResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Each list stays null until its setter runs. A consumer must treat null as no data, since
	 * nothing here swaps it for an empty list.
	 */
	private List<TruckDTO> trucks;
	private List<CustomerDTO> customers;
	private List<ProductDTO> products;
	private List<FinishingMethodDTO> finishingMethods;
	private List<ContactDTO> contacts;
	private List<RouteDownloadedDTO> routes;
	private List<DeliveryPickUpDTO> deliveryPickUps;
	private List<ProductSizeDTO> productSizes;
	private List<UISItemDTO> uniqueItemServices;
	private List<RSContractsDTO> contracts;
	/**
	 * Headers and details are sent as separate lists, so a receiver pairs them by
	 * maaTemplateHeaderID; a detail whose id matches no header has nothing to attach to.
	 */
	private List<MAATHeaderDTO> maaTemplateHeaders;
	private List<MAATDetailDTO> maaTemplateDetails;
	private List<EmblemTemplateDTO> emblemTemplates;
	/**
	 * ARTransaction and MobileDevice are business classes rather than DTOs from this package, so
	 * any change to those classes also changes what this response carries.
	 */
	private List<ARTransaction> arTransactions;
	private MobileDevice mobileDeviceConfiguration;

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

	public List<DeliveryPickUpDTO> getDeliveryPickUps() {
		return deliveryPickUps;
	}

	public void setDeliveryPickUps(List<DeliveryPickUpDTO> deliveryPickUps) {
		this.deliveryPickUps = deliveryPickUps;
	}

	public List<ProductSizeDTO> getProductSizes() {
		return productSizes;
	}

	public void setProductSizes(List<ProductSizeDTO> productSizes) {
		this.productSizes = productSizes;
	}

	public List<UISItemDTO> getUniqueItemServices() {
		return uniqueItemServices;
	}

	public void setUniqueItemServices(List<UISItemDTO> uniqueItemServices) {
		this.uniqueItemServices = uniqueItemServices;
	}

	public List<RSContractsDTO> getContracts() {
		return contracts;
	}

	public void setContracts(List<RSContractsDTO> contracts) {
		this.contracts = contracts;
	}

	public List<MAATHeaderDTO> getMaaTemplateHeaders() {
		return maaTemplateHeaders;
	}

	public void setMaaTemplateHeaders(List<MAATHeaderDTO> maaTemplateHeaders) {
		this.maaTemplateHeaders = maaTemplateHeaders;
	}

	public List<MAATDetailDTO> getMaaTemplateDetails() {
		return maaTemplateDetails;
	}

	public void setMaaTemplateDetails(List<MAATDetailDTO> maaTemplateDetails) {
		this.maaTemplateDetails = maaTemplateDetails;
	}

	public List<EmblemTemplateDTO> getEmblemTemplates() {
		return emblemTemplates;
	}

	public void setEmblemTemplates(List<EmblemTemplateDTO> emblemTemplates) {
		this.emblemTemplates = emblemTemplates;
	}

	public List<ARTransaction> getArTransactions() {
		return arTransactions;
	}

	public void setArTransactions(List<ARTransaction> arTransactions) {
		this.arTransactions = arTransactions;
	}

	public MobileDevice getMobileDeviceConfiguration() {
		return mobileDeviceConfiguration;
	}

	public void setMobileDeviceConfiguration(MobileDevice mobileDeviceConfiguration) {
		this.mobileDeviceConfiguration = mobileDeviceConfiguration;
	}
}
