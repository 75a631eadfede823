/*
 * Holds the configuration recipients in a static list, with every access synchronized on the
 * class. Each object adds itself while alive and must remove itself afterwards, or the list keeps
 * it. Adding the same recipient twice stores it twice, and one remove takes out only the first
 * copy.
 */
package com.rentavik.lib.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the recipients of the ad server's configuration: each is registered while it lives.
 */
public final class ServerConfigurationService {

    private static final List<IServerConfigurable> RECIPIENTS = new ArrayList<IServerConfigurable>();

    private ServerConfigurationService() {
    }

    public static synchronized void addRecipient(IServerConfigurable recipient) {
        RECIPIENTS.add(recipient);
    }

    public static synchronized void removeRecipient(IServerConfigurable recipient) {
        RECIPIENTS.remove(recipient);
    }

    public interface IServerConfigurable {

        void configure(Map<String, Object> config);

        /** True to get every configuration, false for the next one only. */
        boolean isConstantRecepient();
    }
}
