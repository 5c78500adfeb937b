/*
 * Carries one page of tenant records returned by a tenant query, along with the page number, page
 * size and maximum result count that frame it. Jackson maps the getters to snake_case JSON keys
 * and drops any property whose value is null, while the Swagger annotations only describe the
 * model. The fields are plain mutable state with no validation, so keeping the page figures
 * consistent with the list length is left to whoever fills the object.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

@ApiModel(description = "Response Object for Get Tenants Call")
public class GetTenantsResponse extends CSRModelMessage {

    /**
     * Starts as an empty list rather than null, so a fresh response serializes tenants as []
     * instead of omitting the key; passing null to setTenants makes the key disappear.
     */
    private List<TenantInfoResponse> tenants = new ArrayList<TenantInfoResponse>();
    /**
     * Boxed Integers keep null distinct from zero, so the paging keys are left out entirely until
     * a value is set.
     */
    private Integer page = null;
    private Integer pageSize = null;
    private Integer maximumResults = null;

    /**
     * Array of Tenants retrieved as per the query parameters.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("tenants")
    @ApiModelProperty(required = false, value = "Array of Tenants retrieved as per the query parameters.")
    public List<TenantInfoResponse> getTenants() {
        return tenants;
    }
    public void setTenants(List<TenantInfoResponse> tenants) {
        this.tenants = tenants;
    }

    /**
     * Page number of the response.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("page")
    @ApiModelProperty(required = false, value = "Page number of the response.")
    public Integer getPage() {
        return page;
    }
    public void setPage(Integer page) {
        this.page = page;
    }

    /**
     * Page size of the response.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("page_size")
    @ApiModelProperty(required = false, value = "Page size of the response.")
    public Integer getPageSize() {
        return pageSize;
    }
    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Maximum number of results in the response.
     **/
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("maximum_results")
    @ApiModelProperty(required = false, value = "Maximum number of results in the response.")
    public Integer getMaximumResults() {
        return maximumResults;
    }
    public void setMaximumResults(Integer maximumResults) {
        this.maximumResults = maximumResults;
    }

    @Override
    public String toString()  {
        StringBuilder sb = new StringBuilder();
        sb.append("class GetTenantsResponse {\n");

        sb.append("  tenants: ").append(tenants).append("\n");
        sb.append("  page: ").append(page).append("\n");
        sb.append("  page_size: ").append(pageSize).append("\n");
        sb.append("  maximum_results: ").append(maximumResults).append("\n");
        sb.append("}\n");
        return sb.toString();
    }
}
