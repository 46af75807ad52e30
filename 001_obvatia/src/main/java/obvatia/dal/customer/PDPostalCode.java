package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Postal codes of a country with their city, county and state (table POSTALCODE).
 */
@Repository
public class PDPostalCode implements IPDPostalCode {

	/** The places of the postal code in the country, as rows of postal code, city, county and state. */
	@Override
	public ArrayList getPostalCode(String postalCode, long countryID) throws ServerArchipelException {
		// One postal code may cover several places. Each row is an Object array in the selected
		// column order, sorted by city; the list is empty when nothing matches.
		return new ArrayList<>(SqlRows.rows("select POSTALCODE, CITY, COUNTY, STATE from POSTALCODE where POSTALCODE = ? and COUNTRY_ID = ? order by CITY",
				postalCode, countryID));
	}
}
