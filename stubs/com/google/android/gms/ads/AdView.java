package com.google.android.gms.ads;

/**
 * Stand-in for the ads library's banner view, which no registry here serves; the app only
 * declares a field of this type.
 */
public class AdView {
}
