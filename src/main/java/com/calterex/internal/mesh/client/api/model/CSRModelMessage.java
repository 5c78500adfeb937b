/*
 * Base for the mesh API model classes. It adds two JSON properties, modelname and messagename,
 * which are computed from the runtime class rather than stored.
 */
package com.calterex.internal.mesh.client.api.model;

import com.calterex.internal.mesh.client.impl.ModelMetaInfo;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModelProperty;

/**
 * Base CSRModelMessage class ,responsible for fetching Message Name and Model Name
 */
public class CSRModelMessage {

    static ModelMetaInfo modelMetaInfo;

    /**
     * Get Model Name
     *
     * @return model
     */
    @JsonProperty("modelname")
    @ApiModelProperty(required = true, value = "Model to fetch. The Model field is a string that determines the Model Name that can be returned in the corresponding CSR_MESH_MESSAGE message.")
    public String getModelName() {
        // Uses the subclass's simple name, e.g. "BearerStateResponse" for a BearerStateResponse
        // instance, so renaming a subclass changes the lookup key.
        return ModelMetaInfo.getModelName(this.getClass().getSimpleName());
    }

    /**
     * Get Message Name
     */
    @JsonProperty("messagename")
    @ApiModelProperty(required = true, value = "Message to fetch. The Message field is a string that determines the Message Name that can be returned in the corresponding CSR_MESH_MESSAGE message.")
    public String getMessageName() {
        // Looked up with the same simple-name key as getModelName.
        return ModelMetaInfo.getMessageName(this.getClass().getSimpleName());
    }
}
