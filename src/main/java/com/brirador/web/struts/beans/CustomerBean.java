package com.brirador.web.struts.beans;

import com.brirador.web.struts.utils.MessageProperties;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;

/**
 * Form bean for one customer account; validate checks that the four ID fields are filled in.
 */
public final class CustomerBean extends ActionForm {
	
	private String compID;

	private String subID;
	
	private String customer;
	
	private String account;
	
	/**
	 * Position of this entry in its list, as a string; WebUtils.getCustomerAccounts numbers
	 * entries from "0".
	 */
	private String index;
	
	private String[] indexes;
		
	/**
	 * @param index The index to set.
	 */
	public void setIndex(String index) {
		this.index = index;
	}
	
	/**
	 * @return Returns the index.
	 */
	public String getIndex() {
		return index;
	}
	
	/**
	 * @return Returns the compID.
	 */
	public String getCompID() {
		return compID;
	}
	/**
	 * @param compID The compID to set.
	 */
	public void setCompID(String compID) {
		this.compID = compID;
	}
	/**
	 * @return Returns the subID.
	 */
	public String getSubID() {
		return subID;
	}
	/**
	 * @param subID The subID to set.
	 */
	public void setSubID(String subID) {
		this.subID = subID;
	}
	/**
	 * @return Returns the customer.
	 */
	public String getCustomer() {
		return customer;
	}
	/**
	 * @param customer The customer to set.
	 */
	public void setCustomer(String customer) {
		this.customer = customer;
	}
	/**
	 * @return Returns the account.
	 */
	public String getAccount() {
		return account;
	}
	/**
	 * @param account The account to set.
	 */
	public void setAccount(String account) {
		this.account = account;
	}
	
	/**
	 * @return Returns the indexes.
	 */
	public String[] getIndexes() {
		return indexes;
	}
	/**
	 * @param indexes The indexes to set.
	 */
	public void setIndexes(String[] indexes) {
		this.indexes = indexes;
	}
	
	/**
	 * Treats null and "" alike; a string of only spaces counts as filled in.
	 */
	public static boolean isEmpty(String value) {
		return (value == null || value.length() == 0);
	}
	
	@Override
	public String toString() {
		return 
			"subID: " + subID + 
			" compID: " + compID +
			" customer: " + customer +
			" account: " + account;
	}
	
	/**
	 * Sets the four fields to "" rather than null; index and indexes keep their values.
	 */
	public void reset() {
		this.subID = "";
		this.compID = "";
		this.account = "";
		this.customer = "";
	}
	
	/**
	 * Adds one "global.required.field" error per empty field, keyed by the property name. The
	 * message argument is the display label looked up under the matching key.
	 */
	public ActionErrors validate(MessageProperties messages) {
        
		int numErrors = 0;
		ActionErrors errors = new ActionErrors();
		
		if(isEmpty(subID)) {
			errors.add("subID", new ActionError(
					"global.required.field", messages.getMessage("SubID")));
			numErrors++;
		}
		if(isEmpty(compID)) {
			errors.add("compID", new ActionError(
					"global.required.field", messages.getMessage("CompID")));
			numErrors++;
		}
		if(isEmpty(customer)) {
			errors.add("customer", new ActionError(
					"global.required.field", messages.getMessage("Customer")));
			numErrors++;
		}
		if(isEmpty(account)) {
			errors.add("account", new ActionError(
					"global.required.field", messages.getMessage("Account")));
			numErrors++;
		}
		
		// An empty ActionErrors means every field passed.
		return errors;
		
	}	

}
