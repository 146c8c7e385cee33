/*
 * A persistent price for an emblem template line that applies from a start date. It holds the
 * link, a double price and a java.sql.Date, and has no rule for choosing among several prices.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

public class EmblemTemplateLinePrice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private EmblemTemplateLine emblemTemplateLine;
	/**
	 * Double; 0.0 until set.
	 */
	private double price;
	private Date startDate;

	public EmblemTemplateLinePrice() {
	}

	public EmblemTemplateLinePrice(long id) {
		super(id);
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
