/*
 * Extends Customer with one statement comment held as a DescriptionObject, which stays null until
 * set.
 */
package obvatia.bl.customer;

import obvatia.bl.DescriptionObject;

public class Debtor extends Customer {

	private static final long serialVersionUID = 1L;

	private DescriptionObject statementComment;

	public Debtor() {
	}

	public Debtor(long id) {
		super(id);
	}

	public DescriptionObject getStatementComment() {
		return statementComment;
	}

	public void setStatementComment(DescriptionObject statementComment) {
		this.statementComment = statementComment;
	}
}
