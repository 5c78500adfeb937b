/*
 * Builds XML request bodies and sends them through talk for SIP queries, calls and device-info
 * messages. queryCenter and callSip share one dxml object and the synchronous talk.to. Each parses
 * the reply into that same object and records the outcome in currentState. start and
 * sendDeviceInfo build a fresh dxml and hand it to talk.request without reading a reply.
 */
package com.brisarix.utils

import android.util.Log

import com.ixdavo.v700.talk
import com.brisarix.v700.dxml

import java.nio.charset.Charset

object TalkHelper {
    private val xml = dxml()
    private val defaultCharset: Charset = Charsets.UTF_8
    private val SIP_QUERY = "/talk/sip/query"
    private val SIP_CALL = "/talk/sip/call"
    private val PARAMS_URL = "/params/url"
    private val PARAMS_ID = "/params/id"
    private val PARAMS_RESULT_CODE = "/params/resultCode"
    private val CENTER_ID ="10001"

    var currentState = 0
    private val NONE = 0
    private val QUERY = 1
    private val CALLING = 2
    var isGroup :Boolean = false

    fun queryCenter() {
        // Because xml is shared, the id set here stays in later callSip bodies, and a url set by
        // callSip stays in later queries.
        xml.setText(PARAMS_ID, CENTER_ID)
        val req = SIP_QUERY.toByteArray(defaultCharset)
        val body = xml.toString().toByteArray(defaultCharset)
        val rslt = talk.to(req, body)

        xml.parse(rslt)
        // A resultCode of 200 gives QUERY (1); any other code, or a missing one read as 0, gives
        // NONE (0).
        currentState = if (xml.getInt(PARAMS_RESULT_CODE, 0) == 200) {
            QUERY
        } else {
            NONE
        }
    }

    fun callSip(sipUrl: String) {
        xml.setText(PARAMS_URL, sipUrl)
        val req = SIP_CALL.toByteArray(defaultCharset)
        val body = xml.toString().toByteArray(defaultCharset)
        val rslt = talk.to(req, body)

        xml.parse(rslt)
        currentState = if (xml.getInt(PARAMS_RESULT_CODE, 0) == 200) {
            // A reply of 200 moves to CALLING (2); otherwise the state drops back to NONE, even if
            // a query had succeeded before.
            CALLING
        } else {
            NONE
        }
    }

    fun start(url: String) {
        talk.sipResult = 0
        val xml: dxml = dxml()
        xml.setText("/params/url", url)
        xml.setInt("/params/mode", 0)
        talk.request("/talk/sip/call", xml.toString())
        Log.i("ForwardMe", "Call To:$url")
    }

    /**
     * Wraps the device fields in a nested params/data message, sent to the from address with
     * event_url /msg/push/text and type info.
     */
    fun sendDeviceInfo(from: String, user: String, build: String?=null,unit: String?=null,floor: String?=null, family: String?=null) {
        val xml: dxml = dxml()
        xml.setText("/params/to", from)
        xml.setText("/params/data/params/event_url", "/msg/push/text")
        xml.setText("/params/data/params/data/type", "info")
        xml.setText("/params/data/params/data/user", user)
        xml.setText("/params/data/params/data/build", build)
        xml.setText("/params/data/params/data/unit", unit)
        xml.setText("/params/data/params/data/floor", floor)
        xml.setText("/params/data/params/data/family", family)
        talk.request("/talk/sip/sendto", xml.toString())
    }
}
