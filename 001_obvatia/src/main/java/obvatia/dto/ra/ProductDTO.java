/*
 * A product reduced to its id, code and description, with no size or price data of its own.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * A product as sent to the Route Assistant.
 */
public class ProductDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long, so an unset id reads as 0.
	 */
	private long id;
	private String code;
	private String description;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
