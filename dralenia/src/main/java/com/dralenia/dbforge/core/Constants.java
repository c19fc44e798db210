/*
 * Shared string and numeric constants used to frame log output, name LocalDb resources and locate
 * the bundled PowerShell script; several are built from lineSeparator, so they follow the host's
 * line ending.
 */
package com.dralenia.dbforge.core;

/** Various constant values. */
class Constants {
    final static String localDbInstance = "DbForgeDevopsLocalDb";
    final static String connectionName = "draleniaConnection";
    final static String databaseProjectName = "draleniaDatabaseProjectName";
    /**
     * Must stay declared before the constants that use it, because a simple-name forward reference
     * in a static initializer does not compile.
     */
    final static String lineSeparator = System.lineSeparator();
    /**
     * Ends a quoted parameter assignment: a closing quote, a semicolon, then a line break.
     */
    final static String paramsLineEnd = "\";" + lineSeparator;
    final static String psScriptsLocation = "PowerShell/DbForgeScripts.ps1";
    final static String shortDelimiter = lineSeparator + "================";

    final static String delimiter =
        lineSeparator + "===============================================================================" + lineSeparator;

    /**
     * Two rule lines, each followed by a line break, so any header built from it starts and ends
     * on its own lines.
     */
    final static String doubleDelimiter =
        lineSeparator
            + "==============================================================================="
            + lineSeparator
            + "==============================================================================="
            + lineSeparator;

    final static int packageIdMaxLength = 100;

    final static String validationErrorsStartHeader = lineSeparator + "========= Validation Errors START ============";
    final static String validationErrorsEndHeader = "========= Validation Errors END ============" + lineSeparator;

    /**
     * Takes two %s arguments in order, first the step name and then the package ID; String.format
     * with only one argument throws.
     */
    final static String stepStartWithPackageIdHeader =
        doubleDelimiter
            + "Started '%s'"
            + lineSeparator
            + "Package ID: '%s'"
            + doubleDelimiter;

    final static String stepStartHeader =
        doubleDelimiter
            + "Started '%s'"
            + doubleDelimiter;

    final static String stepEndHeader =
        doubleDelimiter
            + "Finished '%s'"
            + doubleDelimiter;

    final static String commandDelimiter = "================================";
    final static String commandOutputStartHeader = "================================Command output START================================";
    final static String commandOutputEndHeader = "================================Command output END================================";
    final static String commandOutputErrorStartHeader = "================================Command error START================================";
    final static String commandOutputErrorEndHeader = "================================Command error END================================";



    /**
     * Instance accessor for the static limit; it returns 100.
     */
    int getPackageIdMaxLength() {
        return packageIdMaxLength;
    }
}
