package com.rentavik.lib.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hands the ad server's configuration to its recipients. A recipient that is not constant gets one
 * configuration and is then dropped.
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

    /** Gives the configuration that the server sent to every recipient. */
    public static synchronized void configure(Map<String, Object> config) {
        for (IServerConfigurable recipient : new ArrayList<IServerConfigurable>(RECIPIENTS)) {
            recipient.configure(config);
            if (!recipient.isConstantRecepient()) {
                RECIPIENTS.remove(recipient);
            }
        }
    }

    public interface IServerConfigurable {

        void configure(Map<String, Object> config);

        /** True to get every configuration, false for the next one only. */
        boolean isConstantRecepient();
    }
}
