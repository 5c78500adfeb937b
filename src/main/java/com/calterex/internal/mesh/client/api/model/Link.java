/*
 * Describes one hypermedia link: a relation name, the HTTP method to use and the target URI. Each
 * is optional and omitted from JSON when null. All three keys are lower-case and match the field
 * names.
 */
package com.calterex.internal.mesh.client.api.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.wordnik.swagger.annotations.ApiModel;
import com.wordnik.swagger.annotations.ApiModelProperty;

@ApiModel(description = "Hateoas Link Object.")
public class Link extends CSRModelMessage {

    private String rel = null;
    private MethodEnum method = null;
    private String href = null;

    /**
     * Only these five verbs can be held. With default Jackson enum handling, a link whose method
     * is any other text, or a lower-case verb such as get, cannot be read into this type.
     */
    public enum MethodEnum {
        GET,POST,PUT,PATCH,DELETE
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("rel")
    @ApiModelProperty(required = false, value = "Relation to the resource.")
    public String getRel() {
        return rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("method")
    @ApiModelProperty(required = false, value = "HTTP Method")
    public MethodEnum getMethod() {
        return method;
    }

    public void setMethod(MethodEnum method) {
        this.method = method;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty("href")
    @ApiModelProperty(required = false, value = "Actual URI String.")
    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }


    /**
     * The method prints by constant name, and an unset field prints as null.
     */
    @Override
    public String toString() {
        return "class Link {\n" +
               "  rel: " + rel + "\n" +
               "  method: " + method + "\n" +
               "  href: " + href + "\n" +
               "}\n";
    }
}
