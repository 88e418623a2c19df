-- The users' GUI configurations for the config manager: views, layouts, profiles and the other
-- types live in the per-user config store (table config); custom blotter columns live in
-- customcolumn. Destination assignments are user_destination.
SET search_path = aldavio, public;

-- A config copied from another user (copyConfig) keeps that config's ID here, so that both users
-- show the same config ID; a duplicate gets an ID of its own. The ID of a config is
-- coalesce(copy_of, config_id).
ALTER TABLE config ADD COLUMN IF NOT EXISTS copy_of integer;

-- A custom blotter column of a user (subid); iptsdata is the blotter type code.
CREATE TABLE IF NOT EXISTS customcolumn (
  subid varchar(64) NOT NULL,
  compid varchar(64),
  iptsdata bigint NOT NULL,
  columnname varchar(128) NOT NULL,
  columnno integer,
  classname varchar(256),
  type integer,
  formula text NOT NULL DEFAULT '',
  decimalplaces integer,
  summable integer,
  prefix varchar(64),
  tooltip varchar(256),
  sumtype varchar(64),
  refcolumn varchar(128),
  absvalue varchar(1) NOT NULL DEFAULT 'Y',
  groupformula text NOT NULL DEFAULT '',
  PRIMARY KEY (subid, iptsdata, columnname)
);

CREATE SCHEMA IF NOT EXISTS webadmin_api;
CREATE SCHEMA IF NOT EXISTS config_pkg;

-- The custom columns of a user.
CREATE OR REPLACE FUNCTION webadmin_api.getcustomcolumns(p_user varchar)
  RETURNS TABLE (subid varchar, iptsdata bigint, columnname varchar) LANGUAGE sql STABLE AS $$
  SELECT c.subid, c.iptsdata, c.columnname FROM aldavio.customcolumn c
  WHERE c.subid = p_user ORDER BY c.iptsdata, c.columnname
$$;

-- Every field of one custom column.
CREATE OR REPLACE FUNCTION webadmin_api.getcustomcolumndetails(p_subid varchar, p_iptsdata bigint, p_columnname varchar)
  RETURNS SETOF aldavio.customcolumn LANGUAGE sql STABLE AS $$
  SELECT * FROM aldavio.customcolumn c
  WHERE c.subid = p_subid AND c.iptsdata = p_iptsdata AND c.columnname = p_columnname
$$;

-- The profiles of a user.
CREATE OR REPLACE FUNCTION webadmin_api.getprofilebyuser(p_user varchar)
  RETURNS TABLE (id integer, type varchar, name varchar) LANGUAGE sql STABLE AS $$
  SELECT coalesce(c.copy_of, c.config_id), c.type, c.name FROM aldavio.config c
  WHERE c.user_id = p_user AND c.type = 'profile' ORDER BY c.name
$$;

-- The layouts of a user.
CREATE OR REPLACE FUNCTION webadmin_api.getlayoutbyuser(p_user varchar)
  RETURNS TABLE (id integer, type varchar, name varchar) LANGUAGE sql STABLE AS $$
  SELECT coalesce(c.copy_of, c.config_id), c.type, c.name FROM aldavio.config c
  WHERE c.user_id = p_user AND c.type = 'layout' ORDER BY c.name
$$;

-- The destinations assigned to a user.
CREATE OR REPLACE FUNCTION webadmin_api.getdestinationbyuserid(p_user varchar)
  RETURNS TABLE (remoteid integer, destname varchar) LANGUAGE sql STABLE AS $$
  SELECT d.remoteid, d.destname FROM aldavio.remotetable d
  JOIN aldavio.user_destination u ON u.destname = d.destname
  WHERE u.userid = p_user ORDER BY d.destname
$$;

-- Gives the user a copy of config p_id with an ID of its own, over the user's config of the same
-- type and name. p_err tells why nothing was copied.
CREATE OR REPLACE FUNCTION config_pkg.duplicateconfig(p_user varchar, p_id integer, OUT p_err varchar)
  LANGUAGE plpgsql AS $$
DECLARE
  src aldavio.config%ROWTYPE;
BEGIN
  SELECT * INTO src FROM aldavio.config c WHERE coalesce(c.copy_of, c.config_id) = p_id
  ORDER BY c.config_id <> p_id, c.config_id LIMIT 1;
  IF NOT FOUND THEN
    p_err := 'Fail: there is no config ' || p_id;
    RETURN;
  END IF;
  UPDATE aldavio.config SET value = src.value, copy_of = NULL
  WHERE user_id = p_user AND type = src.type AND name = src.name;
  IF NOT FOUND THEN
    INSERT INTO aldavio.config (user_id, type, name, value) VALUES (p_user, src.type, src.name, src.value);
  END IF;
END
$$;

-- Gives the user a copy of the custom column (p_subid, p_iptsdata, p_columnname), over the user's
-- column of that blotter and name; a null p_compid keeps the column's comp ID.
CREATE OR REPLACE FUNCTION config_pkg.duplicatecustomcolumn(p_user varchar, p_compid varchar, p_subid varchar,
    p_iptsdata varchar, p_columnname varchar)
  RETURNS void LANGUAGE plpgsql AS $$
BEGIN
  INSERT INTO aldavio.customcolumn (subid, compid, iptsdata, columnname, columnno, classname, type, formula,
      decimalplaces, summable, prefix, tooltip, sumtype, refcolumn, absvalue, groupformula)
  SELECT p_user, coalesce(nullif(p_compid, ''), c.compid), c.iptsdata, c.columnname, c.columnno, c.classname, c.type,
      c.formula, c.decimalplaces, c.summable, c.prefix, c.tooltip, c.sumtype, c.refcolumn, c.absvalue, c.groupformula
  FROM aldavio.customcolumn c
  WHERE c.subid = p_subid AND c.iptsdata = p_iptsdata::bigint AND c.columnname = p_columnname
  ON CONFLICT (subid, iptsdata, columnname) DO UPDATE SET compid = excluded.compid, columnno = excluded.columnno,
      classname = excluded.classname, type = excluded.type, formula = excluded.formula,
      decimalplaces = excluded.decimalplaces, summable = excluded.summable, prefix = excluded.prefix,
      tooltip = excluded.tooltip, sumtype = excluded.sumtype, refcolumn = excluded.refcolumn,
      absvalue = excluded.absvalue, groupformula = excluded.groupformula;
  IF NOT FOUND THEN
    RAISE EXCEPTION 'there is no custom column % % % to copy', p_subid, p_iptsdata, p_columnname;
  END IF;
END
$$;

-- Deletes the user's config of that type and name.
CREATE OR REPLACE FUNCTION config_pkg.deleteconfig(p_user varchar, p_type varchar, p_name varchar, OUT p_err varchar)
  LANGUAGE plpgsql AS $$
BEGIN
  DELETE FROM aldavio.config WHERE user_id = p_user AND type = p_type AND name = p_name;
END
$$;

-- Deletes one custom column.
CREATE OR REPLACE FUNCTION config_pkg.deletecustomcolumn(p_subid varchar, p_iptsdata varchar, p_columnname varchar)
  RETURNS void LANGUAGE sql AS $$
  DELETE FROM aldavio.customcolumn WHERE subid = p_subid AND iptsdata = p_iptsdata::bigint AND columnname = p_columnname
$$;
