-- Stand-in for the SQL Server database behind the app's web service: the whole schema that the app's SQL
-- and the server's procedures use, run by H2 in MSSQLServer mode.
-- Loaded into every database (master and each one that cssdatabase names) before the seed/ files.
-- Names are lower-case; dates DATETIME; flags BIT; money DECIMAL(18,2); meter readings DECIMAL(18,4).
-- NOT NULL marks columns the app reads unconditionally (a NULL would be left out of the answer).

-- Master data of the service itself: the database list per CSS folder (getDatabase) and the app version.
CREATE TABLE cssdatabase (itemid INT IDENTITY(1,1) PRIMARY KEY, cssfolder NVARCHAR(50) NOT NULL,
  servername NVARCHAR(100) NOT NULL, databasename NVARCHAR(100) NOT NULL, associatecode NVARCHAR(50) NOT NULL DEFAULT '',
  subscriber NVARCHAR(100) NOT NULL DEFAULT '', systemusage INT NOT NULL DEFAULT 0);
CREATE TABLE appversion (itemid INT IDENTITY(1,1) PRIMARY KEY, versionandroid NVARCHAR(20) NOT NULL);

-- System, users, menu
CREATE TABLE sysconfig (itemid INT IDENTITY(1,1) PRIMARY KEY, lastte INT NOT NULL DEFAULT 0, lastti INT NOT NULL DEFAULT 0,
  lasttm INT NOT NULL DEFAULT 0, lastls INT NOT NULL DEFAULT 0, lastwo INT NOT NULL DEFAULT 0);
CREATE TABLE users (itemid INT IDENTITY(1,1) PRIMARY KEY, usercode NVARCHAR(50) NOT NULL, password NVARCHAR(1000) NOT NULL DEFAULT '',
  name NVARCHAR(100) NOT NULL DEFAULT '', deptcode NVARCHAR(50) NOT NULL DEFAULT '', level INT NOT NULL DEFAULT 1,
  email NVARCHAR(100) NOT NULL DEFAULT '', suspend BIT NOT NULL DEFAULT 0, userlicensemode INT, proxyusercode NVARCHAR(50),
  proxybegin DATETIME, proxyend DATETIME, onesignalid NVARCHAR(100), pooldmessagedisplay INT NOT NULL DEFAULT 30);
CREATE TABLE sysmenu (itemid INT IDENTITY(1,1) PRIMARY KEY, app NVARCHAR(20) NOT NULL, active BIT NOT NULL DEFAULT 1);
CREATE TABLE mobileappmodule (itemid INT IDENTITY(1,1) PRIMARY KEY, sequence INT NOT NULL, titlecode NVARCHAR(50) NOT NULL,
  app NVARCHAR(20) NOT NULL DEFAULT '', modulepass NVARCHAR(50) NOT NULL DEFAULT '', icon NVARCHAR(50) NOT NULL,
  activity NVARCHAR(100) NOT NULL, badgeview BIT NOT NULL DEFAULT 0, taskdoc NVARCHAR(10) NOT NULL DEFAULT '',
  productseries NVARCHAR(10) NOT NULL DEFAULT 'BASIC');
CREATE TABLE usergroup (itemid INT IDENTITY(1,1) PRIMARY KEY, usercode NVARCHAR(50) NOT NULL, groupcode NVARCHAR(50) NOT NULL);
CREATE TABLE groupmodule (itemid INT IDENTITY(1,1) PRIMARY KEY, groupcode NVARCHAR(50) NOT NULL, modulecode NVARCHAR(50) NOT NULL);
CREATE TABLE caption (itemid INT IDENTITY(1,1) PRIMARY KEY, control NVARCHAR(100) NOT NULL, "en-AU" NVARCHAR(255),
  "zh-CN" NVARCHAR(255), "ms-MY" NVARCHAR(255));
CREATE TABLE itemdir (itemid INT IDENTITY(1,1) PRIMARY KEY, itemgroup NVARCHAR(50) NOT NULL, itemdscp NVARCHAR(255) NOT NULL);
CREATE TABLE filterset (itemid INT IDENTITY(1,1) PRIMARY KEY, modulecode NVARCHAR(20) NOT NULL, itemname NVARCHAR(100) NOT NULL,
  expression NVARCHAR(MAX) NOT NULL);
CREATE TABLE requestjournal (itemid INT IDENTITY(1,1) PRIMARY KEY, register DATETIME, complete DATETIME, usercode NVARCHAR(50),
  app NVARCHAR(20), applicationdscp NVARCHAR(255), modulecode NVARCHAR(50), moduledscp NVARCHAR(255), editmode NVARCHAR(50),
  compcode NVARCHAR(50), branchcode NVARCHAR(50), deptcode NVARCHAR(50));
CREATE TABLE editlogtable (itemid INT IDENTITY(1,1) PRIMARY KEY, jobno INT, dateedit DATETIME, oicedit NVARCHAR(50),
  app NVARCHAR(20), applicationdscp NVARCHAR(255), compcode NVARCHAR(50), deptcode NVARCHAR(50), modulecode NVARCHAR(50),
  moduledscp NVARCHAR(255), useraction INT, useractiondscp NVARCHAR(255), systemaction INT, systemactiondscp NVARCHAR(255),
  tablename NVARCHAR(100), sourceitemid INT);
CREATE TABLE editlogfield (itemid INT IDENTITY(1,1) PRIMARY KEY, parentid INT, fieldname NVARCHAR(100), orgvalue NVARCHAR(MAX),
  newvalue NVARCHAR(MAX));

-- Companies and departments
CREATE TABLE company (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50) NOT NULL, compname NVARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE accompcode (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50) NOT NULL, glcommence DATETIME);
CREATE TABLE crmcompcode (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50) NOT NULL);
CREATE TABLE hrcompcode (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50) NOT NULL);
CREATE TABLE pcscompcode (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50) NOT NULL, oicpurchase NVARCHAR(50) NOT NULL DEFAULT '');
CREATE TABLE usercomp (itemid INT IDENTITY(1,1) PRIMARY KEY, usercode NVARCHAR(50) NOT NULL, compcode NVARCHAR(50) NOT NULL);
CREATE TABLE deptcode (itemid INT IDENTITY(1,1) PRIMARY KEY, deptcode NVARCHAR(50) NOT NULL, deptname NVARCHAR(255) NOT NULL DEFAULT '');
CREATE TABLE redpmdeptcode (itemid INT IDENTITY(1,1) PRIMARY KEY, deptcode NVARCHAR(50) NOT NULL,
  deptname NVARCHAR(255) NOT NULL DEFAULT '', compcode NVARCHAR(50), lastds INT NOT NULL DEFAULT 0);
CREATE TABLE redsadeptcode (itemid INT IDENTITY(1,1) PRIMARY KEY, deptcode NVARCHAR(50) NOT NULL,
  deptname NVARCHAR(255) NOT NULL DEFAULT '', compcode NVARCHAR(50));
CREATE TABLE stkdeptcode (itemid INT IDENTITY(1,1) PRIMARY KEY, deptcode NVARCHAR(50) NOT NULL,
  deptname NVARCHAR(255) NOT NULL DEFAULT '', compcode NVARCHAR(50));
CREATE TABLE userdept (itemid INT IDENTITY(1,1) PRIMARY KEY, usercode NVARCHAR(50) NOT NULL, deptcode NVARCHAR(50) NOT NULL);

-- Tasks, messages, attachments
CREATE TABLE potasks (itemid INT IDENTITY(1,1) PRIMARY KEY, modulepage NVARCHAR(100), taskid INT NOT NULL,
  taskdoc NVARCHAR(10) NOT NULL, jobdocument NVARCHAR(255) NOT NULL DEFAULT '', jobtitle NVARCHAR(255) NOT NULL DEFAULT '',
  statussql NVARCHAR(MAX), datesubmit DATETIME NOT NULL DEFAULT GETDATE(), datetarget DATETIME, priority INT,
  deptcode NVARCHAR(50), usercode NVARCHAR(50) NOT NULL, assigndept NVARCHAR(50), assignuser NVARCHAR(50) NOT NULL DEFAULT '',
  taskclose BIT NOT NULL DEFAULT 0, assignrole INT, useradd NVARCHAR(50) NOT NULL DEFAULT '');
CREATE TABLE potasksnotice (taskid INT, usercode NVARCHAR(50));
CREATE TABLE messagelog (itemid INT IDENTITY(1,1) PRIMARY KEY, taskid INT, datesubmit DATETIME NOT NULL DEFAULT GETDATE(),
  sender NVARCHAR(255) NOT NULL DEFAULT '', receiver NVARCHAR(255) NOT NULL DEFAULT '', header NVARCHAR(255) NOT NULL DEFAULT '',
  action NVARCHAR(255) NOT NULL DEFAULT '', message NVARCHAR(MAX) NOT NULL DEFAULT '');
CREATE TABLE messageread (messageid INT NOT NULL, usercode NVARCHAR(50) NOT NULL);
CREATE TABLE attachfile2 (itemid INT IDENTITY(1,1) PRIMARY KEY, taskid INT, filedscp NVARCHAR(255) NOT NULL DEFAULT '',
  filename NVARCHAR(255) NOT NULL DEFAULT '', usercode NVARCHAR(50) NOT NULL DEFAULT '', datepost DATETIME NOT NULL DEFAULT GETDATE());
CREATE TABLE attachimage3 (itemid INT IDENTITY(1,1) PRIMARY KEY, taskid INT, filename NVARCHAR(255), image VARBINARY(MAX) NOT NULL);
CREATE TABLE tmtaskmain (itemid INT IDENTITY(1,1) PRIMARY KEY, docno INT NOT NULL, taskid INT NOT NULL,
  dateentry DATETIME NOT NULL DEFAULT GETDATE(), deptcode NVARCHAR(50) NOT NULL, status INT NOT NULL DEFAULT 0,
  taskclose BIT NOT NULL DEFAULT 0, tasktype NVARCHAR(100) NOT NULL DEFAULT '', tasktitle NVARCHAR(255) NOT NULL DEFAULT '',
  taskdscp NVARCHAR(MAX) NOT NULL DEFAULT '', code1 NVARCHAR(100), code2 NVARCHAR(100), numinfo1 DECIMAL(18,2),
  numinfo2 DECIMAL(18,2), dateinfo1 DATETIME, dateinfo2 DATETIME, severity INT NOT NULL DEFAULT 0, priority INT NOT NULL DEFAULT 0,
  void BIT NOT NULL DEFAULT 0, deptadd NVARCHAR(50), oicadd NVARCHAR(50) NOT NULL DEFAULT '', parentdocument NVARCHAR(100),
  datetarget DATETIME, datetargetorg DATETIME, datecomplete DATETIME, datecancel DATETIME, dateclose DATETIME,
  dateedit DATETIME, oicedit NVARCHAR(50));
CREATE TABLE tmconfig (itemid INT IDENTITY(1,1) PRIMARY KEY, captioncode1 NVARCHAR(100) NOT NULL DEFAULT '',
  captioncode2 NVARCHAR(100) NOT NULL DEFAULT '', captionnuminfo1 NVARCHAR(100) NOT NULL DEFAULT '',
  captionnuminfo2 NVARCHAR(100) NOT NULL DEFAULT '', captiondateinfo1 NVARCHAR(100) NOT NULL DEFAULT '',
  captiondateinfo2 NVARCHAR(100) NOT NULL DEFAULT '', autoclosetask BIT NOT NULL DEFAULT 0);
CREATE TABLE redhdeventmain (itemid INT IDENTITY(1,1) PRIMARY KEY, taskid INT NOT NULL, docno NVARCHAR(50) NOT NULL,
  dateentry DATETIME NOT NULL DEFAULT GETDATE(), deptcode NVARCHAR(50) NOT NULL, lotno NVARCHAR(50) NOT NULL DEFAULT '',
  lotaddress NVARCHAR(255) NOT NULL DEFAULT '', contactname NVARCHAR(255) NOT NULL DEFAULT '', eventtype NVARCHAR(100) NOT NULL DEFAULT '',
  eventdscp NVARCHAR(MAX) NOT NULL DEFAULT '', defectcode NVARCHAR(100) NOT NULL DEFAULT '', defectlocation NVARCHAR(255) NOT NULL DEFAULT '',
  severity INT NOT NULL DEFAULT 0, priority INT NOT NULL DEFAULT 0, status INT NOT NULL DEFAULT 0, eventclose BIT NOT NULL DEFAULT 0,
  datetarget DATETIME, datetargetorg DATETIME, datecomplete DATETIME, datecancel DATETIME, dateclose DATETIME,
  oicadd NVARCHAR(50) NOT NULL DEFAULT '');
CREATE TABLE redhdconfig (itemid INT IDENTITY(1,1) PRIMARY KEY, autoclosetask BIT NOT NULL DEFAULT 0);
CREATE TABLE redworkordermain (itemid INT IDENTITY(1,1) PRIMARY KEY, taskid INT, docno NVARCHAR(50) NOT NULL,
  dateentry DATETIME NOT NULL DEFAULT GETDATE(), deptcode NVARCHAR(50) NOT NULL DEFAULT '', lotno NVARCHAR(50) NOT NULL DEFAULT '',
  lotaddress NVARCHAR(255) NOT NULL DEFAULT '', contactname NVARCHAR(255) NOT NULL DEFAULT '', eventtype NVARCHAR(100) NOT NULL DEFAULT '',
  eventdscp NVARCHAR(MAX) NOT NULL DEFAULT '', defectcode NVARCHAR(100) NOT NULL DEFAULT '', defectlocation NVARCHAR(255) NOT NULL DEFAULT '',
  severity INT NOT NULL DEFAULT 0, priority INT NOT NULL DEFAULT 0, status INT NOT NULL DEFAULT 0, eventclose BIT NOT NULL DEFAULT 0,
  datetarget DATETIME, datetargetorg DATETIME, datecomplete DATETIME, datecancel DATETIME, dateclose DATETIME, taskcode NVARCHAR(50),
  deptadd NVARCHAR(50), oicadd NVARCHAR(50) NOT NULL DEFAULT '');
CREATE TABLE csstaskschd (itemid INT IDENTITY(1,1) PRIMARY KEY, taskcode NVARCHAR(50) NOT NULL, sequence INT NOT NULL DEFAULT 0,
  taskdscp NVARCHAR(255) NOT NULL DEFAULT '', valuessql NVARCHAR(MAX) NOT NULL DEFAULT '', mandatory BIT NOT NULL DEFAULT 0,
  useraction NVARCHAR(100) NOT NULL DEFAULT '');
CREATE TABLE csstaskitem (itemid INT IDENTITY(1,1) PRIMARY KEY, taskid INT, taskschdid INT, datecomplete DATETIME,
  remarks NVARCHAR(MAX), currentvalue NVARCHAR(255));

-- Human resources: leave, expense claims
CREATE TABLE employee (itemid INT IDENTITY(1,1) PRIMARY KEY, usercode NVARCHAR(50), name NVARCHAR(100) NOT NULL,
  compcode NVARCHAR(50) NOT NULL, deptcode NVARCHAR(50), calendar NVARCHAR(50) NOT NULL DEFAULT '', dateemploy DATETIME NOT NULL,
  dateconfirm DATETIME NOT NULL, dateterminate DATETIME, reportto NVARCHAR(50));
CREATE TABLE calendardata (itemid INT IDENTITY(1,1) PRIMARY KEY, code NVARCHAR(50) NOT NULL, date DATETIME NOT NULL,
  workday BIT NOT NULL DEFAULT 1, holiday BIT NOT NULL DEFAULT 0);
CREATE TABLE hrlmleavetrnx (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50) NOT NULL, deptcode NVARCHAR(50) NOT NULL,
  docno NVARCHAR(50) NOT NULL, taskid INT NOT NULL, staffid INT NOT NULL, name NVARCHAR(100) NOT NULL, leavetype INT NOT NULL,
  leavedscp NVARCHAR(100) NOT NULL DEFAULT '', datebegin DATETIME NOT NULL, dateend DATETIME NOT NULL,
  leavedays DECIMAL(18,2) NOT NULL DEFAULT 0, halfday BIT NOT NULL DEFAULT 0, taskstage INT NOT NULL DEFAULT 1,
  status INT NOT NULL DEFAULT 1, remarks NVARCHAR(MAX) NOT NULL DEFAULT '', clinicname NVARCHAR(255), medicalcertno NVARCHAR(100),
  oicsubmit NVARCHAR(50) NOT NULL DEFAULT '', datesubmit DATETIME, oicapprove NVARCHAR(50), dateapprove DATETIME, datevoid DATETIME);
CREATE TABLE hrlmannualleave (itemid INT IDENTITY(1,1) PRIMARY KEY, staffid INT NOT NULL, dateentry DATETIME NOT NULL,
  inputtype INT NOT NULL, leavedays DECIMAL(18,2) NOT NULL DEFAULT 0, remarks NVARCHAR(255));
CREATE TABLE hrlmeventleave (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50) NOT NULL, leavetype INT NOT NULL,
  leavedscp NVARCHAR(100) NOT NULL DEFAULT '', leavedays DECIMAL(18,2) NOT NULL DEFAULT 0, workday BIT NOT NULL DEFAULT 1);
CREATE TABLE hrlmsetting (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50) NOT NULL, leavecommence INT NOT NULL DEFAULT 1,
  proratamonths INT NOT NULL DEFAULT 1, carryforwarperiod INT NOT NULL DEFAULT 12);
CREATE TABLE hrectrnxmain (itemid INT IDENTITY(1,1) PRIMARY KEY, taskid INT, docno NVARCHAR(50) NOT NULL,
  datesubmit DATETIME NOT NULL DEFAULT GETDATE(), oicsubmit NVARCHAR(50) NOT NULL, compcode NVARCHAR(50) NOT NULL,
  deptcode NVARCHAR(50) NOT NULL, status INT NOT NULL DEFAULT 1, taskstage INT NOT NULL DEFAULT 1, itemno INT,
  acctno NVARCHAR(50), acctname NVARCHAR(255), itemdscp NVARCHAR(255), gstcode NVARCHAR(20), gstamount DECIMAL(18,2),
  amount DECIMAL(18,2), remarks NVARCHAR(MAX), oicverify NVARCHAR(50), dateverify DATETIME, oicapprove NVARCHAR(50),
  dateapprove DATETIME);
CREATE TABLE hrecexpensecode (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50), acctno NVARCHAR(50),
  acctname NVARCHAR(255), receipt BIT NOT NULL DEFAULT 0);
CREATE TABLE hrecsetting (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50), deptcode NVARCHAR(50),
  oicverify NVARCHAR(50) NOT NULL DEFAULT '', oicapprove NVARCHAR(50) NOT NULL DEFAULT '', oicpayment NVARCHAR(50) NOT NULL DEFAULT '');
CREATE TABLE hrsctrnxmain (itemid INT IDENTITY(1,1) PRIMARY KEY, taskid INT, status INT NOT NULL DEFAULT 1);

-- Purchasing
CREATE TABLE pcsinstruct (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50) NOT NULL, deptcode NVARCHAR(50) NOT NULL,
  doccode NVARCHAR(10), docno NVARCHAR(50) NOT NULL, itemno INT, itemdscp NVARCHAR(255), unitprice DECIMAL(18,2),
  quantity DECIMAL(18,2), amount DECIMAL(18,2), oicrequest NVARCHAR(50) NOT NULL, datedoc DATETIME NOT NULL,
  partyname NVARCHAR(255) NOT NULL DEFAULT '', remarks NVARCHAR(MAX) NOT NULL DEFAULT '', datevoid DATETIME,
  suspend BIT NOT NULL DEFAULT 0, approvalstt INT NOT NULL DEFAULT 1, taskid INT);
CREATE TABLE pcsapprovechain (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50), doccode NVARCHAR(10),
  docno NVARCHAR(50), taskid INT, oicrequest NVARCHAR(50), oicapprove NVARCHAR(50) NOT NULL, principal NVARCHAR(50),
  approveverify INT, approvelimit DECIMAL(18,2), status INT NOT NULL DEFAULT 1, presetadd INT NOT NULL DEFAULT 1,
  oicadd NVARCHAR(50) NOT NULL DEFAULT '', dateaction DATETIME, datedoc DATETIME);
CREATE TABLE pcsuserext (itemid INT IDENTITY(1,1) PRIMARY KEY, usercode NVARCHAR(50) NOT NULL, approvelimit DECIMAL(18,2) NOT NULL DEFAULT 0);

-- Customer relations and sales
CREATE TABLE contacts (itemid INT IDENTITY(1,1) PRIMARY KEY, code NVARCHAR(50) NOT NULL DEFAULT '',
  name NVARCHAR(255) NOT NULL DEFAULT '', iscompany BIT NOT NULL DEFAULT 0, branch NVARCHAR(100), salute NVARCHAR(50),
  nric NVARCHAR(50) NOT NULL DEFAULT '', datebirth DATETIME, email NVARCHAR(100) NOT NULL DEFAULT '',
  business NVARCHAR(255) NOT NULL DEFAULT '', industry NVARCHAR(100), designate NVARCHAR(100),
  contact NVARCHAR(255) NOT NULL DEFAULT '', ethnic NVARCHAR(50), religion NVARCHAR(50), sex NVARCHAR(20), marital NVARCHAR(50),
  nationality NVARCHAR(50), bumistt INT, mailmethod INT NOT NULL DEFAULT 0, tel1type NVARCHAR(50), tel2type NVARCHAR(50),
  tel3type NVARCHAR(50), tel1num NVARCHAR(50) NOT NULL DEFAULT '', tel2num NVARCHAR(50) NOT NULL DEFAULT '',
  tel3num NVARCHAR(50) NOT NULL DEFAULT '', tel1ext NVARCHAR(20) NOT NULL DEFAULT '', tel2ext NVARCHAR(20) NOT NULL DEFAULT '',
  tel3ext NVARCHAR(20) NOT NULL DEFAULT '', fax1 NVARCHAR(50) NOT NULL DEFAULT '', fax2 NVARCHAR(50) NOT NULL DEFAULT '',
  fax3 NVARCHAR(50) NOT NULL DEFAULT '', add1type NVARCHAR(50), add1line1 NVARCHAR(255) NOT NULL DEFAULT '',
  add1line2 NVARCHAR(255) NOT NULL DEFAULT '', add1line3 NVARCHAR(255) NOT NULL DEFAULT '', add1line4 NVARCHAR(255) NOT NULL DEFAULT '',
  add2type NVARCHAR(50), add2line1 NVARCHAR(255) NOT NULL DEFAULT '', add2line2 NVARCHAR(255) NOT NULL DEFAULT '',
  add2line3 NVARCHAR(255) NOT NULL DEFAULT '', add2line4 NVARCHAR(255) NOT NULL DEFAULT '', add3type NVARCHAR(50),
  add3line1 NVARCHAR(255) NOT NULL DEFAULT '', add3line2 NVARCHAR(255) NOT NULL DEFAULT '', add3line3 NVARCHAR(255) NOT NULL DEFAULT '',
  add3line4 NVARCHAR(255) NOT NULL DEFAULT '', add4type NVARCHAR(50), add4line1 NVARCHAR(255) NOT NULL DEFAULT '',
  add4line2 NVARCHAR(255) NOT NULL DEFAULT '', add4line3 NVARCHAR(255) NOT NULL DEFAULT '', add4line4 NVARCHAR(255) NOT NULL DEFAULT '',
  addressmail INT NOT NULL DEFAULT 1, companyno NVARCHAR(50) NOT NULL DEFAULT '', gstcompany BIT NOT NULL DEFAULT 0,
  gstregisternum NVARCHAR(50) NOT NULL DEFAULT '', gstnumupdate DATETIME);
CREATE TABLE crmcustomerinfo (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50), contactid INT NOT NULL DEFAULT 0,
  salesstaff NVARCHAR(50) NOT NULL DEFAULT '', partyname NVARCHAR(255) NOT NULL DEFAULT '', partycode NVARCHAR(50) NOT NULL DEFAULT '',
  status INT NOT NULL DEFAULT 0, leadtype INT NOT NULL DEFAULT 0, dateregister DATETIME NOT NULL DEFAULT GETDATE(),
  media NVARCHAR(100), introby NVARCHAR(255), incomegroup NVARCHAR(100), agegroup NVARCHAR(100), preference NVARCHAR(255),
  note1 NVARCHAR(100), note2 NVARCHAR(100), remarks NVARCHAR(MAX), dateinput DATETIME, oicadd NVARCHAR(50),
  dateedit DATETIME, oicedit NVARCHAR(50));
CREATE TABLE crmsalesteam (itemid INT IDENTITY(1,1) PRIMARY KEY, teamcode NVARCHAR(50), leadercode NVARCHAR(50));
CREATE TABLE crmsalesstaff (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50), teamcode NVARCHAR(50),
  salesstaff NVARCHAR(50) NOT NULL);
CREATE TABLE crminstruct (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50) NOT NULL, deptcode NVARCHAR(50) NOT NULL DEFAULT '',
  doccode NVARCHAR(10), docno NVARCHAR(50) NOT NULL, datedoc DATETIME NOT NULL, partycode NVARCHAR(50),
  partyname NVARCHAR(255) NOT NULL DEFAULT '', salesstaff NVARCHAR(50) NOT NULL DEFAULT '', itemno INT, acctno NVARCHAR(50),
  itemdscp NVARCHAR(255), quantity DECIMAL(18,2), unitprice DECIMAL(18,2), amount DECIMAL(18,2), docgstamount DECIMAL(18,2),
  gsttaxitem BIT NOT NULL DEFAULT 0, discount BIT NOT NULL DEFAULT 0, discountdocid INT, discountitemid INT,
  approvalstt INT NOT NULL DEFAULT 0, dateapprove DATETIME, taskid INT, void BIT NOT NULL DEFAULT 0, obselete BIT NOT NULL DEFAULT 0);
CREATE TABLE crmproductcode (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50), acctno NVARCHAR(50),
  acctname NVARCHAR(255) NOT NULL, unitprice DECIMAL(18,2) NOT NULL DEFAULT 0);
CREATE TABLE crmdiscountdoc (itemid INT IDENTITY(1,1) PRIMARY KEY, requireapprove BIT NOT NULL DEFAULT 0);
CREATE TABLE crmdiscountitem (itemid INT IDENTITY(1,1) PRIMARY KEY, requireapprove BIT NOT NULL DEFAULT 0);
CREATE TABLE crmsetting (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50));
CREATE TABLE crminquiry (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50), salesstaff NVARCHAR(50), partyid INT,
  partycode NVARCHAR(50), partyname NVARCHAR(255), acctname NVARCHAR(255) NOT NULL DEFAULT '', quantity DECIMAL(18,2) NOT NULL DEFAULT 0,
  unitprice DECIMAL(18,2) NOT NULL DEFAULT 0, amount DECIMAL(18,2) NOT NULL DEFAULT 0, dateinput DATETIME, oicadd NVARCHAR(50));
CREATE TABLE crmnotepad (itemid INT IDENTITY(1,1) PRIMARY KEY, partyid INT, dateadd DATETIME NOT NULL DEFAULT GETDATE(),
  oicadd NVARCHAR(50) NOT NULL DEFAULT '', note NVARCHAR(MAX) NOT NULL DEFAULT '');
CREATE TABLE crmnoteread (itemid INT IDENTITY(1,1) PRIMARY KEY, noteid INT, usercode NVARCHAR(50));
CREATE TABLE crmfilecabinet (itemid INT IDENTITY(1,1) PRIMARY KEY, partyid INT, filedscp NVARCHAR(255) NOT NULL DEFAULT '',
  filename NVARCHAR(255) NOT NULL DEFAULT '', usercode NVARCHAR(50) NOT NULL DEFAULT '', datepost DATETIME NOT NULL DEFAULT GETDATE());

-- General ledger and the transaction tables of each product series (one layout)
CREATE TABLE glchart (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50), acctno NVARCHAR(50) NOT NULL,
  acctname NVARCHAR(255) NOT NULL, header BIT NOT NULL DEFAULT 0, acctlink INT NOT NULL DEFAULT 0);
CREATE TABLE glfinyear (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50), yearbegin DATETIME NOT NULL, yearend DATETIME NOT NULL);
CREATE TABLE glcode (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50), deptcode NVARCHAR(50), app NVARCHAR(20),
  glcode NVARCHAR(50) NOT NULL, itemdscp NVARCHAR(255) NOT NULL DEFAULT '', lpigrace INT NOT NULL DEFAULT 0, duedays INT NOT NULL DEFAULT 0,
  debitacctno NVARCHAR(50), creditacctno NVARCHAR(50));
CREATE TABLE gltrnxmain (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50), deptcode NVARCHAR(50), partyid INT NOT NULL DEFAULT 0,
  partycode NVARCHAR(50), partyname NVARCHAR(255), lotid INT, lotno NVARCHAR(50), name NVARCHAR(255), acctno NVARCHAR(50) NOT NULL DEFAULT '',
  acctname NVARCHAR(255) NOT NULL DEFAULT '', acctlink INT NOT NULL DEFAULT 0, glcode NVARCHAR(50), source NVARCHAR(10),
  docno NVARCHAR(50) NOT NULL, itemno INT, itemdscp NVARCHAR(255) NOT NULL DEFAULT '', datetrnx DATETIME NOT NULL, dateacct DATETIME,
  dateinput DATETIME, datepost DATETIME, datevoid DATETIME, drcr INT NOT NULL DEFAULT 0, amount DECIMAL(18,2) NOT NULL DEFAULT 0,
  balance DECIMAL(18,2) NOT NULL DEFAULT 0, void BIT NOT NULL DEFAULT 0, gstvoid BIT NOT NULL DEFAULT 0, calcfrom DATETIME,
  agrmparty INT, calcto DATETIME, meterfrom DECIMAL(18,4), meterto DECIMAL(18,4), gstcode NVARCHAR(20), gstrate DECIMAL(18,2), gstformula INT,
  gstamount DECIMAL(18,2), gsttaxitem BIT, gstcalcsum INT);
CREATE TABLE redpmtrnxmain (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50), deptcode NVARCHAR(50), partyid INT NOT NULL DEFAULT 0,
  partycode NVARCHAR(50), partyname NVARCHAR(255), lotid INT, lotno NVARCHAR(50), name NVARCHAR(255), acctno NVARCHAR(50) NOT NULL DEFAULT '',
  acctname NVARCHAR(255) NOT NULL DEFAULT '', acctlink INT NOT NULL DEFAULT 0, glcode NVARCHAR(50), source NVARCHAR(10),
  docno NVARCHAR(50) NOT NULL, itemno INT, itemdscp NVARCHAR(255) NOT NULL DEFAULT '', datetrnx DATETIME NOT NULL, dateacct DATETIME,
  dateinput DATETIME, datepost DATETIME, datevoid DATETIME, drcr INT NOT NULL DEFAULT 0, amount DECIMAL(18,2) NOT NULL DEFAULT 0,
  balance DECIMAL(18,2) NOT NULL DEFAULT 0, void BIT NOT NULL DEFAULT 0, gstvoid BIT NOT NULL DEFAULT 0, calcfrom DATETIME,
  agrmparty INT, calcto DATETIME, meterfrom DECIMAL(18,4), meterto DECIMAL(18,4), gstcode NVARCHAR(20), gstrate DECIMAL(18,2), gstformula INT,
  gstamount DECIMAL(18,2), gsttaxitem BIT, gstcalcsum INT);
CREATE TABLE redsatrnxmain (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50), deptcode NVARCHAR(50), partyid INT NOT NULL DEFAULT 0,
  partycode NVARCHAR(50), partyname NVARCHAR(255), lotid INT, lotno NVARCHAR(50), name NVARCHAR(255), acctno NVARCHAR(50) NOT NULL DEFAULT '',
  acctname NVARCHAR(255) NOT NULL DEFAULT '', acctlink INT NOT NULL DEFAULT 0, glcode NVARCHAR(50), source NVARCHAR(10),
  docno NVARCHAR(50) NOT NULL, itemno INT, itemdscp NVARCHAR(255) NOT NULL DEFAULT '', datetrnx DATETIME NOT NULL, dateacct DATETIME,
  dateinput DATETIME, datepost DATETIME, datevoid DATETIME, drcr INT NOT NULL DEFAULT 0, amount DECIMAL(18,2) NOT NULL DEFAULT 0,
  balance DECIMAL(18,2) NOT NULL DEFAULT 0, void BIT NOT NULL DEFAULT 0, gstvoid BIT NOT NULL DEFAULT 0, calcfrom DATETIME,
  agrmparty INT, calcto DATETIME, meterfrom DECIMAL(18,4), meterto DECIMAL(18,4), gstcode NVARCHAR(20), gstrate DECIMAL(18,2), gstformula INT,
  gstamount DECIMAL(18,2), gsttaxitem BIT, gstcalcsum INT);
CREATE TABLE stktrnxmain (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50), deptcode NVARCHAR(50), partyid INT NOT NULL DEFAULT 0,
  partycode NVARCHAR(50), partyname NVARCHAR(255), lotid INT, lotno NVARCHAR(50), name NVARCHAR(255), acctno NVARCHAR(50) NOT NULL DEFAULT '',
  acctname NVARCHAR(255) NOT NULL DEFAULT '', acctlink INT NOT NULL DEFAULT 0, glcode NVARCHAR(50), source NVARCHAR(10),
  docno NVARCHAR(50) NOT NULL, itemno INT, itemdscp NVARCHAR(255) NOT NULL DEFAULT '', datetrnx DATETIME NOT NULL, dateacct DATETIME,
  dateinput DATETIME, datepost DATETIME, datevoid DATETIME, drcr INT NOT NULL DEFAULT 0, amount DECIMAL(18,2) NOT NULL DEFAULT 0,
  balance DECIMAL(18,2) NOT NULL DEFAULT 0, void BIT NOT NULL DEFAULT 0, gstvoid BIT NOT NULL DEFAULT 0, calcfrom DATETIME,
  agrmparty INT, calcto DATETIME, meterfrom DECIMAL(18,4), meterto DECIMAL(18,4), gstcode NVARCHAR(20), gstrate DECIMAL(18,2), gstformula INT,
  gstamount DECIMAL(18,2), gsttaxitem BIT, gstcalcsum INT);
CREATE TABLE gloffset (itemid INT IDENTITY(1,1) PRIMARY KEY, critemid INT, dritemid INT, offsetamount DECIMAL(18,2) NOT NULL DEFAULT 0);
CREATE TABLE redpmoffset (itemid INT IDENTITY(1,1) PRIMARY KEY, critemid INT, dritemid INT, offsetamount DECIMAL(18,2) NOT NULL DEFAULT 0);
CREATE TABLE redsaoffset (itemid INT IDENTITY(1,1) PRIMARY KEY, critemid INT, dritemid INT, offsetamount DECIMAL(18,2) NOT NULL DEFAULT 0);
CREATE TABLE stkoffset (itemid INT IDENTITY(1,1) PRIMARY KEY, critemid INT, dritemid INT, offsetamount DECIMAL(18,2) NOT NULL DEFAULT 0);

-- Property management and sales administration
CREATE TABLE redlotinfo (itemid INT IDENTITY(1,1) PRIMARY KEY, deptcode NVARCHAR(50), lotno NVARCHAR(50) NOT NULL,
  lotaddress NVARCHAR(255), proptype NVARCHAR(50), builtup DECIMAL(18,2), pricelisted DECIMAL(18,2));
CREATE TABLE redpmbillagrm (itemid INT IDENTITY(1,1) PRIMARY KEY, deptcode NVARCHAR(50), lotid INT NOT NULL, lotno NVARCHAR(50) NOT NULL,
  agrmparty INT NOT NULL DEFAULT 1, ownername NVARCHAR(255), ownerid INT, tenantname NVARCHAR(255), tenantid INT,
  reminder BIT NOT NULL DEFAULT 0, bastt INT, leasebegin DATETIME, leaseend DATETIME, builtup DECIMAL(18,2));
CREATE TABLE redpmtrnxmaindraft (itemid INT IDENTITY(1,1) PRIMARY KEY, compcode NVARCHAR(50), deptcode NVARCHAR(50), partyid INT,
  agrmparty INT, servicecode NVARCHAR(50), debtorid INT, lotid INT, lotno NVARCHAR(50), name NVARCHAR(255), dateacct DATETIME,
  datetrnx DATETIME, datebilladv DATETIME, datedue DATETIME, drcr INT, contra INT, void BIT, docno NVARCHAR(50), itemno INT,
  glcode NVARCHAR(50), itemdscp NVARCHAR(255), amount DECIMAL(18,2), balance DECIMAL(18,2), remarks NVARCHAR(MAX), reminder BIT,
  lpigrace INT, duedays INT, manualno NVARCHAR(50), refno NVARCHAR(50), calcfrom DATETIME, calcto DATETIME, calcdays INT,
  meterfrom DECIMAL(18,4), meterto DECIMAL(18,4), issueto INT, dateinput DATETIME, oicadd NVARCHAR(50), gstcode NVARCHAR(20),
  gstrate DECIMAL(18,2), gstamount DECIMAL(18,2), gstformula INT, gsttaxitem BIT, gstcalcsum INT, partycompno NVARCHAR(50),
  dateinsert DATETIME, thisconsumed DECIMAL(18,4), prevconsumed DECIMAL(18,4));
CREATE TABLE redpmutilitycode (itemid INT IDENTITY(1,1) PRIMARY KEY, deptcode NVARCHAR(50), glcode NVARCHAR(50),
  rate DECIMAL(18,4) NOT NULL DEFAULT 0, unitblock DECIMAL(18,4) NOT NULL DEFAULT 0, leaprate BIT NOT NULL DEFAULT 0,
  minimum DECIMAL(18,2), amount DECIMAL(18,2) NOT NULL DEFAULT 0);
CREATE TABLE redpmutilitybillparty (itemid INT IDENTITY(1,1) PRIMARY KEY, partyid INT, glcode NVARCHAR(50), billparty NVARCHAR(255));
CREATE TABLE redpmcashdepositslip (itemid INT IDENTITY(1,1) PRIMARY KEY, deptcode NVARCHAR(50) NOT NULL, docno NVARCHAR(50) NOT NULL,
  datedeposit DATETIME, amount DECIMAL(18,2) NOT NULL DEFAULT 0, depositslip VARBINARY(MAX) NOT NULL, oicdeposit NVARCHAR(50) NOT NULL,
  oicadd NVARCHAR(50), dateadd DATETIME NOT NULL DEFAULT GETDATE(), oicedit NVARCHAR(50), dateedit DATETIME);
CREATE TABLE redsabillagrm (itemid INT IDENTITY(1,1) PRIMARY KEY, deptcode NVARCHAR(50), lotid INT, lotno NVARCHAR(50),
  name NVARCHAR(255), bastt INT, datebook DATETIME, datespa DATETIME, pricesold DECIMAL(18,2), agentno NVARCHAR(50));
