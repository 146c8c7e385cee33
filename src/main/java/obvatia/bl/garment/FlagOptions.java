/*
 * A Flag with two extra booleans, confirm and remove, both false by default. Equality still comes
 * from Flag and uses only the id.
 */
package obvatia.bl.garment;

public class FlagOptions extends Flag {

	private static final long serialVersionUID = 1L;

	private boolean confirm;
	private boolean remove;

	public FlagOptions() {
	}

	public FlagOptions(long id) {
		super(id);
	}

	public boolean isConfirm() {
		return confirm;
	}

	public void setConfirm(boolean confirm) {
		this.confirm = confirm;
	}

	public boolean isRemove() {
		return remove;
	}

	public void setRemove(boolean remove) {
		this.remove = remove;
	}
}
