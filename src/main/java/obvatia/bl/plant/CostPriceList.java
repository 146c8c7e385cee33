package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class CostPriceList extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;

	public CostPriceList() {
	}

	public CostPriceList(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
