/*
 * Stores the app's mesh data in SQLite: devices, areas, places, settings, gateways, controllers,
 * and events with their device events. It also turns devices, areas, gateways and cloud ids into
 * one JSON string and back. Each public method is synchronized on the single injected instance.
 * Each one calls open() to get the writable database from DBHelper, reads through a private cursor
 * builder or writes through an execute helper, then calls close(). Public methods call each other,
 * and every inner call closes the helper, so the execute helpers reopen the database whenever they
 * find it closed. Many list queries are limited to the place id from Utils.getLatestPlaceIdUsed,
 * and the Table classes map rows to and from objects.
 */
package com.calterex.csrmeshdemo2.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.api.MeshLibraryManager;
import com.calterex.csrmeshdemo2.data.database.tables.TableAreas;
import com.calterex.csrmeshdemo2.data.database.tables.TableControllers;
import com.calterex.csrmeshdemo2.data.database.tables.TableDeviceEvents;
import com.calterex.csrmeshdemo2.data.database.tables.TableDevices;
import com.calterex.csrmeshdemo2.data.database.tables.TableEvents;
import com.calterex.csrmeshdemo2.data.database.tables.TableGateways;
import com.calterex.csrmeshdemo2.data.database.tables.TablePlaces;
import com.calterex.csrmeshdemo2.data.database.tables.TableSettings;
import com.calterex.csrmeshdemo2.data.model.Area;
import com.calterex.csrmeshdemo2.data.model.Controller;
import com.calterex.csrmeshdemo2.data.model.Gateway;
import com.calterex.csrmeshdemo2.data.model.Place;
import com.calterex.csrmeshdemo2.data.model.Setting;
import com.calterex.csrmeshdemo2.data.model.devices.Device;
import com.calterex.csrmeshdemo2.data.model.devices.TemperatureDevice;
import com.calterex.csrmeshdemo2.data.model.devices.UnknownDevice;
import com.calterex.csrmeshdemo2.data.model.events.DeviceEvent;
import com.calterex.csrmeshdemo2.data.model.events.Event;
import com.calterex.csrmeshdemo2.events.MeshSystemEvent;
import com.calterex.csrmeshdemo2.ui.fragments.Utils;
import com.calterex.csrmeshdemo2.ui.utils.ApplicationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DBManager {

    /**
     * Log tag for every error this class logs, except the JSON error in getListRestByJson, which
     * uses its own literal tag.
     */
    private static final String TAG = "DBDataSource";

    /**
     * JSON keys for each device object in the devices_list array. getDataBaseAsJson writes these
     * keys and getListDevicesByJson reads them, so a renamed key must change on both sides or
     * imports fail with null.
     */
    String KEY_DEVICES_LIST = "devices_list";
    String KEY_DEVICE_ID = "deviceID";
    String KEY_DEVICE_NAME = "name";
    String KEY_DEVICE_IS_ASSOCIATED = "isAssociated";
    String KEY_DEVICE_HASH = "hash";
    String KEY_DEVICE_APPEARANCE = "appearance";
    String KEY_DEVICE_MODEL_LOW = "modelLow";
    String KEY_DEVICE_MODEL_HIGH = "modelHigh";
    String KEY_DEVICE_UUID = "uuid";
    String KEY_DEVICE_NUM_GROUPS = "numgroups";
    String KEY_DEVICE_GROUPS = "groups";
    String KEY_DEVICE_IS_FAVOURITE = "isFavourite";
    String KEY_DEVICE_DHM_KEY = "dhmKey";
    String KEY_DEVICE_AUTH_CODE = "authCode";

    /**
     * The area keys reuse the strings "name" and "isFavourite" from the device keys. They do not
     * clash, because each area is written as its own object inside areas_list.
     */
    String KEY_AREAS_LIST = "areas_list";
    String KEY_AREA_NAME = "name";
    String KEY_AREA_ID = "areaID";
    String KEY_AREA_IS_FAVOURITE = "isFavourite";

    /**
     * Keys for gateway objects in gateways_list. Export writes that array only when the current
     * place has at least one gateway. getListGatewaysByJson returns null when the array is absent.
     */
    String KEY_GATEWAYS_LIST = "gateways_list";
    String KEY_GATEWAY_NAME = "name";
    String KEY_GATEWAY_HOST = "host";
    String KEY_GATEWAY_PORT = "port";
    String KEY_GATEWAY_UUID = "uuid";
    String KEY_GATEWAY_BASE_PATH = "basePath";
    String KEY_GATEWAY_STATE = "state";
    String KEY_GATEWAY_DM_KEY = "dmKey";
    String KEY_GATEWAY_DEVICE_HASH = "deviceHash";
    String KEY_GATEWAY_DEVICE_ID = "deviceID";

    /**
     * Keys for the rest_list array. Its one exported object links the running mesh id to the cloud
     * tenant id and the cloud site id.
     */
    String KEY_REST_LIST = "rest_list";
    String KEY_REST_MESH_ID = "cloudMeshID";
    String KEY_REST_SITE = "cloudSiteID";
    String KEY_REST_TENANT = "cloudTenantID";

    /**
     * Writable database handle from the last open() or the last reopen. It is null until the first
     * open(), so each execute helper depends on a public method having called open() before it.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Creates and caches the database. close() goes through it, which also closes the handle held
     * in mDatabase.
     */
    private DBHelper mDBHelper;

    /**
     * Application context used to build the helper, to read the SQL where-clause string resources
     * and to look up the current place id.
     */
    private App mApp;

    /**
     * Only stores the app and builds the helper. No database is opened until a public method runs.
     */
    @Inject
    public DBManager(App app) {
        mApp = app;
        mDBHelper = new DBHelper(mApp);
    }

    /**
     * Runs a fixed sequence against the real tables: renames the device with database id 3,
     * inserts a new TemperatureDevice, deletes the row with id 4, then logs the devices of the
     * current place. A device row with id 3 must exist, otherwise getDevice returns null and
     * setName throws a NullPointerException.
     */
    public synchronized void testDBOperations() {
        //Update Device
        Device device = getDevice(3);
        device.setName("New Test Device");
        createOrUpdateDevice(device);

        //New Device
        Device newDevice = new TemperatureDevice();
        newDevice.setName("Heater 2");
        createOrUpdateDevice(newDevice);

        //Get all devices
        List<Device> list = getAllDevicesList();

        //Remove device
        removeDevice(4);

        //Get all devices
        list = getAllDevicesList();
        Log.d(TAG, list.toString());
    }

    /**
     * Finds the area row by its database id, then compares its areaID with each device's group
     * list. For example, a device with groups [2, 7] belongs to an area whose areaID is 7. Only
     * devices of the current place are checked, because getAllDevicesList applies the place
     * filter.
     */
    public synchronized List<Device> getDevicesInArea(int areaId) {
        List<Device> devices = new ArrayList<>();
        List<Device> devicesById = getAllDevicesList();
        Area area = getArea(areaId);
        // A missing area returns null rather than an empty list, so callers must tell the two
        // cases apart. The device list has already been loaded by this point.
        if (area == null) return null;
        for (int i = 0; i < devicesById.size(); i++) {
            Device device = devicesById.get(i);
            if (device.getGroupsList().contains(area.getAreaID())) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * Cursor over only the deviceID column of the current place's devices, in ascending order, so
     * ids can be collected without mapping whole rows. Like every cursor builder here, it logs an
     * SQLException and returns null, and callers treat null as no rows.
     */
    private Cursor getAllDevicesIDsCursor() {
        String[] projection = {"deviceID"};
        String selection = mApp.getString(R.string.sql_where_clause_place_id);
        String[] selectionArgs = {String.valueOf(Utils.getLatestPlaceIdUsed(mApp))};
        String sortOrder = "deviceID ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "devices",                      //table to query
                    projection,                     //columns to return
                    selection,                      //Columns for the WHERE clause
                    selectionArgs,                  //Values for the WHERE clause
                    sortOrder);                     //Sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Combines device ids from the current place with controller ids from every place, because the
     * controller query is made with false. An id present in both tables appears twice in the
     * result.
     */
    public synchronized List<Integer> getAllDevicesAndControllersIDsList() {
        open();
        List<Integer> allDevicesAndControllersIds = new ArrayList<>();
        Cursor cursor = null;
        cursor = getAllDevicesIDsCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("deviceID"));
                allDevicesAndControllersIds.add(id);
            }
            cursor.close();
        }
        cursor = getAllControllersIDsCursor(false);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("deviceID"));
                allDevicesAndControllersIds.add(id);
            }
            cursor.close();
        }
        close();
        // Each source list is already ascending, but the two joined together are not. For example,
        // [2, 9] followed by [4] becomes [2, 4, 9] after the sort.
        Collections.sort(allDevicesAndControllersIds);
        return allDevicesAndControllersIds;
    }

    /**
     * Full device rows filtered by the favourite clause resource. Its two bind values, 1 and the
     * current place id, fill that clause's placeholders in that order.
     */
    private Cursor getAllFavDevicesCursor() {
        String[] projection = TableDevices.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_fav_device_id);
        String[] selectionArgs = {String.valueOf(1), String.valueOf(Utils.getLatestPlaceIdUsed(mApp))};
        String sortOrder = "_id ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "devices",                      //table to query
                    projection,                     //columns to return
                    selection,                      //Columns for the WHERE clause
                    selectionArgs,                  //Values for the WHERE clause
                    sortOrder);                     //Sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Full device rows of the current place in _id order. The public list methods then reorder
     * them by name.
     */
    private Cursor getAllDevicesCursor() {
        String[] projection = TableDevices.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_place_id);
        String[] selectionArgs = {String.valueOf(Utils.getLatestPlaceIdUsed(mApp))};
        String sortOrder = "_id ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "devices",                      //table to query
                    projection,                     //columns to return
                    selection,                      //Columns for the WHERE clause
                    selectionArgs,                  //Values for the WHERE clause
                    sortOrder);                     //Sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Event rows of one type in the current place. The type id and the place id fill the clause's
     * placeholders in that order.
     */
    private Cursor getAllEventsByTypeCursor(int typeId) {
        String[] projection = TableEvents.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_events_id);
        String[] selectionArgs = {typeId + "", String.valueOf(Utils.getLatestPlaceIdUsed(mApp))};
        String sortOrder = "_id ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "events",                       //table to query
                    projection,                     //columns to return
                    selection,                      //Columns for the WHERE clause
                    selectionArgs,                  //Values for the WHERE clause
                    sortOrder);                     //Sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Device-event rows matched by the shared id clause with the given event id, ordered by _id.
     * getAllEventsByType uses it to load the device events of an event, and createOrUpdateEvent
     * uses it to count them.
     */
    private Cursor getAllDeviceEventCursor(int eventId) {
        String[] projection = TableDeviceEvents.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_id);
        String[] selectionArgs = {eventId + ""};
        String sortOrder = "_id ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "deviceEvents",                 //table to query
                    projection,                     //columns to return
                    selection,                      //Columns for the WHERE clause
                    selectionArgs,                  //Values for the WHERE clause
                    sortOrder);                     //Sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Maps every favourite device of the current place through TableDevices. The list is returned
     * sorted by ApplicationUtils, not in database order. A failed query gives an empty list, not
     * null.
     */
    public synchronized List<Device> getAllFavDevicesList() {
        open();
        List<Device> devices = new ArrayList<>();
        Cursor cursor = null;
        cursor = getAllFavDevicesCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                devices.add(TableDevices.getDeviceFromCursor(cursor));
            }
            cursor.close();
        }
        close();
        return ApplicationUtils.sortDevicesListAlphabetically(devices);
    }

    /**
     * Loads all devices of the current place and returns them sorted by name. Several other
     * methods build on this list, among them getDevicesInArea and getDataBaseAsJson.
     */
    public synchronized List<Device> getAllDevicesList() {
        open();
        List<Device> devices = new ArrayList<>();
        Cursor cursor = null;
        cursor = getAllDevicesCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                devices.add(TableDevices.getDeviceFromCursor(cursor));
            }
            cursor.close();
        }
        close();
        return ApplicationUtils.sortDevicesListAlphabetically(devices);
    }

    /**
     * Single device looked up by database row id through the shared id clause. No sort order is
     * given, since at most one row is expected.
     */
    private Cursor getDeviceCursor(final long id) {
        String[] projection = TableDevices.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_id);
        String[] selectionArgs = {String.valueOf(id)};
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "devices",                      //table to query
                    projection,                     //columns to return
                    selection,                      //Columns for the WHERE clause
                    selectionArgs,                  //Values for the WHERE clause
                    sortOrder);                     //Sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Returns the matching device, or null when the query fails or matches zero rows or more than
     * one. It closes the helper before returning, which also closes the database its caller may
     * have opened.
     */
    public synchronized Device getDevice(final long id) {
        open();
        Device device = null;
        Cursor cursor = getDeviceCursor(id);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                device = TableDevices.getDeviceFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return device;
    }

    /**
     * Writes the current place into one JSON object with four arrays: devices_list, areas_list,
     * gateways_list (only when there are gateways) and rest_list. Any exception, such as a missing
     * current place row, makes the whole result null rather than a partial export. The
     * getList...ByJson methods read these same keys back.
     */
    public synchronized String getDataBaseAsJson() {
        JSONObject jsonDevices = new JSONObject();
        try {

            JSONArray jsonArrayDevices = new JSONArray();

            List<Device> devices = getAllDevicesList();

            for (int position = 0; position < devices.size(); position++) {
                Device deviceSelected = devices.get(position);
                JSONObject objDevice = new JSONObject();

                objDevice.put(KEY_DEVICE_ID, deviceSelected.getDeviceID());
                objDevice.put(KEY_DEVICE_NAME, deviceSelected.getName());
                // Booleans are stored as 1 or 0, so the import side can read them with getInt(...)
                // != 0.
                objDevice.put(KEY_DEVICE_IS_ASSOCIATED, deviceSelected.isAssociated() ? 1 : 0);
                objDevice.put(KEY_DEVICE_HASH, deviceSelected.getDeviceHash());
                objDevice.put(KEY_DEVICE_APPEARANCE, deviceSelected.getAppearance());
                objDevice.put(KEY_DEVICE_MODEL_LOW, deviceSelected.getModelLow());
                objDevice.put(KEY_DEVICE_MODEL_HIGH, deviceSelected.getModelHigh());
                objDevice.put(KEY_DEVICE_IS_FAVOURITE, deviceSelected.isFavourite() ? 1 : 0);
                // Base64.DEFAULT output can contain line breaks. The matching Base64.decode with
                // DEFAULT on import accepts them.
                objDevice.put(KEY_DEVICE_DHM_KEY, Base64.encodeToString(deviceSelected.getDmKey(), Base64.DEFAULT));
                // numgroups is written beside the groups array, and import reads the two
                // separately. The count is therefore not recomputed from the array length.
                objDevice.put(KEY_DEVICE_NUM_GROUPS, deviceSelected.getNumGroups());
                JSONArray jsonArrayGroups = new JSONArray();
                int[] groups = deviceSelected.getGroups();
                for (int i = 0; i < groups.length; i++) {
                    jsonArrayGroups.put(groups[i]);
                }
                objDevice.put(KEY_DEVICE_GROUPS, jsonArrayGroups);
                objDevice.put(KEY_DEVICE_AUTH_CODE, deviceSelected.getAuthCode());
                jsonArrayDevices.put(objDevice);

            }

            jsonDevices.put(KEY_DEVICES_LIST, jsonArrayDevices);

            JSONArray jsonArrayAreas = new JSONArray();

            List<Area> areas = getAllAreaList();

            for (int position = 0; position < areas.size(); position++) {
                Area areasSelected = areas.get(position);
                JSONObject objDevice = new JSONObject();
                objDevice.put(KEY_AREA_NAME, areasSelected.getName());
                objDevice.put(KEY_AREA_ID, areasSelected.getAreaID());
                objDevice.put(KEY_AREA_IS_FAVOURITE, areasSelected.isFavorite() ? 1 : 0);
                jsonArrayAreas.put(objDevice);
            }

            jsonDevices.put(KEY_AREAS_LIST, jsonArrayAreas);

            JSONArray jsonArrayGateways = new JSONArray();
            // Gateways come only from the current place. With none, the gateways_list key is left
            // out of the output entirely.
            List<Gateway> gateways = getAllGatewaysFromCurrentPlace();

            if (gateways != null && gateways.size() > 0) {
                for (int position = 0; position < gateways.size(); position++) {
                    Gateway gatewaySelected = gateways.get(position);
                    JSONObject objGateway = new JSONObject();
                    objGateway.put(KEY_GATEWAY_NAME, gatewaySelected.getName());
                    objGateway.put(KEY_GATEWAY_HOST, gatewaySelected.getHost());
                    objGateway.put(KEY_GATEWAY_PORT, gatewaySelected.getPort());
                    objGateway.put(KEY_GATEWAY_UUID, gatewaySelected.getUuid());
                    objGateway.put(KEY_GATEWAY_BASE_PATH, gatewaySelected.getBasePath());
                    objGateway.put(KEY_GATEWAY_STATE, gatewaySelected.getState());
                    objGateway.put(KEY_GATEWAY_DM_KEY, Base64.encodeToString(gatewaySelected.getDhmKey(), Base64.DEFAULT));
                    objGateway.put(KEY_GATEWAY_DEVICE_HASH, gatewaySelected.getDeviceHash());
                    objGateway.put(KEY_GATEWAY_DEVICE_ID, gatewaySelected.getDeviceID());
                    jsonArrayGateways.put(objGateway);
                }

                jsonDevices.put(KEY_GATEWAYS_LIST, jsonArrayGateways);
            }

            JSONArray jsonArrayRest = new JSONArray();

            // The rest_list entry ties the mesh id from MeshLibraryManager to two cloud ids: the
            // tenant id of the first setting and the site id of the current place.
            // getListRestByJson matches on this mesh id when importing.
            String tenantId = getFirstSetting().getCloudTenantId();
            String siteId = getPlace(Utils.getLatestPlaceIdUsed(mApp)).getCloudSiteID();
            String meshId = MeshLibraryManager.getInstance().getMeshId();
            JSONObject objMesh = new JSONObject();
            objMesh.put(KEY_REST_MESH_ID, meshId);
            objMesh.put(KEY_REST_TENANT, tenantId);
            objMesh.put(KEY_REST_SITE, siteId);
            jsonArrayRest.put(objMesh);
            jsonDevices.put(KEY_REST_LIST, jsonArrayRest);

        } catch (Exception e) {
            return null;
        }
        return jsonDevices.toString();
    }

    /**
     * Handles each rest_list entry whose mesh id equals the running mesh's id. It stores the
     * entry's tenant id in the first setting and its site id in the place from
     * Utils.getLatestPlaceIdUsed, then posts PLACE_CHANGED on App.bus. Several matching entries
     * each write and post again, so the last one wins. A missing key or bad JSON is only logged.
     */
    public synchronized void getListRestByJson(String gatewaysJson, int selectedPlace) {
        try {
            JSONObject json = new JSONObject(gatewaysJson);

            JSONArray arrayRest = json.getJSONArray(KEY_REST_LIST);

            for (int i = 0; i < arrayRest.length(); i++) {
                String meshId = arrayRest.getJSONObject(i).getString(KEY_REST_MESH_ID);
                String tenantId = arrayRest.getJSONObject(i).getString(KEY_REST_TENANT);
                String siteId = arrayRest.getJSONObject(i).getString(KEY_REST_SITE);

                // Entries for another mesh are skipped, so importing JSON exported from a
                // different mesh leaves the cloud ids unchanged.
                if (meshId.equals(MeshLibraryManager.getInstance().getMeshId())) {
                    Setting setting = getFirstSetting();
                    setting.setCloudTenantId(tenantId);
                    createOrUpdateSetting(setting);

                    Place place = getPlace(Utils.getLatestPlaceIdUsed(mApp));
                    place.setCloudSiteID(siteId);
                    createOrUpdatePlace(place);
                    App.bus.post(new MeshSystemEvent(MeshSystemEvent.SystemEvent.PLACE_CHANGED));
                }
            }
        } catch (JSONException e) {
            Log.e("DBManager", e.getMessage());
        }
    }

    /**
     * Parses gateways_list into new Gateway objects assigned to selectedPlace; the gateways
     * themselves are not stored here. A missing key or a wrong type anywhere makes the method
     * return null rather than a partial list.
     */
    public synchronized List<Gateway> getListGatewaysByJson(String gatewaysJson, int selectedPlace) {
        //create JSON array
        List<Gateway> gateways = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(gatewaysJson);
            JSONArray arrayGateways = json.getJSONArray(KEY_GATEWAYS_LIST);

            for (int i = 0; i < arrayGateways.length(); i++) {

                Gateway gatewayObj = new Gateway();

                gatewayObj.setName(arrayGateways.getJSONObject(i).getString(KEY_GATEWAY_NAME));
                gatewayObj.setHost(arrayGateways.getJSONObject(i).getString(KEY_GATEWAY_HOST));
                // getString also accepts a numeric JSON value and converts it to text, so the port
                // can arrive as a string or as a number.
                gatewayObj.setPort(arrayGateways.getJSONObject(i).getString(KEY_GATEWAY_PORT));
                // UUIDs are lower-cased here, so imported gateways always carry lower-case UUIDs,
                // whatever case the JSON used.
                gatewayObj.setUuid(arrayGateways.getJSONObject(i).getString(KEY_GATEWAY_UUID).toLowerCase());
                gatewayObj.setBasePath(arrayGateways.getJSONObject(i).getString(KEY_GATEWAY_BASE_PATH));
                gatewayObj.setState(arrayGateways.getJSONObject(i).getInt(KEY_GATEWAY_STATE));
                // Decodes the key with the same DEFAULT flag that getDataBaseAsJson used to encode
                // it.
                gatewayObj.setDhmKey(Base64.decode(arrayGateways.getJSONObject(i).getString(KEY_GATEWAY_DM_KEY), Base64.DEFAULT));
                gatewayObj.setDeviceHash(arrayGateways.getJSONObject(i).getInt(KEY_GATEWAY_DEVICE_HASH));
                gatewayObj.setDeviceID(arrayGateways.getJSONObject(i).getInt(KEY_GATEWAY_DEVICE_ID));
                gatewayObj.setPlaceID(selectedPlace);
                gateways.add(gatewayObj);
            }
        } catch (JSONException e) {
            return null;
        }
        // Cloud ids are applied only when at least one gateway was parsed. That call writes to the
        // settings and places tables and posts an event, so this method has side effects beyond
        // parsing.
        if (gateways.size() > 0) {
            getListRestByJson(gatewaysJson, selectedPlace);
        }
        return gateways;
    }

    /**
     * Parses areas_list into Area objects for selectedPlace without storing them, and returns null
     * on any JSON error. Each areaID is kept from the JSON, so imported areas still match the
     * group numbers held in the devices' group lists.
     */
    public synchronized List<Area> getListAreasByJson(String areasJson, int selectedPlace) {
        //create JSON array
        List<Area> areas = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(areasJson);
            JSONArray arrayAreas = json.getJSONArray(KEY_AREAS_LIST);

            for (int i = 0; i < arrayAreas.length(); i++) {
                Area areaObj = new Area();

                areaObj.setName(arrayAreas.getJSONObject(i).getString(KEY_AREA_NAME));
                areaObj.setAreaID(arrayAreas.getJSONObject(i).getInt(KEY_AREA_ID));
                areaObj.setIsFavorite(arrayAreas.getJSONObject(i).getInt(KEY_AREA_IS_FAVOURITE) != 0);
                areaObj.setPlaceID(selectedPlace);
                areas.add(areaObj);
            }
        } catch (JSONException e) {
            return null;
        }
        return areas;
    }

    /**
     * Each imported device becomes an UnknownDevice, whatever its appearance, carrying the
     * exported ids, key, groups and auth code plus the given selectedPlace. Any missing key,
     * including groups or authCode, returns null for the whole list.
     */
    public synchronized List<Device> getListDevicesByJson(String devicesJson, int selectedPlace) {
        //create JSON array
        List<Device> devices = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(devicesJson);
            JSONArray arrayDevices = json.getJSONArray(KEY_DEVICES_LIST);

            for (int i = 0; i < arrayDevices.length(); i++) {
                UnknownDevice deviceObj = new UnknownDevice();
                deviceObj.setDeviceID(arrayDevices.getJSONObject(i).getInt(KEY_DEVICE_ID));
                deviceObj.setName(arrayDevices.getJSONObject(i).getString(KEY_DEVICE_NAME));
                deviceObj.setDeviceHash(arrayDevices.getJSONObject(i).getInt(KEY_DEVICE_HASH));
                deviceObj.setAppearance(arrayDevices.getJSONObject(i).getInt(KEY_DEVICE_APPEARANCE));
                deviceObj.setModelLow(arrayDevices.getJSONObject(i).getLong(KEY_DEVICE_MODEL_LOW));
                deviceObj.setModelHigh(arrayDevices.getJSONObject(i).getLong(KEY_DEVICE_MODEL_HIGH));
                deviceObj.setFavourite(arrayDevices.getJSONObject(i).getInt(KEY_DEVICE_IS_FAVOURITE) != 0);
                deviceObj.setAssociated(arrayDevices.getJSONObject(i).getInt(KEY_DEVICE_IS_ASSOCIATED) != 0);
                // The key is Base64-decoded with the DEFAULT flag that matches the encoding in
                // getDataBaseAsJson.
                deviceObj.setDmKey(Base64.decode(arrayDevices.getJSONObject(i).getString(KEY_DEVICE_DHM_KEY), Base64.DEFAULT));
                deviceObj.setNumGroups(arrayDevices.getJSONObject(i).getInt(KEY_DEVICE_NUM_GROUPS));
                JSONArray arrayGroups = arrayDevices.getJSONObject(i).getJSONArray(KEY_DEVICE_GROUPS);

                if (arrayGroups != null) {
                    // Copies the group array element by element into an int[] of the same length.
                    // For example, [0, 3, 0] becomes {0, 3, 0}.
                    int[] groups = new int[arrayGroups.length()];
                    for (int position = 0; position < arrayGroups.length(); position++) {
                        groups[position] = arrayGroups.getInt(position);
                    }
                    deviceObj.setGroups(groups);
                }
                deviceObj.setAuthCode(arrayDevices.getJSONObject(i).getLong(KEY_DEVICE_AUTH_CODE));
                deviceObj.setPlaceID(selectedPlace);
                devices.add(deviceObj);
            }
        } catch (JSONException e) {
            return null;
        }
        return devices;
    }

    /**
     * Inserts when the device has database id -1 or when no row with its id exists; otherwise it
     * updates that row. Either way it returns the row read back from the database, or null if the
     * write changed nothing or threw.
     */
    public synchronized Device createOrUpdateDevice(Device device) {
        open();
        Device dbDevice = null;
        try {
            // getDevice closes the helper here. The executeCreate or executeUpdate that follows
            // reopens it through its isOpen check.
            if (device.getDatabaseId() == -1 || getDevice(device.getDatabaseId()) == null) {
                //Create

                long newId = executeCreate(
                        "devices",                      //table to insert into
                        TableDevices.createContentValues(device));//values to insert

                // SQLiteDatabase.insert returns -1 on failure, so only a real row id is read back.
                if (newId >= 0) {
                    dbDevice = getDevice(newId);
                }
            } else {
                //Update

                String selection = mApp.getString(R.string.sql_where_clause_id);
                String[] selectionArgs = {String.valueOf(device.getDatabaseId())};

                if (executeUpdate(
                        "devices",                              //table to update
                        TableDevices.createContentValues(device),//Values for the update
                        selection,                              //Columns for the WHERE clause
                        selectionArgs)) {                          //Values for the WHERE clause

                    // Reading the row back returns the stored form, so callers should use the
                    // returned object rather than the one they passed in.
                    dbDevice = getDevice(device.getDatabaseId());
                }
            }
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            dbDevice = null;
        }
        close();
        return dbDevice;
    }

    /**
     * Deletes by database id through the shared id clause. Returns true only when at least one row
     * was removed, and false when none matched or the SQL failed.
     */
    public synchronized boolean removeDevice(final int id) {
        open();
        boolean wasRemoved = false;
        String selection = mApp.getString(R.string.sql_where_clause_id);
        String[] selectionArgs = {String.valueOf(id)};
        try {
            wasRemoved = executeDelete(
                    "devices",                      //table to query
                    selection,                      //Columns for the WHERE clause
                    selectionArgs);                 //Values for the WHERE clause
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            wasRemoved = false;
        }
        close();
        return wasRemoved;
    }

    /**
     * Deletes every device of the given place, which need not be the current one. A false result
     * can also mean the place simply had no devices.
     */
    public synchronized boolean removeAllDevicesByPlaceId(final int placeId) {
        open();
        boolean wasRemoved = false;
        String selection = mApp.getString(R.string.sql_where_clause_place_id);
        String[] selectionArgs = {String.valueOf(placeId)};
        try {
            wasRemoved = executeDelete(
                    "devices",                      //table to query
                    selection,                      //Columns for the WHERE clause
                    selectionArgs);                 //Values for the WHERE clause
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            wasRemoved = false;
        }
        close();
        return wasRemoved;
    }

    //********************************************************************************************
    //****************************************** areas *******************************************
    //********************************************************************************************

    public synchronized int getNewAreaId() {
        // The next area id is one more than the largest areaID in the current place. For example,
        // areas 2 and 5 give 6, and no areas give 1. Gaps such as 3 and 4 are not reused, and
        // areas of other places are not considered.
        List<Area> areas = getAllAreaList();
        int maxId = 0;
        for (int i = 0; i < areas.size(); i++) {
            maxId = Math.max(maxId, areas.get(i).getAreaID());
        }
        maxId++;
        return maxId;
    }

    /**
     * Full area rows of the current place in _id order.
     */
    private Cursor getAllAreasCursor() {
        String[] projection = TableAreas.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_place_id);
        String[] selectionArgs = {String.valueOf(Utils.getLatestPlaceIdUsed(mApp))};
        String sortOrder = "_id ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "areas",                        //table to query
                    projection,                     //columns to return
                    selection,                      //Columns for the WHERE clause
                    selectionArgs,                  //Values for the WHERE clause
                    sortOrder);                     //Sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Reuses the favourite clause resource on the areas table, binding "1" and the current place
     * id in that order.
     */
    private Cursor getFavAllAreasCursor() {
        String[] projection = TableAreas.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_fav_device_id);
        String[] selectionArgs = {"1", String.valueOf(Utils.getLatestPlaceIdUsed(mApp))};
        String sortOrder = "_id ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "areas",                        //table to query
                    projection,                     //columns to return
                    selection,                      //columns for the WHERE clause
                    selectionArgs,                          //values for the WHERE clause
                    sortOrder);                             //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Areas of the current place in database _id order. Unlike the device lists, this list is not
     * sorted by name.
     */
    public synchronized List<Area> getAllAreaList() {
        open();
        List<Area> areas = new ArrayList<>();
        Cursor cursor = null;
        cursor = getAllAreasCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                areas.add(TableAreas.getAreaFromCursor(cursor));
            }
            cursor.close();
        }
        close();
        return areas;
    }

    /**
     * Favourite areas of the current place, in _id order. A failed query gives an empty list.
     */
    public synchronized List<Area> getAllFavAreaList() {
        open();
        List<Area> areas = new ArrayList<>();
        Cursor cursor = getFavAllAreasCursor();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                areas.add(TableAreas.getAreaFromCursor(cursor));
            }
            cursor.close();
        }
        close();
        return areas;
    }

    /**
     * Single area looked up by database row id, not by its areaID.
     */
    private Cursor getAreaCursor(final long id) {
        String[] projection = TableAreas.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_id);
        String[] selectionArgs = {String.valueOf(id)};
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "areas",                        //table to query
                    projection,                     //columns to return
                    selection,                      //columns for the WHERE clause
                    selectionArgs,                  //values for the WHERE clause
                    sortOrder);                     //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Returns null unless exactly one row matches. getDevicesInArea passes its areaId argument
     * here, so that argument is a row id.
     */
    public synchronized Area getArea(final long id) {
        open();
        Area area = null;
        Cursor cursor = getAreaCursor(id);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                area = TableAreas.getAreaFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return area;
    }

    /**
     * Areas of an explicitly given place, independent of the current place. No sort is given, so
     * rows come back in SQLite's default order.
     */
    private Cursor getAreasOfPlaceWithIdCursor(final long placeID) {
        String[] projection = TableAreas.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_place_id);
        String[] selectionArgs = {String.valueOf(placeID)};
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "areas",                        //table to query
                    projection,                     //columns to return
                    selection,                      //columns for the WHERE clause
                    selectionArgs,                  //values for the WHERE clause
                    sortOrder);                     //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Loads the areas of any place by id, for callers that must act on a place other than the
     * current one.
     */
    public synchronized List<Area> getAreasOfPlaceWithId(final long placeID) {
        open();
        List<Area> areas = new ArrayList<>();
        Cursor cursor = null;
        cursor = getAreasOfPlaceWithIdCursor(placeID);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                areas.add(TableAreas.getAreaFromCursor(cursor));
            }
            cursor.close();
        }
        close();
        return areas;
    }

    /**
     * Areas of the current place matched by the area-id clause. The group id and the current place
     * id fill its placeholders in that order.
     */
    private Cursor getAreasByGroupIdCursor(final long groupId) {
        String[] projection = TableAreas.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_area_id);
        String[] selectionArgs = {String.valueOf(groupId), String.valueOf(Utils.getLatestPlaceIdUsed(mApp))};
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "areas",                        //table to query
                    projection,                     //columns to return
                    selection,                      //columns for the WHERE clause
                    selectionArgs,                  //values for the WHERE clause
                    sortOrder);                     //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Maps each group id to an area of the current place. A group with no matching area is
     * skipped, so the result can be shorter than the input. Its order follows groupIdList.
     */
    public synchronized List<Area> getAreasbyGroupsId(List<Integer> groupIdList) {
        open();
        List<Area> areas = new ArrayList<>();
        for (int i = 0; i < groupIdList.size(); i++) {
            Cursor cursor = getAreasByGroupIdCursor(groupIdList.get(i));
            // Only the first matching area of each group is taken
            if (cursor != null && cursor.moveToNext()) {
                areas.add(TableAreas.getAreaFromCursor(cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
            close();
        }
        return areas;
    }

    /**
     * Same insert-or-update pattern as createOrUpdateDevice, keyed by the area's database id from
     * getId(), not by its areaID.
     */
    public synchronized Area createOrUpdateArea(Area area) {
        open();
        Area dbArea = null;
        try {
            if (area.getId() == -1 || getArea(area.getId()) == null) {
                //Create
                long newId = executeCreate(
                        "areas",                        //table to insert into
                        TableAreas.createContentValues(area));//values to insert
                if (newId >= 0) {
                    dbArea = getArea(newId);
                }
            } else {
                //Update
                String selection = mApp.getString(R.string.sql_where_clause_id);
                String[] selectionArgs = {String.valueOf(area.getId())};
                if (executeUpdate(
                        "areas",                                    //table to update
                        TableAreas.createContentValues(area),       //Values for the update
                        selection,                                  //Columns for the WHERE clause
                        selectionArgs)) {                              //Values for the WHERE clause
                    dbArea = getArea(area.getId());
                }
            }
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            dbArea = null;
        }
        close();
        return dbArea;
    }

    /**
     * Deletes one area by row id. Returns true only when a row was removed.
     */
    public synchronized boolean removeArea(final int id) {
        open();
        boolean wasRemoved = false;
        String selection = mApp.getString(R.string.sql_where_clause_id);
        String[] selectionArgs = {String.valueOf(id)};
        try {
            wasRemoved = executeDelete(
                    "areas",                        //table to query
                    selection,                      //Columns for the WHERE clause
                    selectionArgs);                 //Values for the WHERE clause
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            wasRemoved = false;
        }
        close();
        return wasRemoved;
    }

    /**
     * Deletes every area of the given place. Returns false when the place had none.
     */
    public synchronized boolean removeAreaOfPlaceWithId(final int placeID) {
        open();
        boolean wasRemoved = false;
        String selection = mApp.getString(R.string.sql_where_clause_place_id);
        String[] selectionArgs = {String.valueOf(placeID)};
        try {
            wasRemoved = executeDelete(
                    "areas",                        //table to query
                    selection,                      //Columns for the WHERE clause
                    selectionArgs);                 //Values for the WHERE clause
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            wasRemoved = false;
        }
        close();
        return wasRemoved;
    }

    //********************************************************************************************
    //****************************************** places ******************************************
    //********************************************************************************************

    private Cursor getAllPlacesCursor() {
        // Places are not filtered by any place id. Every row is returned in _id order.
        String[] projection = TablePlaces.getColumnsNames();
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = "_id ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "places",                       //table to query
                    projection,                     //columns to return
                    selection,                      //columns for the WHERE clause
                    selectionArgs,                  //values for the WHERE clause
                    sortOrder);                     //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * All places in _id order. A failed query gives an empty list.
     */
    public synchronized List<Place> getAllPlacesList() {
        open();
        List<Place> places = new ArrayList<>();
        Cursor cursor = null;
        cursor = getAllPlacesCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                places.add(TablePlaces.getPlaceFromCursor(cursor));
            }
            cursor.close();
        }
        close();
        return places;
    }

    private Cursor getPlaceCursor(final long id) {
        String[] projection = TablePlaces.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_id);
        String[] selectionArgs = {String.valueOf(id)};
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "places",                       //table to query
                    projection,                     //columns to return
                    selection,                      //columns for the WHERE clause
                    selectionArgs,                  //values for the WHERE clause
                    sortOrder);                     //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Returns null unless exactly one place row matches. getDataBaseAsJson and getListRestByJson
     * use this to fetch the current place and expect it to exist.
     */
    public synchronized Place getPlace(final long id) {
        open();
        Place place = null;
        Cursor cursor = getPlaceCursor(id);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                place = TablePlaces.getPlaceFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return place;
    }

    /**
     * Inserts or updates a place with the same pattern as devices, returning the row read back or
     * null.
     */
    public synchronized Place createOrUpdatePlace(Place place) {
        open();
        Place dbPlace = null;
        try {
            if (place.getId() == -1 || getPlace(place.getId()) == null) {
                //Create
                long newId = executeCreate(
                        "places",                       //table to insert into
                        TablePlaces.createContentValues(place));//values to insert
                if (newId >= 0) {
                    dbPlace = getPlace(newId);
                }
            } else {
                //Update
                String selection = mApp.getString(R.string.sql_where_clause_id);
                String[] selectionArgs = {String.valueOf(place.getId())};
                if (executeUpdate(
                        "places",                                       //table to update
                        TablePlaces.createContentValues(place),         //Values for the update
                        selection,                                      //Columns for the WHERE clause
                        selectionArgs)) {                               //Values for the WHERE clause
                    dbPlace = getPlace(place.getId());
                }
            }
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            dbPlace = null;
        }
        close();
        return dbPlace;
    }

    /**
     * Deletes only the place row. Devices, gateways, controllers and areas of that place are
     * removed by their own place-id methods.
     */
    public synchronized boolean removePlace(final int id) {
        open();
        boolean wasRemoved = false;
        String selection = mApp.getString(R.string.sql_where_clause_id);
        String[] selectionArgs = {String.valueOf(id)};

        try {
            wasRemoved = executeDelete(
                    "places",                       //table to query
                    selection,                      //Columns for the WHERE clause
                    selectionArgs);                 //Values for the WHERE clause
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            wasRemoved = false;
        }
        close();
        return wasRemoved;
    }

    //********************************************************************************************
    //***************************************** settings *****************************************
    //********************************************************************************************

    private Cursor getAllSettingsCursor() {
        // All settings in _id order, with no filter. getFirstSetting depends on that order to pick
        // the lowest id.
        String[] projection = TableSettings.getColumnsNames();
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = "_id ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "settings",                     //table to query
                    projection,                     //columns to return
                    selection,                      //columns for the WHERE clause
                    selectionArgs,                  //values for the WHERE clause
                    sortOrder);                     //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Every setting row, mapped through TableSettings.
     */
    public synchronized List<Setting> getAllSettingList() {
        open();
        List<Setting> settings = new ArrayList<>();
        Cursor cursor = null;
        cursor = getAllSettingsCursor();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                settings.add(TableSettings.getSettingFromCursor(cursor));
            }
            cursor.close();
        }
        close();
        return settings;
    }

    private Cursor getSettingCursor(final long id) {
        String[] projection = TableSettings.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_id);
        String[] selectionArgs = {String.valueOf(id)};
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "settings",                     //table to query
                    projection,                     //columns to return
                    selection,                      //columns for the WHERE clause
                    selectionArgs,                  //values for the WHERE clause
                    sortOrder);                     //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }


    /*
        Get an setting from the DB based on the given id
     */
    public synchronized Setting getSetting(final long id) {
        open();
        Setting setting = null;
        Cursor cursor = getSettingCursor(id);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                setting = TableSettings.getSettingFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return setting;
    }

    /*
        Get the first setting from the DB
     */

    public synchronized Setting getFirstSetting() {
        // Takes the setting row with the lowest _id as the app's setting. getDataBaseAsJson reads
        // the cloud tenant id from it, and getListRestByJson writes that id into it.
        open();
        Setting setting = null;
        Cursor cursor = getAllSettingsCursor();
        if (cursor != null) {
            cursor.moveToFirst();
            setting = TableSettings.getSettingFromCursor(cursor);
            cursor.close();
        }
        close();
        return setting;
    }

    /**
     * Same insert-or-update pattern as the other tables. getListRestByJson stores the imported
     * tenant id through this method.
     */
    public synchronized Setting createOrUpdateSetting(Setting setting) {
        open();
        Setting dbSetting = null;
        try {
            if (setting.getId() == -1 || getSetting(setting.getId()) == null) {
                //Create
                long newId = executeCreate(
                        "settings",                     //table to insert into
                        TableSettings.createContentValues(setting));//values to insert
                if (newId >= 0) {
                    dbSetting = getSetting(newId);
                }
            } else {
                //Update

                String selection = mApp.getString(R.string.sql_where_clause_id);
                String[] selectionArgs = {String.valueOf(setting.getId())};

                if (executeUpdate(
                        "settings",                                     //table to update
                        TableSettings.createContentValues(setting),     //Values for the update
                        selection,                                      //Columns for the WHERE clause
                        selectionArgs)) {                               //Values for the WHERE clause
                    dbSetting = getSetting(setting.getId());
                }
            }
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            dbSetting = null;
        }
        close();
        return dbSetting;
    }

    /**
     * Deletes one setting by row id. Returns true only when a row was removed.
     */
    public synchronized boolean removeSetting(final int id) {
        open();
        boolean wasRemoved = false;
        String selection = mApp.getString(R.string.sql_where_clause_id);
        String[] selectionArgs = {String.valueOf(id)};

        try {
            wasRemoved = executeDelete(
                    "settings",                     //table to query
                    selection,                      //Columns for the WHERE clause
                    selectionArgs);                 //Values for the WHERE clause
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            wasRemoved = false;
        }
        close();
        return wasRemoved;
    }

    //********************************************************************************************
    //****************************************** gateways ****************************************
    //********************************************************************************************

    private Cursor getAllGatewaysIDsCursor(final boolean justFromSelectedPlace) {

        String[] projection = {"deviceID"};
        // justFromSelectedPlace decides whether the place clause and its argument are added. With
        // false, the deviceID of every gateway in every place is returned in ascending order.
        String selection = justFromSelectedPlace ? mApp.getString(R.string.sql_where_clause_place_id) : null;
        String[] selectionArgs = justFromSelectedPlace ? new String[]{String.valueOf(Utils.getLatestPlaceIdUsed(mApp))} : null;
        String sortOrder = "deviceID ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "gateway",                      //table to query
                    projection,                     //columns to return
                    selection,                      //columns for the WHERE clause
                    selectionArgs,                  //values for the WHERE clause
                    sortOrder);                     //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Gateway deviceIDs from all places.
     */
    public synchronized List<Integer> getAllGatewaysIDsList() {
        return getAllGatewaysIDsList(false);
    }

    /**
     * Gateway deviceIDs of the current place only.
     */
    public synchronized List<Integer> getAllGatewaysIDsFromCurrentPlace() {
        return getAllGatewaysIDsList(true);
    }

    /**
     * Not synchronized itself. It is reached only from the two synchronized wrappers above, which
     * already hold the lock.
     */
    private List<Integer> getAllGatewaysIDsList(final boolean justFromSelectedPlace) {
        open();
        List<Integer> allGatewaysIDs = new ArrayList<>();
        Cursor cursor = null;
        cursor = getAllGatewaysIDsCursor(justFromSelectedPlace);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("deviceID"));
                allGatewaysIDs.add(id);
            }
            cursor.close();
        }
        close();
        return allGatewaysIDs;
    }

    /**
     * Full gateway rows, optionally limited to the current place, in _id order.
     */
    private Cursor getAllGatewaysCursor(final boolean justFromSelectedPlace) {

        Cursor cursor = null;
        try {
            String selection = null;
            String[] selectionArgs = null;
            if (justFromSelectedPlace) {
                selection = mApp.getString(R.string.sql_where_clause_place_id);
                selectionArgs = new String[]{String.valueOf(Utils.getLatestPlaceIdUsed(mApp))};
            }
            String[] projection = TableGateways.getColumnsNames();
            String sortOrder = "_id ASC";

            cursor = executeSelect(
                    "gateway",                      //table to query
                    projection,                     //columns to return
                    selection,                      //columns for the WHERE clause
                    selectionArgs,                  //values for the WHERE clause
                    sortOrder);                     //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    public synchronized List<Gateway> getAllGatewaysList() {
        return getAllGatewaysList(false);
    }

    public synchronized List<Gateway> getAllGatewaysFromCurrentPlace() {
        return getAllGatewaysList(true);
    }

    /**
     * Unlike the id lists, gateway objects are returned sorted by name through ApplicationUtils.
     */
    private List<Gateway> getAllGatewaysList(final boolean justFromSelectedPlace){
        open();
        List<Gateway> gateways = new ArrayList<>();
        Cursor cursor = null;
        cursor = getAllGatewaysCursor(justFromSelectedPlace);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                gateways.add(TableGateways.getGatewayFromCursor(cursor));
            }
            cursor.close();
        }
        close();
        return ApplicationUtils.sortGatewaysListAlphabetically(gateways);
    }

    /**
     * Every gateway row across all places, in ascending deviceID order.
     */
    private Cursor getNewestGatewayIdCursor() {
        Cursor cursor = null;
        try {
            String selection = null;
            String[] selectionArgs = null;
            String[] projection = TableGateways.getColumnsNames();
            String sortOrder = "deviceID ASC";
            cursor = executeSelect(
                    "gateway",                      //table to query
                    projection,                     //columns to return
                    selection,                      //columns for the WHERE clause
                    selectionArgs,                  //values for the WHERE clause
                    sortOrder);                     //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Reads the first row of the ascending deviceID cursor, so the result is the smallest gateway
     * deviceID over all places. With no gateways, or a failed query, it returns 0.
     */
    public synchronized int getNewestGatewayId() {
        open();
        int newest = 0;
        Cursor cursor = null;
        cursor = getNewestGatewayIdCursor();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            Gateway gw = TableGateways.getGatewayFromCursor(cursor);
            newest = gw.getDeviceID();
        }
        if (cursor != null) {
            cursor.close();
        }
        close();
        return newest;
    }

    private Cursor getGatewayCursor(final long id) {

        String[] projection = TableGateways.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_id);
        String[] selectionArgs = {String.valueOf(id)};
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "gateway",                      //table to query
                    projection,                     //columns to return
                    selection,                      //columns for the WHERE clause
                    selectionArgs,                  //values for the WHERE clause
                    sortOrder);                     //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Gateway by database row id, or null unless exactly one row matches.
     */
    public synchronized Gateway getGateway(final long id) {
        open();
        Gateway gateway = null;
        Cursor cursor = getGatewayCursor(id);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                gateway = TableGateways.getGatewayFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return gateway;
    }

    /**
     * Gateway rows whose UUID matches the uuid clause resource, over all places.
     */
    private Cursor getGatewayWithUUIDCursor(final String uuid) {

        String[] projection = TableGateways.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_uuid);
        String[] selectionArgs = {String.valueOf(uuid)};
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "gateway",                      //table to query
                    projection,                     //columns to return
                    selection,                      //columns for the WHERE clause
                    selectionArgs,                  //values for the WHERE clause
                    sortOrder);                     //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Looks up the gateway whose stored UUID matches the one MeshLibraryManager reports as
     * selected. Zero matches or several matches both return null.
     */
    public synchronized Gateway getSelectedGateway() {
        open();
        Gateway gateway = null;
        Cursor cursor = getGatewayWithUUIDCursor(MeshLibraryManager.getInstance().getSelectedGatewayUUID());
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                gateway = TableGateways.getGatewayFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return gateway;
    }

    private Cursor getGatewayWithDeviceIdCursor(final long deviceID) {

        String[] projection = TableGateways.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_device_id);
        String[] selectionArgs = {String.valueOf(deviceID)};
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "gateway",                      //table to query
                    projection,                     //columns to return
                    selection,                      //columns for the WHERE clause
                    selectionArgs,                  //values for the WHERE clause
                    sortOrder);                     //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    public synchronized Gateway getGatewayWithDeviceId(final long deviceID) {
        open();
        Gateway gateway = null;
        Cursor cursor = getGatewayWithDeviceIdCursor(deviceID);
        if (cursor != null) {
            // Exactly one row is required. Any other count, including zero, takes the else branch
            // and leaves the result null.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                gateway = TableGateways.getGatewayFromCursor(cursor);
            } else {
                Log.e(TAG, "More than one GW found with that deviceID!");
            }
            cursor.close();
        }
        close();
        return gateway;
    }

    /**
     * Inserts or updates a gateway with the same pattern as devices, returning the row read back
     * or null.
     */
    public synchronized Gateway createOrUpdateGateway(Gateway gateway) {
        open();
        Gateway dbGateway = null;
        try {
            if (gateway.getId() == -1 || getGateway(gateway.getId()) == null) {
                //Create
                long newId = executeCreate(
                        "gateway",                      //table to insert into
                        TableGateways.createContentValues(gateway));//values to insert
                if (newId >= 0) {
                    dbGateway = getGateway(newId);
                }
            } else {
                //Update

                String selection = mApp.getString(R.string.sql_where_clause_id);
                String[] selectionArgs = {String.valueOf(gateway.getId())};

                if (executeUpdate(
                        "gateway",                                      //table to update
                        TableGateways.createContentValues(gateway),     //Values for the update
                        selection,                                      //Columns for the WHERE clause
                        selectionArgs)) {                               //Values for the WHERE clause
                    dbGateway = getGateway(gateway.getId());
                }
            }
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            dbGateway = null;
        }
        close();
        return dbGateway;
    }

    /**
     * Deletes one gateway by row id. Returns true only when a row was removed.
     */
    public synchronized boolean removeGateway(final int id) {
        open();
        boolean wasRemoved = false;
        String selection = mApp.getString(R.string.sql_where_clause_id);
        String[] selectionArgs = {String.valueOf(id)};
        try {
            wasRemoved = executeDelete(
                    "gateway",                      //table to query
                    selection,                      //Columns for the WHERE clause
                    selectionArgs);                 //Values for the WHERE clause
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            wasRemoved = false;
        }
        close();
        return wasRemoved;
    }

    /**
     * Deletes every gateway of the given place. Returns false when there were none.
     */
    public synchronized boolean removeAllGatewaysByPlaceId(final int placeId) {
        open();
        boolean wasRemoved = false;
        String selection = mApp.getString(R.string.sql_where_clause_place_id);
        String[] selectionArgs = {String.valueOf(placeId)};
        try {
            wasRemoved = executeDelete(
                    "gateway",                       //table to query
                    selection,                       //Columns for the WHERE clause
                    selectionArgs);                  //Values for the WHERE clause
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            wasRemoved = false;
        }
        close();
        return wasRemoved;
    }

    //********************************************************************************************
    //****************************************** controllers *************************************
    //********************************************************************************************

    private Cursor getAllControllersIDsCursor(final boolean justFromSelectedPlace) {
        String[] projection = {"deviceID"};
        // With false, the deviceIDs of controllers in every place are returned.
        // getAllDevicesAndControllersIDsList calls it that way.
        String selection = justFromSelectedPlace ? mApp.getString(R.string.sql_where_clause_place_id) : null;
        String[] selectionArgs = justFromSelectedPlace ? new String[]{String.valueOf(Utils.getLatestPlaceIdUsed(mApp))} : null;
        String sortOrder = "deviceID ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "controllers",                   //table to query
                    projection,                      //columns to return
                    selection,                       //columns for the WHERE clause
                    selectionArgs,                   //values for the WHERE clause
                    sortOrder);                      //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Controller deviceIDs from all places.
     */
    public synchronized List<Integer> getAllControllersIDsList() {
        return getAllControllersIDsList(false);
    }

    /**
     * Controller deviceIDs of the current place only.
     */
    public synchronized List<Integer> getAllControllersIDsFromCurrentPlace() {
        return getAllControllersIDsList(true);
    }

    /**
     * Not synchronized itself, because only the synchronized wrappers above call it.
     */
    private List<Integer> getAllControllersIDsList(final boolean justFromSelectedPlace) {
        open();
        List<Integer> allControllersIDs = new ArrayList<>();
        Cursor cursor = null;
        cursor = getAllControllersIDsCursor(justFromSelectedPlace);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("deviceID"));
                allControllersIDs.add(id);
            }
            cursor.close();
        }
        close();
        return allControllersIDs;
    }

    private Cursor getAllControllersCursor(final boolean justFromSelectedPlace) {
        // Adds the place clause only when justFromSelectedPlace is true, and returns full
        // controller rows in _id order.
        String selection = justFromSelectedPlace ? mApp.getString(R.string.sql_where_clause_place_id) : null;
        String[] selectionArgs = justFromSelectedPlace ? new String[]{String.valueOf(Utils.getLatestPlaceIdUsed(mApp))} : null;
        String[] projection = TableControllers.getColumnsNames();
        String sortOrder = "_id ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "controllers",                   //table to query
                    projection,                      //columns to return
                    selection,                       //columns for the WHERE clause
                    selectionArgs,                   //values for the WHERE clause
                    sortOrder);                      //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    public synchronized List<Controller> getAllControllersList() {
        return getAllControllersList(false);
    }

    public synchronized List<Controller> getAllControllersFromCurrentPlace() {
        return getAllControllersList(true);
    }

    /**
     * Returns controllers sorted by name through ApplicationUtils, not in database order.
     */
    private List<Controller> getAllControllersList(final boolean justFromSelectedPlace) {
        open();
        List<Controller> controllers = new ArrayList<>();
        Cursor cursor = null;
        cursor = getAllControllersCursor(justFromSelectedPlace);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                controllers.add(TableControllers.getControllerFromCursor(cursor));
            }
            cursor.close();
        }
        close();
        return ApplicationUtils.sortControllersListAlphabetically(controllers);
    }

    private Cursor getControllerCursor(final long id) {
        String[] projection = TableControllers.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_id);
        String[] selectionArgs = {String.valueOf(id)};
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "controllers",                   //table to query
                    projection,                      //columns to return
                    selection,                       //columns for the WHERE clause
                    selectionArgs,                   //values for the WHERE clause
                    sortOrder);                      //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Controller by database row id, or null unless exactly one row matches.
     */
    public synchronized Controller getController(final long id) {
        open();
        Controller controller = null;
        Cursor cursor = getControllerCursor(id);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                controller = TableControllers.getControllerFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return controller;
    }

    private Cursor getControllerWithDeviceIdCursor(final long deviceID) {
        String[] projection = TableControllers.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_device_id);
        String[] selectionArgs = {String.valueOf(deviceID)};
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "controllers",                   //table to query
                    projection,                      //columns to return
                    selection,                       //columns for the WHERE clause
                    selectionArgs,                   //values for the WHERE clause
                    sortOrder);                      //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Controller matched by the device-id clause. Zero matches or several matches return null.
     */
    public synchronized Controller getControllerWithDeviceId(final long deviceID) {
        open();
        Controller controller = null;
        Cursor cursor = getControllerWithDeviceIdCursor(deviceID);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                controller = TableControllers.getControllerFromCursor(cursor);
            }
            cursor.close();
        }
        close();
        return controller;
    }

    /**
     * Inserts or updates a controller with the same pattern as devices, returning the row read
     * back or null.
     */
    public synchronized Controller createOrUpdateController(Controller controller) {
        open();
        Controller dbController = null;
        try {
            if (controller.getId() == -1 || getController(controller.getId()) == null) {
                //Create
                long newId = executeCreate(
                        "controllers",                  //table to insert into
                        TableControllers.createContentValues(controller));//values to insert
                if (newId >= 0) {
                    dbController = getController(newId);
                }
            } else {
                //Update
                String selection = mApp.getString(R.string.sql_where_clause_id);
                String[] selectionArgs = {String.valueOf(controller.getId())};
                if (executeUpdate(
                        "controllers",                                      //table to update
                        TableControllers.createContentValues(controller),   //Values for the update
                        selection,                                          //Columns for the WHERE clause
                        selectionArgs)) {                                   //Values for the WHERE clause
                    dbController = getController(controller.getId());
                }
            }
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            dbController = null;
        }
        close();
        return dbController;
    }

    /**
     * Deletes one controller by row id. Returns true only when a row was removed.
     */
    public synchronized boolean removeController(final int id) {
        open();
        boolean wasRemoved = false;
        String selection = mApp.getString(R.string.sql_where_clause_id);
        String[] selectionArgs = {String.valueOf(id)};
        try {
            wasRemoved = executeDelete(
                    "controllers",                   //table to query
                    selection,                       //Columns for the WHERE clause
                    selectionArgs);                  //Values for the WHERE clause
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            wasRemoved = false;
        }
        close();
        return wasRemoved;
    }

    /**
     * Deletes every controller of the given place. Returns false when there were none.
     */
    public synchronized boolean removeAllControllersByPlaceId(final int placeId) {
        open();
        boolean wasRemoved = false;
        String selection = mApp.getString(R.string.sql_where_clause_place_id);
        String[] selectionArgs = {String.valueOf(placeId)};
        try {
            wasRemoved = executeDelete(
                    "controllers",                      //table to query
                    selection,                          //Columns for the WHERE clause
                    selectionArgs);                     //Values for the WHERE clause
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            wasRemoved = false;
        }
        close();
        return wasRemoved;
    }

    //********************************************************************************************
    //******************************************* events *****************************************
    //********************************************************************************************

    private Cursor getAllEventsCursor() {
        // Event rows of the current place in _id order.
        String[] projection = TableEvents.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_place_id);
        String[] selectionArgs = {String.valueOf(Utils.getLatestPlaceIdUsed(mApp))};
        String sortOrder = "_id ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "events",                       //table to query
                    projection,                     //columns to return
                    selection,                      //Columns for the WHERE clause
                    selectionArgs,                  //Values for the WHERE clause
                    sortOrder);                     //Sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Loads the events of the current place. For each event it opens a second cursor for that
     * event's device events while the outer cursor is still being read. Both cursors use the same
     * open database, which is closed only after the loop.
     */
    public synchronized List<Event> getAllEvents() {
        open();
        List<Event> events = new ArrayList<>();
        Cursor cursor = null;
        cursor = getAllEventsCursor();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Event event = TableEvents.getEventFromCursor(cursor);
                // Device events are found by passing the event's id to the shared id clause on the
                // deviceEvents table.
                Cursor deviceEventCursor = getDeviceEventCursor(event.getId());

                if (deviceEventCursor != null) {
                    while (deviceEventCursor.moveToNext()) {
                        DeviceEvent device = TableDeviceEvents.getDeviceEventFromCursor(deviceEventCursor);
                        event.getDeviceEvents().add(device);
                    }
                    deviceEventCursor.close();
                }
                events.add(event);
            }
            cursor.close();
        }
        close();
        return events;
    }

    /**
     * Single event row by id, with no sort.
     */
    private Cursor getEventCursor(final long id) {
        String[] projection = TableEvents.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_id);
        String[] selectionArgs = {String.valueOf(id)};
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "events",                       //table to query
                    projection,                     //columns to return
                    selection,                      //Columns for the WHERE clause
                    selectionArgs,                  //Values for the WHERE clause
                    sortOrder);                     //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Same query as getAllDeviceEventCursor but with no ordering, so device events come back in
     * SQLite's default order.
     */
    private Cursor getDeviceEventCursor(final long id) {
        String[] projection = TableDeviceEvents.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_id);
        String[] selectionArgs = {String.valueOf(id)};
        String sortOrder = null;
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "deviceEvents",                 //table to query
                    projection,                     //columns to return
                    selection,                      //Columns for the WHERE clause
                    selectionArgs,                  //Values for the WHERE clause
                    sortOrder);                     //sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    /**
     * Returns the event with its device events attached, or null when the event row count is not
     * exactly one. Device events are looked up only after the event is found.
     */
    public synchronized Event getEvent(final long id) {
        open();
        Event event = null;
        Cursor cursor = getEventCursor(id);
        if (cursor != null) {
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                event = TableEvents.getEventFromCursor(cursor);
                Cursor deviceEventCursor = getDeviceEventCursor(id);

                if (deviceEventCursor != null) {
                    while (deviceEventCursor.moveToNext()) {
                        DeviceEvent device = TableDeviceEvents.getDeviceEventFromCursor(deviceEventCursor);
                        event.getDeviceEvents().add(device);
                    }
                    deviceEventCursor.close();
                }
            }
            cursor.close();
        }
        close();
        return event;
    }


    /**
     * Like getAllEvents, but filtered by event type. Device events come from
     * getAllDeviceEventCursor, ordered by _id.
     */
    public synchronized List<Event> getAllEventsByType(int type) {
        open();
        List<Event> eventsList = new ArrayList<>();
        Cursor cursor = null;
        cursor = getAllEventsByTypeCursor(type);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Event event = TableEvents.getEventFromCursor(cursor);
                Cursor deviceEventCursor = getAllDeviceEventCursor(event.getId());

                if (deviceEventCursor != null) {
                    while (deviceEventCursor.moveToNext()) {
                        DeviceEvent device = TableDeviceEvents.getDeviceEventFromCursor(deviceEventCursor);
                        event.getDeviceEvents().add(device);
                    }
                    deviceEventCursor.close();
                }
                eventsList.add(event);
            }
            cursor.close();
        }
        close();
        return eventsList;
    }


    /**
     * Writes an event and replaces its device-event rows inside one transaction. Returns the event
     * with its id set on success, and null when any step fails. The stored row and the
     * device-event count are read before the transaction starts, because getEvent closes the
     * helper; calling it after beginTransaction would close the database mid-transaction.
     */
    public synchronized Event createOrUpdateEvent(Event event) {

        Event dbEvent = getEvent(event.getId());
        // Only the count is kept. The existing rows themselves are replaced further down.
        Cursor cursor = getAllDeviceEventCursor(event.getId());
        int deviceEventCount = 0;
        if (cursor != null) {
            deviceEventCount = cursor.getCount();
            cursor.close();
        }

        open();
        // Every exit below either commits with setTransactionSuccessful before endTransaction, or
        // calls endTransaction alone. The second path rolls back every insert and update made so
        // far.
        mDatabase.beginTransaction();
        try {

            // An event with id -1, or an id with no stored row, is inserted. Its id is then
            // replaced with the new row id.
            if (event.getId() == -1 || dbEvent == null) {
                //Create

                int newEventId = (int) executeCreate(
                        "events",                           //table to insert into
                        TableEvents.createContentValues(event));//values to insert

                // The id is updated before the device-event inserts below, which are built from
                // this same event object.
                if (newEventId >= 0) {
                    //Success! Update the eventID based on the new Id
                    event.setId(newEventId);
                } else {
                    //Not successful
                    mDatabase.endTransaction();
                    close();
                    return null;
                }
                // Inserts each device event at index i on its own. A single failure also rolls
                // back the event row inserted above.
                for (int i = 0; i < event.getDeviceEvents().size(); i++) {
                    int newDeviceEventId = (int) executeCreate("deviceEvents", TableDeviceEvents.createContentValues(event, i));

                    if (newDeviceEventId < 0) {
                        //Not successful
                        mDatabase.endTransaction();
                        close();
                        return null;
                    }
                }
                //Only commit if everything was successful
                mDatabase.setTransactionSuccessful();
                mDatabase.endTransaction();
                close();
                return event;
            } else {
                //Update

                String selection = mApp.getString(R.string.sql_where_clause_id);
                // The same id clause and argument serve both the events update and the
                // deviceEvents delete below.
                String[] selectionArgs = {String.valueOf(event.getId())};

                if (executeUpdate(
                        "events",                                           //table to update
                        TableEvents.createContentValues(event),             //Values for the update
                        selection,                                          //Columns for the WHERE clause
                        selectionArgs)) {                                   //Values for the WHERE clause

                    if (dbEvent != null) {

                        // When device events already exist, they are all deleted and re-inserted
                        // from the event's current list; a delete that removes nothing rolls
                        // everything back. When none exist, the new ones are simply inserted. For
                        // example, an event that had 3 device events and now lists 2 ends with
                        // exactly those 2 rows.
                        if (deviceEventCount > 0) {
                            if (executeDelete(
                                    "deviceEvents",                         //table to query
                                    selection,                              //Columns for the WHERE clause
                                    selectionArgs)) {                       //Values for the WHERE clause

                                for (int i = 0; i < event.getDeviceEvents().size(); i++) {
                                    int newDeviceEventId = (int) executeCreate("deviceEvents", TableDeviceEvents.createContentValues(event, i));
                                    if (newDeviceEventId < 0) {
                                        //Not successful
                                        mDatabase.endTransaction();
                                        close();
                                        return null;
                                    }
                                }
                            } else {
                                mDatabase.endTransaction();
                                close();
                                return null;
                            }
                        } else {

                            for (int i = 0; i < event.getDeviceEvents().size(); i++) {
                                int newDeviceEventId = (int) executeCreate("deviceEvents", TableDeviceEvents.createContentValues(event, i));
                                if (newDeviceEventId < 0) {
                                    //Not successful
                                    mDatabase.endTransaction();
                                    close();
                                    return null;
                                }
                            }
                        }
                        //Only commit if everything was successful
                        mDatabase.setTransactionSuccessful();
                        mDatabase.endTransaction();
                        close();
                        return event;
                    } else {
                        mDatabase.endTransaction();
                        close();
                        return null;
                    }
                } else {
                    mDatabase.endTransaction();
                    close();
                    return null;
                }
            }
        } catch (SQLException sqle) {
            // On an SQLException the transaction ends without a commit. The method then returns
            // the event as it was stored before the call, or null for a new event.
            Log.e(TAG, Log.getStackTraceString(sqle));
            mDatabase.endTransaction();
        }
        close();
        return dbEvent;
    }

    /**
     * Deletes the event row, then its device-event rows through the same id clause. The result
     * reflects the second delete, so an event with no device events reports false even though its
     * row was deleted. If the event row is missing, nothing else is deleted.
     */
    public synchronized boolean removeEvent(final int eventID) {
        open();
        boolean wasRemoved = false;
        try {
            String selection = mApp.getString(R.string.sql_where_clause_id);
            String[] selectionArgs = {String.valueOf(eventID)};

            wasRemoved = executeDelete(
                    "events",                               //table to query
                    selection,                              //Columns for the WHERE clause
                    selectionArgs);                         //Values for the WHERE clause
            if (!wasRemoved) {
                return wasRemoved;
            }
            wasRemoved = executeDelete(
                    "deviceEvents",                         //table to query
                    selection,                              //Columns for the WHERE clause
                    selectionArgs);                         //Values for the WHERE clause
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
        }
        close();
        return wasRemoved;
    }

    /**
     * Deletes the device-event rows matched by the id clause for the given id, and returns false
     * when none matched. The OR with the second delete keeps the result true once the first delete
     * has removed rows.
     */
    public synchronized boolean removeDeviceEventsOfEvent(final int deviceEventID) {
        open();
        boolean wasRemoved = false;
        try {
            String selection = mApp.getString(R.string.sql_where_clause_id);
            String[] selectionArgs = {String.valueOf(deviceEventID)};

            wasRemoved = executeDelete(
                    "deviceEvents",                     //table to query
                    selection,                          //columns for the WHERE clause
                    selectionArgs);                     //values for the WHERE clause
            if (!wasRemoved) {
                return wasRemoved;
            }
            wasRemoved |= executeDelete(
                    "deviceEvents",                     //table to query
                    selection,                          //columns for the WHERE clause
                    selectionArgs);                     //values for the WHERE clause
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
        }
        close();
        return wasRemoved;
    }

    /**
     * All device events of one device, ordered by deviceEventID so that getNewIdsForDeviceEvent
     * can scan them for gaps in one pass.
     */
    private Cursor getDeviceEventIdsByDeviceIdCursor(final int deviceID) {
        String[] projection = TableDeviceEvents.getColumnsNames();
        String selection = mApp.getString(R.string.sql_where_clause_device_id);
        String[] selectionArgs = {String.valueOf(deviceID)};
        String sortOrder = "deviceEventID ASC";
        Cursor cursor = null;
        try {
            cursor = executeSelect(
                    "deviceEvents",                     //table to query
                    projection,                         //columns to return
                    selection,                          //Columns for the WHERE clause
                    selectionArgs,                      //Values for the WHERE clause
                    sortOrder);                         //Sort order
        } catch (SQLException sqle) {
            Log.e(TAG, Log.getStackTraceString(sqle));
            cursor = null;
        }
        return cursor;
    }

    // Returns the lowest free device event ids for the device, filling gaps first
    public synchronized List<Integer> getNewIdsForDeviceEvent(final int deviceID, final int amount) {
        // id counts upward from 1 alongside the sorted rows. Each gap before a used id is handed
        // out, then id jumps past that used id. With used ids 1, 2, 5 and amount 3: rows 1 and 2
        // move id to 3, row 5 yields 3 and 4 and moves id to 6, and the tail adds 6, giving [3, 4,
        // 6].
        open();
        Cursor cursor = getDeviceEventIdsByDeviceIdCursor(deviceID);
        int id = 1;
        List<Integer> newEventIDs = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                DeviceEvent device = TableDeviceEvents.getDeviceEventFromCursor(cursor);

                if (id < device.getDeviceEventId()) {

                    for (; id < device.getDeviceEventId(); id++) {
                        newEventIDs.add(id);
                        // Stops filling a gap as soon as enough ids are collected. The outer check
                        // below then ends the scan.
                        if (newEventIDs.size() == amount) {
                            break;
                        }
                    }
                    // Moves id past the used id, so that id is never handed out.
                    id = device.getDeviceEventId() + 1;
                } else {
                    id++;
                }

                if (newEventIDs.size() == amount) {
                    break;
                }
            }
            // Ids still needed after the last row continue consecutively from id. For example,
            // used ids 1 to 4 with amount 2 give [5, 6].
            if (newEventIDs.size() < amount) {
                int left = amount - newEventIDs.size();
                int val = id;
                for (; val < id + left; val++) {
                    newEventIDs.add(val);
                }
            }

        } else {
            // A device with no device events gets the ids 1 through amount. For example, amount 3
            // gives [1, 2, 3].
            for (int i = 1; i <= amount; i++) {
                newEventIDs.add(i);
            }
        }
        cursor.close();
        return newEventIDs;
    }

    //********************************************************************************************
    //******************************** Database data handling *****************************
    //********************************************************************************************

    private void executeSql(String sql) throws SQLException {

        // Reopens through the helper when a nested public call has closed the database. The same
        // check guards every execute helper below.
        if (!mDatabase.isOpen()) {
            mDatabase = mDBHelper.getWritableDatabase();
        }

        mDatabase.execSQL(sql);
    }

    /**
     * Runs raw SQL whose ? placeholders are filled from bindValues in order.
     */
    private Cursor executeSelectQuery(String sql, String[] bindValues) throws SQLException {

        if (!mDatabase.isOpen()) {
            mDatabase = mDBHelper.getWritableDatabase();
        }

        return mDatabase.rawQuery(sql, bindValues);
    }

    /**
     * Wraps SQLiteDatabase.query with no grouping or having; a null whereClause returns every row.
     * Every caller reads its cursor to the end before calling close().
     */
    private Cursor executeSelect(String tableName, String[] columns, String whereClause, String[] whereArgs, String orderBy) throws SQLException {

        if (!mDatabase.isOpen()) {
            mDatabase = mDBHelper.getWritableDatabase();
        }

        return mDatabase.query(tableName, columns, whereClause, whereArgs, null, null, orderBy);
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. Callers test the result with
     * >= 0 or < 0.
     */
    private long executeCreate(String tableName, ContentValues contentValues) throws SQLException {

        if (!mDatabase.isOpen()) {
            mDatabase = mDBHelper.getWritableDatabase();
        }

        return mDatabase.insert(tableName, null, contentValues);
    }

    /**
     * replace inserts a row, or overwrites the row it conflicts with. Any positive row id counts
     * as success.
     */
    private boolean executeReplace(String tableName, ContentValues contentValues) throws SQLException {

        if (!mDatabase.isOpen()) {
            mDatabase = mDBHelper.getWritableDatabase();
        }
        long ret = mDatabase.replace(tableName, null, contentValues);
        return ret > 0;
    }

    /**
     * True only when at least one row changed, so updating a missing id reports false.
     */
    private boolean executeUpdate(String tableName, ContentValues contentValues, String whereClause, String[] whereValues) throws SQLException {

        if (!mDatabase.isOpen()) {
            mDatabase = mDBHelper.getWritableDatabase();
        }

        return mDatabase.update(tableName, contentValues, whereClause, whereValues) > 0;
    }

    /**
     * True only when at least one row was deleted. A clause that matches nothing reports false.
     */
    private boolean executeDelete(String tableName, String whereClause, String[] whereValues) throws SQLException {

        if (!mDatabase.isOpen()) {
            mDatabase = mDBHelper.getWritableDatabase();
        }

        return mDatabase.delete(tableName, whereClause, whereValues) > 0;
    }

    /**
     * getWritableDatabase returns the helper's cached database while it stays open, so nested
     * open() calls share one handle.
     */
    private void open() throws SQLException {
        mDatabase = mDBHelper.getWritableDatabase();
    }

    /**
     * Closes the helper's database, which is the same handle as mDatabase. A nested method calling
     * this closes the handle its caller is still using, which is why every execute helper checks
     * isOpen first.
     */
    private void close() {
        mDBHelper.close();
    }
}
