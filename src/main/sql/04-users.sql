-- The user roles that users can be given (table roles of 01-console.sql).
SET search_path = aldavio, public;

INSERT INTO roles (name) VALUES ('Administrator'), ('Supervisor'), ('Trader') ON CONFLICT DO NOTHING;
