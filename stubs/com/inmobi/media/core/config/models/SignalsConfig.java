// Stand-in for the InMobi ads SDK (com.inmobi.monetization:inmobi-ads-kotlin, not served by any
// registry): the signals part of the SDK's server configuration, of which the app's code names
// only the synapse collector's settings.
package com.inmobi.media.core.config.models;

public class SignalsConfig {
    public static class SynapseCollectorConfig {
    }
}
