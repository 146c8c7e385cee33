/*
 * Plain holder pairing a distribution point with a sticker count, a transport article and a
 * free-text remark. No field is checked or derived, and each getter returns exactly what was set.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;

/**
 * The container stickers a distribution point gets at a stop.
 */
public class ContainersPerStop extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;
	/**
	 * A long with no range check, so 0 and negative counts are stored as given; a new instance
	 * holds 0.
	 */
	private long numberStickers;
	private String remark;
	/**
	 * Starts null, and no default article is filled in when it is left unset.
	 */
	private TransportArticle transportArticle;

	public ContainersPerStop() {
	}

	public ContainersPerStop(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public long getNumberStickers() {
		return numberStickers;
	}

	public void setNumberStickers(long numberStickers) {
		this.numberStickers = numberStickers;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}
}
