-- Users, user roles and properties sets of the config console.
SET search_path = aldavio, public;

CREATE TABLE IF NOT EXISTS roles (
  name varchar(64) PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS properties_set (
  config_id serial PRIMARY KEY,
  description varchar(256) NOT NULL,
  application varchar(64) NOT NULL
);

CREATE TABLE IF NOT EXISTS property_value (
  config_id integer NOT NULL REFERENCES properties_set ON DELETE CASCADE,
  key varchar(256) NOT NULL,
  value text,
  PRIMARY KEY (config_id, key)
);

CREATE TABLE IF NOT EXISTS userinfo (
  subid varchar(32) PRIMARY KEY,
  loginid varchar(32) UNIQUE,
  firstname varchar(64),
  lastname varchar(64),
  compid varchar(32),
  usrlevel varchar(32),
  email varchar(128),
  password varchar(64),
  properties_config_id integer REFERENCES properties_set,
  roles varchar(512),
  connect_to_bs char(1) DEFAULT 'N'
);
