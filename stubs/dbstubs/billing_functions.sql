-- Stand-ins for the database functions GETDATEDIFF (days between the date parts of two dates) and GETDATEONLY (date part) on H2.
CREATE ALIAS GETDATEDIFF FOR "obvatia.dal.oracle.DateFunctions.getDateDiff";
CREATE ALIAS GETDATEONLY FOR "obvatia.dal.oracle.DateFunctions.getDateOnly";
-- Stand-in for the database's short name RENTALQTYADJUSTMENT of table RENTALQUANTITYADJUSTMENT, used by the soil count SQL.
CREATE VIEW RENTALQTYADJUSTMENT AS SELECT R.*, R.RENTALQUANTITYADJUSTMENT_ID AS RENTALQTYADJUSTMENT_ID FROM RENTALQUANTITYADJUSTMENT R;
