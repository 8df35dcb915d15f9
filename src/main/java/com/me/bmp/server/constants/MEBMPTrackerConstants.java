/*
 * Key names for the total and failed counts of a CSV import.
 */
package com.me.bmp.server.constants;

public class MEBMPTrackerConstants {
    
    public static String csvFileTotalImportCount = "CSVFileTotalImportCount";
    public static String csvFileFailedCount = "CSVFileFailedCount";

}
