package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class TransportArticle extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public TransportArticle() {
	}

	public TransportArticle(long id) {
		super(id);
	}
}
