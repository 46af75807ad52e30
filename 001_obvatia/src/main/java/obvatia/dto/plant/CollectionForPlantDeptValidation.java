package obvatia.dto.plant;

import java.io.Serializable;

/**
 * CollectionForPlantDeptValidation data transfer object.
 */
public class CollectionForPlantDeptValidation implements Serializable
{
	private static final long serialVersionUID = 1L;


}
