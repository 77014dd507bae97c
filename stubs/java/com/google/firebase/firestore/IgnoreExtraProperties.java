// Stand-in for com.google.firebase.firestore.IgnoreExtraProperties (Cloud Firestore SDK), served by the in-process store.
package com.google.firebase.firestore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Document fields without a matching property are skipped silently instead of logged. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
