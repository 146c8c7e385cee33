/*
 * Records one flag on a unique item as a persistent, described child object: a code, a start date,
 * free text and a single-character flag, with the owning item held only by its numeric id.
 */
package obvatia.bl.scan;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;

public class UniqueItemFlag extends PersistentObjectDesc implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * dbFlag is a char, so it reads as the character with code 0 until it is set.
	 */
	private char dbFlag;
	private Date startDate;
	private String freeText;
	private String code;
	private long uniqueItemID;

	public UniqueItemFlag() {
	}

	public UniqueItemFlag(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public String getFreeText() {
		return freeText;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}
}
