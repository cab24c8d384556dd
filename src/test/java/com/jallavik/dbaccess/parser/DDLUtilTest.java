/*
 * Checks that parseFields turns DDL text into (name,type) pairs, keeping the type's case and
 * dropping extra spaces and size arguments such as (30,1).
 */
package com.jallavik.dbaccess.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DDLUtilTest {

    @Test
    public void parseFieldsGivesNamesAndBaseTypes() {
        assertEquals("[(id_,varchar), (age,INTEGER), (valu_e,DOUBLE)]",
                DDLUtil.parseFields("id_  varchar(10), age  INTEGER, valu_e     DOUBLE (30,1)     ").toString());
    }
}
