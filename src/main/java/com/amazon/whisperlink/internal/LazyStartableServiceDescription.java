package com.amazon.whisperlink.internal;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.util.ThreadUtils;

/**
 * A declared service of an application, started by the given Runnable when first needed. The
 * Runnable runs on a worker thread, since the registrar waits, holding this object, for the service
 * to register.
 */
public class LazyStartableServiceDescription implements LazyStartable {
    private final Description description;
    private final String applicationId;
    private final Runnable starter;

    public LazyStartableServiceDescription(Description description, String applicationId, Runnable starter) {
        this.description = description;
        this.applicationId = applicationId;
        this.starter = starter;
    }

    public Description getDescription() {
        return description;
    }

    public String getId() {
        return description.getSid();
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void startService() {
        ThreadUtils.runInWorker("Start_" + getId(), starter);
    }
}
