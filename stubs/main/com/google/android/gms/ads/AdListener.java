// Stand-in for the Google ads SDK's AdListener, which no registry serves here: an empty class.
package com.google.android.gms.ads;

public abstract class AdListener {
}
