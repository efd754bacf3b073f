-- Stand-in data for the app's web service database (see ../schema.sql): what a new user needs to get from the
-- launcher to the main menu. Settings: CSS folder DEMO, associate code DEMO; log in to database CSSDEMO.
-- Users ADMIN (password admin123) and MANAGER (manager123) are level 3; CLERK (clerk123) is level 1 without a
-- licence mode, so the login refuses it. A password is the app's own SystemProcedure.subEncrypt(UPPER(plaintext)).

-- Master: the database list of each CSS folder (getDatabase) and the app's current version (getAppVersion)
INSERT INTO cssdatabase (cssfolder, servername, databasename, associatecode, subscriber, systemusage)
  VALUES ('DEMO', 'DEMOHOST\SQLEXPRESS', 'CSSDEMO', 'DEMO', 'Demo Subscriber', 0);
INSERT INTO appversion (versionandroid) VALUES ('1.55');

INSERT INTO sysconfig (lastte, lastti, lasttm, lastls, lastwo) VALUES (1, 1, 1, 1, 1);
INSERT INTO users (usercode, password, name, deptcode, level, email, suspend, userlicensemode) VALUES
  ('ADMIN', '6553474126836588053690074783597316847868824559472892517283461', 'Alice Tan', 'HQ', 3, 'alice@demo.example', 0, NULL),
  ('MANAGER', '4444150078787691668057825266527196316916758238444967760728861', 'Ben Lim', 'HQ', 3, 'ben@demo.example', 0, NULL),
  ('CLERK', '352115851676455877170383876271050121509769752', 'Chong Wei', 'HQ', 1, 'chong@demo.example', 0, NULL);

INSERT INTO company (compcode, compname) VALUES ('DEMOCO', 'Demo Company Sdn Bhd');
INSERT INTO accompcode (compcode, glcommence) VALUES ('DEMOCO', '2024-01-01');
INSERT INTO usercomp (usercode, compcode) VALUES ('ADMIN', 'DEMOCO'), ('MANAGER', 'DEMOCO'), ('CLERK', 'DEMOCO');
INSERT INTO deptcode (deptcode, deptname) VALUES ('HQ', 'Head Office');
INSERT INTO redpmdeptcode (deptcode, deptname, compcode, lastds) VALUES ('HQ', 'Head Office', 'DEMOCO', 0);
INSERT INTO redsadeptcode (deptcode, deptname, compcode) VALUES ('HQ', 'Head Office', 'DEMOCO');
INSERT INTO stkdeptcode (deptcode, deptname, compcode) VALUES ('HQ', 'Head Office', 'DEMOCO');
INSERT INTO userdept (usercode, deptcode) VALUES ('ADMIN', 'HQ'), ('MANAGER', 'HQ'), ('CLERK', 'HQ');

INSERT INTO sysmenu (app, active) VALUES ('SM', 1), ('TM', 1), ('HR', 1), ('PCS', 1), ('CRM', 1), ('GL', 1), ('REDPM', 1), ('REDHD', 1),
  ('REDWO', 1), ('REDSA', 1), ('STK', 1);
INSERT INTO usergroup (usercode, groupcode) VALUES ('ADMIN', 'ALL'), ('MANAGER', 'ALL');
INSERT INTO groupmodule (groupcode, modulecode) VALUES ('ALL', 'INBOX'), ('ALL', 'OUTBOX'), ('ALL', 'MESSAGE'),
  ('ALL', 'SYSTEMJOURNAL'), ('ALL', 'LEAVECALENDAR'), ('ALL', 'CUSTOMERINFORMATION'), ('ALL', 'CRMINSTRUCT'), ('ALL',
  'DEBTAGINGSUMMARY'), ('ALL', 'PAYMENTCOLLECTION'), ('ALL', 'SALESINVOICE'), ('ALL', 'ACCOUNTSPAYABLESUMMARY'),
  ('ALL', 'CASHBANK'), ('ALL', 'TENANCYSTATUS'), ('ALL', 'CASHDEPOSITSLIP'), ('ALL', 'SALESSTATUS'), ('ALL',
  'METERREADINGSTORE'), ('ALL', 'SCANCODE'), ('ALL', 'PROJECTDEFECTENTRY');

-- The main menu: sequence 1xx Inbox, 2xx Outbox, 3xx Message, 4xx Dashboard, 5xx Transaction. Every row
-- names an active sysmenu app and a groupmodule modulepass: an empty one reaches the app as "anyType{}", which
-- SystemManager (app) and MenuOption (modulepass, level < 2) then fail to find.
INSERT INTO mobileappmodule (sequence, titlecode, app, modulepass, icon, activity, badgeview, taskdoc, productseries) VALUES
  (101, 'TASKENTRY', 'TM', 'INBOX', 'menu_inbox', 'Inbox', 1, 'TE', 'BASIC'),
  (102, 'CUSTOMERSERVICE', 'REDHD', 'INBOX', 'menu_inbox', 'Inbox', 1, 'CS', 'BASIC'),
  (103, 'WORKORDER', 'REDWO', 'INBOX', 'menu_inbox', 'Inbox', 1, 'WO', 'BASIC'),
  (104, 'LEAVEAPPROVAL', 'HR', 'INBOX', 'menu_inbox', 'Inbox', 1, 'LS', 'BASIC'),
  (105, 'PURCHASEAPPROVAL', 'PCS', 'INBOX', 'menu_inbox', 'Inbox', 1, 'RQ', 'BASIC'),
  (106, 'EXPENSESAPPROVAL', 'HR', 'INBOX', 'menu_inbox', 'Inbox', 1, 'EC', 'BASIC'),
  (107, 'SALESAPPROVAL', 'CRM', 'INBOX', 'menu_inbox', 'Inbox', 1, 'SA', 'BASIC'),
  (201, 'TASKENTRY', 'TM', 'OUTBOX', 'menu_outbox', 'Outbox', 0, 'TE', 'BASIC'),
  (202, 'WORKORDER', 'REDWO', 'OUTBOX', 'menu_outbox', 'Outbox', 0, 'WO', 'BASIC'),
  (203, 'LEAVESUBMISSION', 'HR', 'OUTBOX', 'menu_outbox', 'Outbox', 0, 'LS', 'BASIC'),
  (301, 'MESSAGE', 'SM', 'MESSAGE', 'menu_message', 'Message', 1, '', 'BASIC'),
  (401, 'SYSTEMJOURNAL', 'SM', 'SYSTEMJOURNAL', 'menu_journal', 'SystemJournal', 0, '', 'BASIC'),
  (402, 'LEAVECALENDAR', 'HR', 'LEAVECALENDAR', 'menu_leave', 'LeaveCalendar', 0, '', 'BASIC'),
  (403, 'CUSTOMERINFORMATION', 'CRM', 'CUSTOMERINFORMATION', 'menu_crm', 'CustomerInformation', 0, '', 'BASIC'),
  (404, 'SALESQUOTATION', 'CRM', 'CRMINSTRUCT', 'menu_crm', 'CrmInstruct', 0, 'SQ', 'BASIC'),
  (405, 'SALESORDER', 'CRM', 'CRMINSTRUCT', 'menu_crm', 'CrmInstruct', 0, 'SO', 'BASIC'),
  (406, 'DEBTAGINGSUMMARY', 'GL', 'DEBTAGINGSUMMARY', 'menu_finance', 'DebtAgingSummary', 0, '', 'BASIC'),
  (407, 'PAYMENTCOLLECTION', 'GL', 'PAYMENTCOLLECTION', 'menu_finance', 'PaymentCollection', 0, '', 'BASIC'),
  (408, 'SALESINVOICE', 'GL', 'SALESINVOICE', 'menu_finance', 'SalesInvoice', 0, '', 'BASIC'),
  (411, 'ACCOUNTSPAYABLESUMMARY', 'GL', 'ACCOUNTSPAYABLESUMMARY', 'menu_finance', 'AccountsPayableSummary', 0, '', 'SO'),
  (412, 'CASHBANK', 'GL', 'CASHBANK', 'menu_finance', 'CashBank', 0, '', 'SO'),
  (421, 'TENANCYSTATUS', 'REDPM', 'TENANCYSTATUS', 'menu_property', 'TenancyStatus', 0, '', 'REDPM'),
  (422, 'CASHDEPOSITSLIP', 'REDPM', 'CASHDEPOSITSLIP', 'menu_property', 'CashDepositSlip', 0, '', 'REDPM'),
  (431, 'SALESSTATUS', 'REDSA', 'SALESSTATUS', 'menu_sales', 'SalesStatus', 0, '', 'REDSA'),
  (501, 'METERREADINGSTORE', 'REDPM', 'METERREADINGSTORE', 'menu_meter', 'MeterReadingStore', 0, '', 'REDPM'),
  (502, 'SCANCODE', 'REDPM', 'SCANCODE', 'menu_meter', 'ScanMenuy', 0, '', 'REDPM'),
  (503, 'PROJECTDEFECTENTRY', 'REDPM', 'PROJECTDEFECTENTRY', 'menu_task', 'redhdProjectDefectEntry', 0, '', 'REDPM'),
  (504, 'LOADING', 'GL', 'PAYMENTCOLLECTION', 'menu_finance', 'LoadingActivity', 0, '', 'BASIC');

-- English captions of the menu and of the start screens (other cultures fall back to the control code)
INSERT INTO caption (control, "en-AU") VALUES ('INBOX', 'Inbox'), ('OUTBOX', 'Outbox'), ('MESSAGE', 'Message'),
  ('DASHBOARD', 'Dashboard'), ('TRANSACTION', 'Transaction'), ('MENUOPTION', 'Menu Option'), ('LOGOUT', 'Log out'),
  ('SETTINGS', 'Settings'), ('LOGIN', 'Log in'), ('USERCODE', 'User Code'), ('PASSWORD', 'Password'), ('DATABASE', 'Database'),
  ('SUBSCRIBER', 'Subscriber'), ('LOGGINGIN', 'Logging in...'), ('ERRMSG:USERNOTFOUND', 'User not found.'),
  ('ERRMSG:PASSWORDINCORRECT', 'Password incorrect.'), ('ERRMSG:ENTRYNOTVALID', 'Entry not valid:'),
  ('ALLSTATUS', 'All Status'), ('NEWEVENT', 'New'), ('INPROGRESS', 'In Progress'), ('COMPLETED', 'Completed'),
  ('CANCELED', 'Canceled'), ('UNRESOLVABLE', 'Unresolvable'), ('EXCLUDECLOSEDTASK', 'Exclude Closed Task'),
  ('INCLUDECLOSEDTASK', 'Include Closed Task'), ('ONLYCLOSEDTASK', 'Only Closed Task'), ('NOTICE', 'Notice'),
  ('LASTREADING', 'Last Reading'), ('TASKENTRY', 'Task Entry'), ('CUSTOMERSERVICE', 'Customer Service'),
  ('WORKORDER', 'Work Order'), ('LEAVEAPPROVAL', 'Leave Approval'), ('PURCHASEAPPROVAL', 'Purchase Approval'),
  ('EXPENSESAPPROVAL', 'Expenses Approval'), ('SALESAPPROVAL', 'Sales Approval'), ('LEAVESUBMISSION', 'Leave Application'),
  ('SYSTEMJOURNAL', 'System Journal'), ('LEAVECALENDAR', 'Leave Calendar'), ('CUSTOMERINFORMATION', 'Customer Information'),
  ('SALESQUOTATION', 'Sales Quotation'), ('SALESORDER', 'Sales Order'), ('DEBTAGINGSUMMARY', 'Debt Aging Summary'),
  ('PAYMENTCOLLECTION', 'Payment Collection'), ('SALESINVOICE', 'Sales Invoice'),
  ('ACCOUNTSPAYABLESUMMARY', 'Accounts Payable Summary'), ('CASHBANK', 'Cash & Bank'), ('TENANCYSTATUS', 'Tenancy Status'),
  ('CASHDEPOSITSLIP', 'Cash Deposit Slip'), ('SALESSTATUS', 'Sales Status'), ('METERREADINGSTORE', 'Meter Reading'),
  ('SCANCODE', 'Scan QR Code'), ('PROJECTDEFECTENTRY', 'Project Defect Entry'), ('LOADING', 'Payment Collection (Loading)');
