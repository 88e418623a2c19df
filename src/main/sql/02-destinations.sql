-- Destinations ("remote" table) and their assignment to users, with the WEBADMIN_API routines on them.
SET search_path = aldavio, public;

CREATE TABLE IF NOT EXISTS remotetable (
  remoteid serial UNIQUE,
  destname varchar(64) PRIMARY KEY,
  subid varchar(64),
  compid varchar(64),
  exdestination varchar(64),
  translatorclass varchar(256),
  onbehalfofcompid varchar(64),
  delivertocompid varchar(64),
  fixaccnt varchar(64),
  sendercompid varchar(64),
  orderdirection varchar(8),
  queueinfixengine integer NOT NULL DEFAULT 0,
  hide integer NOT NULL DEFAULT 0,
  groupname varchar(64)
);

-- Which user (userinfo.subid) has which destination.
CREATE TABLE IF NOT EXISTS user_destination (
  userid varchar(32) NOT NULL REFERENCES userinfo (subid) ON DELETE CASCADE ON UPDATE CASCADE,
  destname varchar(64) NOT NULL REFERENCES remotetable (destname) ON DELETE CASCADE ON UPDATE CASCADE,
  PRIMARY KEY (userid, destname)
);

-- The collection types the code binds (ArrayDescriptor "ALDAVIO.USERID_VARRAY" and so on).
DO $$ BEGIN CREATE DOMAIN userid_varray AS varchar(32)[]; EXCEPTION WHEN duplicate_object THEN NULL; END $$;
DO $$ BEGIN CREATE DOMAIN compid_varray AS varchar(64)[]; EXCEPTION WHEN duplicate_object THEN NULL; END $$;
DO $$ BEGIN CREATE DOMAIN destination_varray AS varchar(64)[]; EXCEPTION WHEN duplicate_object THEN NULL; END $$;

CREATE SCHEMA IF NOT EXISTS webadmin_api;

-- Destinations matching every non-null filter (an empty string counts as null, as in Oracle).
-- The table keeps no account name, rule id or route id, so those three filters are not used.
-- p_userids keeps the destinations assigned to any of those users.
CREATE OR REPLACE FUNCTION webadmin_api.getdestinations(
    p_destname varchar, p_subid varchar, p_compid varchar, p_accntname varchar, p_ruleid numeric,
    p_exdestination varchar, p_routeid varchar, p_translatorclass varchar, p_onbehalfofcompid varchar,
    p_delivertocompid varchar, p_fixaccnt varchar, p_sendercompid varchar, p_orderdirection varchar,
    p_queueinfixengine integer, p_hide integer, p_groupname varchar, p_userids aldavio.userid_varray)
  RETURNS SETOF aldavio.remotetable LANGUAGE sql STABLE AS $$
  SELECT * FROM aldavio.remotetable d
  WHERE (nullif(p_destname, '') IS NULL OR d.destname = p_destname)
    AND (nullif(p_subid, '') IS NULL OR d.subid = p_subid)
    AND (nullif(p_compid, '') IS NULL OR d.compid = p_compid)
    AND (nullif(p_exdestination, '') IS NULL OR d.exdestination = p_exdestination)
    AND (nullif(p_translatorclass, '') IS NULL OR d.translatorclass = p_translatorclass)
    AND (nullif(p_onbehalfofcompid, '') IS NULL OR d.onbehalfofcompid = p_onbehalfofcompid)
    AND (nullif(p_delivertocompid, '') IS NULL OR d.delivertocompid = p_delivertocompid)
    AND (nullif(p_fixaccnt, '') IS NULL OR d.fixaccnt = p_fixaccnt)
    AND (nullif(p_sendercompid, '') IS NULL OR d.sendercompid = p_sendercompid)
    AND (nullif(p_orderdirection, '') IS NULL OR d.orderdirection = p_orderdirection)
    AND (p_queueinfixengine IS NULL OR d.queueinfixengine = p_queueinfixengine)
    AND (p_hide IS NULL OR d.hide = p_hide)
    AND (nullif(p_groupname, '') IS NULL OR d.groupname = p_groupname)
    AND (p_userids IS NULL OR d.destname IN
         (SELECT u.destname FROM aldavio.user_destination u WHERE u.userid = ANY (p_userids)))
  ORDER BY d.destname
$$;

-- Creates the destination, or replaces every field of the one with that name.
CREATE OR REPLACE FUNCTION webadmin_api.savedestination(
    p_destname varchar, p_subid varchar, p_compid varchar, p_exdestination varchar,
    p_translatorclass varchar, p_onbehalfofcompid varchar, p_delivertocompid varchar,
    p_sendercompid varchar, p_orderdirection varchar, p_queueinfixengine integer, p_fixaccnt varchar,
    p_hide integer, p_groupname varchar)
  RETURNS void LANGUAGE sql AS $$
  INSERT INTO aldavio.remotetable (destname, subid, compid, exdestination, translatorclass,
      onbehalfofcompid, delivertocompid, sendercompid, orderdirection, queueinfixengine, fixaccnt, hide, groupname)
  VALUES (nullif(p_destname, ''), nullif(p_subid, ''), nullif(p_compid, ''), nullif(p_exdestination, ''),
      nullif(p_translatorclass, ''), nullif(p_onbehalfofcompid, ''), nullif(p_delivertocompid, ''),
      nullif(p_sendercompid, ''), nullif(p_orderdirection, ''), p_queueinfixengine, nullif(p_fixaccnt, ''),
      p_hide, nullif(p_groupname, ''))
  ON CONFLICT (destname) DO UPDATE SET subid = excluded.subid, compid = excluded.compid,
      exdestination = excluded.exdestination, translatorclass = excluded.translatorclass,
      onbehalfofcompid = excluded.onbehalfofcompid, delivertocompid = excluded.delivertocompid,
      sendercompid = excluded.sendercompid, orderdirection = excluded.orderdirection,
      queueinfixengine = excluded.queueinfixengine, fixaccnt = excluded.fixaccnt, hide = excluded.hide,
      groupname = excluded.groupname
$$;

-- Deletes the named destinations; their assignments to users go with them.
CREATE OR REPLACE FUNCTION webadmin_api.deletedestination(p_destnames aldavio.destination_varray)
  RETURNS void LANGUAGE sql AS $$
  DELETE FROM aldavio.remotetable WHERE destname = ANY (p_destnames)
$$;

-- The comp IDs of the destinations.
CREATE OR REPLACE FUNCTION webadmin_api.getcompids()
  RETURNS TABLE (compid varchar) LANGUAGE sql STABLE AS $$
  SELECT DISTINCT d.compid FROM aldavio.remotetable d WHERE d.compid IS NOT NULL ORDER BY 1
$$;

-- The comp IDs of the users.
CREATE OR REPLACE FUNCTION webadmin_api.getusercompids()
  RETURNS TABLE (compid varchar) LANGUAGE sql STABLE AS $$
  SELECT DISTINCT u.compid FROM aldavio.userinfo u WHERE u.compid IS NOT NULL ORDER BY 1
$$;

-- Every user (ID, comp ID).
CREATE OR REPLACE FUNCTION webadmin_api.getuserids()
  RETURNS TABLE (userid varchar, compid varchar) LANGUAGE sql STABLE AS $$
  SELECT u.subid, u.compid FROM aldavio.userinfo u ORDER BY u.subid
$$;

-- The users of any of these comp IDs.
CREATE OR REPLACE FUNCTION webadmin_api.getusersbycompid(p_compids aldavio.compid_varray)
  RETURNS TABLE (userid varchar, compid varchar) LANGUAGE sql STABLE AS $$
  SELECT u.subid, u.compid FROM aldavio.userinfo u WHERE u.compid = ANY (p_compids) ORDER BY u.subid
$$;

-- The users matching every non-null filter (an empty string counts as null). A user matches
-- p_roles when it is one of the user's roles. The last two filters have nothing in userinfo to
-- match and are not used.
CREATE OR REPLACE FUNCTION webadmin_api.getusers(
    p_subid varchar, p_loginid varchar, p_firstname varchar, p_lastname varchar, p_compid varchar,
    p_usrlevel varchar, p_email varchar, p_properties_config_id integer, p_connect_to_bs varchar,
    p_compids aldavio.compid_varray, p_userids aldavio.userid_varray, p_roles varchar,
    p_unused1 varchar, p_unused2 varchar)
  RETURNS TABLE (userid varchar, compid varchar) LANGUAGE sql STABLE AS $$
  SELECT u.subid, u.compid FROM aldavio.userinfo u
  WHERE (nullif(p_subid, '') IS NULL OR u.subid = p_subid)
    AND (nullif(p_loginid, '') IS NULL OR u.loginid = p_loginid)
    AND (nullif(p_firstname, '') IS NULL OR u.firstname = p_firstname)
    AND (nullif(p_lastname, '') IS NULL OR u.lastname = p_lastname)
    AND (nullif(p_compid, '') IS NULL OR u.compid = p_compid)
    AND (nullif(p_usrlevel, '') IS NULL OR u.usrlevel = p_usrlevel)
    AND (nullif(p_email, '') IS NULL OR u.email = p_email)
    AND (p_properties_config_id IS NULL OR u.properties_config_id = p_properties_config_id)
    AND (nullif(p_connect_to_bs, '') IS NULL OR u.connect_to_bs = p_connect_to_bs)
    AND (p_compids IS NULL OR u.compid = ANY (p_compids))
    AND (p_userids IS NULL OR u.subid = ANY (p_userids))
    AND (nullif(p_roles, '') IS NULL OR p_roles = ANY (string_to_array(u.roles, ',')))
  ORDER BY u.subid
$$;

-- The users that have this destination.
CREATE OR REPLACE FUNCTION webadmin_api.getuseridsbydestination(p_destname varchar)
  RETURNS TABLE (userid varchar) LANGUAGE sql STABLE AS $$
  SELECT u.userid FROM aldavio.user_destination u WHERE u.destname = p_destname ORDER BY u.userid
$$;

-- Gives every one of the users every one of the destinations.
CREATE OR REPLACE FUNCTION webadmin_api.assigndestinations(p_destnames aldavio.destination_varray,
    p_userids aldavio.userid_varray)
  RETURNS void LANGUAGE sql AS $$
  INSERT INTO aldavio.user_destination (userid, destname)
  SELECT u, d FROM unnest(p_userids) u, unnest(p_destnames) d
  ON CONFLICT DO NOTHING
$$;

-- Takes the destinations from the users.
CREATE OR REPLACE FUNCTION webadmin_api.unassigndestinations(p_destnames aldavio.destination_varray,
    p_userids aldavio.userid_varray)
  RETURNS void LANGUAGE sql AS $$
  DELETE FROM aldavio.user_destination WHERE destname = ANY (p_destnames) AND userid = ANY (p_userids)
$$;

-- Takes the destinations from every user.
CREATE OR REPLACE FUNCTION webadmin_api.unassigndestinations(p_destnames aldavio.destination_varray)
  RETURNS void LANGUAGE sql AS $$
  DELETE FROM aldavio.user_destination WHERE destname = ANY (p_destnames)
$$;

-- Takes one destination from the users.
CREATE OR REPLACE FUNCTION webadmin_api.unassigndestination(p_destname varchar, p_userids aldavio.userid_varray)
  RETURNS void LANGUAGE sql AS $$
  DELETE FROM aldavio.user_destination WHERE destname = p_destname AND userid = ANY (p_userids)
$$;
