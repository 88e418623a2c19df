-- The per-user configuration store: one value (bytes) per user, type and name, such as a
-- user's stored properties (type 'properties', name = application key). Each entry has a
-- numeric config ID.
SET search_path = aldavio, public;

CREATE TABLE IF NOT EXISTS config (
  config_id serial PRIMARY KEY,
  user_id varchar(64) NOT NULL,
  type varchar(128) NOT NULL,
  name varchar(256) NOT NULL,
  value bytea,
  UNIQUE (user_id, type, name)
);
