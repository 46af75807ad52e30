package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Date;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The wearers' items a product conversion changes (table PRODUCTCONVWRINVENTORY: conversion,
 * customer, wearer inventory, the old product and the date of the change).
 */
@Repository
public class PDProductConvWrInventory extends MappedPD<ProductConvWrInventory> implements IPDProductConvWrInventory {

	public PDProductConvWrInventory() {
		super(ProductConvWrInventory.class);
	}

	@Override
	public boolean existsWearerInventoryChanesForPhaseInProducts(long productConversionId) throws ServerArchipelException {
		// Any row of the conversion counts, whatever its customer, product or change date.
		return queryLong("select count(*) from PRODUCTCONVWRINVENTORY where PRODUCTCONVERSION_ID = ?", productConversionId) > 0;
	}

	/** The conversion's changes from the date on, of the customer when customerSelection is set (above 0) and of the product when above 0. */
	@Override
	public ArrayList<ProductConvWrInventory> loadAllIncludingWearerDetails(long productConversionId, int customerSelection, long customerID, long productId, Date startDate)
			throws ServerArchipelException {
		// Each filter is bound twice: once to test whether it is given, once to compare. The
		// customer filter is switched by customerSelection, not by customerID. A null startDate
		// drops the date filter. The date is bound as a java.sql.Date.
		return query(getSelect() + " where PRODUCTCONVERSION_ID = ? and (? <= 0 or CUSTOMER_ID = ?) and (? <= 0 or PRODUCT_ID = ?) and (? is null or CHANGEDATE >= ?)"
				+ " order by PRODUCTCONVWRINVENTORY_ID", productConversionId, customerSelection, customerID, productId, productId,
				startDate == null ? null : new java.sql.Date(startDate.getTime()), startDate == null ? null : new java.sql.Date(startDate.getTime()));
	}
}
