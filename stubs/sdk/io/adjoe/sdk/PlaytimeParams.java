// Stand-in for the Adjoe Playtime SDK (not served by any registry): user-acquisition params (unused).
package io.adjoe.sdk;

public class PlaytimeParams {
    private PlaytimeParams() {}

    public static class Builder {
        public Builder setUaNetwork(String uaNetwork) {
            return this;
        }

        public Builder setUaChannel(String uaChannel) {
            return this;
        }

        public PlaytimeParams build() {
            return new PlaytimeParams();
        }
    }
}
