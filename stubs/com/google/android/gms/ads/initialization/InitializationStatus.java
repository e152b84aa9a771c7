// Stand-in for Google Mobile Ads, which no registry here serves: the state handed on initialization.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
