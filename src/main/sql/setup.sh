#!/usr/bin/env bash
# Sets up the aldavio database on this machine's PostgreSQL 15: installs and starts
# the server if need be, creates the roles aldavio, indigo and smf, the database aldavio,
# and loads every *.sql file of this folder in name order. Running it again is harmless.
set -euo pipefail
cd "$(dirname "$0")"

if ! command -v pg_ctlcluster >/dev/null || [ ! -d /usr/lib/postgresql/15 ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
pg_ctlcluster 15 main start 2>/dev/null || pg_ctlcluster 15 main status >/dev/null
for i in $(seq 1 30); do
  su postgres -c "pg_isready -q -h 127.0.0.1 -p 5432" && break
  sleep 1
done

# Each logged-in console session holds a connection of its own.
if [ "$(su postgres -c "psql -tAc 'SHOW max_connections'")" -lt 500 ]; then
  su postgres -c "psql -q -c 'ALTER SYSTEM SET max_connections = 500'"
  pg_ctlcluster 15 main restart
  for i in $(seq 1 30); do
    su postgres -c "pg_isready -q -h 127.0.0.1 -p 5432" && break
    sleep 1
  done
fi

su postgres -c "psql -v ON_ERROR_STOP=1 -q -d postgres" <<'SQL'
DO $$
BEGIN
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'aldavio') THEN
    CREATE ROLE aldavio LOGIN PASSWORD 'aldavio';
  END IF;
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'indigo') THEN
    CREATE ROLE indigo LOGIN PASSWORD 'indigo';
  END IF;
  IF NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = 'smf') THEN
    CREATE ROLE smf LOGIN PASSWORD 'smf';
  END IF;
END $$;
SELECT 'CREATE DATABASE aldavio OWNER aldavio' WHERE NOT EXISTS (SELECT 1 FROM pg_database WHERE datname = 'aldavio')\gexec
SQL

for f in *.sql; do
  su postgres -c "psql -v ON_ERROR_STOP=1 -q -d aldavio -c 'SET ROLE aldavio' -f $PWD/$f" >/dev/null
done

su postgres -c "psql -v ON_ERROR_STOP=1 -q -d aldavio" <<'SQL'
DO $$
DECLARE s text;
BEGIN
  FOR s IN SELECT nspname FROM pg_namespace WHERE nspowner = 'aldavio'::regrole LOOP
    EXECUTE format('GRANT USAGE ON SCHEMA %I TO indigo', s);
    EXECUTE format('GRANT ALL ON ALL TABLES IN SCHEMA %I TO indigo', s);
    EXECUTE format('GRANT ALL ON ALL SEQUENCES IN SCHEMA %I TO indigo', s);
    EXECUTE format('GRANT EXECUTE ON ALL FUNCTIONS IN SCHEMA %I TO indigo', s);
  END LOOP;
END $$;
ALTER ROLE aldavio IN DATABASE aldavio SET search_path = aldavio, public;
ALTER ROLE indigo IN DATABASE aldavio SET search_path = aldavio, public;
-- The security master user: its search path finds smftable; it alone sets its password,
-- through this function, which aldavio may call (ConfigUtil.updateSMFPassword).
ALTER ROLE smf IN DATABASE aldavio SET search_path = aldavio, public;
CREATE OR REPLACE FUNCTION aldavio.update_smf_password(new_password varchar) RETURNS void
  LANGUAGE plpgsql SECURITY DEFINER SET search_path = pg_catalog
  AS $f$ BEGIN EXECUTE format('ALTER ROLE smf PASSWORD %L', new_password); END $f$;
ALTER FUNCTION aldavio.update_smf_password(varchar) OWNER TO smf;
REVOKE ALL ON FUNCTION aldavio.update_smf_password(varchar) FROM PUBLIC, indigo;
GRANT EXECUTE ON FUNCTION aldavio.update_smf_password(varchar) TO aldavio;
SQL
echo "setup: database aldavio ready"
