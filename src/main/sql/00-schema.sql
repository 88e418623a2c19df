-- The aldavio schema. Each later file adds the tables and routines its screens use.
CREATE SCHEMA IF NOT EXISTS aldavio;
SET search_path = aldavio, public;
