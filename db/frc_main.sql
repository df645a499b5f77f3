-- Progress of the forensic reports. reportstatus holds the percent: 0 to 99 while running,
-- 100 once the archive is final, -1 on failure.
CREATE TABLE frc_main (
    forensicid VARCHAR(64) PRIMARY KEY,
    reportstatus INTEGER NOT NULL DEFAULT 0,
    totalRecords INTEGER NOT NULL DEFAULT 0
);
