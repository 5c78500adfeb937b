/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.sdk.bean;

import java.util.Map;

public class ProductBean {
    private String id;
    private String category;
    private String schema;
    private Map<String, Object> schemaInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public Map<String, Object> getSchemaInfo() {
        return schemaInfo;
    }

    public void setSchemaInfo(Map<String, Object> schemaInfo) {
        this.schemaInfo = schemaInfo;
    }

}
