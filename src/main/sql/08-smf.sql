-- The security master (SMF): one row a security. The screen reads the first fifteen
-- columns by position in this order; every column after them is a custom column.
SET search_path = aldavio, public;

CREATE TABLE IF NOT EXISTS smftable (
  symbol varchar(32) NOT NULL CHECK (symbol <> ''),
  cusip varchar(16),
  ric varchar(32),
  exchange varchar(32),
  ticker varchar(32),
  securitytype integer,
  sector varchar(64),
  industry varchar(64),
  multiplier integer,
  exchangerate integer,
  currency varchar(8),
  ticksize integer,
  pricemultiplier integer,
  lotsize integer,
  displayname varchar(128),
  region varchar(64)
);

-- The SMF database user (created by setup.sh) works on the same table.
GRANT USAGE ON SCHEMA aldavio TO smf;
GRANT SELECT, INSERT, UPDATE, DELETE ON smftable TO smf;
