package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class CostPriceListDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private double depreciationPercentagePool;
	private double depreciationPercentageStock;
	private int depreciationStartWeek;
	private CostPriceList costPriceList;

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
}
