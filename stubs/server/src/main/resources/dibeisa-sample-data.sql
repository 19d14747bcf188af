-- Stand-in for the reporting server (stubs/server): sample data loaded into its in-memory H2 database at start.
-- Started from the spec's server-sample-data.sql (section 5), with extra users, help texts, DATEN types, an EXPORT entry and ABO_AUFTRAG,
-- and entries that switch on direct input and direct export, the trans list, drill alternatives, magic drill, row colours and a column group.
-- H2 2.x, default mode, tested with H2 2.3.232.
-- Global libraries, loaded once at server start.
-- ===== libraries (SAS librefs = H2 schemas) =====
CREATE SCHEMA EADAT;
CREATE SCHEMA DESCRIPT;
CREATE SCHEMA SASHELP;

-- ===== SASHELP.VCOLUMN (SAS dictionary view, read by MetaDataPool) =====
CREATE VIEW SASHELP.VCOLUMN AS
  SELECT TABLE_SCHEMA AS LIBNAME, TABLE_NAME AS MEMNAME, COLUMN_NAME AS NAME,
         COALESCE(REMARKS, COLUMN_NAME) AS LABEL,
         CASE WHEN DATA_TYPE LIKE 'CHAR%' THEN 'char' ELSE 'num' END AS TYPE,
         ORDINAL_POSITION AS VARNUM
  FROM INFORMATION_SCHEMA.COLUMNS;

-- ===== application catalogue (template; copied to <LIB>.ANW per session) =====
CREATE TABLE EADAT.ANW (
  ANW VARCHAR(32), VANW VARCHAR(32), TEXT VARCHAR(80), TEXT_F VARCHAR(80), TEXT_E VARCHAR(80), TEXT_I VARCHAR(80),
  MACRO VARCHAR(32), VARIABEL VARCHAR(41), FRAME VARCHAR(32), KZSPERR CHAR(1));
INSERT INTO EADAT.ANW VALUES
 ('VERTRIEB','',        'Vertrieb',          'Ventes',        'Sales',         'Vendite',    '',        '',                'standard',''),
 ('UMSATZ',  'VERTRIEB','Umsatzanalyse',     'Chiffre',       'Revenue',       'Fatturato',  'JPARAMS', 'DESCRIPT.UMSATZ', 'standard',''),
 ('ABSATZ',  'VERTRIEB','Absatz je Produkt', 'Ventes produit','Units sold',    'Vendite',    'JPARAMS', 'DESCRIPT.ABSATZ', 'standard',''),
 ('ARCHIV',  'VERTRIEB','Archiv (gesperrt)', 'Archives',      'Archive',       'Archivio',   'JPARAMS', 'DESCRIPT.UMSATZ', 'standard','J');

-- ===== text system / help system =====
CREATE TABLE EADAT.TEXTSYS (TEXT VARCHAR(80), GERMAN VARCHAR(200), FRENCH VARCHAR(200), ENGLISH VARCHAR(200), ITALIAN VARCHAR(200));
INSERT INTO EADAT.TEXTSYS VALUES
 ('Auswahl','Auswahl','Sélection','Selection','Selezione'),
 ('Start','Start','Démarrer','Start','Avvio'),
 ('Bilddefinition','Bilddefinition','Définition','View definition','Definizione'),
 ('Drill','Drill','Drill','Drill','Drill');
-- ANW stands last: the client finds it there too
CREATE TABLE EADAT.HILFESYS ("KEY" VARCHAR(40), GERMAN VARCHAR(500), FRENCH VARCHAR(500), ENGLISH VARCHAR(500), ITALIAN VARCHAR(500), ANW VARCHAR(32));
INSERT INTO EADAT.HILFESYS VALUES
 ('bilddef', 'Umsatzanalyse: wählen Sie Regionen, Produkte und die Drill-Ebenen.', 'Chiffre: choisissez...', 'Revenue: choose regions, products and drill levels.', 'Fatturato: scegliere...', 'UMSATZ'),
 ('bilddef', 'Wählen Sie Elemente im Auswahlbaum und die Drill-Ebenen.', 'Choisissez...', 'Choose tree elements and drill levels.', 'Scegliere...', ''),
 ('export', 'Wählen Sie das Exportformat.', 'Format...', 'Choose the export format.', 'Formato...', ''),
 ('message', 'Hinweis', 'Message', 'Note', 'Messaggio', ''),
 ('Die Datei %% wirklich löschen?', 'Soll die Datei %% gelöscht werden?', 'Supprimer %% ?', 'Delete the file %%?', 'Eliminare %%?', '');
CREATE TABLE EADAT.INFOTEXT (TXINFO VARCHAR(500));
INSERT INTO EADAT.INFOTEXT VALUES ('Testsystem mit Beispieldaten.');
CREATE TABLE EADAT.DATEN (VAR VARCHAR(32), FELD VARCHAR(32), TYPE INTEGER);
-- easy-filter types of the application UMSATZ (1 number, 2 text, 3 date); names are <ANW>.<fact column>
INSERT INTO EADAT.DATEN VALUES ('UMSATZ','UMSATZ',1), ('UMSATZ','REGION',1), ('UMSATZ','JAHR',2);

-- ===== users / subscriptions / dispatch lists =====
-- PASSWORT, SPRACHE, PWSTATUS are stand-in extras for authenticate / getUserLanguage:
-- PWSTATUS 0 valid, 3 expired, 4 locked (a wrong password answers 2, an unknown user 5).
CREATE TABLE EADAT.ABO_USER (USERID VARCHAR(32), NAME VARCHAR(40), VORNAME VARCHAR(40), ABO INTEGER, PASSWORT VARCHAR(40), SPRACHE CHAR(1), PWSTATUS INTEGER);
INSERT INTO EADAT.ABO_USER VALUES
 ('demo','Muster','Max',4,'demo','D',0),
 ('anna','Beispiel','Anna',1,'anna','D',0),
 ('john','Smith','John',2,'john','E',0),
 ('alt','Alt','Otto',1,'alt','D',3),
 ('gesperrt','Gesperrt','Gerd',0,'gesperrt','D',4);
CREATE TABLE EADAT.VL_INFO (ID INTEGER, NAME VARCHAR(40), OWNER VARCHAR(32), DT_ERSTELL DATE, DT_UPDATE DATE, INFO VARCHAR(200));
INSERT INTO EADAT.VL_INFO VALUES (1,'Vertriebsleitung','demo',DATE '2024-01-15',DATE '2024-01-15','Leitungskreis');
CREATE TABLE EADAT.VL_USER (ID INTEGER, USERID VARCHAR(32));
INSERT INTO EADAT.VL_USER VALUES (1,'demo'), (1,'anna');
CREATE TABLE EADAT.BER_INFO (ID INTEGER, NAME VARCHAR(64), OWNER VARCHAR(32), DT_ERSTELL DATE, DT_UPDATE DATE);
CREATE TABLE EADAT.BER_VL (ID INTEGER, VLISTE INTEGER);
-- subscriptions stored by %jabo
CREATE TABLE EADAT.ABO_AUFTRAG (BERICHT VARCHAR(64), ZIEL VARCHAR(32), TYP VARCHAR(8), ZYKLUS VARCHAR(4), JPARAMS VARCHAR(4000),
  JEISAOUT VARCHAR(8000), USERID VARCHAR(32), USERID_ADMIN VARCHAR(32), RECHT VARCHAR(1));

-- ===== traffic-light ranges =====
CREATE TABLE EADAT.RANGE (NAME VARCHAR(32), GRUNTEN DOUBLE, GROBEN DOUBLE, GEUNTEN DOUBLE, GEOBEN DOUBLE, ROUNTEN DOUBLE, ROOBEN DOUBLE);
INSERT INTO EADAT.RANGE VALUES ('UMSATZ_AMPEL', 150000, 1000000000, 80000, 150000, 0, 80000);

-- ===== descript tables =====
CREATE TABLE DESCRIPT.UMSATZ (VARNAME VARCHAR(32), LABEL VARCHAR(80), TYP VARCHAR(8), BILD VARCHAR(32), JFORMAT VARCHAR(20), DIREKT VARCHAR(1));
INSERT INTO DESCRIPT.UMSATZ VALUES
 ('UMSATZ',  'Umsatz (EUR)',   'BILD',    'STANDARD',    'DECIMAL_US', '0'),
 ('MENGE',   'Menge (Stück)',  'BILD',    'STANDARD',    'DECIMAL_US', '0'),
 ('KOSTEN',  'Kosten (EUR)',   'BILD',    'KALK',        'DECIMAL_US', '0'),
 ('UMSATZ',  'Umsatz (EUR)',   'BILD',    'KALK',        'DECIMAL_US', '0'),
 ('STANDARD','Standardansicht','BDEF',    '',            '',           '0'),
 ('KALK',    'Kalkulation',    'BDEF',    '',            '',           '0'),
 ('REGION',  'Region',         'AUSWAHL', '',            '',           '1'),
 ('PRODUKT', 'Produkt',        'AUSWAHL', '',            '',           '0'),
 ('REGION',  'Region',         'DAUSWHL', '',            'DECIMAL',    '0'),
 ('REGION',  'Region',         'DDEF',    '',            '',           '0'),
 ('PRODUKT', 'Produkt',        'DDEF',    '',            '',           '0'),
 ('EUR',     'in Euro',        'TDEF',    '',            '',           '0'),
 ('USD',     'in Dollar',      'TDEF',    '',            '',           '0'),
 ('JAHR',    'Jahr',           'JAHR',    '',            '',           '0'),
 ('UMSATZ',  'Umsatz-Ampel',   'TRAFFIC', 'UMSATZ_AMPEL','',           '0'),
 ('TXT',     'Textdatei',      'EXPORT',  'J',           '',           '0');
CREATE TABLE DESCRIPT.ABSATZ (VARNAME VARCHAR(32), LABEL VARCHAR(80), TYP VARCHAR(8), BILD VARCHAR(32), JFORMAT VARCHAR(20), DIREKT VARCHAR(1));
-- the column group (BKOPF) comes before the columns it spans. The drill alternatives (SDEF) have their levels in the
-- SPARTE rows whose BILD names them; the stand-in drills by the SDEF name, so each is named as its one level.
INSERT INTO DESCRIPT.ABSATZ VALUES
 ('WERTE',   'Absatzwerte',    'BKOPF',   '',       '',           '0'),
 ('MENGE',   'Menge (Stück)',  'BILD',    'MENGEN', 'DECIMAL_US', '0'),
 ('UMSATZ',  'Umsatz (EUR)',   'BILD',    'MENGEN', 'DECIMAL_US', '0'),
 ('MENGEN',  'Mengenansicht',  'BDEF',    '',       '',           '0'),
 ('PRODUKT', 'Produkt',        'AUSWAHL', '',       '',           '0'),
 ('PRODUKT', 'Produkt',        'SPARTE',  'PRODUKT','',           '0'),
 ('JAHR',    'Jahr',           'SPARTE',  'JAHR',   '',           '0'),
 ('PRODUKT', 'nach Produkt',   'SDEF',    '',       '',           '0'),
 ('JAHR',    'nach Jahr',      'SDEF',    '',       '',           '0');

-- ===== selection trees (templates; %auswview copies them to <LIB>.A_<ANW>) =====
-- A member's VNR is <DATEI>_<n>: the printout names a selection's dimension by the VNR before its last '_'.
CREATE TABLE EADAT.A_UMSATZ (VNR VARCHAR(32), VVNR VARCHAR(32), NAME VARCHAR(80), VAR VARCHAR(32), NUMMER INTEGER, "CHAR" VARCHAR(32), DATEI VARCHAR(32), GRUND INTEGER);
INSERT INTO EADAT.A_UMSATZ VALUES
 ('R',    '',  'Regionen', '',        1,  '', 'REGION',  0),
 ('REGION_1',   'R', 'Nord',     'REGION',  1,  '', 'REGION',  1),
 ('REGION_2',   'R', 'Süd',      'REGION',  2,  '', 'REGION',  0),
 ('REGION_3',   'R', 'West',     'REGION',  3,  '', 'REGION',  0),
 ('P',    '',  'Produkte', '',        2,  '', 'PRODUKT', 0),
 ('PRODUKT_10', 'P', 'Hardware', 'PRODUKT', 10, '', 'PRODUKT', 0),
 ('PRODUKT_20', 'P', 'Software', 'PRODUKT', 20, '', 'PRODUKT', 0);
CREATE TABLE EADAT.A_ABSATZ AS SELECT * FROM EADAT.A_UMSATZ WHERE DATEI = 'PRODUKT';

-- ===== fact data (read only by the stand-in's %jparams) =====
CREATE TABLE EADAT.F_UMSATZ (JAHR VARCHAR(4), REGION INTEGER, PRODUKT INTEGER, UMSATZ DOUBLE, MENGE DOUBLE, KOSTEN DOUBLE, BCOLOR_ VARCHAR(20));
INSERT INTO EADAT.F_UMSATZ (JAHR, REGION, PRODUKT, UMSATZ, MENGE, KOSTEN) VALUES
 ('2023',1,10,120000,300,80000), ('2023',1,20,60000,150,20000),
 ('2023',2,10, 90000,210,70000), ('2023',2,20,40000, 90,15000),
 ('2023',3,10, 30000, 80,25000), ('2023',3,20,20000, 40, 9000),
 ('2024',1,10,135000,320,85000), ('2024',1,20,72000,170,21000),
 ('2024',2,10, 88000,200,69000), ('2024',2,20,51000,110,16000),
 ('2024',3,10, 35000, 90,26000), ('2024',3,20,18000, 35, 8500);
-- row colours (BCOLOR_: CX and hex RGB, or a colour name) on West's rows; a drilled row has its group's MAX(BCOLOR_)
UPDATE EADAT.F_UMSATZ SET BCOLOR_ = CASE PRODUKT WHEN 10 THEN 'CXFFFF99' ELSE 'pink' END WHERE REGION = 3;
CREATE VIEW EADAT.F_ABSATZ AS SELECT JAHR, REGION, PRODUKT, UMSATZ, MENGE, KOSTEN FROM EADAT.F_UMSATZ;

-- ===== an easy application (the client offers the pre-filter to an application named EASY) =====
-- regions as key variables, Umsatz as analysis variable, on the sample facts
INSERT INTO EADAT.ANW VALUES
 ('AUSW', '', 'Auswertung', 'Analyse', 'Analysis', 'Analisi', '', '', 'standard', ''),
 ('EASY', 'AUSW', 'Freie Auswertung', 'Analyse libre', 'Free analysis', 'Analisi libera', 'JPARAMS', 'DESCRIPT.EASY', 'standard', '');
INSERT INTO EADAT.DATEN VALUES ('EASY', 'UMSATZ', 1);
CREATE TABLE DESCRIPT.EASY AS SELECT VARNAME, LABEL, TYP, BILD, JFORMAT, '0' AS DIREKT FROM DESCRIPT.UMSATZ
 WHERE BILD IN ('STANDARD', '') AND TYP NOT IN ('EXPORT', 'TRAFFIC', 'DAUSWHL', 'TDEF');
INSERT INTO DESCRIPT.EASY VALUES ('KENNZ', 'Kennzahlen', 'AUSWAHL', '', '', '0');
CREATE TABLE EADAT.A_EASY AS SELECT VNR, VVNR, NAME, VAR, NUMMER, "CHAR", DATEI, 0 AS GRUND,
 CAST(CASE WHEN VAR = 'REGION' THEN '1' ELSE '' END AS VARCHAR(1)) AS SCHL,
 CAST('' AS VARCHAR(1)) AS SUMME, CAST(VAR AS VARCHAR(32)) AS FELD FROM EADAT.A_UMSATZ WHERE DATEI = 'REGION';
INSERT INTO EADAT.A_EASY VALUES ('K', '', 'Kennzahlen', '', 3, '', 'KENNZ', 0, '', '', ''),
 ('K_U', 'K', 'Umsatz', 'EASY', 1, '', 'KENNZ', 0, '', '1', 'UMSATZ');
CREATE VIEW EADAT.F_EASY AS SELECT * FROM EADAT.F_UMSATZ;

-- ===== magic drill (EXPAND): Umsatzanalyse's figures, each drill chosen from a menu at the clicked row =====
INSERT INTO EADAT.ANW VALUES
 ('DRILLWAHL', 'AUSW', 'Drill nach Wahl', 'Drill au choix', 'Drill by choice', 'Drill a scelta', 'JPARAMS', 'DESCRIPT.DRILLWAHL', 'standard', '');
CREATE TABLE DESCRIPT.DRILLWAHL AS SELECT VARNAME, LABEL, TYP, BILD, JFORMAT, '0' AS DIREKT FROM DESCRIPT.UMSATZ
 WHERE TYP NOT IN ('EXPORT', 'DAUSWHL', 'TDEF');
INSERT INTO DESCRIPT.DRILLWAHL VALUES ('MAGIC', 'Drill nach Wahl', 'EXPAND', '', '', '0');
CREATE TABLE EADAT.A_DRILLWAHL AS SELECT * FROM EADAT.A_UMSATZ;
CREATE VIEW EADAT.F_DRILLWAHL AS SELECT * FROM EADAT.F_UMSATZ;

-- Per-session objects (<LIB>.ANW, MACVAR, ID_USER, A_<ANW>, A_<ANW>_T, D<n>) are made by the macros in Macros.java.
