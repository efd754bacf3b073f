/*
 * Holds values shared across screens in private static fields, each read and written through a
 * plain static getter and setter with no checks or logic. The groups are dashboard counters, SOAP
 * results for the dashboard, inbox, outbox and menus, dropdown and inbox string arrays, a click
 * list, a group-menu cursor, a notification class name, a design flag and a Context. Because every
 * field is static, a value set from one caller is seen by every other caller for the life of the
 * process. The last setter call wins, and unset fields read as 0, false or null.
 */
package com.callevo.www.cssmain;

import android.content.Context;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

public class SystemManagerGS {
    /**
     * False until setBlSystemDesign is called.
     */
    private static boolean blSystemDesign;
    /**
     * A static Context set through setCtxContext stays referenced until it is replaced or set to
     * null.
     */
    private static Context ctxContext;

    /**
     * Counters start at 0 and change only through their setters; no getter computes or refreshes a
     * value.
     */
    private static int intMessage;
    private static int intMeterReading;
    private static int intCustomerInformation;
    private static int intLeaveCalendar;
    private static int intSalesInvoice;
    private static int intTenancyStatus;

    /**
     * Same rule as the counters above: plain stored ints, 0 until set.
     */
    private static int intJournal;
    private static int intSalesSatus;
    private static int intAccountPayableSummary;
    private static int intCashBank;
    private static int intDebtAgingSummary;
    private static int intPaymentCollection;

    /**
     * The getters return the same array instance the setter stored, so an element changed by one
     * caller is seen by all others.
     */
    private static String[] strInboxActiveness;
    private static String[] strInboxFilter;
    private static String[] strDeptddlList;
    private static String[] strCompddlList;
    private static String strNotificationClass;

    /**
     * SOAP results kept between screens; each stays null until its setter runs and is replaced
     * whole, never merged.
     */
    private static SoapObject soDashBoard;
    private static SoapObject soSysManOutbox;
    private static SoapObject soSysManInbox;

    /**
     * Stored the same way as the other SOAP objects: the reference given is kept as is.
     */
    private static SoapObject preSoModuleCode;
    private static SoapObject preSoSysmenu;

    /**
     * The list reference is shared, so adding or removing entries through the getter changes what
     * later getters return.
     */
    private static ArrayList<HashMap<String, String>> alArrayClickList;

    /**
     * One cursor instance is shared, so its current position is shared too; a reader that moves it
     * affects the next reader.
     */
    private static MatrixCursor csrGroupMenu;

    public static String getStrNotificationClass() {
        return strNotificationClass;
    }

    /**
     * Overwrites any earlier value; passing null clears it.
     */
    public static void setStrNotificationClass(String strNotificationClass) {
        SystemManagerGS.strNotificationClass = strNotificationClass;
    }

    public static ArrayList<HashMap<String, String>> getAlArrayClickList() {
        return alArrayClickList;
    }

    public static void setAlArrayClickList(ArrayList<HashMap<String, String>> alArrayClickList) {
        SystemManagerGS.alArrayClickList = alArrayClickList;
    }

    public static Context getCtxContext() {
        return ctxContext;
    }

    public static void setCtxContext(Context ctxContext) {
        SystemManagerGS.ctxContext = ctxContext;
    }

    public static int getIntMessage() {
        return intMessage;
    }

    public static void setIntMessage(int intMessage) {
        SystemManagerGS.intMessage = intMessage;
    }

    public static int getIntMeterReading() {
        return intMeterReading;
    }

    public static void setIntMeterReading(int intMeterReading) {
        SystemManagerGS.intMeterReading = intMeterReading;
    }

    public static SoapObject getSoDashBoard() {
        return soDashBoard;
    }

    public static void setSoDashBoard(SoapObject soDashBoard) {
        SystemManagerGS.soDashBoard = soDashBoard;
    }

    public static int getIntCustomerInformation() { return intCustomerInformation; }

    public static void setIntCustomerInformation(int intCustomerInformation) {SystemManagerGS.intCustomerInformation = intCustomerInformation; }

    public static int getIntLeaveCalendar() {
        return intLeaveCalendar;
    }

    public static void setIntLeaveCalendar(int intLeaveCalendar) { SystemManagerGS.intLeaveCalendar = intLeaveCalendar; }

    public static int getIntJournal() { return intJournal; }

    public static void setIntJournal(int intJournal) { SystemManagerGS.intJournal = intJournal; }

    public static int getIntSalesInvoice() {
        return intSalesInvoice;
    }

    public static void setIntSalesInvoice(int intSalesInvoice) {
        SystemManagerGS.intSalesInvoice = intSalesInvoice;
    }

    public static int getIntTenancyStatus() {
        return intTenancyStatus;
    }

    public static void setIntTenancyStatus(int intTenancyStatus) { SystemManagerGS.intTenancyStatus = intTenancyStatus; }

    public static int getIntSalesSatus() {
        return intSalesSatus;
    }

    public static void setIntSalesSatus(int intSalesSatus) {
        SystemManagerGS.intSalesSatus = intSalesSatus;
    }

    public static int getIntAccountPayableSummary() {
        return intAccountPayableSummary;
    }

    public static void setIntAccountPayableSummary(int intAccountPayableSummary) { SystemManagerGS.intAccountPayableSummary = intAccountPayableSummary; }

    public static int getIntCashBank() {
        return intCashBank;
    }

    public static void setIntCashBank(int intCashBank) {
        SystemManagerGS.intCashBank = intCashBank;
    }

    public static int getIntDebtAgingSummary() {
        return intDebtAgingSummary;
    }

    public static void setIntDebtAgingSummary(int intDebtAgingSummary) { SystemManagerGS.intDebtAgingSummary = intDebtAgingSummary; }

    public static int getIntPaymentCollection() {
        return intPaymentCollection;
    }

    public static void setIntPaymentCollection(int intPaymentCollection) {
        SystemManagerGS.intPaymentCollection = intPaymentCollection;
    }

    public static String[] getStrInboxActiveness() {
        return strInboxActiveness;
    }

    public static void setStrInboxActiveness(String[] strInboxActiveness) {
        SystemManagerGS.strInboxActiveness = strInboxActiveness;
    }

    public static String[] getStrInboxFilter() {
        return strInboxFilter;
    }

    public static void setStrInboxFilter(String[] strInboxFilter) {
        SystemManagerGS.strInboxFilter = strInboxFilter;
    }

    public static String[] getStrDeptddlList() {
        return strDeptddlList;
    }

    public static void setStrDeptddlList(String[] strDeptddlList) {
        SystemManagerGS.strDeptddlList = strDeptddlList;
    }

    public static String[] getStrCompddlList() {
        return strCompddlList;
    }

    public static void setStrCompddlList(String[] strCompddlList) {
        SystemManagerGS.strCompddlList = strCompddlList;
    }

    public static SoapObject getSoSysManOutbox() {
        return soSysManOutbox;
    }

    public static void setSoSysManOutbox(SoapObject soSysManOutbox) {
        SystemManagerGS.soSysManOutbox = soSysManOutbox;
    }

    public static SoapObject getSoSysManInbox() {
        return soSysManInbox;
    }

    public static void setSoSysManInbox(SoapObject soSysManInbox) {
        SystemManagerGS.soSysManInbox = soSysManInbox;
    }

    public static SoapObject getPreSoModuleCode() {
        return preSoModuleCode;
    }

    public static void setPreSoModuleCode(SoapObject preSoModuleCode) {
        SystemManagerGS.preSoModuleCode = preSoModuleCode;
    }

    public static SoapObject getPreSoSysmenu() {
        return preSoSysmenu;
    }

    public static void setPreSoSysmenu(SoapObject preSoSysmenu) {
        SystemManagerGS.preSoSysmenu = preSoSysmenu;
    }

    public static boolean isBlSystemDesign() {
        return blSystemDesign;
    }

    public static void setBlSystemDesign(boolean blSystemDesign) {
        SystemManagerGS.blSystemDesign = blSystemDesign;
    }

    public static MatrixCursor getCsrGroupMenu() {
        return csrGroupMenu;
    }

    public static void setCsrGroupMenu(MatrixCursor csrGroupMenu) {
        SystemManagerGS.csrGroupMenu = csrGroupMenu;
    }
}
