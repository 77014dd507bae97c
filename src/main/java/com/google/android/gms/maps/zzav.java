/*
 * Creates the map fragment's delegate only once both the host Activity, supplied through zza, and
 * the creation listener, supplied through createDelegate, are known, so whichever arrives last
 * starts zzc. OnMapReadyCallbacks passed to zzb before that are queued in zzd and handed over
 * right after creation, after which zzb forwards them directly.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.RemoteException;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzca;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

@VisibleForTesting
final class zzav extends DeferredLifecycleHelper<zzau> {
private final Fragment zzb;
Activity zzc;
protected com.google.android.gms.dynamic.OnDelegateCreatedListener a;
/**
 * Callbacks waiting for a delegate; emptied once they have been replayed.
 */
private final List<OnMapReadyCallback> zzd = new ArrayList<>();
zzav(Fragment fragment) {
super();
this.zzb = fragment;
}
static void zza(zzav helper, Activity activity) {
helper.zzc = activity;
helper.zzc();
}
@Override
protected final void createDelegate(
OnDelegateCreatedListener delegateCreatedListener) {
this.a = delegateCreatedListener;
this.zzc();
}
public final void zzb(OnMapReadyCallback callback) {
if(getDelegate() != null) {
getDelegate().getMapAsync(callback);
} else {
zzd.add(callback);
}
}
public final void zzc() {
// The getDelegate check stops repeated calls from creating a second delegate; without Play
// services nothing is reported, so a later call can try again.
if(zzc != null && a != null && getDelegate() == null) {
try {
MapsInitializer.initialize(zzc);
IMapFragmentDelegate delegate = zzca.zza(zzc, null).zzf(ObjectWrapper.wrap(zzc));
if(delegate != null) {
a.onDelegateCreated(new zzau(zzb, delegate));
for(OnMapReadyCallback callback : zzd) {
getDelegate().getMapAsync(callback);
}
zzd.clear();
}
} catch(RemoteException e) {
throw new RuntimeRemoteException(e);
} catch(GooglePlayServicesNotAvailableException e) {
}
}
}
}
