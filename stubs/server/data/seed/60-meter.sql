-- Stand-in data for the meter reading screens (MeterReadingStore, BarcodeMeterReading, ScanMenuy), department HQ of
-- the REDPM series: three lots with their billing agreements (bastt 2), the water and electricity billing codes and
-- their tariffs, the last posted readings, and one pending (draft) reading. Ids 6000-6999.
INSERT INTO redlotinfo (itemid, deptcode, lotno, lotaddress, proptype, builtup) VALUES
  (6001, 'HQ', 'A-101', '1 Jalan Demo', 'SHOP', 1200), (6002, 'HQ', 'A-102', '2 Jalan Demo', 'SHOP', 1100),
  (6003, 'HQ', 'A-103', '3 Jalan Demo', 'OFFICE', 900);
INSERT INTO redpmbillagrm (itemid, deptcode, lotid, lotno, agrmparty, ownername, ownerid, tenantname, tenantid, reminder, bastt,
  builtup) VALUES (6001, 'HQ', 6001, 'A-101', 1, 'Lee Mei Ling', 6101, NULL, NULL, 1, 2, 1200),
  (6002, 'HQ', 6002, 'A-102', 2, 'Ahmad Bakri', 6102, 'Kedai Runcit Maju', 6202, 0, 2, 1100),
  (6003, 'HQ', 6003, 'A-103', 1, 'Wong Kar Fai', 6103, NULL, NULL, 0, 2, 900);
INSERT INTO glcode (compcode, deptcode, app, glcode, itemdscp, lpigrace, duedays) VALUES
  ('DEMOCO', 'HQ', 'REDPM', 'UBE', 'Electricity Charges', 7, 14), ('DEMOCO', 'HQ', 'REDPM', 'UBW', 'Water Charges', 7, 14);
-- water: tiered, 0.60 a unit for the first 20 units, then 1.20; electricity: one rate for the whole consumption, from
-- the first block that covers it, with a minimum charge
INSERT INTO redpmutilitycode (deptcode, glcode, rate, unitblock, leaprate, minimum, amount) VALUES
  ('HQ', 'UBW', 0.60, 20, 0, 5, 0), ('HQ', 'UBW', 1.20, 0, 0, 5, 0),
  ('HQ', 'UBE', 0.40, 200, 1, 10, 0), ('HQ', 'UBE', 0.55, 0, 1, 10, 0);
INSERT INTO redpmtrnxmain (compcode, deptcode, partyid, lotid, lotno, name, glcode, docno, itemdscp, datetrnx, dateacct,
  calcfrom, calcto, agrmparty, meterfrom, meterto, amount, balance) VALUES
  ('DEMOCO', 'HQ', 6001, 6001, 'A-101', 'Lee Mei Ling', 'UBW', 'UB6001', 'Water Charges', '2026-10-31', '2026-10-31',
   '2026-09-30', '2026-10-31', 1, 1180, 1205, 15.00, 0),
  ('DEMOCO', 'HQ', 6001, 6001, 'A-101', 'Lee Mei Ling', 'UBW', 'UB6002', 'Water Charges', '2026-11-30', '2026-11-30',
   '2026-10-31', '2026-11-30', 1, 1205, 1235, 24.00, 24.00),
  ('DEMOCO', 'HQ', 6001, 6001, 'A-101', 'Lee Mei Ling', 'UBE', 'UB6003', 'Electricity Charges', '2026-11-30', '2026-11-30',
   '2026-10-31', '2026-11-30', 1, 15200, 16400, 660.00, 660.00),
  ('DEMOCO', 'HQ', 6002, 6002, 'A-102', 'Kedai Runcit Maju', 'UBW', 'UB6004', 'Water Charges', '2026-11-30', '2026-11-30',
   '2026-10-31', '2026-11-30', 2, 480, 520, 36.00, 36.00);
INSERT INTO redpmtrnxmaindraft (itemid, compcode, deptcode, partyid, agrmparty, debtorid, lotid, lotno, name, dateacct, datetrnx,
  drcr, contra, void, docno, itemno, glcode, itemdscp, amount, balance, reminder, lpigrace, duedays, calcfrom, calcto, calcdays,
  meterfrom, meterto, dateinput, oicadd, dateinsert, thisconsumed, prevconsumed) VALUES
  (6001, '', 'HQ', 6002, 2, 6202, 6002, 'A-102', 'Kedai Runcit Maju', '2026-12-15', '2026-12-15', 0, 0, 0, '0', 0, 'UBW',
   'Water Charges', 60.00, 0, 0, 7, 14, '2026-11-30', '2026-12-15', 0, 520, 580, '2026-12-15', 'MANAGER', '2026-12-15', 60, 40);

INSERT INTO caption (control, "en-AU") VALUES ('PHASECODE', 'Phase'), ('BILLINGCODE', 'Billing Code'), ('LOTNO', 'Lot No'),
  ('GLCODE', 'Billing Code'), ('CALCTO', 'Reading Date'), ('METERTO', 'Meter To'), ('METERFROM', 'Meter From'),
  ('METERLASTDATE', 'Last Reading Date'), ('VARIANCE', 'Variance'), ('AMOUNT', 'Amount'), ('LOTNONOTFOUND', 'Lot not found.'),
  ('UTILITIES READING', 'Utilities Reading');
