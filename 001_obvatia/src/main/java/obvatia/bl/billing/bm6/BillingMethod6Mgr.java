/*
 * Exposes billing method 6 operations as a Spring service that adds no logic of its own. Product
 * group, product, plant settings, history, value loading and recalculation calls are passed
 * straight to bm6Service. Contract compliancy queries, the BM6-only customer filter and the
 * residual value scheme lookup go to the two data-access fields instead. Methods that create or
 * store entities carry @AbsTransactional(doCommit=true), while loads, queries and recalculation
 * rely only on the class-level annotation.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.GenericManager;
import obvatia.bl.billing.PLPCBM6History;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.bm6.IPDContractProductBM6;
import obvatia.dal.contract.IPDContractProductAddBilling;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * TARGET_CLASS makes Spring proxy by subclassing, so this class and its public methods must stay
 * non-final for calls to be intercepted.
 */
@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMethod6Mgr extends GenericManager implements IBillingMethod6Mgr {
	
	/**
	 * Used directly, bypassing bm6Service, for the compliancy queries and the BM6-only customer
	 * filter.
	 */
	private IPDContractProductBM6 pdContractProductBM6;
	/**
	 * Used only for the residual value scheme lookup.
	 */
	private IPDContractProductAddBilling pdContractProductAddBilling;
	
	/**
	 * Create or store the entity
	 * @param productGroupBM6
	 * @param create
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit=true)
	public void createOrStoreProductGroupBM6(ProductGroupBM6 productGroupBM6,boolean create) throws ServerArchipelException{
		// The create flag is passed on unchanged to bm6Service.
		bm6Service.createOrStoreProductGroupBM6(productGroupBM6,create);
	}
	
	/**
	 * Load an existing entity
	 * @param productGroupBM6
	 * @return the loaded entity
	 * @throws ServerArchipelException
	 */
	public ProductGroupBM6 loadProductGroupBM6(ProductGroupBM6 productGroupBM6) throws ServerArchipelException{
		return bm6Service.loadProductGroupBM6(productGroupBM6);
	}

	/**
	 * Create or store the entity
	 * @param productBM6
	 * @param create
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit=true)
	public void createOrStoreProductBM6(ProductBM6 productBM6, boolean create) throws ServerArchipelException{
		bm6Service.createOrStoreProductBM6(productBM6, create);
	}
	
	/**
	 * Load an existing entity
	 * @param productBM6
	 * @return the loaded entity
	 * @throws ServerArchipelException
	 */
	public ProductBM6 loadProductBM6(ProductBM6 productBM6) throws ServerArchipelException{
		return bm6Service.loadProductBM6(productBM6);
	}
	
	public ProductBM6 loadDefaultFactorsForProductBM6(ProductBM6 productBM6, long productGroupId) throws ServerArchipelException
	{
		return bm6Service.loadDefaultFactorsForProductBM6(productBM6, productGroupId);
	}
	
	public double getStandardDeliveryAmount(long sdlId) throws ServerArchipelException {
		return bm6Service.getStandardDeliveryAmount(sdlId);
	}

	/**
	 * Create or store the entity
	 * @param productBM6
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit=true)
	public void createOrStorePlantProductSettingsBM6(PlantProdSettingsBM6 productBM6) throws ServerArchipelException{
		bm6Service.createOrStorePlantProductSettingsBM6(productBM6);
	}
	
	public PlantProdSettingsBM6 loadPlantProductSettingsBM6(PlantProdSettingsBM6 plantPGSettingsBM6)throws ServerArchipelException {
		return bm6Service.loadPlantProductSettingsBM6(plantPGSettingsBM6);
	}
	
	/**
	 * Create or store the entity
	 * @param productBM6
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit=true)
	public void createOrStorePlantPGSettingsBM6(PlantPGSettingsBM6 productBM6) throws ServerArchipelException{
		bm6Service.createOrStorePlantPGSettingsBM6(productBM6);
	}
	
	public PlantPGSettingsBM6 loadPlantPGSettingsBM6(PlantPGSettingsBM6 plantPGSettingsBM6)throws ServerArchipelException {
		return bm6Service.loadPlantPGSettingsBM6(plantPGSettingsBM6);
	}
	
	/*
	 * methods for BM6 history management
	 */
	
	@AbsTransactional(doCommit=true)
	public void createOrStorePLPCBM6History(PLPCBM6History plpcBM6History) throws ServerArchipelException {
		bm6Service.createOrStorePLPCBM6History(plpcBM6History);
	}

	public List<PLPCBM6History> retrieveBM6History(long productListPerCustomerID) throws ServerArchipelException {
		return bm6Service.retrieveBM6History(productListPerCustomerID);
	}
	
	public boolean isProductGroupSetForBM6(long productGroupId)throws ServerArchipelException{
		return bm6Service.isProductGroupSetForBM6(productGroupId);
	}

	public DTOPLPCBM6Values loadValuesFromDatabase(ProductListPerCustomer plpc)throws ServerArchipelException{
		return bm6Service.loadValuesFromDatabase(plpc);
	}
	
	/**
	 * Unlike the create and store methods, this carries no doCommit=true of its own and runs under
	 * the class-level annotation only.
	 */
	public void recalculateBM6(long customerID) throws ServerArchipelException {
		bm6Service.recalculateBM6(customerID);
	}

	public ContractProductBM6 loadContractProductBM6(
			ContractProductBM6 contractProductBM6)
			throws ServerArchipelException {
		return bm6Service.loadContractProductBM6(contractProductBM6);
	}

	public boolean isContractProductBM6(long id)	throws ServerArchipelException {
		return bm6Service.isContractProductBM6(id);
	}
	
	
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingMethod6Compliancy(long contractID) throws ServerArchipelException{
		// Answered by the data layer directly, one compliancy entry per element of the returned
		// list.
		return pdContractProductBM6.getCustomerContractProductBillingMethod6Compliancy(contractID);
	}

	public List<Long> getOnlyBM6Customers(List<Long> customerIDs, long contractID)throws ServerArchipelException{
		// The customer ID list and contract ID are handed on unchanged; the data layer returns the
		// filtered IDs.
		return pdContractProductBM6.getOnlyBM6Customers(customerIDs, contractID);
	}

	public List<DTOProductCompliancyStatus> getProductBM6CompliancyStatus(long contractID, long customerID) throws ServerArchipelException{
		return pdContractProductBM6.getProductBM6CompliancyStatus(contractID, customerID);
	}
	public long getResidualValueSchemeIDForContractProduct(long contractID) throws ServerArchipelException
	{
		// The ID is passed unchanged to pdContractProductAddBilling and its result returned as is.
		return pdContractProductAddBilling.getResidualValueSchemeIDForContractProduct(contractID);
	}

}
