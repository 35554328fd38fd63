/*
 * Holds one contact row for a relation list: id, real name, phone number, a Relatestatus, two int
 * flags and a sort-letter string. The status is kept as an enum but can also be read and written
 * as an int code through getRelatestatusValue and setRelatestatus(int). Both use the same 0 to 4
 * numbering, so a code that is written and read back comes out unchanged.
 */
package org.evtenix.main.contact.bean;

public class AddressRelateList {

	private int _id;
	private String realname;
	private String phonenum;
	private Relatestatus relatestatus;
	private int ispass;
	private int issame;
	
	/**
	 * Neither constructor sets this field and toString leaves it out, so it has to be filled
	 * separately through setSortLetters.
	 */
	private String sortLetters; // 保存首字母
	
	public AddressRelateList(int _id, String realname, String phonenum,
			Relatestatus relatestatus, int ispass,int issame) {
		super();
		this._id = _id;
		this.realname = realname;
		this.phonenum = phonenum;
		this.relatestatus = relatestatus;
		this.ispass = ispass;
		this.issame = issame;
	}

	public int getIsSame() {
		return issame;
	}

	public void setIsSame(int samephone) {
		this.issame = samephone;
	}

	public AddressRelateList() {
	}

	public int getIspass() {
		return ispass;
	}

	public void setIspass(int ispass) {
		this.ispass = ispass;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}

	public Relatestatus getRelatestatus() {
		return relatestatus;
	}

	/**
	 * Maps INVITE to 0, ADD to 1, ALREADYADD to 2, WAITTING to 3 and AGREEPASS to 4 through
	 * explicit cases, so reordering the enum does not shift the codes. The status must be set
	 * first, because a switch on a null enum throws NullPointerException.
	 */
	public int getRelatestatusValue() {
		int status = 0;
		switch (getRelatestatus()) {
		case INVITE:
			status = 0;
			break;
		case ADD:
			status = 1;
			break;
		case ALREADYADD:
			status = 2;
			break;
		case WAITTING:
			status = 3;
			break;
		case AGREEPASS:
			status = 4;
			break;
		}
		return status;
	}

	public void setRelatestatus(Relatestatus relatestatus) {
		this.relatestatus = relatestatus;
	}

	/**
	 * Inverse of getRelatestatusValue. A code outside 0 to 4, such as 5, matches no case and
	 * leaves the current status unchanged.
	 */
	public void setRelatestatus(int relatestatus) {
		switch (relatestatus) {
		case 0:
			this.relatestatus = Relatestatus.INVITE;
			break;
		case 1:
			this.relatestatus = Relatestatus.ADD;
			break;
		case 2:
			this.relatestatus = Relatestatus.ALREADYADD;
			break;
		case 3:
			this.relatestatus = Relatestatus.WAITTING;
			break;
		case 4:
			this.relatestatus = Relatestatus.AGREEPASS;
			break;
		}
	}

	@Override
	public String toString() {
		return "AddressRelateList [_id=" + _id + ", realname=" + realname
				+ ", phonenum=" + phonenum + ", relatestatus=" + relatestatus
				+ ", ispass=" + ispass + ", issame=" + issame + "]";
	}


	public enum Relatestatus {
		INVITE, ADD, ALREADYADD, WAITTING, AGREEPASS;
	}
	
	
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	
}
