package obvatia.dal.customer;

import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * How phone and fax numbers of a country are written (table PHONEFAXDEFINITION, by COUNTRY_ID;
 * DEFAULTVALUE 'Y' for the country's default).
 */
@Repository
public class PDPhoneFaxDefinition extends MappedPD<PhoneFaxDefinition> implements IPDPhoneFaxDefinition {

	public PDPhoneFaxDefinition() {
		super(PhoneFaxDefinition.class);
	}

	/** The country's default definitions. */
	@Override
	public List<PhoneFaxDefinition> getDefaultPhoneFaxDefinition(long countryID) throws ServerArchipelException {
		// Several rows may be marked default; all are returned, lowest id first.
		return query(getSelect() + " where COUNTRY_ID = ? and DEFAULTVALUE = 'Y' order by PHONEFAXDEFINITION_ID", countryID);
	}

	/** The country's (first) definition; -1 when it has none. */
	@Override
	public long getPhoneFaxDefID(long countryID) throws ServerArchipelException {
		long id = queryLong("select PHONEFAXDEFINITION_ID from PHONEFAXDEFINITION where COUNTRY_ID = ? order by PHONEFAXDEFINITION_ID", countryID);
		// The lowest id of the country is taken. Any result of 0 or less is reported as -1.
		return id > 0 ? id : -1;
	}
}
