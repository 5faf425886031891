package com.google.firebase.database;

// Stand-in for Firebase Realtime Database's @Exclude (not on the registry): marks bean fields and
// methods that the bean mapping (JsonTree) neither writes nor reads.

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Exclude {
}
