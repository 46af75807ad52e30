package obvatia.dto.plant;

import java.io.Serializable;

/**
 * DTOEmployee data transfer object.
 */
public class DTOEmployee implements Serializable
{
	private static final long serialVersionUID = 1L;


}
