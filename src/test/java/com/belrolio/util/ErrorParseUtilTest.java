/*
 * Checks how ErrorParseUtil turns a response code and error JSON into an ErrorObject.
 * parseErrorData reads an org.json.simple JSONObject with snake_case keys, and parseErrorData2
 * reads a MyJsonObject wrapper and also accepts the older camelCase keys. Karma errors carry a
 * nested dialog object for their type. A missing or unreadable reply falls back to the caller's
 * message, or to a generic message when that is null too.
 */
package com.belrolio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrolio.model.MyJson;

import org.json.simple.JSONObject;
import org.junit.Test;

public class ErrorParseUtilTest {

    @Test
    public void karmaTypesCarryTheirDialogData() {
        // A forced-update error; its karma type decides which dialog data object is filled.
        JSONObject json = ParseJsonUtil.parseStringToJSON("{\"error_msg\":\"Update needed\","
                + "\"error_karma_type\":\"error_karma_forced_update\","
                + "\"force_update_dialog_data\":{\"title\":\"T\",\"msg\":\"M\",\"btn_str\":\"Go\",\"link_url\":\"https://x.example/app\"}}");
        // The response code is kept as given. The third argument is the fallback message, unused
        // here because the reply has error_msg.
        ErrorParseUtil.ErrorObject error = ErrorParseUtil.parseErrorData(426, json, "Bootup failed.", null);
        assertEquals(426, error.respCode);
        assertEquals("Update needed", error.errorMsg);
        assertEquals("error_karma_forced_update", error.errorKarmaType);
        assertEquals("https://x.example/app", error.forceUpdateDialogData.linkURL);
        assertEquals("Go", error.forceUpdateDialogData.btnStr);
        // Only the type's own dialog data is set; the others stay null.
        assertNull(error.downloadAppDialogData);

        // the older API's spellings
        JSONObject old = ParseJsonUtil.parseStringToJSON("{\"errMsg\":\"Limit ad tracking is on\",\"errorKarmaType\":\"error_karma_device_id\","
                + "\"disable_optout_dialog_data\":{\"link_url\":\"https://x.example/help\"}}");
        // errMsg and errorKarmaType are the older key names; the disable-opt-out dialog data is
        // read through the wrapper.
        error = ErrorParseUtil.parseErrorData2(403, new MyJson.MyJsonObject(old), "Failed.", null);
        assertEquals("Limit ad tracking is on", error.errorMsg);
        assertEquals("error_karma_device_id", error.errorKarmaType);
        assertEquals("https://x.example/help", error.disableOptOutDialogData.linkURL);
    }

    @Test
    public void plainErrorsFallBackToTheGivenMessage() {
        // A plain error keeps its message and has no karma type.
        ErrorParseUtil.ErrorObject error = ErrorParseUtil.parseErrorData(202, ParseJsonUtil.parseStringToJSON("{\"error_msg\":\"Invalid code\"}"), "Failed.", null);
        assertEquals("Invalid code", error.errorMsg);
        assertNull(error.errorKarmaType);

        // no readable reply: the caller's message, else the generic one
        assertEquals("Bootup failed.", ErrorParseUtil.parseErrorData(500, null, "Bootup failed.", null).errorMsg);
        // A wrapper around null with no caller message gives the generic text.
        assertEquals("Something went wrong (C1009)", ErrorParseUtil.parseErrorData2(500, new MyJson.MyJsonObject(null), null, null).errorMsg);
        // initErrorObject with no JSON behaves the same and keeps the -1 code.
        error = ErrorParseUtil.initErrorObject(-1, null, null, null);
        assertEquals(-1, error.respCode);
        assertEquals("Something went wrong (C1009)", error.errorMsg);
    }
}
