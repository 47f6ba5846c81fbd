/*
 * Reloads the license manager lookup tables (product names, license types and certificates) with
 * fixed rows on a connection the caller owns and leaves open. Each method creates one Statement,
 * deletes every row of its table, then inserts its literal rows one by one. A failure at any point
 * is printed and the method returns without rethrowing, so calling stages carry on. The tables can
 * end up in three states: unchanged if the delete fails, partly filled if an insert fails, or
 * fully reloaded.
 */
package com.hp.mx.devtool.dbinit;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Utility for setting up MxAdmin lists for Mx LicenseMgr
 */
public class InitLM {

   /** 
    *  Method to define the product name list.
    */
   public static void setupProductNameList(Connection myConnection) {
      // This outer catch covers only the failure to create the Statement; the inner blocks report
      // delete and insert failures separately.
      try {
         Statement myStatement = myConnection.createStatement();
         //delete all rows from the table before reloading it
         try {
            // Emptying the table first lets the method run again without duplicating rows. If the
            // delete fails, nothing is inserted and the existing rows stay as they were.
            myStatement.executeUpdate("delete from LMProductNameList");
         } catch (SQLException myException) {
            System.out.println("clearing LMProductNameList table failure: [" + myException + "]");
            return;
         }
         try {
          // Inserts 15 rows: indexes 0 to 9, then 784, 900, 901, 902 and 999, each named PTYPE
          // followed by its index. keyDispose is 1 for indexes 2, 3, 4, 5, 7, 8 and 9, and 0 for
          // the other eight. If an insert fails, the rows before it remain unless the caller's
          // connection is in a transaction.
          myStatement.executeUpdate("insert into LMProductNameList (nameIndex,productName,keyDispose) values (0,'PTYPE0',0)");
          myStatement.executeUpdate("insert into LMProductNameList (nameIndex,productName,keyDispose) values (1,'PTYPE1',0)");
          myStatement.executeUpdate("insert into LMProductNameList (nameIndex,productName,keyDispose) values (2,'PTYPE2',1)");
          myStatement.executeUpdate("insert into LMProductNameList (nameIndex,productName,keyDispose) values (3,'PTYPE3',1)");
          myStatement.executeUpdate("insert into LMProductNameList (nameIndex,productName,keyDispose) values (4,'PTYPE4',1)");
          myStatement.executeUpdate("insert into LMProductNameList (nameIndex,productName,keyDispose) values (5,'PTYPE5',1)");
          myStatement.executeUpdate("insert into LMProductNameList (nameIndex,productName,keyDispose) values (6,'PTYPE6',0)");
          myStatement.executeUpdate("insert into LMProductNameList (nameIndex,productName,keyDispose) values (7,'PTYPE7',1)");
          myStatement.executeUpdate("insert into LMProductNameList (nameIndex,productName,keyDispose) values (8,'PTYPE8',1)");
          myStatement.executeUpdate("insert into LMProductNameList (nameIndex,productName,keyDispose) values (9,'PTYPE9',1)");
          myStatement.executeUpdate("insert into LMProductNameList (nameIndex,productName,keyDispose) values (784,'PTYPE784',0)");
          myStatement.executeUpdate("insert into LMProductNameList (nameIndex,productName,keyDispose) values (900,'PTYPE900',0)");
          myStatement.executeUpdate("insert into LMProductNameList (nameIndex,productName,keyDispose) values (901,'PTYPE901',0)");
          myStatement.executeUpdate("insert into LMProductNameList (nameIndex,productName,keyDispose) values (902,'PTYPE902',0)");
          myStatement.executeUpdate("insert into LMProductNameList (nameIndex,productName,keyDispose) values (999,'PTYPE999',0)");
            myStatement.close();
         } catch (SQLException myException) {
            System.out.println("populating LMProductNameList table failure: [" + myException + "]");
            return;
         }
      } catch (SQLException myException) {
         System.out.println("allocating database statement failure: [" + myException + "]");
         return;
      }
   }


   /** 
    *  Method to define the license type list.
    */
   public static void setupLicenseTypeList(Connection myConnection) {
      // Same delete-then-insert pattern as the product name list, on LMLicenseTypeList, with the
      // same three failure messages.
      try {
         Statement myStatement = myConnection.createStatement();
         //delete all rows from the table before reloading it
         try {
            myStatement.executeUpdate("delete from LMLicenseTypeList");
         } catch (SQLException myException) {
            System.out.println("clearing LMLicenseTypeList table failure: [" + myException + "]");
            return;
         }
         try {
          // Inserts 14 rows: indexes 0 to 7, then 900, 901, 902, 950, 952 and 999, each named
          // LTYPE followed by its index.
          myStatement.executeUpdate("insert into LMLicenseTypeList (lictypIndex,licenseType) values (0,'LTYPE0')");
          myStatement.executeUpdate("insert into LMLicenseTypeList (lictypIndex,licenseType) values (1,'LTYPE1')");
          myStatement.executeUpdate("insert into LMLicenseTypeList (lictypIndex,licenseType) values (2,'LTYPE2')");
          myStatement.executeUpdate("insert into LMLicenseTypeList (lictypIndex,licenseType) values (3,'LTYPE3')");
          myStatement.executeUpdate("insert into LMLicenseTypeList (lictypIndex,licenseType) values (4,'LTYPE4')");
          myStatement.executeUpdate("insert into LMLicenseTypeList (lictypIndex,licenseType) values (5,'LTYPE5')");
          myStatement.executeUpdate("insert into LMLicenseTypeList (lictypIndex,licenseType) values (6,'LTYPE6')");
          myStatement.executeUpdate("insert into LMLicenseTypeList (lictypIndex,licenseType) values (7,'LTYPE7')");
          myStatement.executeUpdate("insert into LMLicenseTypeList (lictypIndex,licenseType) values (900,'LTYPE900')");
          myStatement.executeUpdate("insert into LMLicenseTypeList (lictypIndex,licenseType) values (901,'LTYPE901')");
          myStatement.executeUpdate("insert into LMLicenseTypeList (lictypIndex,licenseType) values (902,'LTYPE902')");
          myStatement.executeUpdate("insert into LMLicenseTypeList (lictypIndex,licenseType) values (950,'LTYPE950')");
          myStatement.executeUpdate("insert into LMLicenseTypeList (lictypIndex,licenseType) values (952,'LTYPE952')");
          myStatement.executeUpdate("insert into LMLicenseTypeList (lictypIndex,licenseType) values (999,'LTYPE999')");
            myStatement.close();
         } catch (SQLException myException) {
            System.out.println("populating LMLicenseTypeList table failure: [" + myException + "]");
            return;
         }
      } catch (SQLException myException) {
         System.out.println("allocating database statement failure: [" + myException + "]");
         return;
      }
   }


   /** 
    *  Method to define all certificates loaded.
    */
   public static void setupLicenseCertificateList(Connection myConnection) {
      // Same delete-then-insert pattern, but on LMCertificateList, which it leaves holding a
      // single row.
      try {
         Statement myStatement = myConnection.createStatement();
         //delete all rows from the table before reloading it
         try {
            myStatement.executeUpdate("delete from LMCertificateList");
         } catch (SQLException myException) {
            System.out.println("clearing LMCertificateList table failure: [" + myException + "]");
            return;
         }
         try {
          // The single certificate row has deviceKey 0, blank device fields, status 'Free key' and
          // source 0. Most of the other numeric-looking values are written as quoted string
          // literals.
          myStatement.executeUpdate("insert into LMCertificateList (deviceKey,deviceType,deviceIP,deviceSN,nodeName,licenseKey,licenseKeyVer,licenseTypeCode,certificateDate,certificateVersion,productCode,productVcode,productName,productVersion,seatsMax,seatsUsed,daysMax,daysUsed,status,collectDate,source) values (0,'','','','','XXXXX-XXXXX-XXXXX-XXXXX-XXXXX', '1','7','','','10','1','Trust Agent','1','5','0','0','0','Free key','0',0)");
            myStatement.close();
         } catch (SQLException myException) {
            System.out.println("populating LMCertificateList table failure: [" + myException + "]");
            return;
         }
      } catch (SQLException myException) {
         System.out.println("allocating database statement failure: [" + myException + "]");
         return;
      }
   }

};
