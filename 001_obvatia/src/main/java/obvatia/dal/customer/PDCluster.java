package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Cluster;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The invoice clusters of a plant and the customers in them (tables INVOICECLUSTER, CUSTOMERSPERCLUSTER;
 * CLUSTER is a reserved word in Oracle).
 */
@Repository
public class PDCluster extends MappedPD<Cluster> implements IPDCluster {

	public PDCluster() {
		super(Cluster.class, "INVOICECLUSTER");
	}

	/**
	 * The month the financial year starts in for the customer's cluster of the invoice frequency;
	 * 1 (January) when the customer is in no such cluster.
	 */
	@Override
	public int getClusterFinancialYearStart(long customerID, long invoiceFrequencyID) throws ServerArchipelException {
		// Joins clusters to the customer's cluster membership, limited to the one invoice
		// frequency.
		Cluster cluster = queryOne(getSelect("CL") + ", CUSTOMERSPERCLUSTER CPC where CPC.CLUSTER_ID = CL.INVOICECLUSTER_ID and CPC.CUSTOMER_ID = ? "
				+ "and CL.INVOICEFREQUENCY_ID = ?", customerID, invoiceFrequencyID);
		// A start of 0 is taken as unset and also gives 1, January.
		return cluster == null || cluster.getFinancialYearStart() == 0 ? 1 : cluster.getFinancialYearStart();
	}

	@Override
	public ArrayList getClustersForPlant(long plantID) throws ServerArchipelException {
		return query(getSelect() + " where PLANT_ID = ? order by CODE", plantID);
	}
}
