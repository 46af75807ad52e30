package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * How the postal codes of a country are written (table POSTALCODEDEFINITION, one per country).
 */
@Repository
public class PDPostalCodeDefinition implements IPDPostalCodeDefinition {

	/** The country's postal code definition; -1 when it has none. */
	@Override
	public long getDefIDPerCountry(long countryID) throws ServerArchipelException {
		long id = SqlRows.longValue("select POSTALCODEDEFINITION_ID from POSTALCODEDEFINITION where COUNTRY_ID = ?", countryID);
		// Any id of 0 or less becomes -1, so callers test only for -1.
		return id > 0 ? id : -1;
	}
}
