/*
 * Declares no fields of its own and holds only what PersistentObject holds.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class BenchmarkCategory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public BenchmarkCategory() {
	}

	public BenchmarkCategory(long id) {
		super(id);
	}
}
