/*
 * Client subtype for residents that adds a decease date and a department/room string.
 */
package obvatia.bl.pwb;

import java.sql.Date;

public class ClientResident extends Client {

	private static final long serialVersionUID = 1L;

	/**
	 * A java.sql.Date, null while no date is recorded.
	 */
	private Date deceseadDate;
	private String departmentRoom;

	public ClientResident() {
	}

	public ClientResident(long id) {
		super(id);
	}

	public Date getDeceseadDate() {
		return deceseadDate;
	}

	public void setDeceseadDate(Date deceseadDate) {
		this.deceseadDate = deceseadDate;
	}

	public String getDepartmentRoom() {
		return departmentRoom;
	}

	public void setDepartmentRoom(String departmentRoom) {
		this.departmentRoom = departmentRoom;
	}
}
