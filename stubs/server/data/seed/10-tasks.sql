-- Stand-in data for the app's web service database (see ../schema.sql): the Inbox, Outbox and Message with task entries
-- (TE), a customer service event (CS) and a work order (WO), their messages, the work orders' task sheets, and the
-- set-up and lists of the task forms. Task ids and document numbers 1000-1999.
-- MANAGER raised TE1001 (new, not yet seen by ADMIN), TE1004 (in progress, seen) and TE1003 (completed and closed),
-- CS1011 (an event still without its type) and WO1021 (no task sheet yet), all assigned to ADMIN; ADMIN raised TE1002
-- for MANAGER.
INSERT INTO tmconfig (captioncode1, captioncode2, captionnuminfo1, captionnuminfo2, captiondateinfo1, captiondateinfo2, autoclosetask)
  VALUES ('Block', 'Trade', 'Hours', 'Cost', 'Start', 'Finish', 0);
INSERT INTO redhdconfig (autoclosetask) VALUES (0);
INSERT INTO itemdir (itemgroup, itemdscp) VALUES ('TMTASKTYPE', 'Inspection'), ('TMTASKTYPE', 'Repair'), ('TMCODE1', 'Block A'),
  ('TMCODE1', 'Block B'), ('TMCODE2', 'Electrical'), ('TMCODE2', 'Plumbing'), ('REDHDEVENTTYPE', 'Leak'), ('REDHDEVENTTYPE', 'Noise'),
  ('DEFECTCODE', 'Pipe'), ('DEFECTCODE', 'Wiring');
INSERT INTO redlotinfo (deptcode, lotno, lotaddress) VALUES ('HQ', 'A-01-01', '1 Jalan Demo'), ('HQ', 'A-01-02', '2 Jalan Demo');

INSERT INTO tmtaskmain (docno, taskid, dateentry, deptcode, status, taskclose, tasktype, tasktitle, taskdscp, code1, severity, priority,
  deptadd, oicadd, datetarget, datetargetorg, datecomplete) VALUES
  (1001, 1001, '2026-12-01', 'HQ', 0, 0, 'Inspection', 'Fire doors', 'Check the fire doors of block A', 'Block A', 3, 2, 'HQ', 'MANAGER', NULL, NULL, NULL),
  (1002, 1002, '2026-12-02', 'HQ', 1, 0, 'Repair', 'Lobby lights', 'Replace the lobby lights', NULL, 2, 3, 'HQ', 'ADMIN', '2026-12-20', '2026-12-20', NULL),
  (1003, 1003, '2026-11-20', 'HQ', 2, 1, 'Repair', 'Gate motor', 'Service the gate motor', NULL, 2, 1, 'HQ', 'MANAGER', NULL, NULL, '2026-11-25'),
  (1004, 1004, '2026-12-05', 'HQ', 1, 0, 'Inspection', 'Roof drains', 'Clear the roof drains', 'Block B', 2, 2, 'HQ', 'MANAGER', '2026-12-22', '2026-12-22', NULL);
INSERT INTO redhdeventmain (taskid, docno, dateentry, deptcode, lotno, lotaddress, contactname, eventdscp, oicadd) VALUES
  (1011, '1011', '2026-12-10', 'HQ', 'A-01-01', '1 Jalan Demo', 'Mr Lee', 'Water leaking at the car park ramp', 'MANAGER');
INSERT INTO redworkordermain (taskid, docno, dateentry, deptcode, lotno, lotaddress, contactname, eventtype, eventdscp, defectcode,
  defectlocation, severity, priority, status, deptadd, oicadd) VALUES
  (1021, '1021', '2026-12-12', 'HQ', 'A-01-02', '2 Jalan Demo', 'Ms Wong', 'Leak', 'Air-conditioner leaking in the bedroom', 'Pipe',
  'Bedroom', 3, 2, 0, 'HQ', 'MANAGER');
INSERT INTO potasks (modulepage, taskid, taskdoc, jobdocument, jobtitle, statussql, datesubmit, datetarget, priority, deptcode, usercode,
  assigndept, assignuser, taskclose, assignrole, useradd) VALUES
  ('potaskentry.aspx', 1001, 'TE', 'TE1001', 'Inspection', 'SELECT status FROM tmtaskmain WHERE taskid=1001', '2026-12-01 09:00', NULL, 2, 'HQ', 'MANAGER', '', 'ADMIN', 0, 1, 'MANAGER'),
  ('potaskentry.aspx', 1002, 'TE', 'TE1002', 'Repair', 'SELECT status FROM tmtaskmain WHERE taskid=1002', '2026-12-02 10:00', '2026-12-20', 3, 'HQ', 'ADMIN', '', 'MANAGER', 0, 1, 'ADMIN'),
  ('potaskentry.aspx', 1003, 'TE', 'TE1003', 'Repair', 'SELECT status FROM tmtaskmain WHERE taskid=1003', '2026-11-20 08:00', NULL, 1, 'HQ', 'MANAGER', '', 'ADMIN', 1, 1, 'MANAGER'),
  ('potaskentry.aspx', 1004, 'TE', 'TE1004', 'Inspection', 'SELECT status FROM tmtaskmain WHERE taskid=1004', '2026-12-05 11:00', '2026-12-22', 2, 'HQ', 'MANAGER', '', 'ADMIN', 0, 1, 'MANAGER'),
  ('redhdCustomerServiceEvent.aspx', 1011, 'CS', 'CS1011', '', 'SELECT status FROM redhdeventmain WHERE taskid=1011', '2026-12-10 11:00', NULL, 2, 'HQ', 'MANAGER', 'HQ', 'ADMIN', 0, 1, 'MANAGER'),
  ('redhdWorkOrder.aspx', 1021, 'WO', 'WO1021', 'Leak', 'SELECT status FROM redworkordermain WHERE taskid=1021', '2026-12-12 14:00', NULL, 2, 'HQ', 'MANAGER', 'HQ', 'ADMIN', 0, 1, 'MANAGER');
INSERT INTO potasksnotice (taskid, usercode) VALUES (1004, 'ADMIN');
INSERT INTO messagelog (taskid, datesubmit, sender, receiver, header, action, message) VALUES
  (1001, DATEADD(DAY, -3, GETDATE()), 'HQ MANAGER', 'ADMIN', 'Add Assignee', 'Message', 'Please check the fire doors of block A'),
  (1004, DATEADD(DAY, -2, GETDATE()), 'HQ MANAGER', 'ADMIN', 'Add Assignee', 'Message', 'The drains overflow when it rains'),
  (1011, DATEADD(DAY, -1, GETDATE()), 'HQ MANAGER', 'ADMIN', 'Add Assignee', 'Message', 'Water leaking at the car park ramp');
INSERT INTO messageread (messageid, usercode) SELECT itemid, 'ADMIN' FROM messagelog WHERE taskid=1004;

-- Task sheets of work orders (csstaskschd.taskcode, chosen on the order's task sheet)
INSERT INTO csstaskschd (taskcode, sequence, taskdscp, mandatory) VALUES ('TS-AIRCON', 1, 'Isolate the power', 1),
  ('TS-AIRCON', 2, 'Clear the drain pipe', 1), ('TS-AIRCON', 3, 'Test run for 15 minutes', 0), ('TS-PLUMB', 1, 'Shut the water valve', 1),
  ('TS-PLUMB', 2, 'Replace the seal', 1);

-- English captions of the task forms
INSERT INTO caption (control, "en-AU") VALUES ('FILTER', 'Filter'), ('ACTIVENESS', 'Activeness'), ('SEARCH', 'Search'), ('ADD', 'Add'),
  ('PLEASEWAIT..', 'Please wait..'), ('DOCNO', 'Doc No'), ('DATEENTRY', 'Date'), ('PARENTDOCUMENT', 'Parent Document'),
  ('DEPARTMENT', 'Department'), ('TASKTYPE', 'Task Type'), ('TASKTITLE', 'Task Title'), ('TASKDSCP', 'Description'),
  ('SEVERITY', 'Severity'), ('PRIORITY', 'Priority'), ('STATUS', 'Status'), ('ORIGINALTARGETDATE', 'Original Target Date'),
  ('ACTUALCOMPLETION', 'Actual Completion'), ('ASSIGNEE', 'Assignee'), ('OBSERVER', 'Observer'), ('ADDASSIGNEE', 'Add Assignee'),
  ('ADDOBSERVER', 'Add Observer'), ('ACTION', 'Action'), ('DATEACTION', 'Date Action'), ('ACTIONZONE', 'Action Zone'),
  ('SAVE', 'Save'), ('EDIT', 'Edit'), ('CANCEL', 'Cancel'), ('SUBMIT', 'Submit'), ('CLOSETASK', 'Close Task'),
  ('ATTACHFILE', 'Attach File'), ('ATTACHIMAGE', 'Attach Image'), ('NEWTASK', 'New'), ('TARGETDATE', 'Target Date'),
  ('JOBCOMPLETED', 'Job Completed'), ('JOBCANCELED', 'Job Canceled'), ('DIRECTTO', 'to'), ('SEVERITYINFORMATION', 'Information'),
  ('SEVERITYMINOR', 'Minor'), ('SEVERITYMODERATE', 'Moderate'), ('SEVERITYSEVERE', 'Severe'), ('PRIORITYLOW', 'Low'),
  ('PRIORITYMEDIUM', 'Medium'), ('PRIORITYHIGH', 'High'), ('REMOVE', 'Remove'), ('REMOVEASSIGNEE', 'Remove Assignee'),
  ('REMOVEASSIGNEEPROMPT', 'Remove this assignee?'), ('REMOVEOBSERVER', 'Remove Observer'), ('REMOVEOBSERVERPROMPT', 'Remove this observer?'),
  ('REDHD:REMOVEDASASSIGNEE', 'removed as assignee'), ('REDHD:REMOVEDASOBSERVER', 'removed as observer'),
  ('REDHD:ASSIGNEEREMOVALNOTAUTHORIZED', 'Not authorised to remove this assignee.'),
  ('REDHD:OBSERVERREMOVALNOTAUTHORIZED', 'Not authorised to remove this observer.'), ('TM:ASSIGNEEEXISTS', 'The assignee exists.'),
  ('ERRMSG:INSERTFAILED', 'Saving failed.'), ('SERVERCONNECTIONPROBLEM', 'Server connection problem'), ('RECONNECT', 'Reconnecting in'),
  ('REDHDCSE', 'Customer Service Event'), ('PHASECODE', 'Phase'), ('LOTNO', 'Lot No'), ('LOTADDRESS', 'Lot Address'),
  ('CONTACTPERSON', 'Contact Person'), ('EVENTTYPE', 'Event Type'), ('EVENTDSCP', 'Event'), ('DEFECTCODE', 'Defect'),
  ('LOCATION', 'Location'), ('REDIRECTTASKTOOWNER', 'Redirect Task to Owner'), ('MESSAGETOECMEMBER', 'Message to EC Member'),
  ('MEMBER', 'Member');
