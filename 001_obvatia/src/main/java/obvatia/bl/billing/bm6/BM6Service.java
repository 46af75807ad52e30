/*
 * Loads and saves BM6 billing settings at five levels: product group, product, plant per product
 * group, plant per product and contract product. It also gathers standard delivery figures for a
 * product list per customer. Each load method reads the record through its data-access object and
 * attaches inherited default factors obtained from getFactorsBM6Levels. It then copies the
 * once-a-week entry's circulating inventory multiplier into the dummy billing multiplier and pads
 * the delivery-days list so that each frequency from 1 to 7 has an entry flagged 'X'. The
 * remaining methods pass straight through to data-access objects or trigger per-customer
 * recalculation. The service keeps no state of its own beyond its data-access references.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.AmountPerDay;
import obvatia.bl.GenericService;
import obvatia.bl.billing.PLPCBM6;
import obvatia.bl.billing.PLPCBM6History;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.billing.bm6.IPDContractProductBM6;
import obvatia.dal.billing.bm6.IPDPLPCBM6;
import obvatia.dal.billing.bm6.IPDPLPCBM6History;
import obvatia.dal.billing.bm6.IPDPlantPGSettingsBM6;
import obvatia.dal.billing.bm6.IPDPlantProdSettingsBM6;
import obvatia.dal.billing.bm6.IPDProductBM6;
import obvatia.dal.billing.bm6.IPDProductGroupBM6;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryAmntDetails;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service bean, so callers receive one shared instance.
 */
@Service
public class BM6Service extends GenericService{

	/**
	 * Data-access collaborators that every method delegates to; because the service holds no other
	 * fields, all reads and writes go through these references.
	 */
	private IPDProductGroupBM6 pdProductGroupBM6;
	private IPDProductBM6 pdProductBM6;
	private IPDPlantPGSettingsBM6 pdPlantPGSettingsBM6;
	private IPDPlantProdSettingsBM6 pdPlantProdSettingsBM6;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDStandardDeliveryAmntDetails pdStandardDeliveryAmntDetails;
	private IPDPLPCBM6History pdPLPCBM6History;
	private IPDPLPCBM6 pdPlpcBM6;
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDContractProductBM6 pdContractProductBM6;
	private IPDContractProduct pdContractProduct;
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;

	/**
	 * The caller decides between insert and update through the create flag; nothing here checks
	 * whether the record already exists.
	 */
	public void createOrStoreProductGroupBM6(ProductGroupBM6 productGroupBM6, boolean create) throws ServerArchipelException{
		if(create){
			this.pdProductGroupBM6.create(productGroupBM6);
		}else{
			this.pdProductGroupBM6.store(productGroupBM6);
		}
	}

	public void createOrStoreProductBM6(ProductBM6 productBM6, boolean create) throws ServerArchipelException{
		if(create){
			this.pdProductBM6.create(productBM6);
		}else{
			this.pdProductBM6.store(productBM6);
		}
	}

	public void createOrStorePlantProductSettingsBM6(PlantProdSettingsBM6 productGroupBM6) throws ServerArchipelException{
		this.pdPlantProdSettingsBM6.createOrStorePlantProductSettingsBM6(productGroupBM6);
	}

	public void createOrStorePlantPGSettingsBM6(PlantPGSettingsBM6 productGroupBM6) throws ServerArchipelException{
		this.pdPlantPGSettingsBM6.createOrStorePlantPGSettingsBM6(productGroupBM6);
	}

	/**
	 * Loads the group in place with a false flag passed to the data-access load, then fills gaps
	 * in its delivery-days list; no default factors are attached at this level.
	 */
	public ProductGroupBM6 loadProductGroupBM6(ProductGroupBM6 productGroupBM6) throws ServerArchipelException{
		this.pdProductGroupBM6.load(productGroupBM6,false);

		// The first entry with one delivery per week supplies the dummy billing multiplier; this
		// runs before padding, so a placeholder added below for frequency 1 cannot influence it.
		if(productGroupBM6.getDelDaysPerWeek() != null && !productGroupBM6.getDelDaysPerWeek().isEmpty()) {
	        Optional<ProductGroupBM6DelDays> optionalBM6DelDay = productGroupBM6.getDelDaysPerWeek().stream()
	        					.filter(elem -> elem.getDeliveriesPerWeek() == 1).findFirst();

	        if(optionalBM6DelDay.isPresent()) {
	        	productGroupBM6.setDummyBillingMultiplier(optionalBM6DelDay.get().getCircInventoryMultiplier());
	        }
		}


		// With exactly seven entries the method returns at once, so those entries are not flagged
		// 'X' as they would be in the padding loop.
		if(productGroupBM6.getDelDaysPerWeek() != null && productGroupBM6.getDelDaysPerWeek().size() == 7){
			return productGroupBM6;
		}

		// make sure there is an entry for every delivery frequency from 1 to 7 per week
		ProductGroupBM6DelDays pgDelDay;
		boolean found = false;
		// For each frequency i, an existing entry is flagged 'X', or a new flagged entry is
		// appended; for example, if only 2 and 5 were loaded, the list becomes 2, 5, 1, 3, 4, 6,
		// 7.
		for(int i=1;i<=7;i++){
			found = false;
			if(productGroupBM6.getDelDaysPerWeek() != null){
				for(Iterator iterator = productGroupBM6.getDelDaysPerWeek().iterator();iterator.hasNext();){
					pgDelDay = (ProductGroupBM6DelDays)iterator.next();

					if(pgDelDay.getDeliveriesPerWeek() != i){
						continue;
					}

					pgDelDay.setDbFlag('X');
					found = true;
					break;
				}
			}else{
				// A null list is replaced on the first pass (i = 1), so later passes iterate the
				// new list and find the entries appended earlier.
				productGroupBM6.setDelDaysPerWeek(new ArrayList<ProductGroupBM6DelDays>());
			}

			if(!found){
				ProductGroupBM6DelDays pgDelDays = new ProductGroupBM6DelDays();
				pgDelDays.setDeliveriesPerWeek(i);
				// New entries are tied to the group by building a ProductGroup from the group's ID
				// only.
				pgDelDays.setProductGroup(new ProductGroup(productGroupBM6.getID()));
				pgDelDays.setDbFlag('X');
				productGroupBM6.getDelDaysPerWeek().add(pgDelDays);
			}
		}

		return productGroupBM6;
	}

	/**
	 * Loads ProductBM6. Loads default settings for both frequency per week and for default multipliers
	 * */
	public ProductBM6 loadProductBM6(ProductBM6 productBM6) throws ServerArchipelException{
		// Passing -1 as the group ID selects the branch that loads the product itself and its
		// product-level defaults.
		return loadProductBM6(productBM6,-1);
	}

	/**
	 * Loads ProductBM6. Loads default settings for both frequency per week and for default multipliers
	 * */
	public ProductBM6 loadProductBM6(ProductBM6 productBM6,long productGroupID) throws ServerArchipelException{
		FactorsBM6 defaultProductBM6 = null;

		// Only the -1 sentinel loads the product and queries defaults; with any other ID the
		// product is used as passed and defaultProductBM6 stays null, so no default fields are set
		// below.
		if(productGroupID == -1) {

			this.pdProductBM6.load(productBM6);

			// Requests the PRODUCTBM6 level using the product ID, with -1 for both the group and
			// plant arguments.
			defaultProductBM6 = this.pdProductGroupBM6.
												getFactorsBM6Levels(FactorsBM6.BM6Levels.PRODUCTBM6,
																	-1L,
																	productBM6.getID(),
																	-1L);
		}

		if(defaultProductBM6 != null) {
			productBM6.setDefaultDummyBillingMultiplier(
												defaultProductBM6.getLevelBM6().getDummyBillingMultiplier());
			productBM6.setDefaultInventoryMaintPerc(
												defaultProductBM6.getLevelBM6().getInventoryMaintPerc());
			productBM6.setDefaultOneOffPriceMultiplier(
												defaultProductBM6.getLevelBM6().getOneOffPriceMultiplier());

		}

		if(productBM6.getDelDaysPerWeek() != null && !productBM6.getDelDaysPerWeek().isEmpty()) {
	        Optional<ProductBM6DelDays> optionalBM6DelDay = productBM6.getDelDaysPerWeek().stream()
								        					.filter(elem -> elem.getDeliveriesPerWeek() == 1).findFirst();
	        if(optionalBM6DelDay.isPresent()) {
	        	productBM6.setDummyBillingMultiplier(optionalBM6DelDay.get().getCircInventoryMultiplier());
	        }
		}

		// Pads the delivery-days list and stamps each entry with the default multiplier and load
		// percent for its frequency.
		this.loadDefaultAndSpecificProductBM6DelDays(productBM6,defaultProductBM6);

		return productBM6;
	}

	/**
	 * Loads default values for Product BM6. Loads all settings, from product group and above.
	 * **/
	public ProductBM6 loadDefaultFactorsForProductBM6(ProductBM6 productBM6,long productGroupId) throws ServerArchipelException{
		// Unlike loadProductBM6, the product is not read from storage, so the result holds the
		// caller's values plus defaults resolved at the PRODUCTGROUPBM6 level for the given group.
		FactorsBM6 defaultProductBM6 = this.pdProductGroupBM6.getFactorsBM6Levels(FactorsBM6.BM6Levels.PRODUCTGROUPBM6,
																				productGroupId,
																				-11L,
																				-1L);

		if(defaultProductBM6 != null) {
			productBM6.setDefaultDummyBillingMultiplier(
												defaultProductBM6.getLevelBM6().getDummyBillingMultiplier());
			productBM6.setDefaultInventoryMaintPerc(
												defaultProductBM6.getLevelBM6().getInventoryMaintPerc());
			productBM6.setDefaultOneOffPriceMultiplier(
												defaultProductBM6.getLevelBM6().getOneOffPriceMultiplier());

		}

		this.loadDefaultAndSpecificProductBM6DelDays(productBM6,defaultProductBM6);

		return productBM6;
	}

	/**
	 * Shared padding step for products: for each frequency 1 to 7, it finds the default entry and
	 * either updates the matching product entry or appends a new one.
	 */
	private void loadDefaultAndSpecificProductBM6DelDays(ProductBM6 productBM6,FactorsBM6 defaultProductBM6){
		ProductBM6DelDays pgDelDay;
		boolean found = false;

		if(productBM6.getDelDaysPerWeek() == null){
			productBM6.setDelDaysPerWeek(new ArrayList<ProductBM6DelDays>());
		}

		for(int i=1;i<=7;i++){
			found = false;
			// Copies the loop counter into an effectively final local so the filter lambda can
			// capture it.
			int day = i;
	        // Reset on every pass so that a frequency with no default entry gets a fresh object's
	        // values instead of those left from the previous frequency.
	        BasicPersistentObjectBM6DelDays defaultBM6DelDay =  new BasicPersistentObjectBM6DelDays();
	        Optional<BasicPersistentObjectBM6DelDays> optionalDefaultBM6DelDay =
	        											defaultProductBM6.getListBM6DelDays().stream().
	        											filter(elem -> elem.getDeliveriesPerWeek() == day).findFirst();
	        if(optionalDefaultBM6DelDay.isPresent()) {
	        	defaultBM6DelDay = optionalDefaultBM6DelDay.get();
	        }

			for(Iterator iterator = productBM6.getDelDaysPerWeek().iterator();iterator.hasNext();){
				pgDelDay = (ProductBM6DelDays)iterator.next();

				if(pgDelDay.getDeliveriesPerWeek() != i){
					continue;
				}

				pgDelDay.setDbFlag('X');
				pgDelDay.setDefaultCircInventoryMultiplier(
						defaultBM6DelDay.getCircInventoryMultiplier());
				pgDelDay.setDefaultLoadPercentPerDay(
						defaultBM6DelDay.getLoadPercentPerDay());
				found = true;
				break;
			}

			if(!found){
				ProductBM6DelDays pgDelDay2 = new ProductBM6DelDays();
				pgDelDay2.setDeliveriesPerWeek(i);
				// New entries point to the product through a Product built from its ID alone.
				pgDelDay2.setProduct(new Product(productBM6.getID()));
				pgDelDay2.setDbFlag('X');
				pgDelDay2.setDefaultCircInventoryMultiplier(
						defaultBM6DelDay.getCircInventoryMultiplier());
				pgDelDay2.setDefaultLoadPercentPerDay(
						defaultBM6DelDay.getLoadPercentPerDay());
				productBM6.getDelDaysPerWeek().add(pgDelDay2);
			}
		}
	}

	/**
	 * The same load-default-pad sequence as for products, with defaults resolved from the
	 * settings' product group and plant IDs.
	 */
	public PlantPGSettingsBM6 loadPlantPGSettingsBM6(PlantPGSettingsBM6 productBM6) throws ServerArchipelException{
		this.pdPlantPGSettingsBM6.load(productBM6);

		FactorsBM6 defaultProductBM6 =
							this.pdProductGroupBM6
								.getFactorsBM6Levels(FactorsBM6.BM6Levels.PLANTPGSETTINGSBM6,
													productBM6.getProductGroup().getID(),
													-1L,
													productBM6.getPlant().getID());

		if(defaultProductBM6 != null) {
			productBM6.setDefaultDummyBillingMultiplier(
												defaultProductBM6.getLevelBM6().getDummyBillingMultiplier());
			productBM6.setDefaultInventoryMaintPerc(
												defaultProductBM6.getLevelBM6().getInventoryMaintPerc());
			productBM6.setDefaultOneOffPriceMultiplier(
												defaultProductBM6.getLevelBM6().getOneOffPriceMultiplier());

		}

		// Takes the dummy billing multiplier from the loaded entry for one delivery per week,
		// before any placeholders are added.
		if(productBM6.getDelDaysPerWeek() != null && !productBM6.getDelDaysPerWeek().isEmpty()) {
	        Optional<PlantPGSettingsBM6DelDays> optionalBM6DelDay = productBM6.getDelDaysPerWeek().stream()
								        					.filter(elem -> elem.getDeliveriesPerWeek() == 1).findFirst();
	        if(optionalBM6DelDay.isPresent()) {
	        	productBM6.setDummyBillingMultiplier(optionalBM6DelDay.get().getCircInventoryMultiplier());
	        }
		}


		PlantPGSettingsBM6DelDays pgDelDay;
		boolean found = false;
		for(int i=1;i<=7;i++){
			found = false;
			int day = i;
	        BasicPersistentObjectBM6DelDays defaultBM6DelDay =  new BasicPersistentObjectBM6DelDays();
	        Optional<BasicPersistentObjectBM6DelDays> optionalDefaultBM6DelDay =
	        											defaultProductBM6.getListBM6DelDays().stream().
	        											filter(elem -> elem.getDeliveriesPerWeek() == day).findFirst();
	        if(optionalDefaultBM6DelDay.isPresent()) {
	        	defaultBM6DelDay = optionalDefaultBM6DelDay.get();
	        }

			// The null check sits inside the loop; the first pass installs an empty list, and
			// later passes reuse it.
			if(productBM6.getDelDaysPerWeek() != null){
				for(Iterator iterator = productBM6.getDelDaysPerWeek().iterator();iterator.hasNext();){
					pgDelDay = (PlantPGSettingsBM6DelDays)iterator.next();

					if(pgDelDay.getDeliveriesPerWeek() != i){
						continue;
					}

					pgDelDay.setDbFlag('X');
					pgDelDay.setDefaultCircInventoryMultiplier(
							defaultBM6DelDay.getCircInventoryMultiplier());
					pgDelDay.setDefaultLoadPercentPerDay(
							defaultBM6DelDay.getLoadPercentPerDay());
					found = true;
					break;
				}
			}else{
				productBM6.setDelDaysPerWeek(new ArrayList<PlantPGSettingsBM6DelDays>());
			}

			if(!found){
				PlantPGSettingsBM6DelDays pgDelDays = new PlantPGSettingsBM6DelDays();
				pgDelDays.setDeliveriesPerWeek(i);
				// New entries reference this settings object directly, whereas the other levels
				// link through a new instance built from an ID.
				pgDelDays.setPlantPGSettingsBM6(productBM6);
				pgDelDays.setDbFlag('X');
				pgDelDays.setDefaultCircInventoryMultiplier(
						defaultBM6DelDay.getCircInventoryMultiplier());
				pgDelDays.setDefaultLoadPercentPerDay(
						defaultBM6DelDay.getLoadPercentPerDay());
				productBM6.getDelDaysPerWeek().add(pgDelDays);
			}
		}

		return productBM6;
	}

	/**
	 * Defaults are resolved from the product ID and plant ID, with -1 for the group.
	 */
	public PlantProdSettingsBM6 loadPlantProductSettingsBM6(PlantProdSettingsBM6 productBM6) throws ServerArchipelException{
		this.pdPlantProdSettingsBM6.load(productBM6);

		FactorsBM6 defaultProductBM6 = this.pdProductGroupBM6.
											getFactorsBM6Levels(FactorsBM6.BM6Levels.PLANTPRODSETTINGSBM6,
													-1L,
													productBM6.getProduct().getID(),
													productBM6.getPlant().getID());

		if(defaultProductBM6 != null) {
			productBM6.setDefaultDummyBillingMultiplier(
											defaultProductBM6.getLevelBM6().getDummyBillingMultiplier());
			productBM6.setDefaultInventoryMaintPerc(
											defaultProductBM6.getLevelBM6().getInventoryMaintPerc());
			productBM6.setDefaultOneOffPriceMultiplier(
											defaultProductBM6.getLevelBM6().getOneOffPriceMultiplier());
		}

		if(productBM6.getDelDaysPerWeek() != null && !productBM6.getDelDaysPerWeek().isEmpty()) {
	        Optional<PlantProdSettingsBM6DelDays> optionalBM6DelDay = productBM6.getDelDaysPerWeek().stream()
                                        				.filter(elem -> elem.getDeliveriesPerWeek() == 1).findFirst();
	        if(optionalBM6DelDay.isPresent()) {
	        	productBM6.setDummyBillingMultiplier(optionalBM6DelDay.get().getCircInventoryMultiplier());
	        }
		}

		PlantProdSettingsBM6DelDays pgDelDay;
		boolean found = false;

		// The list is made non-null before the loop, so the inner iteration needs no null check.
		if(productBM6.getDelDaysPerWeek() == null){
			productBM6.setDelDaysPerWeek(new ArrayList<PlantProdSettingsBM6DelDays>());
		}

		for(int i=1;i<=7;i++){
			found = false;
			int day = i;
	        BasicPersistentObjectBM6DelDays defaultBM6DelDay =  new BasicPersistentObjectBM6DelDays();
	        Optional<BasicPersistentObjectBM6DelDays> optionalDefaultBM6DelDay =
	        											defaultProductBM6.getListBM6DelDays().stream().
	        											filter(elem -> elem.getDeliveriesPerWeek() == day).findFirst();
	        if(optionalDefaultBM6DelDay.isPresent()) {
	        	defaultBM6DelDay = optionalDefaultBM6DelDay.get();
	        }

			for(Iterator iterator = productBM6.getDelDaysPerWeek().iterator();iterator.hasNext();){
				pgDelDay = (PlantProdSettingsBM6DelDays)iterator.next();

				if(pgDelDay.getDeliveriesPerWeek() != i){
					continue;
				}

				pgDelDay.setDbFlag('X');
				pgDelDay.setDefaultCircInventoryMultiplier(
						defaultBM6DelDay.getCircInventoryMultiplier());
				pgDelDay.setDefaultLoadPercentPerDay(
						defaultBM6DelDay.getLoadPercentPerDay());
				found = true;
				break;
			}

			if(!found){
				PlantProdSettingsBM6DelDays pgDelDay2 = new PlantProdSettingsBM6DelDays();
				pgDelDay2.setDeliveriesPerWeek(i);
				// Links each new entry to its parent through a fresh PlantProdSettingsBM6 carrying
				// only the parent's ID.
				pgDelDay2.setPlantProdSettingsBM6(new PlantProdSettingsBM6(productBM6.getID()));
				pgDelDay2.setDbFlag('X');
				pgDelDay2.setDefaultCircInventoryMultiplier(
						defaultBM6DelDay.getCircInventoryMultiplier());
				pgDelDay2.setDefaultLoadPercentPerDay(
						defaultBM6DelDay.getLoadPercentPerDay());
				productBM6.getDelDaysPerWeek().add(pgDelDay2);
			}
		}

		return productBM6;
	}

	/**
	 * Loads the contract product, resolves its product ID through the contract-product data-access
	 * object, and then attaches defaults and pads the list exactly as the other levels do.
	 */
	public ContractProductBM6 loadContractProductBM6(ContractProductBM6 contractProductBM6) throws ServerArchipelException{
		this.pdContractProductBM6.load(contractProductBM6);

		long productID = this.pdContractProduct.
							getProductIDForContractProduct(contractProductBM6.getID());

		// Queries the PLANTPGSETTINGSBM6 level using only the product ID and an extra true
		// argument; the group and plant are passed as -1.
		FactorsBM6 defaultProductBM6 = this.pdProductGroupBM6.
				getFactorsBM6Levels(FactorsBM6.BM6Levels.PLANTPGSETTINGSBM6,
						-1L,
						productID,
						-1L,true);

		if(defaultProductBM6 != null) {
			contractProductBM6.setDefaultDummyBillingMultiplier(defaultProductBM6.getLevelBM6().getDummyBillingMultiplier());
			contractProductBM6.setDefaultInventoryMaintPerc(defaultProductBM6.getLevelBM6().getInventoryMaintPerc());
			contractProductBM6.setDefaultOneOffPriceMultiplier(defaultProductBM6.getLevelBM6().getOneOffPriceMultiplier());

		}


		if(contractProductBM6.getDelDaysPerWeek() != null && !contractProductBM6.getDelDaysPerWeek().isEmpty()) {
	        Optional<ContractProductBM6DelDays> optionalBM6DelDay = contractProductBM6.getDelDaysPerWeek().stream().filter(elem -> elem.getDeliveriesPerWeek() == 1).findFirst();
	        if(optionalBM6DelDay.isPresent()) {
	        	contractProductBM6.setDummyBillingMultiplier(optionalBM6DelDay.get().getCircInventoryMultiplier());
	        }
		}

		ContractProductBM6DelDays pgDelDay;
		boolean found = false;

		if(contractProductBM6.getDelDaysPerWeek() == null){
			contractProductBM6.setDelDaysPerWeek(new ArrayList<ContractProductBM6DelDays>());
		}

		for(int i=1;i<=7;i++){
			found = false;
			int day = i;
	        BasicPersistentObjectBM6DelDays defaultBM6DelDay =  new BasicPersistentObjectBM6DelDays();
	        Optional<BasicPersistentObjectBM6DelDays> optionalDefaultBM6DelDay =
	        											defaultProductBM6.getListBM6DelDays().stream().
	        											filter(elem -> elem.getDeliveriesPerWeek() == day).findFirst();
	        if(optionalDefaultBM6DelDay.isPresent()) {
	        	defaultBM6DelDay = optionalDefaultBM6DelDay.get();
	        }

			for(Iterator iterator = contractProductBM6.getDelDaysPerWeek().iterator();iterator.hasNext();){
				pgDelDay = (ContractProductBM6DelDays)iterator.next();

				if(pgDelDay.getDeliveriesPerWeek() != i){
					continue;
				}

				pgDelDay.setDbFlag('X');
				pgDelDay.setDefaultCircInventoryMultiplier(
						defaultBM6DelDay.getCircInventoryMultiplier());
				pgDelDay.setDefaultLoadPercentPerDay(
						defaultBM6DelDay.getLoadPercentPerDay());
				found = true;
				break;
			}

			if(!found){
				ContractProductBM6DelDays pgDelDay2 = new ContractProductBM6DelDays();
				pgDelDay2.setDeliveriesPerWeek(i);
				// New entries link back through a ContractProduct built from the contract
				// product's ID.
				pgDelDay2.setContractProduct(new ContractProduct(contractProductBM6.getID()));
				pgDelDay2.setDbFlag('X');
				pgDelDay2.setDefaultCircInventoryMultiplier(
						defaultBM6DelDay.getCircInventoryMultiplier());
				pgDelDay2.setDefaultLoadPercentPerDay(
						defaultBM6DelDay.getLoadPercentPerDay());
				contractProductBM6.getDelDaysPerWeek().add(pgDelDay2);
			}
		}

		return contractProductBM6;
	}

	public int getFixedRentQuantityForProduct(Product product,Customer cust) throws ServerArchipelException{
		return this.pdStandardDeliveryLine.getFixedRentQuantityForProduct(product,cust);
	}

	public double getStandardDeliveryAmount(long sdlId) throws ServerArchipelException{
		return this.pdStandardDeliveryAmntDetails.getStandardDeliveryAmount(sdlId);
	}

	/**
	 * Despite the method name, every call goes to create, so each call inserts a history record.
	 */
	public void createOrStorePLPCBM6History(PLPCBM6History plpcHistory) throws ServerArchipelException{
		this.pdPLPCBM6History.create(plpcHistory);
	}

	public List<PLPCBM6History> retrieveBM6History(long productListPerCustomerID) throws ServerArchipelException{
		SelectionCriteria sc = new SelectionCriteria();
		// Filters history rows on the PRODUCTLISTPERCUSTOMER_ID column equal to the given ID.
		sc.addCondition("PRODUCTLISTPERCUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(productListPerCustomerID), 9);

		return this.pdPLPCBM6History.getCollection(sc);
	}

	public boolean isProductGroupSetForBM6(long productGroupId) throws ServerArchipelException{
		return this.pdProductGroupBM6.isProductGroupSetForBM6(productGroupId);
	}

	/**
	 * Builds the BM6 inputs for one customer product list: its standard delivery lines, the chosen
	 * line's amount, delivery day count and rental quantity, and the fixed rent quantity.
	 */
	public DTOPLPCBM6Values loadValuesFromDatabase(ProductListPerCustomer plpc) throws ServerArchipelException{
		ArrayList<StandardDeliveryLine> sdlLines;
		Optional<StandardDeliveryLine> mostActiveSDL;
		List<AmountPerDay> sdlAmountPerDay;
		DTOPLPCBM6Values plpcBM6Values = new DTOPLPCBM6Values();

		sdlLines = this.getAllStandardDeliveryLinesForPLPC(plpc.getID());

		plpcBM6Values.setSdlLines(sdlLines);
		// Defaults to now; it moves only when a future line is chosen, and it later serves as the
		// date for the fixed rent lookup.
		Date searchStartDateForSDL = new Date(System.currentTimeMillis());

		if(sdlLines != null && !sdlLines.isEmpty()){
			// Among lines currently active by their active and inactive dates, the one with the
			// earliest activation date wins; for example, of lines activated 10 and 20 days ago,
			// the 20-day one is chosen.
			mostActiveSDL = sdlLines.stream()
				.filter(s -> ABSDateUtils.isActive(s.getDateActive(), s.getDateInactive()))
				.sorted(Comparator.comparing(StandardDeliveryLine::getDateActive))
				.findFirst();

			searchStartDateForSDL = new Date(System.currentTimeMillis());

			if(!mostActiveSDL.isPresent()){
				Date today = new Date(ABSCalendar.getInstance().getTime().getTime());

				// With no active line, it falls back to the line with the earliest activation date
				// that compares after today.
				mostActiveSDL = sdlLines.stream()
						.filter(s -> ABSDateUtils.compareSQLDates(s.getDateActive(),today) > 0)
						.sorted(Comparator.comparing(StandardDeliveryLine::getDateActive))
						.findFirst();

				if(mostActiveSDL.isPresent()){
					// The fixed rent quantity is then looked up as of that future line's start
					// rather than today.
					searchStartDateForSDL = new Date(mostActiveSDL.get().getDateActive().getTime());
				}
			}

			if(mostActiveSDL.isPresent()){
				StandardDeliveryLine sdl = mostActiveSDL.get();

				sdlAmountPerDay = mostActiveSDL.get().getAllAmounts();
				// The double amount is truncated by the int cast, so 12.9 becomes 12.
				plpcBM6Values.setSdAmount((int)this.getStandardDeliveryAmount(sdl.getID()));
				// The day count is the number of per-day amounts on the line, for example 3 for
				// three amounts; when that list is null, it is the customer's count of delivery
				// days of type 1 from the delivery scheme.
				plpcBM6Values.setDeliveryDaysNo(sdlAmountPerDay != null?
											sdlAmountPerDay.size()
											:this.pdCustomerDeliveryScheme.getNumberOfDeliveryDaysOfType(plpc.getCustomerID(), 1));

				// The rental quantity is taken for the line's product list per distribution point
				// as of the current time, even when a future line was chosen.
				plpcBM6Values.setSumRentalQty(this.pdRentalQuantityAdjustment
						.getRentAmountPerPLPDip(sdl.getProductListPerDistrPoint().getID(),
												new Date(System.currentTimeMillis())));
			}
		}

		// The fixed rent quantity is filled only when product, size definition and finishing
		// method are all set, and this runs even when the plan has no delivery lines, in which
		// case the current date is used.
		if(plpc.getProduct() != null &&
				plpc.getSizeDefinition() != null &&
				plpc.getFinishingMethod() != null){
			plpcBM6Values.setFixedRentQty(this.pdProductListPerCustomer
								.getFixedRentQuantity(searchStartDateForSDL,
												plpc.getCustomerID(),
												plpc.getProduct().getID(),
												plpc.getSizeDefinition().getID(),
												plpc.getFinishingMethod().getID(),
												true));
		}

		return plpcBM6Values;
	}

	/**
	 * Loads every standard delivery line for the given product-list-per-customer ID, with line and
	 * additional data switched on.
	 */
	public ArrayList getAllStandardDeliveryLinesForPLPC(long plpcID) throws ServerArchipelException{
		DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
		sdlLoadDTO.setId(plpcID);
		sdlLoadDTO.setLine(true);
		sdlLoadDTO.setLoadAditional(true);
		return this.pdStandardDeliveryLine.loadAll(sdlLoadDTO);
	}

	/**
	 * For each of the customer's BM6 product list records, the circulating inventory recalculation
	 * runs before the standard delivery quantity recalculation; an empty list triggers no calls.
	 */
	public void recalculateBM6(long customerID) throws ServerArchipelException{
		List<PLPCBM6> plpcBM6List = this.pdPlpcBM6.getAllPLPCBM6ForCustomer(customerID);
		for (PLPCBM6 plpcBM6 : plpcBM6List) {
			this.pdProductListPerCustomer.callBM6RecalculateCircInv(plpcBM6);
			this.pdProductListPerCustomer.callBM6RecalculateStdDeliveryQty(plpcBM6);
		}
	}

	public boolean isContractProductBM6(long id) throws ServerArchipelException{
		return this.pdContractProductBM6.isContractProductBM6(id);
	}
}
