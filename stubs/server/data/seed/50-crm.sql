-- Stand-in data for the app's web service database (see ../schema.sql): customers and sales of company DEMOCO
-- (CustomerInformation, crmCIRegister and its screens, CrmInstruct). Explicit ids and document numbers are 5000-5999.
-- Sales staff DAVID leads team NORTH (DAVID, EMILY); FRANK leads SOUTH.
-- Customer status: 0 lead, 1 opportunity, 2 won, 3 lost. Sales orders hold their quantities negative (stock going out):
-- crmCIInstruct shows the sum without its first character, the sign.

INSERT INTO crmcompcode (compcode) SELECT 'DEMOCO' WHERE NOT EXISTS (SELECT 1 FROM crmcompcode WHERE compcode='DEMOCO');
INSERT INTO crmsalesteam (teamcode, leadercode) VALUES ('NORTH', 'DAVID'), ('SOUTH', 'FRANK');
INSERT INTO crmsalesstaff (compcode, teamcode, salesstaff) VALUES ('DEMOCO', 'NORTH', 'DAVID'), ('DEMOCO', 'NORTH', 'EMILY'),
  ('DEMOCO', 'SOUTH', 'FRANK');

INSERT INTO contacts (itemid, code, name, iscompany, business, industry, designate, contact, salute, email, tel1type, tel1num,
  add1type, add1line1, add1line2, add1line3, companyno) VALUES
  (5001, 'ACME', 'Acme Trading Sdn Bhd', 1, 'Office supplies', 'Retail', 'Director', 'Lim Mei Ling', 'Ms',
    'meiling@acme.example', 'Office', '03-2161 5001', 'Office', '12 Jalan Ampang', '50450 Kuala Lumpur', '', '201901005001'),
  (5002, 'BORNEO', 'Borneo Foods Bhd', 1, 'Frozen food', 'Food', 'Purchasing Officer', 'Awang Hamid', 'Mr',
    'awang@borneofoods.example', 'Mobile', '012-880 5002', 'Site', 'Lot 7, Jalan Tuaran', '88400 Kota Kinabalu', 'Sabah', '201501005002'),
  (5003, 'CAHAYA', 'Cahaya Engineering', 1, 'Machining', 'Manufacturing', 'Manager', 'Ravi Kumar', 'Mr',
    'ravi@cahaya.example', 'Office', '04-390 5003', 'Office', '3 Lorong Perusahaan', '13600 Prai', '', '200801005003'),
  (5004, 'DELIMA', 'Delima Hotels', 1, 'Hotels', 'Hospitality', 'Director', 'Siti Aminah', 'Ms',
    'siti@delima.example', 'Office', '09-622 5004', 'Office', '1 Jalan Pantai', '20000 Kuala Terengganu', '', '201201005004'),
  (5005, 'EVERGREEN', 'Evergreen Clinic', 1, 'Family clinic', 'Healthcare', 'Manager', 'Dr Tan Wei', 'Dr',
    'tanwei@evergreen.example', 'Office', '07-331 5005', 'Office', '8 Jalan Dato Jaafar', '80350 Johor Bahru', '', '201701005005');

INSERT INTO crmcustomerinfo (itemid, compcode, contactid, salesstaff, partyname, partycode, status, leadtype, dateregister, media,
  introby, incomegroup, agegroup, preference, note1, note2, remarks, dateinput, oicadd) VALUES
  (5001, 'DEMOCO', 5001, 'DAVID', 'Acme Trading Sdn Bhd', 'ACME01', 1, 1, '2026-03-02', 'Exhibition', 'Trade fair 2026', 'High',
    '36 - 55', 'Cloud hosting', 'Price sensitive', 'Email only', 'Renews every March', '2026-03-02 10:00', 'DAVID'),
  (5002, 'DEMOCO', 5002, 'EMILY', 'Borneo Foods Bhd', 'BFB01', 0, 0, '2026-05-11', 'Website', '', 'Middle', '36 - 55',
    'Cold room support', 'Quality first', 'Call in the morning', '', '2026-05-11 09:00', 'EMILY'),
  (5003, 'DEMOCO', 5003, 'FRANK', 'Cahaya Engineering', 'CE01', 2, 1, '2026-01-20', 'Referral', 'Acme Trading', 'High', 'Over 55',
    'Training', 'Quality first', 'Email only', '', '2026-01-20 11:00', 'FRANK'),
  (5004, 'DEMOCO', 5004, 'DAVID', 'Delima Hotels', 'DH01', 3, 0, '2025-11-05', 'Website', '', 'Middle', '18 - 35', '',
    'Price sensitive', 'Email only', 'Chose another supplier', '2025-11-05 15:00', 'DAVID'),
  (5005, 'DEMOCO', 5005, 'FRANK', 'Evergreen Clinic', 'EC01', 1, 0, '2026-07-15', 'Referral', 'Cahaya Engineering', 'Middle',
    '36 - 55', 'Installation', 'Quality first', 'Call in the morning', '', '2026-07-15 16:30', 'FRANK');

INSERT INTO itemdir (itemgroup, itemdscp) VALUES ('MEDIA', 'Exhibition'), ('MEDIA', 'Referral'), ('MEDIA', 'Website'),
  ('INCOMEGROUP', 'High'), ('INCOMEGROUP', 'Low'), ('INCOMEGROUP', 'Middle'), ('AGEGROUP', '18 - 35'), ('AGEGROUP', '36 - 55'),
  ('AGEGROUP', 'Over 55'), ('CRMCINOTE1', 'Price sensitive'), ('CRMCINOTE1', 'Quality first'),
  ('CRMCINOTE2', 'Call in the morning'), ('CRMCINOTE2', 'Email only'), ('DESIGNATION', 'Director'), ('DESIGNATION', 'Manager'),
  ('DESIGNATION', 'Purchasing Officer'), ('INDUSTRY', 'Food'), ('INDUSTRY', 'Healthcare'), ('INDUSTRY', 'Hospitality'),
  ('INDUSTRY', 'Manufacturing'), ('INDUSTRY', 'Retail'), ('SALUTE', 'Dr'), ('SALUTE', 'Mr'), ('SALUTE', 'Ms'), ('SEX', 'Female'),
  ('SEX', 'Male'), ('ETHNIC', 'Chinese'), ('ETHNIC', 'Indian'), ('ETHNIC', 'Malay'), ('ETHNIC', 'Others'), ('RELIGION', 'Buddhism'),
  ('RELIGION', 'Christianity'), ('RELIGION', 'Hinduism'), ('RELIGION', 'Islam'), ('RELIGION', 'Others'), ('MARITAL', 'Married'),
  ('MARITAL', 'Single'), ('NATIONALITY', 'Malaysian'), ('NATIONALITY', 'Others'), ('ADDRESSTYPE', 'Billing'),
  ('ADDRESSTYPE', 'Office'), ('ADDRESSTYPE', 'Site'), ('TELEPHONETYPE', 'Mobile'), ('TELEPHONETYPE', 'Office');

INSERT INTO crmproductcode (compcode, acctno, acctname, unitprice) VALUES ('DEMOCO', 'CLOUD', 'Cloud Hosting 12 months', 1200),
  ('DEMOCO', 'INSTALL', 'Installation', 800), ('DEMOCO', 'SUPPORT', 'Annual Support', 450), ('DEMOCO', 'TRAINING', 'Training Day', 950);
INSERT INTO crminquiry (compcode, salesstaff, partyid, partycode, partyname, acctname, quantity, unitprice, amount, dateinput, oicadd)
  VALUES ('DEMOCO', 'DAVID', 5001, 'ACME01', 'Acme Trading Sdn Bhd', 'Cloud Hosting 12 months', 1, 1200, 1200, '2026-11-02', 'DAVID'),
  ('DEMOCO', 'DAVID', 5001, 'ACME01', 'Acme Trading Sdn Bhd', 'Annual Support', 2, 450, 900, '2026-11-02', 'DAVID');

-- Quotations (SQ) and sales orders (SO) with their lines; SQ5004 is void
INSERT INTO crminstruct (compcode, deptcode, doccode, docno, datedoc, partycode, partyname, salesstaff, itemno, acctno, itemdscp,
  quantity, unitprice, amount, docgstamount, approvalstt, void, obselete) VALUES
  ('DEMOCO', 'HQ', 'SQ', 'SQ5001', '2026-11-03', 'ACME01', 'Acme Trading Sdn Bhd', 'DAVID', 1, 'CLOUD', 'Cloud Hosting 12 months',
    1, 1200, 1200, 72, 2, 0, 0),
  ('DEMOCO', 'HQ', 'SQ', 'SQ5001', '2026-11-03', 'ACME01', 'Acme Trading Sdn Bhd', 'DAVID', 2, 'INSTALL', 'Installation',
    1, 800, 800, 48, 2, 0, 0),
  ('DEMOCO', 'HQ', 'SQ', 'SQ5002', '2026-12-01', 'ACME01', 'Acme Trading Sdn Bhd', 'DAVID', 1, 'SUPPORT', 'Annual Support',
    2, 450, 900, 54, 0, 0, 0),
  ('DEMOCO', 'HQ', 'SQ', 'SQ5003', '2026-09-14', 'CE01', 'Cahaya Engineering', 'FRANK', 1, 'TRAINING', 'Training Day',
    3, 950, 2850, 171, 2, 0, 1),
  ('DEMOCO', 'HQ', 'SQ', 'SQ5004', '2026-10-10', 'BFB01', 'Borneo Foods Bhd', 'EMILY', 1, 'SUPPORT', 'Annual Support',
    1, 450, 450, 27, 0, 1, 0),
  ('DEMOCO', 'HQ', 'SO', 'SO5001', '2026-11-20', 'ACME01', 'Acme Trading Sdn Bhd', 'DAVID', 1, 'CLOUD', 'Cloud Hosting 12 months',
    -1, 1200, 1200, 72, 2, 0, 0),
  ('DEMOCO', 'HQ', 'SO', 'SO5001', '2026-11-20', 'ACME01', 'Acme Trading Sdn Bhd', 'DAVID', 2, 'INSTALL', 'Installation',
    -1, 800, 800, 48, 2, 0, 0),
  ('DEMOCO', 'HQ', 'SO', 'SO5002', '2026-10-02', 'CE01', 'Cahaya Engineering', 'FRANK', 1, 'TRAINING', 'Training Day',
    -2, 950, 1900, 114, 2, 0, 0),
  ('DEMOCO', 'HQ', 'SO', 'SO5003', '2026-12-08', 'EC01', 'Evergreen Clinic', 'FRANK', 1, 'INSTALL', 'Installation',
    -1, 800, 800, 48, 0, 0, 0);
INSERT INTO filterset (modulecode, itemname, expression) VALUES ('CRMSQ', 'All quotations', '1=1'),
  ('CRMSQ', 'Approved', 'approvalstt=2'), ('CRMSO', 'All orders', '1=1'), ('CRMSO', 'Approved', 'approvalstt=2');

INSERT INTO crmnotepad (itemid, partyid, dateadd, oicadd, note) VALUES
  (5001, 5001, '2026-12-10 09:30', 'MANAGER', 'Asked for a discount on the hosting plan.'),
  (5002, 5001, '2026-12-15 14:00', 'DAVID', 'Installation demo booked for January.');
INSERT INTO crmnoteread (noteid, usercode) VALUES (5001, 'MANAGER'), (5001, 'ADMIN'), (5002, 'DAVID');

-- English captions of these screens
INSERT INTO caption (control, "en-AU") SELECT c, t FROM (VALUES ('COMPCODE', 'Company'), ('DASHBOARDREADING', 'Dashboard Reading'),
  ('ITEMCOUNT', 'Item Count'), ('AMOUNTSUM', 'Amount Sum'), ('DATEDOC', 'Date'), ('DOCNO', 'Doc No'), ('PARTYNAME', 'Party Name'),
  ('AMOUNT', 'Amount'), ('ITEMDSCP', 'Description'), ('LEADANDOPPORTUNITY', 'Lead & Opportunity'), ('CRMLEAD', 'Lead'),
  ('OPPORTUNITY', 'Opportunity'), ('WON', 'Won'), ('LOST', 'Lost'), ('CRMLOST', 'Lost'), ('VIEWALL', 'View All'),
  ('ASCENDING', 'Ascending'), ('DESCENDING', 'Descending'), ('STATUS', 'Status'), ('NAME', 'Name'),
  ('DATEREGISTER', 'Date Registered'), ('SALESSTAFF', 'Sales Staff'), ('PLEASEWAIT..', 'Please wait...'), ('REGISTER', 'Register'),
  ('INQUIRY', 'Inquiry'), ('QUOTATION', 'Quotation'), ('NOTEPAD', 'Notepad'), ('FILECABINET', 'File Cabinet'), ('SAVE', 'Save'),
  ('CANCEL', 'Cancel'), ('DELETE', 'Delete'), ('EDIT', 'Edit'), ('ADD', 'Add'), ('PARTYCODE', 'Party Code'), ('LEADTYPE', 'Lead Type'),
  ('MEDIA', 'Media'), ('INTRODUCEBY', 'Introduced By'), ('INCOMEGROUP', 'Income Group'), ('AGEGROUP', 'Age Group'),
  ('PREFERENCE', 'Preference'), ('NOTE1', 'Note 1'), ('NOTE2', 'Note 2'), ('REMARKS', 'Remarks'), ('NEW', 'New'),
  ('EXISTING', 'Existing'), ('EDITCONTACT', 'Edit Contact'), ('VIEWCONTACT', 'View Contact'),
  ('ERRMSG:EXISTING', 'Already exists:'), ('ERRMSG:INSERTFAILED', 'Saving failed:'), ('PRODUCTNAME', 'Product'),
  ('QUANTITY', 'Quantity'), ('UNITPRICE', 'Unit Price'), ('ITEMNUM', 'Item No'), ('ACCTNAME', 'Product'), ('ITEMID', 'Item'),
  ('ENTER', 'Enter'), ('WRITEYOURNOTEHERE', 'Write your note here'), ('NOTEZONE', 'Notes'), ('REMOVEMESSAGE', 'Remove note'),
  ('REMOVEMSGPROMPT', 'Remove this note?'), ('DOCDATE', 'Date'), ('TOTALITEMID', 'Items'), ('TOTALQUANTITY', 'Quantity'),
  ('TOTALAMOUNT', 'Amount'), ('OBSELETE', 'Obsolete'), ('ACCTNO', 'Product Code'), ('DOCGSTAMOUNT', 'GST'),
  ('SERVERCONNECTIONPROBLEM', 'Server connection problem'), ('RECONNECT', 'Reconnecting in'))
  AS v(c, t) WHERE NOT EXISTS (SELECT 1 FROM caption WHERE control=v.c);
