package obvatia.dal.customer;

import java.util.Date;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d general price list.
 */
public interface IPDGeneralPriceList extends IPersistenceDelegate<GeneralPriceList> {

	void externalUpdatePrices(long p0, long p1) throws ServerArchipelException;

	void externalUpdatePrices(long p0, long p1, long p2, long p3, long p4, long p5, long p6) throws ServerArchipelException;

	void fillGenericPriceForMasterAccManagement(GeneralPriceList p0, long p1) throws ServerArchipelException;

	void importExternalPrices(long p0) throws ServerArchipelException;

	void updatePerChain(long p0, String p1, Date p2) throws ServerArchipelException;
}
