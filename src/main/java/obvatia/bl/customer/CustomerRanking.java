/*
 * Holds a single ranking string on top of PersistentObject, which takes the id through the second
 * constructor.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerRanking extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String ranking;

	public CustomerRanking() {
	}

	public CustomerRanking(long id) {
		super(id);
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
}
