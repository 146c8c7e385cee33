/*
 * One line of a soil count: the product, size definition and finishing method counted, the counts
 * taken, the processed counts and the soil weight. getSoilCounts in
 * SettlementAndSoilCountProcessing receives these lines from the data layer and walks them grouped
 * by soil count. It stores a line only when its soil count has a positive ID and no line with the
 * same unique key exists yet.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class SoilCountLine extends PersistentObject implements IPOChild {
	private static final long serialVersionUID = 1L;

	/**
	 * getSoilCounts compares this by reference to spot where a new soil count starts. Consecutive
	 * lines of one count should therefore share one SoilCount instance; an equal but separate
	 * object triggers another ID lookup.
	 */
	private SoilCount soilCount;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	/**
	 * The int counts start at 0, so a line built without counting reads as zeros rather than
	 * nulls.
	 */
	private int countLightFrame;
	private int countKeyPad;
	private int countConverted;
	private int countAbused;
	private int delayedEvenExchange;
	/**
	 * The only fractional measure of the line; the counts around it are whole numbers.
	 */
	private double soilWeight;
	private int countHeavySoil;
	private int countCleanReturn;
	/**
	 * The processed values are kept apart from the counted values above; nothing in this class
	 * derives one from the other.
	 */
	private int processedSoilCount;
	private int processedHeavySoil;
	private int processedCleanReturn;
	private boolean unrelatedLoan;
	private int countRejected;
	private int countShortage;
	private int countCustomer;
	/**
	 * Entry of the customer's product list that the line refers to; null until set.
	 */
	private ProductListPerCustomer plpc;
	private int circulatingInventory;
	/**
	 * Starts as a space character rather than the char default of zero, so it has a printable
	 * value before any set. This class gives its values no meaning.
	 */
	private char dbFlag = ' ';

	public SoilCountLine() {
	}

	public SoilCountLine(long id) {
		super(id);
	}

	public SoilCount getSoilCount() {
		return soilCount;
	}

	public void setSoilCount(SoilCount soilCount) {
		this.soilCount = soilCount;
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

	public int getCountLightFrame() {
		return countLightFrame;
	}

	public void setCountLightFrame(int countLightFrame) {
		this.countLightFrame = countLightFrame;
	}

	public int getCountKeyPad() {
		return countKeyPad;
	}

	public void setCountKeyPad(int countKeyPad) {
		this.countKeyPad = countKeyPad;
	}

	public int getCountConverted() {
		return countConverted;
	}

	public void setCountConverted(int countConverted) {
		this.countConverted = countConverted;
	}

	public int getCountAbused() {
		return countAbused;
	}

	public void setCountAbused(int countAbused) {
		this.countAbused = countAbused;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public double getSoilWeight() {
		return soilWeight;
	}

	public void setSoilWeight(double soilWeight) {
		this.soilWeight = soilWeight;
	}

	public int getCountHeavySoil() {
		return countHeavySoil;
	}

	public void setCountHeavySoil(int countHeavySoil) {
		this.countHeavySoil = countHeavySoil;
	}

	public int getCountCleanReturn() {
		return countCleanReturn;
	}

	public void setCountCleanReturn(int countCleanReturn) {
		this.countCleanReturn = countCleanReturn;
	}

	public int getProcessedSoilCount() {
		return processedSoilCount;
	}

	public void setProcessedSoilCount(int processedSoilCount) {
		this.processedSoilCount = processedSoilCount;
	}

	public int getProcessedHeavySoil() {
		return processedHeavySoil;
	}

	public void setProcessedHeavySoil(int processedHeavySoil) {
		this.processedHeavySoil = processedHeavySoil;
	}

	public int getProcessedCleanReturn() {
		return processedCleanReturn;
	}

	public void setProcessedCleanReturn(int processedCleanReturn) {
		this.processedCleanReturn = processedCleanReturn;
	}

	public boolean isUnrelatedLoan() {
		return unrelatedLoan;
	}

	public void setUnrelatedLoan(boolean unrelatedLoan) {
		this.unrelatedLoan = unrelatedLoan;
	}

	public int getCountRejected() {
		return countRejected;
	}

	public void setCountRejected(int countRejected) {
		this.countRejected = countRejected;
	}

	public int getCountShortage() {
		return countShortage;
	}

	public void setCountShortage(int countShortage) {
		this.countShortage = countShortage;
	}

	public int getCountCustomer() {
		return countCustomer;
	}

	public void setCountCustomer(int countCustomer) {
		this.countCustomer = countCustomer;
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public int getCirculatingInventory() {
		return circulatingInventory;
	}

	public void setCirculatingInventory(int circulatingInventory) {
		this.circulatingInventory = circulatingInventory;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
