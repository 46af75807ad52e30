/*
 * Pairs a quality grade with a size definition; the size can be read and replaced, the quality
 * grade only read.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;

/**
 * SubstituteSize business object.
 */
public class SubstituteSize extends PersistentObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * No constructor or setter here assigns it, so it is null on objects built by these
	 * constructors.
	 */
	private QualityGrade qualityGrade;
	private SizeDefinition size;

	public SubstituteSize()
	{
		super();
	}

	public SubstituteSize(long id)
	{
		super(id);
	}

	public QualityGrade getQualityGrade()
	{
		return qualityGrade;
	}

	public SizeDefinition getSize()
	{
		return size;
	}

	public void setSize(SizeDefinition size)
	{
		this.size = size;
	}
}
