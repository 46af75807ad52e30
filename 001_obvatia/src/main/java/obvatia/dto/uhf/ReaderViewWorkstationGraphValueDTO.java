package obvatia.dto.uhf;

import java.io.Serializable;

/**
 * Data transfer bean ReaderViewWorkstationGraphValueDTO.
 */
public class ReaderViewWorkstationGraphValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

}
