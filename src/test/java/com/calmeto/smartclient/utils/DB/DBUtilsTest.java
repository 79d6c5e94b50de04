/*
 * Checks the protocol version table in DBUtils. Inserts add rows instead of replacing them,
 * queryPro answers with the last version inserted for a name, and deletePro removes every row of
 * that name. With a null context each call returns null or false without opening anything.
 */
package com.calmeto.smartclient.utils.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void protocolTableKeepsEveryRowAndAnswersWithTheLastVersion() {
        // The same name is inserted twice, and the later "1.2" is the one queried back.
        DBUtils.insertPro(context, "modbus", "1.0");
        DBUtils.insertPro(context, "modbus", "1.2");
        DBUtils.insertPro(context, "iec104", "2.0");

        assertEquals("1.2", DBUtils.queryPro(context, "modbus"));
        assertEquals("2.0", DBUtils.queryPro(context, "iec104"));
        // An unknown name and an empty name both give null, not an empty string.
        assertNull(DBUtils.queryPro(context, "dlt645"));
        assertNull(DBUtils.queryPro(context, ""));
    }

    @Test
    public void deleteRemovesEveryRowOfTheName() {
        DBUtils.insertPro(context, "modbus", "1.0");
        DBUtils.insertPro(context, "modbus", "1.2");
        DBUtils.insertPro(context, "iec104", "2.0");

        DBUtils.deletePro(context, "modbus");

        assertNull(DBUtils.queryPro(context, "modbus"));
        assertEquals("2.0", DBUtils.queryPro(context, "iec104"));
    }

    @Test
    public void withoutContextNothingIsOpened() {
        // A null context makes query return null and update and delete return false. Insert must
        // just return without throwing.
        assertNull(DBUtils.queryPro(null, "modbus"));
        assertFalse(DBUtils.updatePro(null, "modbus", "1.0"));
        assertFalse(DBUtils.deletePro(null, "modbus"));
        DBUtils.insertPro(null, "modbus", "1.0");
    }
}
