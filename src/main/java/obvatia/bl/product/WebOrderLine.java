/*
 * One line of a web order. It points to its WebOrder, the ordering web user, the distribution
 * point, and the product with its size definition and finishing method, and it holds a quantity
 * and a delivery variation id. The web user is stored on both the line and the order, and nothing
 * here keeps the two equal.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.WEBUser;

/**
 * The ordered quantity of one product for one distribution point in a web order.
 */
public class WebOrderLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private WebOrder webOrder;
	private WEBUser webUser;
	private DistributionPoint distributionPoint;
	private Product product;
	/**
	 * Typed as SizeDefinition, so a ProductSize, which extends it, can also be stored here.
	 */
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	/**
	 * Stored as given; zero and negative quantities are not rejected.
	 */
	private int quantity;
	/**
	 * A raw long id rather than an object reference, defaulting to 0 until set.
	 */
	private long deliveryVariationID;

	public WebOrderLine() {
	}

	public WebOrderLine(long id) {
		super(id);
	}

	public WebOrder getWebOrder() {
		return webOrder;
	}

	public void setWebOrder(WebOrder webOrder) {
		this.webOrder = webOrder;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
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

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public long getDeliveryVariationID() {
		return deliveryVariationID;
	}

	public void setDeliveryVariationID(long deliveryVariationID) {
		this.deliveryVariationID = deliveryVariationID;
	}
}
