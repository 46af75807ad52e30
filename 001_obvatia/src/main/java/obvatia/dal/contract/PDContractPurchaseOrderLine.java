package obvatia.dal.contract;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The lines of the contract purchase orders (table CONTRACTPURCHASEORDERLINE): line number, price
 * and quantity ordered.
 */
@Repository
public class PDContractPurchaseOrderLine extends MappedPD<ContractPurchaseOrderLine> implements IPDContractPurchaseOrderLine {

	public PDContractPurchaseOrderLine() {
		super(ContractPurchaseOrderLine.class, "CONTRACTPURCHASEORDERLINE");
	}

	/** The lines of the purchase order that meet the criteria, by line number. */
	@Override
	public ArrayList<ContractPurchaseOrderLine> getAllContractPurchaseOrderLinesForCombo(long contractPurchaseOrderId, SelectionCriteria sc)
			throws ServerArchipelException {
		// With sc null, only the purchase order condition below applies.
		SelectionCriteria all = sc == null ? new SelectionCriteria() : sc.makeCopy();
		// Restricts the lines to the one purchase order, on top of the caller's conditions.
		all.addCondition("contractPurchaseOrder", SelectionCriteria.EQUAL, contractPurchaseOrderId, 0);
		// Sorting by the id after LINENUMBER keeps lines with equal numbers in a fixed order.
		return query(getSelect() + " where " + getSQLWhere(all) + " order by LINENUMBER, CONTRACTPURCHASEORDERLINE_ID", all);
	}
}
