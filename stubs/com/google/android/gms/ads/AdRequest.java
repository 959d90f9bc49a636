// Stand-in for the Google Mobile Ads SDK's ad request: it carries no targeting and is never sent.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
