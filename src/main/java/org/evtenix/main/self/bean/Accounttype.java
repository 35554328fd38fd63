/*
 * A Serializable value bean for an account type, with no logic beyond its accessors.
 */
package org.evtenix.main.self.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 账户类型(礼品/现金), 购买时number是选中的数量
 */
public class Accounttype implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String typename;
	private int typevalue;
	private String currency;
	private String description;
	private int number;
	/**
	 * amount is a BigDecimal, so money values avoid binary floating-point rounding.
	 */
	private BigDecimal amount;

	public Accounttype() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public int getTypevalue() {
		return typevalue;
	}

	public void setTypevalue(int typevalue) {
		this.typevalue = typevalue;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

}
