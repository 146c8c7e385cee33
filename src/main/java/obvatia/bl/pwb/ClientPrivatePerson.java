/*
 * Client subtype for private persons that adds no state.
 */
package obvatia.bl.pwb;

public class ClientPrivatePerson extends Client {

	private static final long serialVersionUID = 1L;

	public ClientPrivatePerson() {
	}

	public ClientPrivatePerson(long id) {
		super(id);
	}
}
