/*
 * Adds nothing to GenericPrice; GeneralRepairPrice extends it.
 */
package obvatia.bl.customer;

public class GenericRepairPrice extends GenericPrice {

	private static final long serialVersionUID = 1L;

	public GenericRepairPrice() {
	}

	public GenericRepairPrice(long id) {
		super(id);
	}
}
