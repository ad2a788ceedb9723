package com.zenvodor.talking_clock.utilityPackage

import com.google.firebase.iid.p

/**
 * Subclass of p with no members of its own.
 */
class FirebaseId : p()
