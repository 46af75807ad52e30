/*
 * Lists size definitions as id and code pairs, either all sizes except one or the alternatives
 * registered for a size, and checks whether one size is an alternative of another.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the alternative sizes of a size (ALTERNATIVESIZEDEFINITION).
 */
@Repository
public class PDAlternativeSizeDefinition implements IPDAlternativeSizeDefinition
{
	/**
	 * Each row must carry the size id first and its code second; no other field of the
	 * SizeDefinition is set.
	 */
	private static ArrayList<SizeDefinition> sizes(String sql, Object... params) throws ServerArchipelException
	{
		ArrayList<SizeDefinition> al = new ArrayList<SizeDefinition>();
		for (Object[] r : SqlRows.rows(sql, params))
		{
			SizeDefinition sd = new SizeDefinition(SqlRows.toLong(r[0]));
			sd.setCode(SqlRows.str(r[1]));
			al.add(sd);
		}
		return al;
	}

	/** The sizes other than the one given; only its alternatives when filtered. */
	@Override
	public ArrayList getAllFinishedSizeDefinitions(long sizeDefID, boolean filterOnAlternativeSize) throws ServerArchipelException
	{
		// The size itself and the '*' code are always left out; the flag is compared with 'N',
		// which drops the alternatives filter, and sizeDefID is bound twice, once per use.
		return sizes("select SD.SIZEDEFINITION_ID, SD.CODE from SIZEDEFINITION SD where SD.SIZEDEFINITION_ID <> ? and SD.CODE <> '*' and (? = 'N' or"
				+ " SD.SIZEDEFINITION_ID in (select ALTERNATIVESIZE_ID from ALTERNATIVESIZEDEFINITION where SIZEDEFINITION_ID = ?)) order by SD.CODE",
				sizeDefID, filterOnAlternativeSize, sizeDefID);
	}

	@Override
	public boolean isAlternativeForSize(long sizeDefID, long alternativeSizeToCheck) throws ServerArchipelException
	{
		return SqlRows.exists("select 1 from ALTERNATIVESIZEDEFINITION where SIZEDEFINITION_ID = ? and ALTERNATIVESIZE_ID = ?", sizeDefID, alternativeSizeToCheck);
	}

	/** The alternatives of the size that the product has. */
	@Override
	public ArrayList getAllAlternativeSizesForProductSize(long sizeDefID, long productID) throws ServerArchipelException
	{
		// The join on PRODUCTSIZE keeps only alternatives that the product also has as a size,
		// sorted by code.
		return sizes("select SD.SIZEDEFINITION_ID, SD.CODE from SIZEDEFINITION SD, ALTERNATIVESIZEDEFINITION A, PRODUCTSIZE PS where A.SIZEDEFINITION_ID = ?"
				+ " and SD.SIZEDEFINITION_ID = A.ALTERNATIVESIZE_ID and PS.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID and PS.PRODUCT_ID = ? order by SD.CODE", sizeDefID, productID);
	}
}
