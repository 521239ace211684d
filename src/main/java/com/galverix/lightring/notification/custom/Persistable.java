/*
 * A one-method callback that receives a single int value.
 */
package com.galverix.lightring.notification.custom;

public interface Persistable {
    void onPersist(int value);
}
