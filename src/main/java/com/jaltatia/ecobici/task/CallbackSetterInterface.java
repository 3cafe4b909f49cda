/*
 * Generic contract for handing an object a callback of type T.
 */
package com.jaltatia.ecobici.task;

public interface CallbackSetterInterface<T>{
    void setCallback(T callback);
}
