/*
 * Holds one persisted line of a cost price list. It links back to its CostPriceList and names the
 * product, size definition and finishing method it applies to, along with two depreciation
 * percentages and a starting week. Setting costPriceList does not add this line to that list's own
 * detail collection, so the caller has to keep both sides in step.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CostPriceListDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept exactly as given with no range check, so negative values or values above a hundred are
	 * stored unchanged, as they are for the stock percentage.
	 */
	private double depreciationPercentagePool;
	private double depreciationPercentageStock;
	/**
	 * Plain int with no bounds check; a newly built object holds zero here until the setter is
	 * called.
	 */
	private int depreciationStartWeek;
	private CostPriceList costPriceList;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;

	public CostPriceListDetail() {
	}

	public CostPriceListDetail(long id) {
		super(id);
	}

	public double getDepreciationPercentagePool() {
		return depreciationPercentagePool;
	}

	public void setDepreciationPercentagePool(double depreciationPercentagePool) {
		this.depreciationPercentagePool = depreciationPercentagePool;
	}

	public double getDepreciationPercentageStock() {
		return depreciationPercentageStock;
	}

	public void setDepreciationPercentageStock(double depreciationPercentageStock) {
		this.depreciationPercentageStock = depreciationPercentageStock;
	}

	public int getDepreciationStartWeek() {
		return depreciationStartWeek;
	}

	public void setDepreciationStartWeek(int depreciationStartWeek) {
		this.depreciationStartWeek = depreciationStartWeek;
	}

	public CostPriceList getCostPriceList() {
		return costPriceList;
	}

	public void setCostPriceList(CostPriceList costPriceList) {
		this.costPriceList = costPriceList;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}
}
