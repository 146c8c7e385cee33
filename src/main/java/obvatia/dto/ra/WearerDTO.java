package obvatia.dto.ra;

import java.io.Serializable;

public class WearerDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public WearerDTO() {
	}
}
