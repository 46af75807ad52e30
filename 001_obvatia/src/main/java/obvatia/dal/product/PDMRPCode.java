/*
 * Maps MRP code rows through the shared simple-table base, which is given the table and its one
 * data column, and adds queries for duplicate codes and for the products that carry a code.
 */
package obvatia.dal.product;

import java.util.ArrayList;

import obvatia.bl.product.MRPCode;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SimpleTablePD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for MRP codes (MRPCODE), which products carry (PRODUCT.MRPCODE_ID).
 */
@Repository
public class PDMRPCode extends SimpleTablePD<MRPCode> implements IPDMRPCode
{
	public PDMRPCode()
	{
		// The columns listed here must match the order of values(); fill() reads CODE from row[1],
		// one place after the id in row[0].
		super("MRPCODE", "CODE");
	}

	@Override
	protected Object[] values(MRPCode o)
	{
		return new Object[] {o.getCode()};
	}

	@Override
	protected void fill(MRPCode o, Object[] row)
	{
		o.setCode(SqlRows.str(row[1]));
	}

	@Override
	protected MRPCode newPO(long id)
	{
		return new MRPCode(id);
	}

	/** The code with the products that carry it (id and code of each). */
	@Override
	public ArrayList getExtendedDTOMRPCode(long id) throws ServerArchipelException
	{
		// The outer join keeps a code that no product carries, as one row whose product id and
		// code are null; an unknown id gives an empty list.
		return new ArrayList<Object[]>(SqlRows.rows("select M.MRPCODE_ID, M.CODE, P.PRODUCT_ID, P.CODE from MRPCODE M left outer join PRODUCT P on P.MRPCODE_ID = M.MRPCODE_ID"
				+ " where M.MRPCODE_ID = ? order by P.CODE", id));
	}

	@Override
	public boolean existsMRPCode(MRPCode code) throws ServerArchipelException
	{
		// The code's own row is excluded, so saving a code unchanged does not count as a
		// duplicate; a new code whose id matches no row is compared with every row.
		return SqlRows.exists("select 1 from MRPCODE where CODE = ? and MRPCODE_ID <> ?", code.getCode(), code.getID());
	}

	@Override
	public boolean existsProductsHavingThisMRPCode(long mRPCodeID, boolean checkForActive) throws ServerArchipelException
	{
		// With checkForActive only products flagged ACTIVE = 'Y' count; without it any product
		// carrying the code does.
		return SqlRows.exists("select 1 from PRODUCT where MRPCODE_ID = ?" + (checkForActive ? " and ACTIVE = 'Y'" : ""), mRPCodeID);
	}
}
