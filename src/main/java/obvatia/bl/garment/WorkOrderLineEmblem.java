/*
 * Holds one emblem entry on a work order line: the template line, product and size it uses,
 * requested and issued quantities, a sales price, three lettering lines with a flag, a placement
 * string and an int attachmentBy value. Every member is a plain field with a getter and setter, so
 * no method reads or changes another field and the object enforces no relation among them. The
 * owning WorkOrderLine is held as an object reference set through setWorkOrderLine.
 */
package obvatia.bl.garment;

import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The class declares no method of its own for IPOChild, so any method that interface requires is
 * met by what PersistentObject provides or by the interface itself.
 */
public class WorkOrderLineEmblem extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private EmblemTemplateLine emblemTemplateLine;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * qtyRequested and qtyIssued are independent ints with no check between them, so issued can
	 * exceed requested or go negative unless callers prevent it.
	 */
	private int qtyRequested;
	private int qtyIssued;
	private WorkOrderLine workOrderLine;
	/**
	 * salesPrice is a binary double, so adding prices can leave rounding error; for example 0.1 +
	 * 0.2 gives 0.30000000000000004.
	 */
	private double salesPrice;
	/**
	 * Raw ArrayList that starts empty, so the compiler does not check its element types. The
	 * getter returns this same list, so additions through it change the emblem, and the setter
	 * stores the caller's list as given, null included.
	 */
	private ArrayList garmentSalesHistoryIDs = new ArrayList();
	private char dbFlag;
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	private int attachmentBy;
	private String placement;
	/**
	 * The flag is stored apart from the three lettering lines; setting it to false leaves any text
	 * in those lines in place.
	 */
	private boolean embroideryLettering;

	public WorkOrderLineEmblem() {
	}

	public WorkOrderLineEmblem(long id) {
		super(id);
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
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

	public int getQtyRequested() {
		return qtyRequested;
	}

	public void setQtyRequested(int qtyRequested) {
		this.qtyRequested = qtyRequested;
	}

	public int getQtyIssued() {
		return qtyIssued;
	}

	public void setQtyIssued(int qtyIssued) {
		this.qtyIssued = qtyIssued;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public double getSalesPrice() {
		return salesPrice;
	}

	public void setSalesPrice(double salesPrice) {
		this.salesPrice = salesPrice;
	}

	public ArrayList getGarmentSalesHistoryIDs() {
		return garmentSalesHistoryIDs;
	}

	public void setGarmentSalesHistoryIDs(ArrayList garmentSalesHistoryIDs) {
		this.garmentSalesHistoryIDs = garmentSalesHistoryIDs;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getEmbroideryLetteringLine1() {
		return embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public String getEmbroideryLetteringLine2() {
		return embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public String getEmbroideryLetteringLine3() {
		return embroideryLetteringLine3;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	public int getAttachmentBy() {
		return attachmentBy;
	}

	public void setAttachmentBy(int attachmentBy) {
		this.attachmentBy = attachmentBy;
	}

	public String getPlacement() {
		return placement;
	}

	public void setPlacement(String placement) {
		this.placement = placement;
	}

	public boolean isEmbroideryLettering() {
		return embroideryLettering;
	}

	public void setEmbroideryLettering(boolean embroideryLettering) {
		this.embroideryLettering = embroideryLettering;
	}
}
