/*
 * Carries a tenant as returned by the get-tenant call, with its id, name and state held as plain
 * strings. Jackson maps them to tenant_id, name and state as named on the getters and skips any
 * that are null, so a tenant with only its id set writes just tenant_id among the fields declared
 * here.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Info Object of tenant returned as part of Get Tenant call")
public class TenantInfoResponse extends CSRModelMessage {


    
    private String tenantId = null;

    public TenantInfoResponse() {
    }

    
    private String name = null;

    
    /**
     * Free-form text; no set of allowed states is checked in this class.
     */
    private String state = null;

    /**
     * Tenant ID
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("tenant_id")
    @ApiModelProperty(required = false, value = "Tenant ID")
    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Name of Tenant
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("name")
    @ApiModelProperty(required = false, value = "Name of Tenant")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * State of Tenant.
     **/
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("state")
    @ApiModelProperty(required = false, value = "State of Tenant.")
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }


    @Override
    public String toString()  {
    // Unlike the JSON output, toString prints every field even when null, so a tenant with no name
    // set shows the line "  name: null".
    StringBuilder sb = new StringBuilder();
    sb.append("class TenantInfoResponse {\n");

    sb.append("  tenant_id: ").append(tenantId).append("\n");
    sb.append("  name: ").append(name).append("\n");
    sb.append("  state: ").append(state).append("\n");
    sb.append("}\n");
    return sb.toString();
    }
}
