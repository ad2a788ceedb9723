package com.zenvodor.talking_clock.utilityPackage

import com.google.firebase.iid.FirebaseInstanceIdService

/**
 * Subclass of FirebaseInstanceIdService with no members of its own.
 */
class FirebaseId : FirebaseInstanceIdService()
