-- The BasketServer's user 'server' and its properties set (application 'server'), whose
-- BasketServer_VALIDATOR value the validator page shows and changes.
SET search_path = aldavio, public;

INSERT INTO properties_set (description, application)
  SELECT 'BasketServer', 'server'
  WHERE NOT EXISTS (SELECT 1 FROM properties_set WHERE application = 'server' AND description = 'BasketServer');

INSERT INTO userinfo (subid, loginid, firstname, lastname, properties_config_id)
  SELECT 'server', 'server', 'Basket', 'Server', min(config_id) FROM properties_set WHERE application = 'server' AND description = 'BasketServer'
  ON CONFLICT DO NOTHING;
