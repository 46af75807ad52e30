/*
 * Declares no search fields, only its serialVersionUID, so instances carry no criteria.
 */
package obvatia.dto.product;

import java.io.Serializable;

/**
 * DTOProductSearchCriteria data transfer object.
 */
public class DTOProductSearchCriteria implements Serializable
{
	private static final long serialVersionUID = 1L;


}
