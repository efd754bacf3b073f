-- Stand-in data for the finance and property dashboards and their detail screens: the general ledger of company
-- DEMOCO (SO series: cash book, debtors, creditors, invoices, receipts), the rentals and receipts of department HQ
-- (REDPM), the lots and sales bookings of HQ (REDSA), cash deposit slips, the request journal and the filter sets
-- the screens offer. Dates follow today's date (@mb is the first day of this month), so that the cash book's month,
-- the aging days and the leases stay current. Ids 4000-4999. A second company, DEMOHOLD (MANAGER only), has no ledger.
SET @mb = DATEADD(DAY, 1 - DAY(CURRENT_DATE), CURRENT_DATE);

INSERT INTO company (compcode, compname) VALUES ('DEMOHOLD', 'Demo Holdings Berhad');
INSERT INTO accompcode (compcode, glcommence) VALUES ('DEMOHOLD', '2024-01-01');
INSERT INTO usercomp (usercode, compcode) VALUES ('MANAGER', 'DEMOHOLD');

-- General ledger (SO): accounts (acctlink 2 cash and bank, 3 debtor, 4 creditor), the financial year around today
INSERT INTO glchart (compcode, acctno, acctname, header, acctlink) VALUES ('DEMOCO', '4200', 'Cash and Bank', 1, 2),
  ('DEMOCO', '4201', 'Maybank Current Account', 0, 2), ('DEMOCO', '4202', 'Petty Cash', 0, 2),
  ('DEMOCO', '4301', 'Alpha Trading Sdn Bhd', 0, 3), ('DEMOCO', '4302', 'Beta Enterprise', 0, 3),
  ('DEMOCO', '4401', 'Gamma Supplies Sdn Bhd', 0, 4), ('DEMOCO', '4402', 'Delta Services', 0, 4), ('DEMOCO', '4601', 'Sales', 0, 0);
INSERT INTO glfinyear (compcode, yearbegin, yearend) VALUES ('DEMOCO', DATEADD(MONTH, -6, @mb), DATEADD(DAY, -1, DATEADD(MONTH, 6, @mb)));
-- amount: debit > 0, credit < 0; balance: what is still open. Invoices IV (debtors), bills PI (creditors), receipts OR,
-- payments PV. OR4001 settles 2,000.00 of IV4001; OR4002 and the advance PV4002 are not yet set off.
INSERT INTO gltrnxmain (compcode, acctno, acctname, acctlink, source, docno, itemno, itemdscp, partyname, datetrnx, dateacct,
  dateinput, amount, balance) VALUES
  ('DEMOCO', '4201', 'Maybank Current Account', 2, 'GL', 'JV4001', 1, 'Opening deposit', '', DATEADD(DAY, -40, @mb), DATEADD(DAY, -40, @mb), DATEADD(DAY, -40, @mb), 20000, 0),
  ('DEMOCO', '4202', 'Petty Cash', 2, 'GL', 'JV4002', 1, 'Petty cash float', '', DATEADD(DAY, -10, @mb), DATEADD(DAY, -10, @mb), DATEADD(DAY, -10, @mb), 500, 0),
  ('DEMOCO', '4301', 'Alpha Trading Sdn Bhd', 3, 'AR', 'IV4001', 1, 'Consulting services', 'Alpha Trading Sdn Bhd', DATEADD(DAY, -60, @mb), DATEADD(DAY, -60, @mb), DATEADD(DAY, -60, @mb), 3000, 1000),
  ('DEMOCO', '4301', 'Alpha Trading Sdn Bhd', 3, 'AR', 'IV4001', 2, 'Travel claims', 'Alpha Trading Sdn Bhd', DATEADD(DAY, -60, @mb), DATEADD(DAY, -60, @mb), DATEADD(DAY, -60, @mb), 500, 500),
  ('DEMOCO', '4601', 'Sales', 0, 'AR', 'IV4001', 3, 'Consulting services', 'Alpha Trading Sdn Bhd', DATEADD(DAY, -60, @mb), DATEADD(DAY, -60, @mb), DATEADD(DAY, -60, @mb), -3500, 0),
  ('DEMOCO', '4302', 'Beta Enterprise', 3, 'AR', 'IV4002', 1, 'Maintenance contract', 'Beta Enterprise', DATEADD(DAY, -20, @mb), DATEADD(DAY, -20, @mb), DATEADD(DAY, -20, @mb), 1800, 1800),
  ('DEMOCO', '4601', 'Sales', 0, 'AR', 'IV4002', 2, 'Maintenance contract', 'Beta Enterprise', DATEADD(DAY, -20, @mb), DATEADD(DAY, -20, @mb), DATEADD(DAY, -20, @mb), -1800, 0),
  ('DEMOCO', '4401', 'Gamma Supplies Sdn Bhd', 4, 'AP', 'PI4001', 1, 'Office supplies', 'Gamma Supplies Sdn Bhd', DATEADD(DAY, -50, @mb), DATEADD(DAY, -50, @mb), DATEADD(DAY, -50, @mb), -1200, 1200),
  ('DEMOCO', '4402', 'Delta Services', 4, 'AP', 'PI4003', 1, 'Cleaning services', 'Delta Services', DATEADD(DAY, -35, @mb), DATEADD(DAY, -35, @mb), DATEADD(DAY, -35, @mb), -2600, 1800),
  ('DEMOCO', '4201', 'Maybank Current Account', 2, 'AP', 'PV4001', 1, 'Payment to Delta Services', 'Delta Services', DATEADD(DAY, -20, @mb), DATEADD(DAY, -20, @mb), DATEADD(DAY, -20, @mb), -800, 0),
  ('DEMOCO', '4402', 'Delta Services', 4, 'AP', 'PV4001', 2, 'Payment', 'Delta Services', DATEADD(DAY, -20, @mb), DATEADD(DAY, -20, @mb), DATEADD(DAY, -20, @mb), 800, 0),
  ('DEMOCO', '4401', 'Gamma Supplies Sdn Bhd', 4, 'AP', 'PI4002', 1, 'Printer toner', 'Gamma Supplies Sdn Bhd', DATEADD(DAY, -10, @mb), DATEADD(DAY, -10, @mb), DATEADD(DAY, -10, @mb), -450, 450),
  ('DEMOCO', '4201', 'Maybank Current Account', 2, 'AR', 'OR4002', 1, 'Receipt', 'Beta Enterprise', DATEADD(DAY, -5, @mb), DATEADD(DAY, -5, @mb), DATEADD(DAY, -5, @mb), 300, 300),
  ('DEMOCO', '4302', 'Beta Enterprise', 3, 'AR', 'OR4002', 2, 'Receipt', 'Beta Enterprise', DATEADD(DAY, -5, @mb), DATEADD(DAY, -5, @mb), DATEADD(DAY, -5, @mb), -300, 300),
  ('DEMOCO', '4201', 'Maybank Current Account', 2, 'AR', 'OR4001', 1, 'Receipt', 'Alpha Trading Sdn Bhd', @mb, @mb, @mb, 2000, 0),
  ('DEMOCO', '4301', 'Alpha Trading Sdn Bhd', 3, 'AR', 'OR4001', 2, 'Receipt', 'Alpha Trading Sdn Bhd', @mb, @mb, @mb, -2000, 0),
  ('DEMOCO', '4201', 'Maybank Current Account', 2, 'AP', 'PV4002', 1, 'Advance to Gamma Supplies', 'Gamma Supplies Sdn Bhd', @mb, @mb, @mb, -600, 0),
  ('DEMOCO', '4401', 'Gamma Supplies Sdn Bhd', 4, 'AP', 'PV4002', 2, 'Advance payment', 'Gamma Supplies Sdn Bhd', @mb, @mb, @mb, 600, 600);
INSERT INTO gloffset (critemid, dritemid, offsetamount) SELECT a.itemid, b.itemid, 2000 FROM gltrnxmain AS a, gltrnxmain AS b
  WHERE a.docno='OR4001' AND a.acctlink=3 AND b.docno='IV4001' AND b.itemno=1;

-- Property management (REDPM), department HQ: lots, their owners and tenants, rentals (IV) and receipts (OR).
-- Receipt 4152 is not yet posted to the ledger: glcode OR01 carries it to the bank account 4201 in the cash book.
INSERT INTO redlotinfo (deptcode, lotno, lotaddress, proptype, builtup, pricelisted) VALUES
  ('HQ', 'B-401', '401 Jalan Niaga', 'SHOP', 1200, 650000), ('HQ', 'B-402', '402 Jalan Niaga', 'SHOP', 950, 560000),
  ('HQ', 'B-403', '403 Jalan Niaga', 'OFFICE', 1500, 720000), ('HQ', 'B-404', '404 Jalan Niaga', 'SHOP', 1100, 600000);
INSERT INTO redpmbillagrm (deptcode, lotid, lotno, agrmparty, ownername, ownerid, tenantname, tenantid, leasebegin, leaseend, builtup)
  SELECT 'HQ', itemid, lotno, 1, 'Tan Realty Sdn Bhd', 4010, NULL, NULL, NULL, NULL, builtup FROM redlotinfo WHERE lotno LIKE 'B-40_';
INSERT INTO redpmbillagrm (deptcode, lotid, lotno, agrmparty, ownername, ownerid, tenantname, tenantid, leasebegin, leaseend, builtup)
  SELECT 'HQ', a.itemid, a.lotno, 2, 'Tan Realty Sdn Bhd', 4010, t.name, t.id, DATEADD(MONTH, t.since, @mb), DATEADD(DAY, -1, DATEADD(MONTH, t.until, @mb)), a.builtup
  FROM redlotinfo AS a, (VALUES ('B-401', 'Kedai Runcit Ah Seng', 4001, -10, 14), ('B-402', 'Bright Tuition Centre', 4002, -24, -1),
  ('B-404', 'Mei Ling Florist', 4003, -1, 23)) AS t(lotno, name, id, since, until) WHERE a.lotno=t.lotno;
INSERT INTO glcode (compcode, deptcode, app, glcode, itemdscp, debitacctno) VALUES ('DEMOCO', 'HQ', 'REDPM', 'OR01', 'Official Receipt', '4201');
INSERT INTO redpmtrnxmain (compcode, deptcode, partyid, lotno, name, glcode, docno, itemno, itemdscp, datetrnx, dateacct, dateinput,
  datepost, drcr, amount, balance, void, datevoid) VALUES
  ('DEMOCO', 'HQ', 4001, 'B-401', 'Kedai Runcit Ah Seng', 'IV01', '4101', 1, 'Rental', DATEADD(DAY, -45, @mb), DATEADD(DAY, -45, @mb), DATEADD(DAY, -45, @mb), DATEADD(DAY, -45, @mb), 0, 1500, 500, 0, NULL),
  ('DEMOCO', 'HQ', 4001, 'B-401', 'Kedai Runcit Ah Seng', 'IV02', '4101', 2, 'Service charge', DATEADD(DAY, -45, @mb), DATEADD(DAY, -45, @mb), DATEADD(DAY, -45, @mb), DATEADD(DAY, -45, @mb), 0, 300, 300, 0, NULL),
  ('DEMOCO', 'HQ', 4001, 'B-401', 'Kedai Runcit Ah Seng', 'OR01', '4151', 1, 'Official receipt', DATEADD(DAY, -30, @mb), DATEADD(DAY, -30, @mb), DATEADD(DAY, -30, @mb), DATEADD(DAY, -30, @mb), 1, 1000, 0, 0, NULL),
  ('DEMOCO', 'HQ', 4002, 'B-402', 'Bright Tuition Centre', 'IV01', '4102', 1, 'Rental', DATEADD(DAY, -75, @mb), DATEADD(DAY, -75, @mb), DATEADD(DAY, -75, @mb), DATEADD(DAY, -75, @mb), 0, 2000, 2000, 0, NULL),
  ('DEMOCO', 'HQ', 4002, 'B-402', 'Bright Tuition Centre', 'OR01', '4152', 1, 'Official receipt', @mb, @mb, @mb, NULL, 1, 350, 350, 0, NULL),
  ('DEMOCO', 'HQ', 4003, 'B-404', 'Mei Ling Florist', 'IV01', '4103', 1, 'Rental', @mb, @mb, @mb, NULL, 0, 1200, 1200, 0, NULL),
  ('DEMOCO', 'HQ', 4003, 'B-404', 'Mei Ling Florist', 'IV01', '4104', 1, 'Rental (keyed twice)', @mb, @mb, @mb, NULL, 0, 1200, 1200, 1, @mb);
INSERT INTO redpmoffset (critemid, dritemid, offsetamount) SELECT a.itemid, b.itemid, 1000 FROM redpmtrnxmain AS a, redpmtrnxmain AS b
  WHERE a.docno='4151' AND b.docno='4101' AND b.itemno=1;
-- Cash deposit slips of HQ; their numbers come from redpmdeptcode.lastds
INSERT INTO redpmcashdepositslip (deptcode, docno, datedeposit, amount, depositslip, oicdeposit, oicadd, dateadd) VALUES
  ('HQ', '4001', DATEADD(DAY, -3, CURRENT_DATE), 1250.00, X'89504E470D0A1A0A0000000D4948445200000002000000020802000000FDD49A730000001149444154785E63D0AB35022286FF600000271207B5E9DC92F60000000049454E44AE426082', 'ADMIN', 'ADMIN', DATEADD(DAY, -3, CURRENT_DATE)),
  ('HQ', '4002', DATEADD(DAY, -1, CURRENT_DATE), 800.50, X'89504E470D0A1A0A0000000D4948445200000002000000020802000000FDD49A730000001149444154785E63D0AB35022286FF600000271207B5E9DC92F60000000049454E44AE426082', 'MANAGER', 'ADMIN', DATEADD(DAY, -1, CURRENT_DATE));
UPDATE redpmdeptcode SET lastds=4002 WHERE deptcode='HQ';

-- Sales administration (REDSA), department HQ: lots on sale, bookings (bastt 1), sale and purchase agreements (2) and
-- a cancelled booking (3, so the lot is available again); a progress billing (PB) and a receipt
INSERT INTO redlotinfo (deptcode, lotno, lotaddress, proptype, builtup, pricelisted) VALUES
  ('HQ', 'S-405', '5 Jalan Bayu', 'TERRACE', 1650, 480000), ('HQ', 'S-406', '6 Jalan Bayu', 'TERRACE', 1650, 480000),
  ('HQ', 'S-407', '7 Jalan Bayu', 'SEMI-D', 2400, 560000), ('HQ', 'S-408', '8 Jalan Bayu', 'SEMI-D', 2400, 560000);
INSERT INTO redsabillagrm (deptcode, lotid, lotno, name, bastt, datebook, datespa, pricesold)
  SELECT 'HQ', a.itemid, a.lotno, s.name, s.bastt, DATEADD(DAY, s.booked, @mb), DATEADD(DAY, s.spa, @mb), s.price
  FROM redlotinfo AS a, (VALUES ('S-405', 'Tan Ah Kow', 1, -12, NULL, 450000), ('S-406', 'Siti Aminah', 1, -3, NULL, 465000),
  ('S-407', 'Rajesh Kumar', 2, -90, -60, 520000), ('S-408', 'Lim Boon Keat', 3, -40, NULL, 470000))
  AS s(lotno, name, bastt, booked, spa, price) WHERE a.lotno=s.lotno;
INSERT INTO redsatrnxmain (compcode, deptcode, partyid, lotno, name, glcode, docno, itemno, itemdscp, datetrnx, dateacct, dateinput,
  drcr, amount, balance) VALUES
  ('DEMOCO', 'HQ', 4013, 'S-407', 'Rajesh Kumar', 'PB01', '4401', 1, 'Progress billing 1', DATEADD(DAY, -30, @mb), DATEADD(DAY, -30, @mb), DATEADD(DAY, -30, @mb), 0, 52000, 52000),
  ('DEMOCO', 'HQ', 4013, 'S-407', 'Rajesh Kumar', 'OR01', '4451', 1, 'Official receipt', DATEADD(DAY, -15, @mb), DATEADD(DAY, -15, @mb), DATEADD(DAY, -15, @mb), 1, 10000, 10000);

-- The request journal (SystemJournal)
INSERT INTO requestjournal (register, complete, usercode, app, applicationdscp, modulecode, moduledscp, editmode, compcode, branchcode, deptcode) VALUES
  (DATEADD(HOUR, 9, DATEADD(DAY, -2, CURRENT_DATE)), DATEADD(MINUTE, 541, DATEADD(DAY, -2, CURRENT_DATE)), 'ADMIN', 'HR', 'Human Resources', 'LEAVESUBMISSION', 'Leave Application', 'Add', '', 'Android', ''),
  (DATEADD(HOUR, 10, DATEADD(DAY, -2, CURRENT_DATE)), DATEADD(MINUTE, 602, DATEADD(DAY, -2, CURRENT_DATE)), 'MANAGER', 'REDHD', 'Help Desk', 'REDHDWO', 'Customer Service', 'Submit', '', 'Android', ''),
  (DATEADD(HOUR, 11, DATEADD(DAY, -1, CURRENT_DATE)), DATEADD(MINUTE, 661, DATEADD(DAY, -1, CURRENT_DATE)), 'ADMIN', 'REDHD', 'Help Desk', 'REDHDWO', 'Customer Service', 'Edit', '', 'Android', ''),
  (DATEADD(HOUR, 15, DATEADD(DAY, -1, CURRENT_DATE)), NULL, 'ADMIN', 'HR', 'Human Resources', 'LEAVESUBMISSION', 'Leave Application', 'Void', '', 'Android', ''),
  (DATEADD(HOUR, 8, CURRENT_DATE), DATEADD(MINUTE, 481, CURRENT_DATE), 'MANAGER', 'HR', 'Human Resources', 'LEAVESUBMISSION', 'Leave Application', 'Add', '', 'Android', '');

-- Filter sets: raw SQL conditions the screens add to their WHERE (or JOIN) clause
INSERT INTO filterset (modulecode, itemname, expression) VALUES ('SMRJ', 'All requests', '1=1'),
  ('SMRJ', 'Requests by ADMIN', 'usercode=''ADMIN'''), ('SMRJ', 'Not completed', 'complete IS NULL'),
  ('ACAROR', 'All receipts', '1=1'), ('ACAROR', 'Alpha Trading', 'partyname LIKE ''Alpha%'''),
  ('REDPMOR', 'All receipts', '1=1'), ('REDPMOR', 'Not yet posted', 'datepost IS NULL'),
  ('REDSAOR', 'All receipts', '1=1'),
  ('ACARIV', 'All invoices', '1=1'), ('ACARIV', 'Alpha Trading', 'acctno=''4301'''), ('ACARIV', 'Newest first', '1=1 ORDER BY datetrnx DESC'),
  ('REDPMGB', 'All billings', '1=1'), ('REDPMGB', 'Rental only', 'glcode=''IV01'''),
  ('REDSAPB', 'All progress billings', '1=1'),
  ('REDPMLLR', 'All lots', '1=1'), ('REDPMLLR', 'Current leases', 'b.leaseend>=GETDATE()');

-- English captions of these screens
INSERT INTO caption (control, "en-AU") VALUES ('SORTBY', 'Sort By'), ('DAYS', 'Days'), ('DATETRNX', 'Date'),
  ('BALANCE', 'Balance'), ('UNALLOCATED', 'Unallocated'), ('NETTDUE', 'Nett Due'), ('PAYMENTAMOUNT', 'Payment Amount'),
  ('ALLOCATE', 'Allocated'), ('DATEINPUT', 'Date'), ('PERIODMONTH', 'Month'), ('DATEACCT', 'Date'),
  ('DEBITAMOUNT', 'Debit'), ('CREDITAMOUNT', 'Credit'), ('BALANCECD', 'Balance'), ('NOTHING', 'Nothing'),
  ('LATESTBALANCE', 'Latest Balance'), ('REGISTER', 'Registered'), ('COMPLETE', 'Completed'), ('MODULEDSCP', 'Module'),
  ('SMRJ', 'System Journal'), ('TENANTNAME', 'Tenant'), ('LEASEBEGIN', 'Lease Begin'), ('LEASEEND', 'Lease End'),
  ('BUILTUP', 'Built-up'), ('UNITS', 'Units'), ('PERCENTAGE', '%'), ('PRICESOLD', 'Price Sold'),
  ('AVAILABLE', 'Available'), ('BOOKING', 'Booking'), ('SPA', 'Sale & Purchase'), ('NOTSOLD', 'Not Sold'),
  ('DATEBOOK', 'Booked'), ('DATESPA', 'S&P Date'), ('PROPTYPE', 'Type'), ('PRICELISTED', 'List Price'),
  ('FILTERRESULTEXCEEDLIMIT', 'Results reached the query limit of');
