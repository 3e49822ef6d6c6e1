package com.velroto.sdk;

/**
 * Kept by BluetoothConnectionService as a field; it has no members yet.
 */
public class Feedback {

}
