-- Stand-in data for the approval and leave screens: purchase requisitions with their approval chains, expense
-- claims, sales documents, employees with their leave and its set-up, and the working calendar. Ids 2000-2999.
-- Leave dates lie in the current year (the screens look at the calendar year) and around today (leave calendar).
SET @H5Y = CAST(DATEADD(DAY, 1 - DAY_OF_YEAR(CURRENT_DATE), CURRENT_DATE) AS TIMESTAMP);
SET @H5T = CAST(CURRENT_DATE AS TIMESTAMP);
-- Mondays of the year: about 10 Feb, 6 Jul, 8 Sep and 8 Oct
SET @H5FEB = DATEADD(DAY, 40 + MOD(8 - ISO_DAY_OF_WEEK(DATEADD(DAY, 40, @H5Y)), 7), @H5Y);
SET @H5JUL = DATEADD(DAY, 186 + MOD(8 - ISO_DAY_OF_WEEK(DATEADD(DAY, 186, @H5Y)), 7), @H5Y);
SET @H5SEP = DATEADD(DAY, 250 + MOD(8 - ISO_DAY_OF_WEEK(DATEADD(DAY, 250, @H5Y)), 7), @H5Y);
SET @H5OCT = DATEADD(DAY, 280 + MOD(8 - ISO_DAY_OF_WEEK(DATEADD(DAY, 280, @H5Y)), 7), @H5Y);

-- Purchase requisitions (RQ): RQ2001 waits for ADMIN then MANAGER, RQ2002 for ADMIN after MANAGER, RQ2003 for ADMIN;
-- approved ones go to the purchasing officer PCSOFFICER (a user code without login)
INSERT INTO pcscompcode (compcode, oicpurchase) VALUES ('DEMOCO', 'PCSOFFICER');
INSERT INTO pcsuserext (usercode, approvelimit) VALUES ('ADMIN', 5000), ('MANAGER', 50000), ('CLERK', 1000);
INSERT INTO pcsinstruct (compcode, deptcode, doccode, docno, itemno, itemdscp, unitprice, quantity, amount, oicrequest, datedoc,
  partyname, remarks, approvalstt, taskid) VALUES
  ('DEMOCO', 'HQ', 'RQ', 'RQ2001', 1, 'A4 paper (box)', 25.00, 10, 250.00, 'CLERK', '2026-12-10', 'Office Supplies Sdn Bhd', 'Stationery for January', 1, 2001),
  ('DEMOCO', 'HQ', 'RQ', 'RQ2001', 2, 'Toner cartridge', 180.00, 2, 360.00, 'CLERK', '2026-12-10', 'Office Supplies Sdn Bhd', 'Stationery for January', 1, 2001),
  ('DEMOCO', 'HQ', 'RQ', 'RQ2001', 3, 'Whiteboard markers', 12.50, 4, 50.00, 'CLERK', '2026-12-10', 'Office Supplies Sdn Bhd', 'Stationery for January', 1, 2001),
  ('DEMOCO', 'HQ', 'RQ', 'RQ2002', 1, 'Laptop', 3200.00, 1, 3200.00, 'CLERK', '2026-12-11', 'Digital Mart', 'Replacement for the front desk', 1, 2002),
  ('DEMOCO', 'HQ', 'RQ', 'RQ2002', 2, 'Laptop bag', 75.00, 2, 150.00, 'CLERK', '2026-12-11', 'Digital Mart', 'Replacement for the front desk', 1, 2002),
  ('DEMOCO', 'HQ', 'RQ', 'RQ2003', 1, 'Office chair', 450.00, 2, 900.00, 'CLERK', '2026-12-12', 'Furniture House', 'Meeting room', 1, 2003);
INSERT INTO pcsapprovechain (compcode, doccode, docno, taskid, oicrequest, oicapprove, principal, approveverify, approvelimit, status,
  presetadd, oicadd, dateaction, datedoc) VALUES
  ('DEMOCO', 'RQ', 'RQ2001', 2001, 'CLERK', 'ADMIN', 'ADMIN', 1, 5000, 1, 1, 'CLERK', NULL, '2026-12-10'),
  ('DEMOCO', 'RQ', 'RQ2001', 2001, 'CLERK', 'MANAGER', 'MANAGER', 1, 50000, 1, 1, 'CLERK', NULL, '2026-12-10'),
  ('DEMOCO', 'RQ', 'RQ2002', 2002, 'CLERK', 'ADMIN', 'ADMIN', 1, 5000, 1, 1, 'CLERK', NULL, '2026-12-11'),
  ('DEMOCO', 'RQ', 'RQ2002', 2002, 'CLERK', 'MANAGER', 'MANAGER', 1, 50000, 2, 1, 'CLERK', '2026-12-12', '2026-12-11'),
  ('DEMOCO', 'RQ', 'RQ2003', 2003, 'CLERK', 'ADMIN', 'ADMIN', 1, 5000, 1, 1, 'CLERK', NULL, '2026-12-12');
INSERT INTO attachfile2 (taskid, filedscp, filename, usercode) VALUES (2002, 'Quotation', 'RQ2002-quotation.pdf', 'CLERK'),
  (2002, 'Specification', 'RQ2002-specification.pdf', 'CLERK');

-- Expense claims (EC): verified by ADMIN, approved by MANAGER, paid by ACCOUNTS (a user code without login)
INSERT INTO hrecsetting (compcode, deptcode, oicverify, oicapprove, oicpayment) VALUES ('DEMOCO', 'HQ', 'ADMIN', 'MANAGER', 'ACCOUNTS');
INSERT INTO hrecexpensecode (compcode, acctno, acctname, receipt) VALUES ('DEMOCO', '6100', 'Travel', 1), ('DEMOCO', '6200', 'Meals', 0),
  ('DEMOCO', '6300', 'Parking', 1);
INSERT INTO hrectrnxmain (taskid, docno, oicsubmit, compcode, deptcode, status, taskstage, itemno, acctno, acctname, itemdscp, gstcode,
  gstamount, amount, remarks) VALUES
  (2011, 'EC2011', 'CLERK', 'DEMOCO', 'HQ', 1, 1, 1, '6100', 'Travel', 'Taxi to client site', 'SR', 2.70, 45.00, 'Acme visit'),
  (2011, 'EC2011', 'CLERK', 'DEMOCO', 'HQ', 1, 1, 2, '6200', 'Meals', 'Client lunch', 'SR', 7.20, 120.00, 'Acme visit'),
  (2011, 'EC2011', 'CLERK', 'DEMOCO', 'HQ', 1, 1, 3, '6300', 'Parking', 'City centre parking', 'ZR', 0.00, 12.00, ''),
  (2012, 'EC2012', 'MANAGER', 'DEMOCO', 'HQ', 1, 1, 1, '6100', 'Travel', 'Flight to Penang', 'SR', 18.00, 300.00, 'Branch audit');

-- Sales documents (SA) of the trading company DEMOTR (kept out of DEMOCO's sales lists): quotation SQ2021 with a
-- discount line, order SO2022; their normal prices
INSERT INTO crmsetting (compcode) VALUES ('DEMOTR');
INSERT INTO crmproductcode (compcode, acctno, acctname, unitprice) VALUES ('DEMOTR', 'P100', 'Laser printer', 500.00),
  ('DEMOTR', 'P200', 'Toner cartridge', 80.00);
INSERT INTO crmdiscountdoc (itemid, requireapprove) VALUES (2021, 1);
INSERT INTO crmdiscountitem (itemid, requireapprove) VALUES (2021, 0);
INSERT INTO crminstruct (compcode, deptcode, doccode, docno, datedoc, partycode, partyname, salesstaff, itemno, acctno, itemdscp, quantity,
  unitprice, amount, discount, discountdocid, discountitemid, approvalstt, taskid) VALUES
  ('DEMOTR', 'HQ', 'SQ', 'SQ2021', '2026-12-14', 'C001', 'Acme Trading', 'CLERK', 1, 'P100', 'Laser printer', -2, 450.00, 900.00, 0, NULL, NULL, 1, 2021),
  ('DEMOTR', 'HQ', 'SQ', 'SQ2021', '2026-12-14', 'C001', 'Acme Trading', 'CLERK', 2, 'P200', 'Toner cartridge', -5, 80.00, 400.00, 0, NULL, NULL, 1, 2021),
  ('DEMOTR', 'HQ', 'SQ', 'SQ2021', '2026-12-14', 'C001', 'Acme Trading', 'CLERK', 3, NULL, 'Year-end discount', 0, 0.00, -50.00, 1, 2021, 2021, 1, 2021),
  ('DEMOTR', 'HQ', 'SO', 'SO2022', '2026-12-15', 'C002', 'Borneo Logistics', 'CLERK', 1, 'P200', 'Toner cartridge', -10, 78.00, 780.00, 0, NULL, NULL, 1, 2022);

-- Leave set-up: pro-rata by quarter from the date of employment, carried-forward leave expires after March;
-- event leave types 3-7 (medical leave and hospitalization count calendar days)
INSERT INTO hrcompcode (compcode) VALUES ('DEMOCO');
INSERT INTO hrlmsetting (compcode, leavecommence, proratamonths, carryforwarperiod) VALUES ('DEMOCO', 1, 3, 3);
INSERT INTO hrlmeventleave (compcode, leavetype, leavedscp, leavedays, workday) VALUES ('DEMOCO', 3, 'Medical Leave', 14.00, 0),
  ('DEMOCO', 4, 'Hospitalization', 60.00, 0), ('DEMOCO', 5, 'Maternity Leave', 60.00, 0), ('DEMOCO', 6, 'Paternity Leave', 3.00, 1),
  ('DEMOCO', 7, 'Compassionate Leave', 3.00, 1);
-- Employees and whom they report to (the approver of their leave)
INSERT INTO employee (itemid, usercode, name, compcode, deptcode, calendar, dateemploy, dateconfirm, dateterminate, reportto) VALUES
  (2001, 'ADMIN', 'Alice Tan', 'DEMOCO', 'HQ', 'STD', '2020-03-02', '2020-06-01', NULL, 'MANAGER'),
  (2002, 'MANAGER', 'Ben Lim', 'DEMOCO', 'HQ', 'STD', '2018-01-02', '2018-04-02', NULL, NULL),
  (2003, 'CLERK', 'Chong Wei', 'DEMOCO', 'HQ', 'STD', '2021-03-01', '2021-06-01', NULL, 'ADMIN'),
  (2004, NULL, 'Dina Rahman', 'DEMOCO', 'OPS', 'STD', '2022-05-03', '2022-08-01', NULL, 'ADMIN'),
  (2005, NULL, 'Farid Hassan', 'DEMOCO', 'HQ', 'STD', '2019-01-02', '2019-04-01', DATEADD(DAY, -1, @H5Y), 'ADMIN');
-- Yearly entitlement (1), carried forward (2), additions (3)
INSERT INTO hrlmannualleave (staffid, dateentry, inputtype, leavedays, remarks) VALUES (2001, @H5Y, 1, 24, 'Entitlement'),
  (2001, DATEADD(DAY, 14, @H5Y), 3, 3, 'Long service award'), (2002, @H5Y, 1, 24, 'Entitlement'), (2003, @H5Y, 1, 12, 'Entitlement'),
  (2003, @H5Y, 2, 2, 'Brought forward'), (2003, DATEADD(DAY, 59, @H5Y), 3, 1, 'Weekend duty'), (2004, @H5Y, 1, 14, 'Entitlement');
-- Leave: Alice's approved, rejected (to edit) and rejected (to void) leave; Ben's approved leave; Chong's approved annual
-- leave and his annual and medical leave waiting for ADMIN; Dina on leave around today
INSERT INTO hrlmleavetrnx (compcode, deptcode, docno, taskid, staffid, name, leavetype, leavedscp, datebegin, dateend, leavedays, halfday,
  taskstage, status, remarks, clinicname, medicalcertno, oicsubmit, datesubmit, oicapprove, dateapprove) VALUES
  ('DEMOCO', 'HQ', 'LS002011', 2041, 2001, 'Alice Tan', 1, 'Annual Leave', @H5FEB, DATEADD(DAY, 1, @H5FEB), 2.00, 0, 3, 2, 'Chinese New Year', NULL, NULL, 'ADMIN', @H5FEB, 'MANAGER', @H5FEB),
  ('DEMOCO', 'HQ', 'LS002012', 2042, 2001, 'Alice Tan', 1, 'Annual Leave', @H5SEP, DATEADD(DAY, 1, @H5SEP), 2.00, 0, 5, 1, 'Family trip', NULL, NULL, 'ADMIN', @H5SEP, NULL, NULL),
  ('DEMOCO', 'HQ', 'LS002013', 2043, 2001, 'Alice Tan', 1, 'Annual Leave', @H5OCT, @H5OCT, 1.00, 0, 5, 1, 'Moving house', NULL, NULL, 'ADMIN', @H5OCT, NULL, NULL),
  ('DEMOCO', 'HQ', 'LS002014', 2044, 2002, 'Ben Lim', 1, 'Annual Leave', DATEADD(DAY, 2, @H5JUL), DATEADD(DAY, 3, @H5JUL), 2.00, 0, 3, 2, 'School holidays', NULL, NULL, 'MANAGER', @H5JUL, 'MANAGER', @H5JUL),
  ('DEMOCO', 'HQ', 'LS002015', 2045, 2003, 'Chong Wei', 1, 'Annual Leave', DATEADD(DAY, 1, @H5FEB), DATEADD(DAY, 1, @H5FEB), 1.00, 0, 3, 2, 'Personal matters', NULL, NULL, 'CLERK', @H5FEB, 'ADMIN', @H5FEB),
  ('DEMOCO', 'HQ', 'LS002016', 2046, 2003, 'Chong Wei', 1, 'Annual Leave', @H5JUL, DATEADD(DAY, 1, @H5JUL), 2.00, 0, 1, 1, 'Wedding', NULL, NULL, 'CLERK', @H5T, NULL, NULL),
  ('DEMOCO', 'HQ', 'LS002017', 2047, 2003, 'Chong Wei', 3, 'Medical Leave', @H5T, DATEADD(DAY, 1, @H5T), 2.00, 0, 1, 1, 'Fever', NULL, NULL, 'CLERK', @H5T, NULL, NULL),
  ('DEMOCO', 'OPS', 'LS002018', 2048, 2004, 'Dina Rahman', 1, 'Annual Leave', DATEADD(DAY, -1, @H5T), DATEADD(DAY, 3, @H5T), 3.00, 0, 3, 2, 'Hari Raya', NULL, NULL, 'ADMIN', @H5T, 'ADMIN', @H5T);
INSERT INTO attachimage3 (taskid, filename, image) VALUES (2047, 'medical-certificate.png',
  X'89504e470d0a1a0a0000000d49484452000000010000000108060000001f15c4890000000d49444154789c6360f8cfc0000003010100c9fe92ef0000000049454e44ae426082');
-- The working calendar STD: weekends off, two public holidays; from 1 January to the end of the year, or a month from today
INSERT INTO calendardata (code, date, workday, holiday) SELECT 'STD', DATEADD(DAY, "X", @H5Y),
  ISO_DAY_OF_WEEK(DATEADD(DAY, "X", @H5Y)) < 6 AND DAY_OF_YEAR(DATEADD(DAY, "X", @H5Y)) > 1 AND NOT (MONTH(DATEADD(DAY, "X", @H5Y)) = 12
  AND DAY(DATEADD(DAY, "X", @H5Y)) = 25), DAY_OF_YEAR(DATEADD(DAY, "X", @H5Y)) = 1 OR MONTH(DATEADD(DAY, "X", @H5Y)) = 12
  AND DAY(DATEADD(DAY, "X", @H5Y)) = 25 FROM SYSTEM_RANGE(0, DATEDIFF(DAY, @H5Y, GREATEST(DATEADD(DAY, 364, @H5Y), DATEADD(DAY, 30, @H5T))));

-- Tasks: the approver's inbox rows (and the applicant's outbox rows) of these documents
INSERT INTO potasks (modulepage, taskid, taskdoc, jobdocument, jobtitle, statussql, priority, deptcode, usercode, assignuser, taskclose,
  assignrole, useradd) VALUES
  ('poPurreqApproval.aspx', 2001, 'RQ', 'DEMOCO RQ2001', 'PURCHASE REQUISITION', 'SELECT approvalstt FROM pcsinstruct WHERE taskid=2001', 2, 'HQ', 'CLERK', 'ADMIN', 0, 1, 'CLERK'),
  ('poPurreqApproval.aspx', 2002, 'RQ', 'DEMOCO RQ2002', 'PURCHASE REQUISITION', 'SELECT approvalstt FROM pcsinstruct WHERE taskid=2002', 2, 'HQ', 'CLERK', 'MANAGER', 1, 1, 'CLERK'),
  ('poPurreqApproval.aspx', 2002, 'RQ', 'DEMOCO RQ2002', 'PURCHASE REQUISITION', 'SELECT approvalstt FROM pcsinstruct WHERE taskid=2002', 2, 'HQ', 'CLERK', 'ADMIN', 0, 1, 'CLERK'),
  ('poPurreqApproval.aspx', 2003, 'RQ', 'DEMOCO RQ2003', 'PURCHASE REQUISITION', 'SELECT approvalstt FROM pcsinstruct WHERE taskid=2003', 2, 'HQ', 'CLERK', 'ADMIN', 0, 1, 'CLERK'),
  ('poExpensesClaimApproval.aspx', 2011, 'EC', 'DEMOCO EXP-CLMEC2011', 'EXPENSES CLAIM', 'SELECT status AS status FROM hrectrnxmain WHERE taskid=2011', 2, 'HQ', 'CLERK', 'ADMIN', 0, 1, 'CLERK'),
  ('poExpensesClaimApproval.aspx', 2012, 'EC', 'DEMOCO EXP-CLMEC2012', 'EXPENSES CLAIM', 'SELECT status AS status FROM hrectrnxmain WHERE taskid=2012', 2, 'HQ', 'MANAGER', 'ADMIN', 0, 1, 'MANAGER'),
  ('poSalesApproval.aspx', 2021, 'SA', 'DEMOTR SQ2021', 'SALES APPROVAL', 'SELECT approvalstt AS status FROM crminstruct WHERE taskid=2021', 2, 'HQ', 'CLERK', 'ADMIN', 0, 1, 'CLERK'),
  ('poSalesApproval.aspx', 2022, 'SA', 'DEMOTR SO2022', 'SALES APPROVAL', 'SELECT approvalstt AS status FROM crminstruct WHERE taskid=2022', 2, 'HQ', 'CLERK', 'ADMIN', 0, 1, 'CLERK'),
  ('poLeaveApproval.aspx', 2041, 'LS', 'DEMOCO LEAVE-SUB LS002011', 'LEAVE APPLICATION', 'SELECT status FROM hrlmleavetrnx WHERE taskid=2041', 2, 'HQ', 'ADMIN', 'MANAGER', 1, 1, 'ADMIN'),
  ('poLeaveApproval.aspx', 2042, 'LS', 'DEMOCO LEAVE-SUB LS002012', 'LEAVE APPLICATION', 'SELECT status FROM hrlmleavetrnx WHERE taskid=2042', 2, 'HQ', 'ADMIN', 'MANAGER', 0, 1, 'ADMIN'),
  ('poLeaveApproval.aspx', 2043, 'LS', 'DEMOCO LEAVE-SUB LS002013', 'LEAVE APPLICATION', 'SELECT status FROM hrlmleavetrnx WHERE taskid=2043', 2, 'HQ', 'ADMIN', 'MANAGER', 0, 1, 'ADMIN'),
  ('poLeaveApproval.aspx', 2045, 'LS', 'DEMOCO LEAVE-SUB LS002015', 'LEAVE APPLICATION', 'SELECT status FROM hrlmleavetrnx WHERE taskid=2045', 2, 'HQ', 'CLERK', 'ADMIN', 1, 1, 'CLERK'),
  ('poLeaveApproval.aspx', 2046, 'LS', 'DEMOCO LEAVE-SUB LS002016', 'LEAVE APPLICATION', 'SELECT status FROM hrlmleavetrnx WHERE taskid=2046', 2, 'HQ', 'CLERK', 'ADMIN', 0, 1, 'CLERK'),
  ('poLeaveApproval.aspx', 2047, 'LS', 'DEMOCO LEAVE-SUB LS002017', 'LEAVE APPLICATION', 'SELECT status FROM hrlmleavetrnx WHERE taskid=2047', 2, 'HQ', 'CLERK', 'ADMIN', 0, 1, 'CLERK');
INSERT INTO messagelog (taskid, sender, receiver, header, action, message) VALUES
  (2001, 'HQ CLERK', 'ADMIN', 'Purchase Requisition', 'Submitted', 'Stationery for the new year'),
  (2002, 'HQ MANAGER', 'CLERK', 'Purchase Requisition', 'Approved', 'Fine by me'),
  (2042, 'MANAGER', 'ADMIN', 'Leave Application', 'Rejected', 'Clashes with the audit week'),
  (2043, 'MANAGER', 'ADMIN', 'Leave Application', 'Rejected', 'Please take it after the year-end closing');

-- English captions of these screens (others come with the start and the other screens)
INSERT INTO caption (control, "en-AU") VALUES ('REQUESTOR', 'Requestor'), ('SUPPLIER', 'Supplier'), ('COMPANY', 'Company'),
  ('APPROVE', 'Approve'), ('REJECT', 'Reject'), ('SUBMITMESSAGE', 'Submit Message'), ('APPROVALCHAIN', 'Approval Chain'),
  ('PURCHASEREQUISITION', 'Purchase Requisition'), ('APPROVED', 'Approved'), ('REJECTED', 'Rejected'),
  ('REQUISITIONAPPROVED', 'Requisition approved'), ('REQUISITIONREJECTED', 'Requisition rejected'),
  ('ISSUEPURCHASEORDER', 'Issue purchase order'), ('APPROVINGOFFICER', 'Approving Officer'),
  ('ADDAPPROVINGOFFICER', 'Add approving officer'), ('DELETEAPPROVINGOFFICER', 'Delete approving officer'),
  ('PURREQAPPROVALCHAIN:OICAPPROVEDHASBEENADDED', 'Already in the approval chain:'), ('EXPENSESCLAIM', 'Expenses Claim'),
  ('VERIFY', 'Verify'), ('VERIFIED', 'Verified'), ('SUBMITTED', 'Submitted'), ('PAYMENTISSUED', 'Payment Issued'),
  ('VOID', 'Void'), ('PENDINGAPPROVAL', 'Pending Approval'), ('ANNUALLEAVE', 'Annual Leave'), ('UNPAIDLEAVE', 'Unpaid Leave'),
  ('MEDICALLEAVE', 'Medical Leave'), ('HOSPITALIZATION', 'Hospitalization'), ('MATERNITYLEAVE', 'Maternity Leave'),
  ('PATERNITYLEAVE', 'Paternity Leave'), ('COMPANSSIONATELEAVE', 'Compassionate Leave'), ('DATEBEGIN', 'Date Begin'),
  ('DATEEND', 'Date End'), ('DAYSREQUIRED', 'Days Required'), ('AVAILABLEDAYS', 'Available Days'), ('HALFDAY', 'Half Day'),
  ('CLINICNAME', 'Clinic Name'), ('MEDICALCERTNO', 'Medical Cert No'), ('UPDATECLINICALINFO', 'Update Clinic Info'),
  ('YEARLYENTITLEMENT', 'Yearly Entitlement'), ('PERIODPRORATA', 'Pro-rata'), ('LEAVECARRYFORWARD', 'Carried Forward'),
  ('LEAVEADDITION', 'Additions'), ('LEAVEUTILIZED', 'Utilised'), ('EMPLOYEE', 'Employee'), ('EMPLOYEENAME', 'Employee'),
  ('LEAVETYPE', 'Leave Type'), ('CALENDARYEAR', 'Year'), ('CALENDARNOTSET', 'The working calendar is not set for these dates.'),
  ('WEEKEND', 'Weekend'), ('HOLIDAY', 'Holiday'), ('TODAY', 'Today'), ('HOME', 'Today'), ('EXPIRED', 'Expired');
