/*
 * A product on a contract: the contract, the product with its size definition and finishing
 * method, and a start and end date. Only getters are declared, so nothing in this class assigns
 * the fields. The id constructor passes the id to super.
 */
package obvatia.bl.contract;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Contract product.
 */
public class ContractProduct extends PersistentObject {

	private Contract contract;
	private java.sql.Date endDate;
	private FinishingMethod finishingMethod;
	private Product product;
	private SizeDefinition sizeDefinition;
	private java.sql.Date startDate;

	public ContractProduct() {
	}

	public ContractProduct(long id) {
		super(id);
	}

	public Contract getContract() {
		return contract;
	}

	public java.sql.Date getEndDate() {
		return endDate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public java.sql.Date getStartDate() {
		return startDate;
	}
}
