-- Licence keys of users, users that share their baskets, and the trade database's flat-file
-- table with the BasketServer user whose properties point at it.
SET search_path = aldavio, public;

-- The licence file last uploaded for a user.
CREATE TABLE IF NOT EXISTS user_license (
  subid varchar(32) PRIMARY KEY REFERENCES userinfo ON DELETE CASCADE,
  license bytea NOT NULL
);

-- The users (shared_with) that see the baskets of a user (owner).
CREATE TABLE IF NOT EXISTS basket_share (
  owner varchar(32) NOT NULL REFERENCES userinfo ON DELETE CASCADE,
  shared_with varchar(32) NOT NULL REFERENCES userinfo ON DELETE CASCADE,
  PRIMARY KEY (owner, shared_with)
);

-- The trade database's flat files: how far (pointer, in bytes) each file has been processed.
CREATE TABLE IF NOT EXISTS flatfiletbl (
  filename varchar(512) PRIMARY KEY,
  filepointer bigint NOT NULL,
  cacheid varchar(64),
  filedate date NOT NULL
);

-- A user's stored configuration of a type and name as text, or an error text when there is none.
CREATE SCHEMA IF NOT EXISTS config_pkg;
CREATE OR REPLACE FUNCTION config_pkg.getconfig(p_user varchar, p_type varchar, p_name varchar,
    OUT p_config text, OUT p_err varchar)
  LANGUAGE plpgsql STABLE AS $$
BEGIN
  SELECT convert_from(c.value, 'UTF8') INTO p_config FROM aldavio.config c
  WHERE c.user_id = p_user AND c.type = p_type AND c.name = p_name;
  IF p_config IS NULL THEN
    p_err := 'no ' || p_type || ' configuration ' || p_name || ' is stored for user ' || p_user;
  END IF;
END
$$;

-- The BasketServer user's properties (the user is made in 05-validator.sql): the trade database is
-- this machine's database.
INSERT INTO config (user_id, type, name, value) VALUES ('server', 'properties', 'server', convert_to(
'<?xml version="1.0" encoding="UTF-8" standalone="no"?>
<!DOCTYPE preferences SYSTEM "http://java.sun.com/dtd/preferences.dtd">
<preferences EXTERNAL_XML_VERSION="1.0">
  <root type="user">
    <map/>
    <node name="com">
      <map/>
      <node name="brirador">
        <map/>
        <node name="config">
          <map>
            <entry key="TradeDB" value="jdbc:oracle:thin:@localhost:5432:aldavio"/>
            <entry key="TradeDBUsr" value="aldavio"/>
            <entry key="TradeDBPwd" value="aldavio"/>
          </map>
        </node>
      </node>
    </node>
  </root>
</preferences>
', 'UTF8')) ON CONFLICT DO NOTHING;
