/*
 * Creates the Street View panorama fragment's delegate only when both the Activity, set through
 * zza, and the creation listener, set through createDelegate, are known, so whichever arrives
 * second starts zzc. zzb passes OnStreetViewPanoramaReadyCallbacks straight to an existing
 * delegate and otherwise queues them in zzd, which zzc drains in order right after reporting the
 * new delegate.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate;
import com.google.android.gms.maps.internal.zzca;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

@VisibleForTesting final class zzay extends com.google.android.gms.dynamic.DeferredLifecycleHelper<zzax> {
private final Fragment zzb;
Activity zzc;
protected com.google.android.gms.dynamic.OnDelegateCreatedListener a;
/**
 * Callbacks received before a delegate existed; cleared after they are replayed.
 */
private final List<OnStreetViewPanoramaReadyCallback> zzd = new ArrayList<>();

zzay(Fragment fragment) {
this.zzb = fragment;
}

static void zza(zzay helper, Activity activity) {
helper.zzc = activity;
helper.zzc();
}

@Override
protected final void createDelegate(com.google.android.gms.dynamic.OnDelegateCreatedListener delegateCreatedListener) {
this.a = delegateCreatedListener;
this.zzc();
}

public final void zzb(OnStreetViewPanoramaReadyCallback callback) {
if (getDelegate() != null) {
getDelegate().getStreetViewPanoramaAsync(callback);
} else {
zzd.add(callback);
}
}

public final void zzc() {
if (this.zzc != null && this.a != null && getDelegate() == null) {
// A RemoteException is rethrown unchecked; without Play services nothing is reported, queued
// callbacks stay in zzd, and a later zzc call retries.
try {
MapsInitializer.initialize(this.zzc);

IStreetViewPanoramaFragmentDelegate delegate =
        zzca.zza(zzc, null).zzh(ObjectWrapper.wrap(zzc));
// The listener is told first because the loop below reaches the new delegate through getDelegate.
a.onDelegateCreated(new zzax(zzb, delegate));

for(OnStreetViewPanoramaReadyCallback callback : zzd) {
    getDelegate().getStreetViewPanoramaAsync(callback);
}
zzd.clear();
} catch (RemoteException e) {
throw new RuntimeRemoteException(e);
} catch (GooglePlayServicesNotAvailableException e) {
}
}
}
}
