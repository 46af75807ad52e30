/*
 * Wraps a single ranking string behind an ID. Product refers to one through its productRanking
 * field, and nothing here limits the text's form.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * ProductRanking business object.
 */
public class ProductRanking extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	private String ranking;

	public ProductRanking()
	{
		super();
	}

	public ProductRanking(long id)
	{
		super(id);
	}

	public String getRanking()
	{
		return ranking;
	}

	public void setRanking(String ranking)
	{
		this.ranking = ranking;
	}
}
