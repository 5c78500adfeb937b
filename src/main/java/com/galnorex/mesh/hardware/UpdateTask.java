/*
 * A one-shot timer task tying an UpdateBean to a delay. When it fires, it resends the bean's
 * command, removes its own map entry and cancels itself.
 */
package com.galnorex.mesh.hardware;

import java.util.TimerTask;

public class UpdateTask extends TimerTask {
    private UpdateProcessor msgProcessor = new UpdateProcessor();;

    private UpdateBean beanKey;
    private long deltaTime;
    public UpdateTask(UpdateBean beanKey, long deltaTime){
        this.beanKey = beanKey;
        this.deltaTime = deltaTime;
    }

    public long getDeltaTime() {
        return deltaTime;
    }

    /**
     * Changing the delay only has an effect before startUpdateTask schedules the task.
     */
    public void setDeltaTime(long deltaTime) {
        this.deltaTime = deltaTime;
    }

    public UpdateBean getBeanKey() {
        return beanKey;
    }

    public void setBeanKey(UpdateBean msgKey) {
        this.beanKey = msgKey;
    }

    @Override
    public void run() {
        msgProcessor.dealOverTimeMsg(beanKey);
        UpdateManager.removeUpdateTask(beanKey);
        cancel();
    }
}
