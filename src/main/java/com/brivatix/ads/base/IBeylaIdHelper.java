package com.brivatix.ads.base;

/**
 * Supplies the Beyla id; the app may inject one through SanAdSettings.
 */
public interface IBeylaIdHelper {
    void forceInitBeylaId();

    String getBeylaId();
}
