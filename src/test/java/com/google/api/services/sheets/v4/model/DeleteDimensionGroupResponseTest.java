/*
 * Parses a Sheets API JSON reply with GsonFactory into DeleteDimensionGroupResponse and checks
 * that the nested groups and ranges come back as typed objects. It also checks that clone followed
 * by set gives a copy of the same class without changing the original. The first assertion makes
 * sure the model class is loaded from target/classes rather than from a library jar.
 */
package com.google.api.services.sheets.v4.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.api.client.json.gson.GsonFactory;

import java.util.Collections;

import org.junit.Test;

public class DeleteDimensionGroupResponseTest {

    @Test
    public void parsesSheetsReplyWithTypedGroups() throws Exception {
        assertTrue(DeleteDimensionGroupResponse.class.getProtectionDomain().getCodeSource()
                .getLocation().getPath().endsWith("target/classes/"));
        String json = "{\"dimensionGroups\":[{\"depth\":2,\"collapsed\":true,"
                + "\"range\":{\"sheetId\":7,\"dimension\":\"ROWS\",\"startIndex\":1,\"endIndex\":4}}]}";

        DeleteDimensionGroupResponse reply = GsonFactory.getDefaultInstance()
                .fromString(json, DeleteDimensionGroupResponse.class);

        // Parsing builds typed DimensionGroup and range objects, so the depth reads as an Integer
        // and the dimension as a String.
        DimensionGroup group = reply.getDimensionGroups().get(0);
        assertEquals(Integer.valueOf(2), group.getDepth());
        assertEquals("ROWS", group.getRange().getDimension());
        // set returns the cloned object, so replacing its list leaves the original reply with its
        // one group.
        DeleteDimensionGroupResponse copy = reply.clone()
                .set("dimensionGroups", Collections.emptyList());
        assertSame(DeleteDimensionGroupResponse.class, copy.getClass());
        assertEquals(0, copy.getDimensionGroups().size());
        assertEquals(1, reply.getDimensionGroups().size());
    }
}
