// Stand-in for Google Mobile Ads (play-services-ads, not served here): an Ad Manager request.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class AdManagerAdRequest {
    private final Set<String> keywords;

    AdManagerAdRequest(Set<String> keywords) {
        this.keywords = keywords;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public static class Builder {
        private final Set<String> keywords = new HashSet<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(keywords);
        }
    }
}
