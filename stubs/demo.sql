-- Example data for a service started on stubs/runtime-h2.properties (see README).
-- A user; the password 'secret' is stored unencoded and upgraded to bcrypt on the first basic sign-in.
INSERT INTO oblevik_user (login, password, first_name, last_name, email, status, externally_managed, version)
VALUES ('demo', '{noop}secret', 'Demo', 'User', 'demo@example.com', 'ACTIVE', FALSE, 0);
-- A parameter: the premium by the driver's age, '*' matching any age.
INSERT INTO OB_PARAMETER (ID, CODE, IN_LEVELS, OUT_LEVELS) VALUES (1, 'demo.premium', 'driver.age', 'premium:number,label:string');
INSERT INTO OB_PARAMETER_ROW (PARAMETER_ID, ROW_NO, IN_CELLS, OUT_CELLS) VALUES (1, 1, '18', '1200|young');
INSERT INTO OB_PARAMETER_ROW (PARAMETER_ID, ROW_NO, IN_CELLS, OUT_CELLS) VALUES (1, 2, '*', '800|standard');
-- A rate in the region TARIFF of profile DEMO: version 1 from 2020, version 2 from 2026.
INSERT INTO OB_REGION_VERSION (PROFILE, REGION, VERSION, VALID_FROM) VALUES ('DEMO', 'TARIFF', '1', DATE '2020-01-01');
INSERT INTO OB_REGION_VERSION (PROFILE, REGION, VERSION, VALID_FROM) VALUES ('DEMO', 'TARIFF', '2', DATE '2026-01-01');
INSERT INTO OB_PARAMETER (ID, CODE, REGION, VERSION) VALUES (2, 'demo.rate', 'TARIFF', '1');
INSERT INTO OB_PARAMETER_ROW (PARAMETER_ID, ROW_NO, OUT_CELLS) VALUES (2, 1, '0.05');
INSERT INTO OB_PARAMETER (ID, CODE, REGION, VERSION) VALUES (3, 'demo.rate', 'TARIFF', '2');
INSERT INTO OB_PARAMETER_ROW (PARAMETER_ID, ROW_NO, OUT_CELLS) VALUES (3, 1, '0.06');
-- A Groovy function and a flow that runs the parameter, then the function.
INSERT INTO OB_FUNCTION (CODE, BODY) VALUES ('demo.discount', 'new BigDecimal(args[0].toString()) * 0.9');
INSERT INTO OB_FLOW (ID, CODE) VALUES (1, 'demo.quote');
INSERT INTO OB_FLOW_NODE (FLOW_ID, ROW_NO, VARIABLE, ELEMENT_TYPE, ELEMENT_CODE) VALUES (1, 1, 'premium', 'PARAMETER', 'demo.premium');
INSERT INTO OB_FLOW_NODE (FLOW_ID, ROW_NO, VARIABLE, ELEMENT_TYPE, ELEMENT_CODE) VALUES (1, 2, 'discounted', 'FUNCTION', 'demo.discount');
-- A domain: the root of profile DEMO, a product CAR with an attribute read from demo.premium.
INSERT INTO OB_DOMAIN_OBJECT (ID, PROFILE, PARENT_ID, COLLECTION, CODE) VALUES (1, 'DEMO', NULL, NULL, NULL);
INSERT INTO OB_DOMAIN_OBJECT (ID, PROFILE, PARENT_ID, COLLECTION, CODE) VALUES (2, 'DEMO', 1, 'PRODUCT', 'CAR');
INSERT INTO OB_DOMAIN_ATTRIBUTE (OBJECT_ID, CODE, IS_DYNAMIC, PARAMETER_CODE) VALUES (2, 'PREMIUM', FALSE, 'demo.premium');
