/* Stand-in for the Tuya cloud SDK (com.tuya.*), which no registry serves: a plain in-memory cloud for this app. Not the SDK; only the members the app calls. */
package com.tuya.smart.home.sdk.bean.scene;

import com.tuya.smart.home.sdk.bean.scene.condition.rule.TimerRule;

import java.util.ArrayList;
import java.util.List;

/** A scene condition; a timer condition keeps its rule as the expression. */
public class SceneCondition {
    private String id;
    private String entityId;
    private String entityName;
    private int entityType;
    private List<Object> expr = new ArrayList<>();

    public static SceneCondition createTimerCondition(String display, String name, String type, TimerRule rule) {
        SceneCondition condition = new SceneCondition();
        condition.entityId = type;
        condition.entityName = name;
        condition.entityType = 6;
        condition.expr.add(display);
        condition.expr.add(rule);
        return condition;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public int getEntityType() {
        return entityType;
    }

    public List<Object> getExpr() {
        return expr;
    }

    public void setExpr(List<Object> expr) {
        this.expr = expr;
    }
}
