package com.calterex.ixteno;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.calterex.internal.mesh.client.api.ApiException;
import com.calterex.internal.mesh.client.api.common.Config;
import com.calterex.internal.mesh.client.api.model.GetTenantsResponse;
import com.calterex.internal.mesh.client.api.model.SiteInfoObject;
import com.calterex.internal.mesh.client.api.model.SiteInfoResponse;
import com.calterex.internal.mesh.client.api.model.TenantInfoResponse;
import com.calterex.internal.mesh.client.api.model.UpdateSiteInfoRequest;
import com.calterex.internal.mesh.client.api.model.UpdateTenantInfoRequest;
import com.calterex.internal.mesh.client.impl.ApiInvoker;
import com.calterex.ixteno.data.GatewayFileInfo;
import com.calterex.ixteno.data.Site;
import com.calterex.ixteno.data.SiteInfo;
import com.calterex.ixteno.data.Tenant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The cloud configuration API: tenants, the sites of a tenant and the files kept for a tenant, on
 * the configuration component of the gateway or cloud (Config.getCONFIGServerUrl()).
 *
 * <p>Each call returns at once; the outcome reaches the library's handler as a message:
 * 501 tenant created ("TENANTID"), 502 tenants ("TENANTLIST", Tenant[]), 504 tenant updated
 * ("TENANTID"), 505 sites ("SITELIST", Site[]), 506 site created ("SITEID"), 507 site updated
 * ("SITEOBJECT", Site), 514 file information ("GATEWAYFILEINFO", GatewayFileInfo), 515 file
 * ("GATEWAYFILE", the bytes), 516 file created. A failed request is message 227 with
 * "_EXPECTEDMESSAGE" (the code the request would have answered with) and "ERRORCODE" (the HTTP
 * status). Every message carries "MESHREQUESTID".</p>
 */
public final class ConfigCloudApi
{
    /** How a query matches. */
    public enum QueryType
    {
        FIND_ALL
    }

    /** State of a tenant. */
    public enum TenantState
    {
        ACTIVE,
        INACTIVE
    }

    /** State of a site. */
    public enum SiteState
    {
        ACTIVE,
        INACTIVE
    }

    private static final int ERROR = 227;
    private static final int TENANT_CREATED = 501;
    private static final int TENANT_RESULTS = 502;
    private static final int TENANT_UPDATED = 504;
    private static final int SITE_RESULTS = 505;
    private static final int SITE_CREATED = 506;
    private static final int SITE_UPDATED = 507;
    private static final int FILE_INFO = 514;
    private static final int FILE = 515;
    private static final int FILE_CREATED = 516;

    private static final String ACCEPT = "application/json";

    private ConfigCloudApi()
    {
    }

    // ---------------------------------------------------------------------------------------------
    // Tenants

    /**
     * Lists the tenants (message 502).
     *
     * @param queryType   FIND_ALL
     * @param name        the name to find, or null
     * @param state       the state of the tenants to list, or null for any
     * @param page        page number, or null
     * @param pageSize    tenants per page, or null
     * @param maxResults  most tenants to list, or null
     */
    public static int getTenants(QueryType queryType, String name, TenantState state, Integer page,
            Integer pageSize, Integer maxResults)
    {
        Map<String, String> query = new HashMap<>();
        query.put("query_type", queryType == null ? null : queryType.name().toLowerCase(Locale.ROOT));
        query.put("name", name);
        query.put("state", state == null ? null : state.name().toLowerCase(Locale.ROOT));
        query.put("page", page == null ? null : page.toString());
        query.put("page_size", pageSize == null ? null : pageSize.toString());
        query.put("max_results", maxResults == null ? null : maxResults.toString());
        return invoke("GET", "/tenants", query, null, null, TENANT_RESULTS, new Answer()
        {
            @Override
            void fill(String json, Bundle data) throws ApiException
            {
                GetTenantsResponse response = (GetTenantsResponse) ApiInvoker.deserialize(json, "",
                        GetTenantsResponse.class);
                List<Tenant> tenants = new ArrayList<>();
                if (response != null)
                {
                    for (TenantInfoResponse info : response.getTenants())
                    {
                        tenants.add(new Tenant(info.getTenantId(), info.getName(),
                                tenantState(info.getState())));
                    }
                }
                data.putParcelableArray("TENANTLIST", tenants.toArray(new Tenant[0]));
            }
        });
    }

    /** Creates a tenant with the given id (message 501). */
    public static int createTenant(String tenantId, String name, TenantState state)
    {
        return invoke("PUT", "/tenants/" + escape(tenantId), null, tenantBody(name, state), null,
                TENANT_CREATED, new TenantIdAnswer(tenantId));
    }

    /** Creates a tenant; the cloud chooses its id (message 501). */
    public static int createTenant(String name, TenantState state)
    {
        return invoke("POST", "/tenants", null, tenantBody(name, state), null, TENANT_CREATED,
                new TenantIdAnswer(null));
    }

    /** Updates the name and state of a tenant (message 504). */
    public static int updateTenant(String tenantId, String name, TenantState state)
    {
        return invoke("PUT", "/tenants/" + escape(tenantId), null, tenantBody(name, state), null,
                TENANT_UPDATED, new TenantIdAnswer(tenantId));
    }

    // ---------------------------------------------------------------------------------------------
    // Sites

    /** Creates a site with the given id in a tenant (message 506). */
    public static int createSite(String tenantId, String siteId, String name, SiteState state,
            List<SiteInfo> meshes)
    {
        return invoke("PUT", sitesPath(tenantId) + "/" + escape(siteId), null,
                siteBody(name, state, meshes), null, SITE_CREATED, new SiteIdAnswer(siteId));
    }

    /** Creates a site in a tenant; the cloud chooses its id (message 506). */
    public static int createSite(String tenantId, String name, SiteState state, List<SiteInfo> meshes)
    {
        return invoke("POST", sitesPath(tenantId), null, siteBody(name, state, meshes), null,
                SITE_CREATED, new SiteIdAnswer(null));
    }

    /** Updates a site of a tenant (message 507). */
    public static int updateSite(String tenantId, final String siteId, String name, SiteState state,
            List<SiteInfo> meshes)
    {
        return invoke("PUT", sitesPath(tenantId) + "/" + escape(siteId), null,
                siteBody(name, state, meshes), null, SITE_UPDATED, new Answer()
                {
                    @Override
                    void fill(String json, Bundle data) throws ApiException
                    {
                        SiteInfoResponse info = (SiteInfoResponse) ApiInvoker.deserialize(json, "",
                                SiteInfoResponse.class);
                        if (info != null)
                        {
                            data.putParcelable("SITEOBJECT", toSite(info, siteId));
                        }
                    }
                });
    }

    /**
     * Lists the sites of a tenant (message 505).
     *
     * @param tenantId    the tenant
     * @param queryType   FIND_ALL
     * @param name        the name to find, or null
     * @param state       the state of the sites to list, or null for any
     * @param page        page number, or null
     * @param pageSize    sites per page, or null
     * @param maxResults  most sites to list, or null
     */
    public static int getSites(String tenantId, QueryType queryType, String name, SiteState state,
            Integer page, Integer pageSize, Integer maxResults)
    {
        Map<String, String> query = new HashMap<>();
        query.put("query_type", queryType == null ? null : queryType.name().toLowerCase(Locale.ROOT));
        query.put("name", name);
        query.put("state", state == null ? null : state.name().toLowerCase(Locale.ROOT));
        query.put("page", page == null ? null : page.toString());
        query.put("page_size", pageSize == null ? null : pageSize.toString());
        query.put("max_results", maxResults == null ? null : maxResults.toString());
        return invoke("GET", sitesPath(tenantId), query, null, null, SITE_RESULTS, new Answer()
        {
            @SuppressWarnings("unchecked")
            @Override
            void fill(String json, Bundle data) throws ApiException
            {
                List<SiteInfoResponse> infos = (List<SiteInfoResponse>) ApiInvoker.deserialize(json,
                        "list", SiteInfoResponse.class);
                List<Site> sites = new ArrayList<>();
                if (infos != null)
                {
                    for (SiteInfoResponse info : infos)
                    {
                        sites.add(toSite(info, info.getSiteId()));
                    }
                }
                data.putParcelableArray("SITELIST", sites.toArray(new Site[0]));
            }
        });
    }

    // ---------------------------------------------------------------------------------------------
    // Files

    /**
     * Stores a file for a tenant (message 516).
     *
     * @param applicationCode   the application code
     * @param size              the size of the file in bytes, as text
     * @param tenantId          the tenant
     * @param name              the file name
     * @param overwrite         whether an existing file of that name is replaced
     * @param parentRevision    the revision the new one replaces, as text
     * @param mimeType          the MIME type, or null for application/octet-stream
     * @param data              the content
     */
    public static int createFile(String applicationCode, String size, String tenantId, String name,
            boolean overwrite, String parentRevision, String mimeType, byte[] data)
    {
        Map<String, String> query = new HashMap<>();
        query.put("overwrite", String.valueOf(overwrite));
        query.put("parent_rev", parentRevision);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("size", size);
        body.put("mime_type", mimeType == null ? "application/octet-stream" : mimeType);
        body.put("content", Base64.encodeToString(data, Base64.NO_WRAP));
        return invoke("PUT", filePath(tenantId, name), query, body, applicationCode, FILE_CREATED,
                null);
    }

    /** Information about a file of a tenant (message 514). */
    public static int getFileInfo(String applicationCode, String tenantId, String name)
    {
        return invoke("GET", filePath(tenantId, name) + "/info", null, null, applicationCode,
                FILE_INFO, new Answer()
                {
                    @SuppressWarnings("unchecked")
                    @Override
                    void fill(String json, Bundle data) throws ApiException
                    {
                        Map<String, Object> info = (Map<String, Object>) ApiInvoker.deserialize(json,
                                "", Map.class);
                        if (info != null)
                        {
                            data.putParcelable("GATEWAYFILEINFO", new GatewayFileInfo(
                                    (String) info.get("delete_policy"), (String) info.get("mime_type"),
                                    toInt(info.get("revision")), toInt(info.get("size"))));
                        }
                    }
                });
    }

    /** The content of a file of a tenant (message 515). */
    public static int getFile(String applicationCode, String tenantId, String name)
    {
        return invoke("GET", filePath(tenantId, name), null, null, applicationCode, FILE,
                new Answer()
                {
                    @SuppressWarnings("unchecked")
                    @Override
                    void fill(String json, Bundle data) throws ApiException
                    {
                        Map<String, Object> file = (Map<String, Object>) ApiInvoker.deserialize(json,
                                "", Map.class);
                        if (file != null && file.get("content") != null)
                        {
                            data.putByteArray("GATEWAYFILE",
                                    Base64.decode((String) file.get("content"), Base64.DEFAULT));
                        }
                    }
                });
    }

    // ---------------------------------------------------------------------------------------------

    /** Reads an answer body into the message data. */
    private abstract static class Answer
    {
        abstract void fill(String json, Bundle data) throws ApiException;
    }

    private static final class TenantIdAnswer extends Answer
    {
        private final String tenantId;

        TenantIdAnswer(String tenantId)
        {
            this.tenantId = tenantId;
        }

        @Override
        void fill(String json, Bundle data) throws ApiException
        {
            TenantInfoResponse info = (TenantInfoResponse) ApiInvoker.deserialize(json, "",
                    TenantInfoResponse.class);
            data.putString("TENANTID", info != null && info.getTenantId() != null
                    ? info.getTenantId() : tenantId);
        }
    }

    private static final class SiteIdAnswer extends Answer
    {
        private final String siteId;

        SiteIdAnswer(String siteId)
        {
            this.siteId = siteId;
        }

        @Override
        void fill(String json, Bundle data) throws ApiException
        {
            SiteInfoResponse info = (SiteInfoResponse) ApiInvoker.deserialize(json, "",
                    SiteInfoResponse.class);
            data.putString("SITEID", info != null && info.getSiteId() != null
                    ? info.getSiteId() : siteId);
        }
    }

    /**
     * Sends one request to the configuration component; the answer is posted as {@code code}, a
     * failure as message 227.
     */
    private static int invoke(String method, String path, Map<String, String> query, Object body,
            String applicationCode, final int code, final Answer answer)
    {
        Map<String, String> headers = new HashMap<>();
        String appCode = applicationCode != null ? applicationCode
                : MeshService.getInstance().getApplicationCode();
        if (appCode != null)
        {
            headers.put("CsrmeshApplicationCode", appCode);
        }
        headers.put("Accept", ACCEPT);
        try
        {
            return ApiInvoker.getInstance().invokeAPI(Config.getCONFIGServerUrl(), path, method,
                    query, body, headers, ACCEPT, new ApiInvoker.ApiResponseCallback()
                    {
                        @Override
                        public void onResponse(ApiInvoker.ApiResponse response) throws ApiException
                        {
                            Bundle data = new Bundle();
                            data.putInt("MESHREQUESTID", response.requestID);
                            Message msg;
                            if (response.status >= 200 && response.status < 300)
                            {
                                if (answer != null)
                                {
                                    answer.fill(response.response, data);
                                }
                                msg = MeshService.getInstance().getHandler().obtainMessage(code);
                            }
                            else
                            {
                                data.putInt("_EXPECTEDMESSAGE", code);
                                data.putInt("ERRORCODE", response.status);
                                msg = MeshService.getInstance().getHandler().obtainMessage(ERROR);
                            }
                            msg.setData(data);
                            msg.sendToTarget();
                        }
                    });
        }
        catch (ApiException e)
        {
            throw new CloudApiException(e.getMessage());
        }
    }

    private static UpdateTenantInfoRequest tenantBody(String name, TenantState state)
    {
        UpdateTenantInfoRequest request = new UpdateTenantInfoRequest();
        request.setName(name);
        request.setState(state == null ? null
                : UpdateTenantInfoRequest.StateEnum.values()[state.ordinal()]);
        return request;
    }

    private static UpdateSiteInfoRequest siteBody(String name, SiteState state, List<SiteInfo> meshes)
    {
        UpdateSiteInfoRequest request = new UpdateSiteInfoRequest();
        request.setName(name);
        request.setState(state == null ? null
                : UpdateSiteInfoRequest.StateEnum.values()[state.ordinal()]);
        List<SiteInfoObject> objects = new ArrayList<>();
        if (meshes != null)
        {
            for (SiteInfo mesh : meshes)
            {
                SiteInfoObject object = new SiteInfoObject();
                object.setMeshId(mesh.meshId);
                object.setGatewaysUuid(new ArrayList<>(mesh.gatewayUuids));
                objects.add(object);
            }
        }
        request.setMeshes(objects);
        return request;
    }

    private static Site toSite(SiteInfoResponse info, String siteId)
    {
        return new Site(info.getName(), info.getSiteId() != null ? info.getSiteId() : siteId,
                siteState(info.getState()), info.getMeshes());
    }

    private static TenantState tenantState(String state)
    {
        return "inactive".equalsIgnoreCase(state) ? TenantState.INACTIVE : TenantState.ACTIVE;
    }

    private static SiteState siteState(String state)
    {
        return "inactive".equalsIgnoreCase(state) ? SiteState.INACTIVE : SiteState.ACTIVE;
    }

    private static String sitesPath(String tenantId)
    {
        return "/tenants/" + escape(tenantId) + "/sites";
    }

    private static String filePath(String tenantId, String name)
    {
        return "/tenants/" + escape(tenantId) + "/files/" + escape(name);
    }

    private static String escape(String value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("Id can't be null.");
        }
        return ApiInvoker.getInstance().escapeString(value);
    }

    private static int toInt(Object value)
    {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
