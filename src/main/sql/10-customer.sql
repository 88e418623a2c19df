-- Customer accounts of the Struts customer pages: which customer and account a sub ID / comp ID trades for.
SET search_path = aldavio, public;

CREATE TABLE IF NOT EXISTS customer_account (
  subid varchar(32) NOT NULL,
  compid varchar(32) NOT NULL,
  customer varchar(64) NOT NULL,
  account varchar(64) NOT NULL,
  PRIMARY KEY (subid, compid, customer, account)
);
