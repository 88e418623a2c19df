/*
 * String keys shared by customer handling; the first four equal the literal label keys that
 * CustomerBean.validate looks up.
 */
package com.brirador.web.struts.utils;

public class CustomerConstants {

	public static final String CUSTOMER = "Customer";

	public static final String ACCOUNT = "Account";

	public static final String COMP_ID = "CompID";

	public static final String SUB_ID = "SubID";

	public static final String CUSTOMER_ACCOUNTS_KEY = "CAK";

	public static final String CUSTOMER_PARAMS = "CPARMS";

	public static final String CUSTOMER_INDEX = "CUS_INDEX";

	public static final String CUSTOMER_BEAN_KEY = "customerBean";
}
