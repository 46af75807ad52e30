package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/**
 * Product sort groups (PRODUCTSORTGROUP: code and description) that sort garments at lockers.
 */
@Repository
public class PDProductSortGroup implements IPDProductSortGroup {

	@Override
	public String getDescriptionByCode(String code) throws ServerArchipelException {
		// Looked up by code alone; the description is the single value returned.
		return MappedPD.queryString("select DESCRIPTION from PRODUCTSORTGROUP where CODE = ?", code);
	}
}
