/*
 * RxJava mapping step that ignores its input string and loads a CS key list from an XML database.
 * It emits the source path as a single-item Observable. An XML file on disk is preferred;
 * otherwise a bundled raw resource is parsed with a default version. A parsed list with items is
 * stored on the OTA manager. An empty result path is what CsBlockDataConsumer handles as the error
 * case.
 */
package com.galnorex.mesh.ui.activitys

import com.calterex.uenergy.ota.model.CsKeyXmlParser
import com.calterex.uenergy.ota.model.CskeyItem
import com.calterex.uenergy.ota.model.OtaUpdateManager
import com.galnorex.ble.R
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParserException

class ReadCsKeyDbFunction(private val listener: FirmwareUpdateActivityOldIOtaMessageListener) : Function<String, Observable<String>> {
    override fun apply(it: String): Observable<String> {
        var path = ""
        // Versions outside the open range (0, MAX_CS_KEY_NUMBER) skip parsing; for example, a
        // version of 0 returns the still-empty path at once.
        if (listener.activity.mCSVersion <= 0 || listener.activity.mCSVersion >= listener.activity.MAX_CS_KEY_NUMBER) {
            return Observable.just(path)
        } else {
            val cskeyXMLFile = File(CsKeyXmlParser.CSKEY_XML_FILE)

            var `is`: InputStream? = null
            // The default resource name becomes the reported path unless the disk file is parsed
            // below.
            path = listener.activity.resources.getString(R.string.default_cskey_db_xml)

            try {
                val parser = CsKeyXmlParser()
                val cskeyList: ArrayList<CskeyItem>?
                if (cskeyXMLFile.exists()) {
                    `is` = FileInputStream(cskeyXMLFile)
                    // The disk file is parsed with the activity's own CS version, and its path
                    // replaces the default name.
                    cskeyList = parser.parse(`is`!!, listener.activity.mCSVersion) as ArrayList<CskeyItem>
                    path = cskeyXMLFile.path
                } else {
                    `is` = listener.activity.resources.openRawResource(R.raw.cskey_db)
                    // The bundled database is parsed with DEFAULT_CS_VERSION rather than
                    // mCSVersion.
                    cskeyList = parser.parse(`is`!!, listener.activity.DEFAULT_CS_VERSION) as ArrayList<CskeyItem>
                }

                if (`is` != null) {
                    try {
                        `is`!!.close()
                        // Clearing the reference after a successful close makes the outer catch
                        // blocks skip closing it.
                        `is` = null
                    } catch (e: IOException) {
                        try {
                            `is`!!.close()
                        } catch (exception: IOException) {
                            exception.printStackTrace()
                        }
                        e.printStackTrace()
                        // A close failure returns the path found so far without storing the parsed
                        // list.
                        return Observable.just(path)
                    }

                }
                // A null or empty list leaves the manager's current cskeyList as it was.
                if (cskeyList?.size ?: 0 > 0) {
                    OtaUpdateManager.getInstance().cskeyList = cskeyList
                }
            } catch (e: FileNotFoundException) {
                // A missing file, a parse error or a read error resets the path to empty, so the
                // caller sees that no database was loaded.
                path = ""
                if (`is` != null) {
                    try {
                        `is`!!.close()
                    } catch (exception: IOException) {
                        exception.printStackTrace()
                    }

                }
                e.printStackTrace()
            } catch (e: XmlPullParserException) {
                path = ""
                if (`is` != null) {
                    try {
                        `is`!!.close()
                    } catch (exception: IOException) {
                        exception.printStackTrace()
                    }

                }
                e.printStackTrace()
            } catch (e: IOException) {
                path = ""
                if (`is` != null) {
                    try {
                        `is`!!.close()
                    } catch (exception: IOException) {
                        exception.printStackTrace()
                    }

                }
                e.printStackTrace()
            }


            // On success this emits either the disk file path or the default resource name.
            return Observable.just(path)
        }

    }


}
