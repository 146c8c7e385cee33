/*
 * Persistent scheme with an int calculation basis code and two double limits, one in weeks and one
 * in washes. The class only stores them and does not choose between the limits by basis; no range
 * is enforced, so zero or negative limits are kept as given.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class ResidualValueScheme extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int calculationBasis;
	private double internalValueMaxWeeks;
	private double internalValueMaxWashes;

	public ResidualValueScheme() {
	}

	public ResidualValueScheme(long id) {
		super(id);
	}

	public int getCalculationBasis() {
		return calculationBasis;
	}

	public void setCalculationBasis(int calculationBasis) {
		this.calculationBasis = calculationBasis;
	}

	public double getInternalValueMaxWeeks() {
		return internalValueMaxWeeks;
	}

	public void setInternalValueMaxWeeks(double internalValueMaxWeeks) {
		this.internalValueMaxWeeks = internalValueMaxWeeks;
	}

	public double getInternalValueMaxWashes() {
		return internalValueMaxWashes;
	}

	public void setInternalValueMaxWashes(double internalValueMaxWashes) {
		this.internalValueMaxWashes = internalValueMaxWashes;
	}
}
