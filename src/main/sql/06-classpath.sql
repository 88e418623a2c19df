-- Classpath versions (classpath_pkg): the classpath text of each version, and which version
-- each user (userinfo.subid) runs.
SET search_path = aldavio, public;

CREATE TABLE IF NOT EXISTS classpath_version (
  versionid varchar(64) PRIMARY KEY,
  classpathdata text NOT NULL DEFAULT ''
);

CREATE TABLE IF NOT EXISTS classpath_user (
  userid varchar(32) PRIMARY KEY REFERENCES userinfo (subid) ON DELETE CASCADE ON UPDATE CASCADE,
  versionid varchar(64) NOT NULL REFERENCES classpath_version ON DELETE CASCADE
);

CREATE SCHEMA IF NOT EXISTS classpath_pkg;

CREATE OR REPLACE FUNCTION classpath_pkg.getallversions()
  RETURNS TABLE (versionid varchar) LANGUAGE sql STABLE AS $$
  SELECT v.versionid FROM aldavio.classpath_version v ORDER BY v.versionid
$$;

CREATE OR REPLACE FUNCTION classpath_pkg.getdatabyversion(p_versionid varchar)
  RETURNS TABLE (versionid varchar, classpathdata text) LANGUAGE sql STABLE AS $$
  SELECT v.versionid, v.classpathdata FROM aldavio.classpath_version v WHERE v.versionid = p_versionid
$$;

-- Creates the version, or replaces its classpath text.
CREATE OR REPLACE FUNCTION classpath_pkg.saveversion(p_versionid varchar, p_classpathdata text)
  RETURNS void LANGUAGE sql AS $$
  INSERT INTO aldavio.classpath_version (versionid, classpathdata) VALUES (nullif(p_versionid, ''), coalesce(p_classpathdata, ''))
  ON CONFLICT (versionid) DO UPDATE SET classpathdata = excluded.classpathdata
$$;

-- Deletes the version; its users are left without one.
CREATE OR REPLACE FUNCTION classpath_pkg.deleteversion(p_versionid varchar)
  RETURNS void LANGUAGE sql AS $$
  DELETE FROM aldavio.classpath_version WHERE versionid = p_versionid
$$;

-- The user runs this version from now on.
CREATE OR REPLACE FUNCTION classpath_pkg.assignusertoversion(p_versionid varchar, p_userid varchar)
  RETURNS void LANGUAGE sql AS $$
  INSERT INTO aldavio.classpath_user (userid, versionid) VALUES (p_userid, p_versionid)
  ON CONFLICT (userid) DO UPDATE SET versionid = excluded.versionid
$$;
